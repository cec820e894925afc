/*
 * About screen that shows a version line and opens two agreement pages. Both links start
 * UserProtocolActivity with the same "weburl" extra of "1". They differ only in the static flag
 * UserProtocolActivity.ispri, set just before the start. The back arrow and the hardware Back key
 * both close the screen through toSuicide().
 */
package com.obmerel.user.left;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.start.UserProtocolActivity;
import com.obmerel.user.util.Utils;

/**
 * @ClassName: AboutActivity
 * @Description: 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mBack;
	private TextView mVersion;//版本
	private TextView mUserPro;//服务协议
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		// Must follow initView(), which assigns mVersion.
		initDate();
	}
	 
	/**
	 * 获取处理view
	 */
    public void initView() {
    	mBack = (ImageView) findViewById(R.id.base_title_back);
    	mBack.setOnClickListener(this);
        setCusTitle(R.string.about_us_title);
        mVersion = (TextView) findViewById(R.id.activity_about_version);
        mUserPro = (TextView) findViewById(R.id.activity_about_userpro);
        mUserPro.setOnClickListener(this);
        // Kept local because it is only needed to register the click; its id is handled in
        // onClick.
        TextView mUserProPri = (TextView) findViewById(R.id.activity_about_userpro_priv);
        mUserProPri.setOnClickListener(this);
    }

    /**
     * 获取版本信息
     */
    private void initDate() {
    	// A fixed prefix, then the version name, then the version code in parentheses; a name of
    	// "1.2" and code 5 display as the prefix followed by "1.2(5)".
    	mVersion.setText("小钉修修" + Utils.getVersion() + "(" + Utils.getVersionCode()+")");
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed; other keys go to super. Back closes the screen through
		// toSuicide().
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent tmpintent;
		switch(v.getId() ){
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.activity_about_userpro:
			// The intent extras are identical for both links, so this static field is the only
			// thing that tells the started screen which agreement to show. It must be set before
			// startActivity.
			UserProtocolActivity.ispri = false;
			tmpintent = new Intent(this, UserProtocolActivity.class);
			tmpintent.putExtra("weburl", "1");
			startActivity(tmpintent);
			break;
		case R.id.activity_about_userpro_priv:
			// true selects the privacy version; the service agreement link sets false.
			UserProtocolActivity.ispri = true;
			tmpintent = new Intent(this, UserProtocolActivity.class);
			tmpintent.putExtra("weburl", "1");
			startActivity(tmpintent);
			break;
		}
	}

}
