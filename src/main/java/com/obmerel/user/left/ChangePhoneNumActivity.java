/*
 * Screen that shows the user's current phone number and avatar, read from shared preferences. The
 * number is passed through Utils.cutString before display. The avatar is loaded through
 * MapActivity.downLoadImage, with R.drawable.timg as the fallback. The back arrow and the Back key
 * close the screen through toSuicide().
 */
package com.obmerel.user.left;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CircleImageView;

/**
 * discription:更换手机号
 */
public class ChangePhoneNumActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mBack;
	private Button mChangeNum;
	private TextView mTx;
	private CircleImageView mIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		initView();
		// Runs after initView(), which assigns mTx and mIcon.
		initDate();
	}
	/**
	 * @description:获取处理view
	 */
	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mIcon = (CircleImageView) findViewById(R.id.change_phone_icon);
		mTx = (TextView) findViewById(R.id.activity_change_phone_tx);
		mChangeNum = (Button) findViewById(R.id.change_phone_num);
		mBack.setOnClickListener(this);
		mChangeNum.setOnClickListener(this);
		setCusTitle(R.string.change_phone);
	}
	/**
	 * @description:初始化数据
	 */
	private void initDate() {
		String phone = Utils.getShareString(FinalNameString.PHONE_KEY);
		// The StringBuffer returned here is appended to the label text through string
		// concatenation.
		StringBuffer bufferPhone = Utils.cutString(phone);
		mTx.setText("您当前的手机号为"+bufferPhone);
		// The tag is set before the load starts. In the imagecache code, a downloaded bitmap is
		// only set on a view whose tag equals its uid.
		mIcon.setTag(Utils.getShareString(FinalNameString.USER_ID_KEY));
		// The avatar URL comes from the saved HEAD_KEY value; R.drawable.timg is passed as the
		// fallback image.
		MapActivity.downLoadImage(mIcon,
				Utils.getShareString(FinalNameString.HEAD_KEY),
				R.drawable.timg);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The back arrow is the only id handled in this switch.
		case R.id.base_title_back:
			toSuicide();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only Back, which closes the screen through toSuicide().
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
