package com.obmerel.user.mainview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.MessgeWorkerExpandListAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 师傅信息: profile, certifications, price list and the latest evaluations of one worker.
 * Extra "flag": "1" = Serializable "mOrder" is an OrderDataBean (its worker is shown),
 * "2" = Serializable "mOrder" is the WorkBean itself, anything else = the static mBean set by the
 * caller before starting this screen.
 */
public class WorkMessageActivity extends BaseActivity implements View.OnClickListener {

	public static WorkBean mBean;

	private LinearLayout mEstLy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String flag = intent.getStringExtra("flag");
		if ("1".equals(flag)) {
			mBean = ((OrderDataBean) intent.getSerializableExtra("mOrder")).getmWorkBean();
		} else if ("2".equals(flag)) {
			mBean = (WorkBean) intent.getSerializableExtra("mOrder");
		}
		setContentView(R.layout.activity_work_message);
		initView();
		getEstimate();
	}

	private void initView() {
		findViewById(R.id.activity_work_message_back).setOnClickListener(this);
		MapActivity.downLoadImage((ImageView) findViewById(R.id.activity_work_message_icon), mBean.getmIcon(),
				R.drawable.timg);
		((TextView) findViewById(R.id.activity_work_message_name)).setText(mBean.getmName());
		TextView phone = (TextView) findViewById(R.id.activity_work_message_phone);
		Button call = (Button) findViewById(R.id.activity_work_message_call_now);
		call.setOnClickListener(this);
		// As on the order screen, only the tail of the number is shown, and only when there is one.
		if (mBean.getmPhoneNumTail().length() > 0) {
			phone.setText("尾号:" + mBean.getmPhoneNumTail());
		} else {
			phone.setVisibility(View.GONE);
			call.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.activity_work_message_signtext)).setText(mBean.msigntext);
		((RatingBar) findViewById(R.id.activity_work_message_start)).setRating(mBean.getmStart());
		((TextView) findViewById(R.id.activity_work_message_start_text)).setText(String.valueOf(mBean.getmStart()));
		((TextView) findViewById(R.id.activity_work_message_order_num))
				.setText(mBean.getmOrderNum() == 0 ? "暂无订单" : mBean.getmOrderNum() + "单");
		((TextView) findViewById(R.id.activity_work_message_work_level)).setText(mBean.getmLevelCertification());
		// A worker without pictures is an ordinary user, as on the rating screen.
		((TextView) findViewById(R.id.activity_work_message_work_class))
				.setText(mBean.getmWorkIcon().size() > 0 ? mBean.getmProfessions() : "普通用户");
		findViewById(R.id.activity_work_message_id_certification)
				.setVisibility(mBean.getmAttestation() == 1 ? View.VISIBLE : View.GONE);
		showCertification(R.id.activity_work_message_work_certification, mBean.getmCertification());
		showCertification(R.id.activity_work_message_company_certification, mBean.getmCompName());
		mEstLy = (LinearLayout) findViewById(R.id.activity_work_message_estenry);
		((ExpandableListView) findViewById(R.id.activity_work_message_exlist))
				.setAdapter(new MessgeWorkerExpandListAdapter(this, mBean));
	}

	/** Shows the text in the view, or hides the view when the text is empty. */
	private void showCertification(int id, String text) {
		TextView view = (TextView) findViewById(id);
		if (Utils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
		}
	}

	/**
	 * Loads the worker's latest evaluations: a JSON array of {est_num, est_str, time}, newest first,
	 * or "error..." text. The worker goes as wuid when he has pictures, otherwise as p_uuid.
	 */
	private void getEstimate() {
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		if (mBean.getmWorkIcon().size() > 0) {
			params.put("wuid", mBean.getmWorkIDString());
			params.put("p_uuid", "0");
		} else {
			params.put("wuid", "0");
			params.put("p_uuid", mBean.getmWorkIDString());
		}
		params.put("startn", "0");
		params.put("numn", "5");
		mHttpUtil.post(HttpUnited.getEstimateContent(), params, new StringHttpResListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ILog.d("getEstimate-onFailure", content);
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.d("getEstimate-onSuccess", content);
				if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
					Utils.showToast(Utils.getsafesubstr(content, 7, 50));
					return;
				}
				try {
					JSONArray array = new JSONArray(content);
					for (int i = 0; i < array.length(); i++) {
						JSONObject est = array.getJSONObject(i);
						StringBuilder stars = new StringBuilder();
						for (int s = Integer.valueOf(est.getString("est_num")); s > 0; s--) {
							stars.append("★");
						}
						addEstimate(stars + " " + est.getString("est_str") + "\n"
								+ Utils.getsafesubstr(est.getString("time"), 0, 16));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mEstLy.getChildCount() == 0) {
					addEstimate("暂无评价");
				}
			}
		});
	}

	private void addEstimate(String text) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextSize(14);
		view.setTextColor(getResources().getColor(R.color.black));
		view.setPadding(0, 8, 0, 8);
		mEstLy.addView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_work_message_back:
			toSuicide();
			break;
		case R.id.activity_work_message_call_now:
			takePhone(mBean.getmPhoneNum());
			break;
		default:
			break;
		}
	}

	/**
	 * Asks before opening the dialer with the worker's number, as the pay and rating screens do.
	 */
	private void takePhone(final String num_Phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("警告");
		builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + num_Phone));
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Back closes this screen and is consumed; other keys go to the default handling.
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
}
