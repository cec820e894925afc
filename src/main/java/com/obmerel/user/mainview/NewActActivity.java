/*
 * Loads the list of latest activities once when the screen is created and shows them, opening a
 * detail screen for an item that has an inner link. onCreate sets the layout, then runs initView,
 * initList and initData in that order, since the request fills mData, which the adapter built in
 * initList already wraps. The back button and the back key both end through toSuicide.
 */
package com.obmerel.user.mainview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.NewActAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.NewActBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * @Description: 最新活动
 */
public class NewActActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView mBack;
    private ListView mListView;
    /**
     * Wraps mData directly, so items added to mData appear once the adapter is notified.
     */
    private NewActAdapter mAdapter;
    private List<NewActBean> mData;
    private CustomProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_act);
        initView();
        initList();
        initData();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.base_title_back);
        mBack.setOnClickListener(this);
        setCusTitle("最新活动");
    }

    private void initList() {
        mData = new ArrayList<NewActBean>();
        mListView = (ListView) findViewById(R.id.activity_new_act_listview);
        mAdapter = new NewActAdapter(mData, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        HttpResParams params = new HttpResParams();
        params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
        params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        // The progress dialog is created on the first start only and shown with a loading message
        // until the request finishes, on success or failure.
        mHttpUtil.post(HttpUnited.getNewAct(), params, new StringHttpResListener() {

            @Override
            public void onStart() {
                if (mProgressDialog == null) {
                    mProgressDialog = new CustomProgressDialog(NewActActivity.this);
                }
                mProgressDialog.show("正在加载");
            }

            @Override
            public void onFinish() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Utils.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ILog.d("onSuccess", content);
                // A body whose first nine characters contain "error" is shown to the user as there
                // being no activities yet, not as a failure.
                if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
                    Utils.showToast("暂无最新活动,敬请期待");
                } else {
                    try {
                        JSONArray array = new JSONArray(content);
                        // An empty array leaves the list empty with no message; a parse error
                        // shows the network toast, keeping any items added before it failed.
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                NewActBean act = NewActBean.getDataFormJson(array.getJSONObject(i));
                                if (act != null) {
                                    mData.add(act);
                                }
                            }
                            // Notified once after the whole array is added, not per item.
                            mAdapter.notifyDataSetInvalidated();
                        }
                    } catch (Exception e) {
                        Utils.showToast("网络异常，请稍后再试");
                    }
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_back:
                toSuicide();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true after toSuicide; every other key goes to the
        // superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                toSuicide();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Items with an empty inner link do nothing on click; others pass link, title and content
        // as extras to the detail screen.
        NewActBean newActBean = mData.get(arg2);
        if (!Utils.isEmpty(newActBean.getmInUrl())) {
            Intent intent = new Intent(NewActActivity.this, ActParticularsActivity.class);
            intent.putExtra("url", newActBean.getmInUrl());
            intent.putExtra("title", newActBean.getmTitle());
            intent.putExtra("content", newActBean.getmContent());
            startActivity(intent);
        }
    }
}
