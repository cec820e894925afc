/*
 * Withdrawal request screen: the user enters an account, a bank name, an amount and a password,
 * and the code checks them against the card type and withdrawable amount held by the WalletBean
 * singleton. initView sets the account labels from the card type and filters the bank name as it
 * is typed. onClick runs the checks in a fixed order and opens a confirmation dialog. Only that
 * dialog's ensure button calls getWithdrawMessage, which posts the fields packed by getParamstr.
 * The first characters of the reply decide whether a success or failure dialog is shown.
 */
package com.obmerel.user.left;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.WalletBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State sits in fields because the dialog listeners and the HTTP callback read the inputs,
 * walletBean and mCustomDialog after onClick has returned.
 */
@SuppressWarnings("deprecation")
public class ConfirmKitActivity extends BaseActivity implements OnClickListener{
	private EditText edt_accounts,edt_money,edt_pwd ,edt_bankName;
	private TextView textName,edt_accounts_head,text_limit;
	private Button confirm_btn,sureBtn;
	private ImageView backView;
	private CustomProgressDialog mDialog;
	private CustomDialog mCustomDialog;
	/**
	 * Reassigned for every dialog built; one listener serves both the cancel and ensure buttons,
	 * told apart by view id.
	 */
	private OnClickListener mDialoglistner;
	private WalletBean walletBean;
	/**
	 * Inflated from confirm_item with no parent and never attached here; it is only where sureBtn
	 * is looked up.
	 */
	private View view;
	/**
	 * Recompiled on every compileExChar call, so it only ever holds the last compiled pattern.
	 */
	private Pattern pattern;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_kit);
		initView();
	}
	private void initView() {
		walletBean = WalletBean.getInstance();
		view = LayoutInflater.from(this).inflate(R.layout.confirm_item, null);
		edt_bankName = (EditText) findViewById(R.id.confirm_edt_choosebank);
		 // setText inside onTextChanged fires this watcher again, but the second pass finds
		 // nothing to strip, so the equality check ends the loop; setSelection puts the cursor
		 // back at the end, because setText resets it.
		 edt_bankName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				edt_bankName.getText().toString();
				String kickName = edt_bankName.getText().toString();
				String result = compileExChar(kickName.toString());
				if(!kickName.equals(result)){
					edt_bankName.setText(result);
					edt_bankName.setSelection(result.length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		sureBtn = (Button) view.findViewById(R.id.sure_confirm);
		textName = (TextView) findViewById(R.id.confirm_text_name);
		textName.setTextSize(18);
		backView = (ImageView) findViewById(R.id.base_title_back);
		text_limit = (TextView) findViewById(R.id.confirm_limit_money);
		text_limit.setText(walletBean.getFetchtip());
		edt_accounts_head = (TextView) findViewById(R.id.confirm_edt_accounts_head);
		edt_accounts = (EditText) findViewById(R.id.confirm_edt_accounts);
		edt_money = (EditText) findViewById(R.id.confirm_edt_money);
		// Allows digits and a decimal point but no sign, so the amount can't be negative. A lone
		// "." still gets through and is rejected further down.
		DigitsKeyListener numericOnlyListener = new DigitsKeyListener( false, true );
        edt_money.setKeyListener(numericOnlyListener);
		edt_pwd = (EditText) findViewById(R.id.confirm_edt_pwd);
		confirm_btn = (Button) findViewById(R.id.confirm_btn_sure);
		confirm_btn.setOnClickListener(this);
		backView.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		// Card type "2" labels the account as Alipay and "1" as a bank card; any other value shows
		// an error toast and closes the screen.
		if(walletBean.getCardtype().equals("2")){
			edt_accounts_head.setText("支付宝账号");
			edt_accounts.setHint("请输入支付宝账号");
		}else if(walletBean.getCardtype().equals("1")){
			edt_accounts_head.setText("银行卡号");
			edt_accounts.setHint("请输入银行卡号");
		}else{
			Utils.showToast("数据出错");
			toSuicide();
		}
	}
	@Override
	public void onClick(View v) {
		// Re-read here so the checks below use the singleton's current card type and limit.
		walletBean = WalletBean.getInstance();
		int id = v.getId();
		if(id == R.id.confirm_btn_sure){
			// Each check shows a toast and returns on the first failure, so nothing is sent and no
			// dialog opens until all of them pass.
			if (edt_money.getText().toString().trim().length() <= 0
					|| edt_accounts.getText().toString().trim().length() <= 0) {
				Utils.showToast("请完善信息之后再操作！");
				return;
			}
			// Untrimmed length, so spaces count toward the minimum of five characters.
			if(edt_accounts.getText().toString().length()<5){
				Utils.showToast("您提交的账号有误！");
				return;
			}
			if (walletBean.getCardtype().equals("1")&&!Utils.isNumeric(edt_accounts.getText().toString())) {
				Utils.showToast("银行卡号不正确，只能是数字");
				return;
			}
			if (walletBean.getCardtype().equals("1")&&Utils.isEmpty(edt_bankName.getText().toString())) {
				Utils.showToast("请输入开户行名称，可拨打银行卡背面的银行客服电话查询");
				return;
			}
			// An Alipay account passes if it is either an email or all digits.
			if (walletBean.getCardtype().equals("2")&&!Utils.isEmail(edt_accounts.getText().toString())&&!Utils.isNumeric(edt_accounts.getText().toString())) {
				Utils.showToast("支付宝账号不正确，只能是数字或者邮箱");
				return;
			}
			double money;
			// A lone "." or other unparsable text throws here and is reported as a bad amount.
			try {
				money = Double.valueOf(edt_money.getText().toString().trim());
			} catch (NumberFormatException e) {
				Utils.showToast("您提交的金额有误！");
				return;
			}
			// The limit is parsed again on each click; with a fetchnum of "100" and an amount of
			// 120, the toast reports 100 as the withdrawable amount.
			if (money > Double
					.valueOf(walletBean.getFetchnum())) {
				Utils.showToast("金额超出，可提现金额"+walletBean.getFetchnum()+"元");
				return;
			}
			mCustomDialog = new CustomDialog(this);
			// Cancel only dismisses; ensure dismisses and then submits, so the request is sent
			// only after the user confirms the summary.
			mDialoglistner = new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.custom_dialog_cancel:
						mCustomDialog.mBuilder.dismiss();
						break;
					case R.id.custom_dialog_ensure:
						mCustomDialog.mBuilder.dismiss();
						getWithdrawMessage();
						break;
					default:
						break;
					}
				}
			};
			String wname = "user";
			String dlgshowstr = "姓名："+ wname + "\n银行卡号："+edt_accounts.getText()+"\n提现："+edt_money.getText()+"元\n" +
					"开户行名称："+edt_bankName.getText()+"\n\n"+walletBean.getFetcheststr()+"\n";
			// For Alipay the whole summary is replaced and the bank name is left out.
			if(walletBean.getCardtype().equals("2")){
				dlgshowstr = "支付宝账号："+edt_accounts.getText()+"\n\n"+"提现："+edt_money.getText()+"元\n" +
						"\n"+walletBean.getFetcheststr()+"\n";
			}
			mCustomDialog.setContentFetch(dlgshowstr, mDialoglistner, mDialoglistner);
			
		}
		if(id == R.id.base_title_back) toSuicide();
	}

	/**
	 * 获取提现信息
	 */
	private void getWithdrawMessage() {
		// Created lazily once and reused for later submissions.
		if (mDialog == null) {
			mDialog = new CustomProgressDialog(this);
		}
		mDialog.show("正在提交");

		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("param", walletBean.getParam());
		// Packs the password, amount, account, card type and bank name into one parameter.
		params.put("paramstr", getParamstr());
		mHttpUtil.post(HttpUnited.getWithdraw(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {
						ILog.e("getWithdrawMessage", "开始访问");
					}

					@Override
					public void onFinish() {
						// The progress dialog is closed here, not in the success or failure
						// handlers.
						mDialog.dismiss();
						ILog.e("getWithdrawMessage", "访问完成");
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ILog.e("getWithdrawMessage", "访问失败" + statusCode);
						Utils.showToast("网络异常，请稍后再试");

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.e("onSuccess", content);
						// The reply is read through getsafesubstr(content, 0, 9); if it contains
						// "ok", the success dialog's ensure button closes the screen, while its
						// cancel only dismisses it.
						if (Utils.getsafesubstr(content, 0, 9).contains(
								"ok")) {
							mCustomDialog = new CustomDialog(
									ConfirmKitActivity.this);
							mDialoglistner = new OnClickListener() {

								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.custom_dialog_cancel:
										mCustomDialog.mBuilder.dismiss();
										break;
									case R.id.custom_dialog_ensure:
										toSuicide();
										break;
									default:
										break;
									}
								}
							};
							mCustomDialog.setContentOk("提现申请已成功提交\n提现处理需要一些时间，请耐心等待",
									mDialoglistner, mDialoglistner);
						} else {
							mCustomDialog = new CustomDialog(
									ConfirmKitActivity.this);
							mDialoglistner = new OnClickListener() {

								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.custom_dialog_cancel:
										mCustomDialog.mBuilder.dismiss();
										break;
									case R.id.custom_dialog_ensure:
										mCustomDialog.mBuilder.dismiss();
										break;
									default:
										break;
									}
								}
							};
							// "error11" and "error5" have their own messages; any other reply
							// shows getsafesubstr(content, 6, 15) after the failure prefix.
							if (Utils.getsafesubstr(content, 0, 9).contains(
									"error11")) {
								mCustomDialog.setContentOk("提现申请失败！登录密码错误",
										mDialoglistner, mDialoglistner);
							} else if (Utils.getsafesubstr(content, 0, 9)
									.contains("error5")) {
								mCustomDialog.setContent("提现申请失败！你上次提现正在处理中",
										mDialoglistner, mDialoglistner);
							} else {
							mCustomDialog.setContent("提现申请失败！"+ Utils.getsafesubstr(content, 6, 15),mDialoglistner,mDialoglistner);
							}
						}
					}
				});

	}

	/**
	 * 按钮返回监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen through toSuicide instead of the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Only Back is consumed; every other key goes on to the default key handling.
		return true;
	}

	/**
	 * 返回提交过去的参数字符串
	 * 
	 * @return paramstr
	 */
	public String getParamstr() {
		// Password and amount are trimmed, the account and bank name go through replaceBlank, and
		// the bank name is then base64-encoded; arguments are passed by position to
		// Utils.getParamsStr.
		String paramstr = Utils.getParamsStr(edt_pwd.getText().toString().trim(),edt_money.getText().toString().trim(), 
				Utils.replaceBlank(edt_accounts.getText().toString()), walletBean.getParam().trim(),walletBean.getCardtype(),Utils.base64Encode(Utils.replaceBlank(edt_bankName.getText().toString())));
		return paramstr;
	}
	
	private String compileExChar(String str){  
		// The class covers ASCII punctuation, tab, space, CR and LF, plus full-width punctuation;
		// letters, digits, "-" and "_" pass, so "中国银行（北京）" becomes "中国银行北京".
		String limitEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\t \r\n！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

	      pattern = Pattern.compile(limitEx); 

	      Matcher m = pattern.matcher(str);

	      // The warning toast appears whenever at least one character is removed, even when the
	      // rest of the text is kept.
	      if(m.find()){
	    	  Utils.showToast("不允许输入特殊符号!");
	      }

	      return m.replaceAll("").trim();         

	   }
}
