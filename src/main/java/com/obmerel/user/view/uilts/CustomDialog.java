/*
 * Wraps one AlertDialog whose window gets the custom_dialog layout, and offers a family of setters
 * that each turn it into a particular prompt by filling the message, labelling the cancel and
 * ensure buttons and attaching caller listeners. The constructor already shows the dialog and
 * looks up every view once. The setters then edit those shared views, and most of them call show()
 * again only if the dialog has since been closed. No setter resets what another changed, so hidden
 * buttons, text sizes, gravity and cancelability stay as the last call left them on the same
 * instance. The class never dismisses the dialog itself.
 */
package com.obmerel.user.view.uilts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.util.ILog;

public class CustomDialog {

    /**
     * Public so callers can dismiss the dialog or change its flags; every setter works on this
     * single instance.
     */
    public AlertDialog mBuilder;
    public TextView mMessage;
    public TextView mVersion;
    public TextView mUpdateMessage;
    public Button mCancel;
    public Button mEnsure;
    public LinearLayout mLayout;
    /**
     * Extra view from the layout that some setters show or hide along with the cancel button; the
     * constructor leaves its first visibility to the layout.
     */
    public View longString;
    /**
     * Third button, hidden by the constructor and revealed only by setContentXuanze together with
     * longBtn1String.
     */
    private Button mBtn1;
    private View longBtn1String;
    /**
     * Clickable texts that only setContentPrivacy makes visible, wiring both to the same listener
     * as the ensure button.
     */
    private TextView clicktext1;
    private TextView clicktext2;

    /**
     * Filled and made visible only by setContentPrivacy; otherwise its state comes from the
     * layout.
     */
    private TextView mMessageTitle;

    /**
     * Labels a caller can store in tag to tell dialogs apart; nothing in this class reads them.
     */
    public enum DlgTag {
        TagCustomUnKnowDlg,
        TagCustomOpenOrderDlg,
        TagCustomUpdateDlg,
        TagCustomOrderCancelDlg,
        TagCustomOrderCancelBackDlg,
        TagCustomOrderBackDlg,
        TagCustomOrderFinishDlg,
        TagCustomOrderFutureOrderDlg,
        TagCustomOrderOnceCreateDlg,
        TagCustomOrderNoPersonDlg,
        TagCustomOrderWorkerHadCancelDlg,
        TagCustomOpenLocalOrderDlg,
        TagCustomAftersalesOrderDlg,
        TagCustomOpenGPSDlg,
        TagCustomBuyInsuranceDlg,
        TagCustomOrderTipBuyDlg,
        TagCustomOrderTipUpPriceDlg

    }
    /**
     * Starts as the unknown value and is never changed by this class.
     */
    public DlgTag tag = DlgTag.TagCustomUnKnowDlg;

    public CustomDialog(Context context) {
        // create() builds the dialog without showing it. show() comes before setContentView
        // because showing runs the dialog's own creation, so content set afterwards replaces the
        // standard AlertDialog layout instead of being overwritten by it.
        mBuilder = new AlertDialog.Builder(context).create();
        // Taps outside do not close it; the back key still does unless a setter makes it
        // non-cancelable or swallows the key.
        mBuilder.setCanceledOnTouchOutside(false);
        mBuilder.show();
        Window window = mBuilder.getWindow();
        window.setContentView(R.layout.custom_dialog);
        mMessageTitle = window.findViewById(R.id.custom_dialog_message_title);
        mMessage = window.findViewById(R.id.custom_dialog_message);
        mLayout = window.findViewById(R.id.custom_dialog_layout_item);
        mVersion = window.findViewById(R.id.custom_dialog_update_versions);
        mUpdateMessage = window.findViewById(R.id.custom_dialog_update_message);
        mCancel = window.findViewById(R.id.custom_dialog_cancel);
        mEnsure = window.findViewById(R.id.custom_dialog_ensure);
        longString=window.findViewById(R.id.long_string);

        // Hidden here so every prompt except setContentXuanze shows only the cancel and ensure
        // buttons.
        mBtn1 = window.findViewById(R.id.custom_dialog_btn1);
        mBtn1.setVisibility(View.GONE);
        longBtn1String=window.findViewById(R.id.longbtn1_string);
        longBtn1String.setVisibility(View.GONE);

        clicktext1 = window.findViewById(R.id.custom_dialog_clicktext1);
        clicktext2 = window.findViewById(R.id.custom_dialog_clicktext2);
    }

