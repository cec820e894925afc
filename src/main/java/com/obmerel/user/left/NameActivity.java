/*
 * Lets the user edit their nickname. An input filter and a text watcher keep the field free of
 * single-space or newline entries and at most 16 trimmed characters, and the save button checks
 * the length and posts the name to the server. A successful post stores the name in shared
 * preferences, returns it to the caller as a RESULT_OK intent extra, and closes the screen. One
 * progress dialog is created on the first save tap and is shown and dismissed around the request.
 */
package com.obmerel.user.left;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;

public class NameActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBack;

    private TextView mSave;

    private ImageButton mClearName;

    private EditText mNameEdit;

    private String name;

    private CustomProgressDialog mDialog;

    /**
     * Rejects an insertion only when the whole inserted text is exactly one space or one newline.
     * Returning an empty string drops the insertion and returning null keeps it unchanged, so a
     * pasted "a b" still gets through.
     */
    private InputFilter filter=new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {

            if(source.toString().equals(" ")||source.toString().contentEquals("\n")){

                return "";
            }else{

                return null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name);
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.activity_name_back);
        mBack.setOnClickListener(this);
        mSave = (TextView) findViewById(R.id.activity_name_save);
        mSave.setOnClickListener(this);
        mClearName = (ImageButton) findViewById(R.id.name_clearName);
        mClearName.setOnClickListener(this);
        mNameEdit = (EditText) findViewById(R.id.activity_name_edit);
        mNameEdit.setFilters(new InputFilter[]{filter});
        mNameEdit.addTextChangedListener(new MyWatch());
        Utils.openKeyboard(mNameEdit, this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.activity_name_back:

            toSuicide();
            break;

        case R.id.name_clearName:

            mNameEdit.setText("");

            break;

        case R.id.activity_name_save:

            // Disables editing while the name is read and checked; restore() turns it back on
            // before this handler returns.
            mNameEdit.setEnabled(false);

            String name=mNameEdit.getText().toString();

            // Created lazily here because restore() and the upload callbacks show and dismiss this
            // same dialog.
            if(mDialog==null)
                mDialog =new CustomProgressDialog(this);

            // Length is measured on the raw field text: "a" gives 1 and shows the 2-to-16 toast,
            // while "ab" gives 2 and goes on to the empty check and the upload.
            if(name.length()<2||name.length()>16){

                Utils.showToast("昵称长度应为2至16个字符");
            }else
            {
                
                if(Utils.isEmpty(name))
                    
                    Utils.showToast("昵称不能为空");
                
                else
                upLoadName(name);
            }
            // Runs after the checks on every path, so the field is enabled again whether or not an
            // upload was started.
            restore();

            break;

        default:
            break;
        }
    }

    /**
     * Re-enables the name field and dismisses the progress dialog. The dialog must already exist,
     * which the save branch ensures by creating it before any call.
     */
    private void restore(){
        mNameEdit.setEnabled(true);
        mDialog.dismiss();
    }

    /**
     * Posts the user id and token from shared preferences, with the new name as "uname". The
     * dialog is shown when the request starts, and restore() runs when it finishes, whatever the
     * outcome.
     */
    private void upLoadName(String name){

        HttpResParams ajaxParams=new HttpResParams();

        ajaxParams.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
        ajaxParams.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        ajaxParams.put("uname", name);

        mHttpUtil.post(HttpUnited.getUpLoadName()
                , ajaxParams
                , new StringHttpResListener() {

                    @Override
                    public void onStart() {
                        mDialog.show("正在提交");
                    }

                    @Override
                    public void onFinish() {
                        restore();
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {

                        Utils.showToast("网络异常，请稍后再试");
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {

                        // Only the first 9 characters of the reply are checked for "ok". On a
                        // match the name is saved locally, sent back as the NAME_KEY extra with
                        // RESULT_OK, and the activity closes.
                        if(Utils.getsafesubstr(content, 0, 9).contains("ok")){

                            Utils.putShareString(FinalNameString.NAME_KEY, name);
                            Utils.showToast("上传成功");
                            Intent intent=new Intent();
                            intent.putExtra(FinalNameString.NAME_KEY, name);
                            setResult(RESULT_OK, intent);
                            toSuicide();
                        }
                        else
                            Utils.showToast("上传失败");

                    }
                });
    }

    /**
     * Returns true only for Back (other keys go to super); Back closes the activity through
     * toSuicide().
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            toSuicide();

            break;

        default:
            return super.onKeyDown(keyCode, event);
        }


        return true;
    }

    //输入框监听
    class MyWatch implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        /**
         * Shows the clear button only while the trimmed text is non-empty, and cuts anything
         * longer than 16 trimmed characters down to its first 16.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

            Editable editable=NameActivity.this.mNameEdit.getText();

            String str=NameActivity.this.mNameEdit.getText().toString().trim();

            int len=str.length();

            if(str.length()>0)
                NameActivity.this.mClearName.setVisibility(View.VISIBLE);
            else
                mClearName.setVisibility(View.INVISIBLE);

            if(len > 16){
                // The cursor end is read before setText, which resets it, so that it can be put
                // back afterwards.
                int selEndIndex = Selection.getSelectionEnd(editable);
                // Keeps the first 16 characters of the trimmed text, so leading and trailing
                // spaces are dropped from the field as well.
                str=str.substring(0, 16);
                //新字符串
                NameActivity.this.mNameEdit.setText(str);
                // setText re-enters onTextChanged with a length of 16, which skips this branch.
                // The editable is fetched again because setText replaced its contents.
                editable =NameActivity.this. mNameEdit.getText();
                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if(selEndIndex > newLen){
                    // For example, a cursor at 18 in an 18-character text is moved to 16 after
                    // truncation.
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {


        }

    }
}
