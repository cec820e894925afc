/*
 * Shows a full-width popup card with a worker's details from the item_call_work_message layout.
 * The constructor inflates the layout, looks up its views and registers this class for taps on the
 * info row and the call icon. Tapping the info row copies the current bean into
 * WorkMessageActivity's static mBean field and starts that activity; tapping the call icon only
 * shows a toast.
 */
package com.obmerel.user.view.uilts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.mainview.WorkMessageActivity;
import com.obmerel.user.util.Utils;

/**
 * 显示师傅信息的PopupWindow
 */
public class WorkMessagePopup extends PopupWindow implements View.OnClickListener {

    /** 关于师傅的一些信息
     *  1.用户名
     *  2.等级
     *  3.用户简介
     *  4.点击 ---> 到 详细的 活动
     *  5.电话
     */
    /** 师傅头像 */
    private CircleImageView mWorkMessageIcon;
    /** 师傅名字 */
    private TextView mWorkMessageName;
    /** 师傅等级 */
    private RatingBar mWorkMessageLevel;
    /** 师傅职称级别 */
    private TextView mWorkMessageClass;
    /** 师傅的项目 */
    private TextView mWorkMessageItem;
    /** 师傅接单量 */
    private TextView mWorkMessageOrderNum;
    /** 电话 */
    private ImageView mWorkMessageCall;
    private TextView mWorkMessagePhoneEnd;
    /** 如果点击进入的名字框会到另外一个Activity */
    private View mWorkMessageLinearView;
    private View view;
    private BaseActivity mActivity;

    /** 普通引用即可　　方便对应 */
    private WorkBean bean;

    public WorkMessagePopup(BaseActivity activity) {
        super(activity);
        this.mActivity = activity;
        view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_call_work_message, null);
        // initView must run before the listeners are attached, since it assigns the views they are
        // set on.
        initView();
        mWorkMessageLinearView.setOnClickListener(this);
        mWorkMessageCall.setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable with a background drawable lets the back key and outside touches dismiss
        // the popup; the empty BitmapDrawable itself draws nothing.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /** 初始化 */
    private void initView() {
        mWorkMessageLinearView = (View)view.findViewById(R.id.item_call_work_linear);
        mWorkMessageIcon = (CircleImageView)view.findViewById(R.id.fragment_call_work_message_icon);
        mWorkMessageName = (TextView)view.findViewById(R.id.fragment_call_work_message_name);
        mWorkMessageLevel = (RatingBar)view.findViewById(R.id.fragment_call_work_message_start);
        mWorkMessageClass = (TextView)view.findViewById(R.id.fragment_call_work_message_level);
        mWorkMessageOrderNum = (TextView)view.findViewById(R.id.fragment_call_work_message_ordernum);
        mWorkMessageCall = (ImageView)view.findViewById(R.id.fragment_call_work_message_call);
    }

    public void setDate(int uid) {
    }

    /** 点击事件 */
    @Override
    public void onClick(View v) {
        // Only the info row and the call icon have this listener, and the switch has no default
        // branch, so any other id would simply fall through.
        switch (v.getId()) {
            case R.id.item_call_work_linear :
                // The static field is set before startActivity so the new activity finds the
                // worker when it starts; no Intent extras are used.
                WorkMessageActivity.mBean = bean;
                Intent intent = new Intent(mActivity, WorkMessageActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.fragment_call_work_message_call:
                Utils.showToast("拨打电话");
                break;
        }
    }
}