    /**
     * Update prompt: num goes to the version view and the plain message view is hidden but keeps
     * its space. l2 is the update action. When l is null there is no later option, so cancel also
     * runs l2 under an exit label and the dialog becomes non-cancelable, which leaves the back key
     * unable to close it.
     */
    public void setUpdate(String num,String message, View.OnClickListener l, View.OnClickListener l2) {
        mMessage.setVisibility(View.INVISIBLE);
        mVersion.setText(num);
        ILog.e("message",message);
        // message must not be null or replace throws; for example "a<br>b" shows as two lines.
        mUpdateMessage.setText(message.replace("<br>", "\n"));
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("立即更新");

        if (l == null) {
            mCancel.setOnClickListener(l2);
            mCancel.setText("退出");
            mBuilder.setCancelable(false);
        } else{
            mCancel.setOnClickListener(l);
            mCancel.setText("稍后更新");
        }


        // The constructor already showed the dialog, so this only re-shows one that was closed in
        // between.
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }

    }


    /**
     * Unlike most setters it never calls show(), so it relies on the dialog still being open from
     * the constructor.
     */
    public void setOpenOrder( String content, View.OnClickListener l, View.OnClickListener l2) {
        // INVISIBLE rather than GONE hides the update section but keeps its space, as in the
        // setters below.
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setText("取消");
        mEnsure.setText("进入订单");
        mCancel.setOnClickListener(l);
        mEnsure.setOnClickListener(l2);
    }

    /**
     * Same shape as setOpenOrder and also without show(), so a dialog closed earlier stays closed.
     */
    public void setLogout( String content, View.OnClickListener l, View.OnClickListener l2) {
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setText("取消");
        mEnsure.setText("退出登录");
        mCancel.setOnClickListener(l);
        mEnsure.setOnClickListener(l2);
    }

    public void setContentFri(String content, View.OnClickListener l, View.OnClickListener l2) {
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("取消");
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("发布");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }



    /**
     * Enlarges and fake-bolds the message and makes the dialog non-cancelable, so only the two
     * buttons end it; these text changes persist on this instance.
     */
    public void setContentShare(String content, View.OnClickListener l, View.OnClickListener l2) {
        mMessage.setTextSize(16);
        mMessage.getPaint().setFakeBoldText(true);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("暂不分享");
        mBuilder.setCancelable(false);
        longString.setVisibility(View.VISIBLE);
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("微信分享");
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }
    }

    /**
     * Same as setContentShare apart from the ensure label.
     */
    public void setContentShareEntryWallet(String content, View.OnClickListener l, View.OnClickListener l2) {
        mMessage.setTextSize(16);
        mMessage.getPaint().setFakeBoldText(true);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("暂不分享");
        mBuilder.setCancelable(false);
        longString.setVisibility(View.VISIBLE);
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("分享并进入钱包");
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }
    }

    public void setContent(String content, View.OnClickListener l, View.OnClickListener l2) {
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("取消");
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("确定");
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }
    }

    public void setContentPubli(String content, View.OnClickListener l, View.OnClickListener l2) {
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("取消");
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("发布订单");
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }
    }

    /**
     * Single-button notice: the cancel button and longString are removed with GONE, so l sits on a
     * button the user cannot see, and the back key cannot close the dialog.
     */
    public void setContentOk(String content, View.OnClickListener l, View.OnClickListener l2) {
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("取消");
        mBuilder.setCancelable(false);
        longString.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("确定");
        mBuilder.setCancelable(false);
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }
    }

    /**
     * The one listener l goes on the dial button and both standard buttons, so it has to tell them
     * apart from the View it receives, for example by id.
     */
    public void setContentXuanze(String content , View.OnClickListener l) {
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mBtn1.setText("✆拨号");
        mBtn1.setVisibility(View.VISIBLE);
        mBtn1.setOnClickListener(l);
        longBtn1String.setVisibility(View.VISIBLE);
        mCancel.setOnClickListener(l);
        mCancel.setText("取消");
        mEnsure.setOnClickListener(l);
        mEnsure.setText("确定选择");
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }

    }

    /**
     * Same single-button, non-cancelable form as setContentOk with a different ensure label.
     */
    public void setContentKnow(String content, View.OnClickListener l, View.OnClickListener l2) {
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("取消");
        mBuilder.setCancelable(false);
        longString.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("我知道了");
        mBuilder.setCancelable(false);
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }
    }

    /**
     * Also single-button and non-cancelable; only the ensure button is reachable.
     */
    public void setContentCancel(String content, View.OnClickListener l, View.OnClickListener l2) {
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("取消");
        longString.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("取消支付");
        mBuilder.setCancelable(false);
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }
    }

    public void setContentAgainDialog(String content, View.OnClickListener l, View.OnClickListener l2) {
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("取消");
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("确定");
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }
    }

    public void setContentFetch(String content, View.OnClickListener l, View.OnClickListener l2) {
        mLayout.setVisibility(View.INVISIBLE);
        // NO_GRAVITY clears the layout's alignment, so the text falls back to top-start placement.
        mMessage.setGravity(Gravity.NO_GRAVITY);
        mMessage.setTextSize(16);

        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("取消");
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("确定");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }



    public void setContentOpenGPS( String content, View.OnClickListener l, View.OnClickListener l2) {
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("取消");
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("去打开");
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }
    }

    /**
     * Single-button agreement prompt; unlike setContentOk it leaves cancelability as it is, so the
     * back key still works unless an earlier call changed that.
     */
    public void setContentBuyInsurance(String content,View.OnClickListener l2) {
        mMessage.setTextSize(16);
        mMessage.setGravity(Gravity.LEFT);

        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setVisibility(View.GONE);
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("同意");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }



    /**
     * The first listener, l2, goes to the ensure button and the second, l, goes to cancel, the
     * reverse of the other setters' order.
     */
    public void setContentBuyCapture(String content, View.OnClickListener l2, View.OnClickListener l) {
        mMessage.setTextSize(16);
        mMessage.setGravity(Gravity.LEFT);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("取消");
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("去充值");
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }
    }



    public void setContentReturnBike(String content,View.OnClickListener l2) {
        mMessage.setTextSize(16);
        mMessage.setGravity(Gravity.LEFT);

        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        // This later call is the one that takes effect, so the message ends at 18 sp.
        mMessage.setTextSize(18);
        mCancel.setVisibility(View.GONE);
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("确定");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }

    public void setContentReturnMoney(String content, View.OnClickListener l, View.OnClickListener l2) {
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mMessage.setGravity(Gravity.LEFT);

        mCancel.setOnClickListener(l);
        mCancel.setText("取消");
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("退押金");
        // The ensure text colour is changed only here and no other setter restores it.
        mEnsure.setTextColor(Color.parseColor("#24b6ee"));
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }
    }

    public void setContentPickOrder(String content,View.OnClickListener l2) {
        mMessage.setTextSize(16);
        mMessage.setGravity(Gravity.CENTER);

        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setVisibility(View.GONE);
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("确定");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }
    public void setContentContactPermissions(String content,View.OnClickListener l2) {
        mMessage.setTextSize(16);
        mMessage.setGravity(Gravity.CENTER);

        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setVisibility(View.GONE);
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("知道了");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    public void setContentCall(String content, View.OnClickListener l, View.OnClickListener l2) {
        mMessage.setTextSize(16);

        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mMessage.setGravity(Gravity.LEFT);

        mCancel.setOnClickListener(l);
        mCancel.setText("取消");
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("继续拨号");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }

    public void setContentHead(String content, View.OnClickListener l, View.OnClickListener l2) {
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("暂不");
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("去设置");
        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }
    }

    /**
     * Privacy prompt with a visible title; l2 serves the ensure button and both clickable texts,
     * so it must branch on the clicked View.
     */
    public void setContentPrivacy(String atitle, String content,View.OnClickListener l, View.OnClickListener l2) {
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(content);
        mCancel.setOnClickListener(l);
        mCancel.setText("暂不使用");
        mEnsure.setOnClickListener(l2);
        mEnsure.setText("同意");

        clicktext1.setVisibility(View.VISIBLE);
        clicktext1.setOnClickListener(l2);
        clicktext2.setVisibility(View.VISIBLE);
        clicktext2.setOnClickListener(l2);
        mMessageTitle.setText(atitle);
        mMessageTitle.setVisibility(View.VISIBLE);

        // Swallow the back key so the prompt can only be closed via its buttons
        mBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true marks the event as handled, so the dialog's default cancel on
                // back never runs; other keys return false and keep their normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        if (!mBuilder.isShowing() ) {
            mBuilder.show();
        }
    }

}
