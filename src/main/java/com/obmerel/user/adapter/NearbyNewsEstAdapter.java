/*
 * Binds a list of comment beans into recycled rows and wires row taps to network calls or screens.
 * getView inflates item_nearbynews_est once per row and reuses the ViewHolder kept in the view
 * tag. setData then fills the views and re-attaches the click listeners on every bind. Tapping the
 * like icon goes through toZanNewsEst; tapping the avatar or person area of an entry whose uuid
 * parses to a negative number goes through getWorkMessage; tapping the content asks the hosting
 * NearbyNewsDetailActivity to open a reply box. Both requests share one lazily created progress
 * dialog and send the user id and token from shared preferences.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.NearbyNewsEstBean;
import com.obmerel.user.bean.PersonBean;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.imageLoad.ImageLoadApplication;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.NearbyNewsDetailActivity;
import com.obmerel.user.mainview.WorkMessageActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 所有人最新消息下面的评论list,adapter
 * 
 */
public class NearbyNewsEstAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes made by the caller show up on the next getView once the list
	 * is refreshed.
	 */
	private List<NearbyNewsEstBean> mNewsEstData;
	private Context mContext;

	ImageLoadApplication imageLoaderApp;
	/**
	 * Shared by the like request and the worker lookup; created on the first onStart and reused
	 * afterwards.
	 */
	protected CustomProgressDialog mProgressDialog;

	public NearbyNewsEstAdapter(List<NearbyNewsEstBean> listdata, Context context) {
		mNewsEstData = listdata;
		mContext = context;
		imageLoaderApp = new ImageLoadApplication(context);
	}

	public int getCount() {
		return mNewsEstData.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewsEstData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// Rows are recycled: a new row gets a holder that tags itself onto the view, and a reused
		// row gets that holder back from its tag.
		ViewHolder mViewHolder;
		if (rowView == null) {
			rowView = View.inflate(mContext, R.layout.item_nearbynews_est, null);
			mViewHolder = new ViewHolder(rowView);
		} else {
			mViewHolder = (ViewHolder) rowView.getTag();
		}

		mViewHolder.setData(position);
		return rowView;
	}

	class ViewHolder {
		private LinearLayout mPesonLy;
		private ImageView mHeadView;
		private TextView mNickName;
		private ImageView mSex;
		private TextView mAddr;
		private TextView mDistance;
		private TextView mZanNum;
		private ImageView mZanIcon;
		private ImageView mJiantouIcon;
		public TextView mTime;

		public TextView mContent;

		public ViewHolder(View v) {
			mPesonLy=(LinearLayout) v.findViewById(R.id.item_nearbynews_personly);
			mHeadView = (ImageView) v.findViewById(R.id.item_nearbynews_headicon);
			mNickName = (TextView) v.findViewById(R.id.item_nearbynews_nickname);
			mSex = (ImageView) v.findViewById(R.id.item_nearbynews_sex);
			mAddr = (TextView) v.findViewById(R.id.item_nearbynews_addr);
			mDistance = (TextView) v.findViewById(R.id.item_nearbynews_distance);
			mZanNum = (TextView) v.findViewById(R.id.item_nearbynews_zan);
			mZanIcon=(ImageView) v.findViewById(R.id.item_nearbynews_zanicon);
			mJiantouIcon = (ImageView) v.findViewById(R.id.item_nearbynews_jiantou);
			mTime = (TextView) v.findViewById(R.id.item_nearbynews_time);
			mContent = (TextView) v.findViewById(R.id.item_nearbynews_content);
			v.setTag(this);
		}

		/**
		 * Every view is reset on each bind, so nothing from a recycled row's previous entry is
		 * left over.
		 */
		public void setData(int position) {
			NearbyNewsEstBean bean = mNewsEstData.get(position);
			// An empty head URL falls back to the same timg drawable that is used as the download
			// placeholder.
			if (!Utils.isEmpty(bean.getU_head())) {
				imageLoaderApp.downLoadImage(mHeadView, bean.getU_head(), R.drawable.timg);
			} else {
				mHeadView.setImageResource(R.drawable.timg);
			}
			mNickName.setText(bean.getU_nickname());
			// Only "1" and "2" show an icon; any other value hides it. A null sex value would
			// throw here.
			if (bean.getU_sex().equals("1")) {
				mSex.setImageResource(R.drawable.nan);
				mSex.setVisibility(View.VISIBLE);
			} else if (bean.getU_sex().equals("2")) {
				mSex.setImageResource(R.drawable.nv);
				mSex.setVisibility(View.VISIBLE);
			} else {
				mSex.setVisibility(View.GONE);
			}
			mAddr.setText(bean.getAddr());
			mDistance.setText(Utils.computeNearbyDistance(MapActivity.userLocationLon, MapActivity.userLocationLat, bean.lon, bean.lat));

			mTime.setText(Utils.getDateNoSecAndYear(bean.getmTime()));
			mContent.setText(bean.getmContent());
			// A count of 0 or less shows an empty label rather than "0".
			if(bean.zannum>0)mZanNum.setText(bean.zannum+"");
			else mZanNum.setText("");

			// The position is stored in the tag so the click handler looks up the entry this row
			// shows at click time.
			mZanIcon.setTag(position);
			// Keyed tag that links the count label to its bean; toZanNewsEst checks it before
			// writing the new count, because the row may have been rebound to another entry while
			// the request ran.
			mZanNum.setTag(R.id.item_nearbynews_zan, bean);
			mZanIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Integer posa = (Integer) mZanIcon.getTag();
						final NearbyNewsEstBean newsEstBean = mNewsEstData.get(posa);
						toZanNewsEst(newsEstBean,mZanNum);
					} catch (Exception e) {
					}
				}
			});
			
			//给工人发资讯的工人身份
			if (bean.getUuid().contains("-")) {
				mJiantouIcon.setVisibility(View.VISIBLE);
				mNickName.setTextColor(Color.parseColor("#252525"));
			} else {
				mJiantouIcon.setVisibility(View.INVISIBLE);
				mNickName.setTextColor(Color.parseColor("#999999"));
			}
			
			mHeadView.setTag(position);
			mHeadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Integer posa = (Integer) mHeadView.getTag();
						final NearbyNewsEstBean newsEstBean = mNewsEstData.get(posa);
						// If the uuid is not a number, fwuid stays 0 and the tap does nothing.
						long fwuid = 0;
						try {
							fwuid = Long.valueOf(newsEstBean.getUuid());
						} catch (Exception e) {
						}
						if (fwuid < 0) {
							// The negated value is passed on, so a uuid of "-25" gives fwuid -25
							// and looks up 25.
							getWorkMessage(0 - fwuid, newsEstBean.lon, newsEstBean.lat);
						}

					} catch (Exception e) {
					}
				}
			});
			mPesonLy.setTag(position);
			mPesonLy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Integer posa = (Integer) mPesonLy.getTag();
						final NearbyNewsEstBean newsEstBean = mNewsEstData.get(posa);
						long fwuid = 0;
						try {
							fwuid = Long.valueOf(newsEstBean.getUuid());
						} catch (Exception e) {
						}
						if (fwuid < 0) {
							getWorkMessage(0 - fwuid, newsEstBean.lon, newsEstBean.lat);
						}

					} catch (Exception e) {
					}
				}
			});
			//回复
			mContent.setTag(position);
			mContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Integer posa = (Integer) mContent.getTag();
						final NearbyNewsEstBean newsEstBean = mNewsEstData.get(posa);
					     // The cast only works when the adapter is hosted by
					     // NearbyNewsDetailActivity; with any other context the exception is
					     // caught and the tap does nothing.
					     NearbyNewsDetailActivity detailact=(NearbyNewsDetailActivity) mContext;
					   
					     // Prefills the reply with the commenter's name, for example "@Tom ".
					     detailact.openEstDlgAndEdit("@"+newsEstBean.getU_nickname()+" ");
					} catch (Exception e) {
					}
				}
			});
		}

		/**
		 * Looks up one worker by id, then opens WorkMessageActivity with the result and with the
		 * coordinates of the tapped entry.
		 */
		public void getWorkMessage(long wuid, final double lon, final double lat) {
			List<PersonBean> workLists = new ArrayList<PersonBean>();
			PersonBean tempbean = new PersonBean();
			// The long id is narrowed to int to fit PersonBean.
			tempbean.setPersonUid((int) wuid);
			workLists.add(tempbean);

			HttpResParams params = new HttpResParams();
			params.put("wuids", PersonBean.createJson(workLists));
			params.put("flag", "4");
			params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));

			BaseActivity.mHttpUtil.post(HttpUnited.getWorkMessage(), params, new StringHttpResListener() {
				@Override
				public void onStart() {
					if (mProgressDialog == null) {
						mProgressDialog = new CustomProgressDialog(mContext);
					}
					mProgressDialog.show("正在加载数据");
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
					ILog.e("附近工人content", content);
					// A reply whose first 9 characters contain "error" is treated as a server
					// message, and characters 7 to 50 are shown.
					if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
						Utils.showToast(Utils.getsafesubstr(content, 7, 50));
					} else {
						try {
							JSONArray array = new JSONArray(content);
							if (array == null) {
								Utils.showToast("数据库返回错误");
							} else if (array.length() == 0) {
								Utils.showToast("暂无师傅");
							} else {
								if (array == null)
									return;
								// Only the first element is used: the break after starting the
								// activity ends the loop.
								for (int i = 0; i < array.length(); i++) {
									WorkBean wbean = new WorkBean();
									wbean.jsonToObject(array.getJSONObject(i));
									wbean.setmLon(lon);
									wbean.setmLat(lat);
									// Distance is measured from MapActivity's
									// mUserMoveLon/mUserMoveLat, not from the userLocation fields
									// used for the row's distance label.
									wbean.setMdistance(Utils.getcomputeDistance(MapActivity.mUserMoveLon, MapActivity.mUserMoveLat, lon, lat));

									// Hands the bean to the next screen through a static field,
									// which must be set before startActivity.
									WorkMessageActivity.mBean = wbean;
									Intent intent = new Intent(mContext, WorkMessageActivity.class);
									intent.putExtra("flag", "3");
									mContext.startActivity(intent);
									break;
								}

							}

						} catch (JSONException e) {
							Utils.showToast("数据库返回错误:" + Utils.getsafesubstr(content, 0, 9));
							e.printStackTrace();
						}
					}
				}

			});
		}

	}

	/**
	 * 评论点赞
	 * */
	private void toZanNewsEst(final NearbyNewsEstBean estBean,final TextView zanTextView) {
		// Likes are remembered locally as a comma-terminated list of "est<id>," tokens, so a
		// comment already in that list is not sent again.
		String zanidstr =Utils.getShareStringConfig("zanidstr");
		if(zanidstr.contains("est"+estBean.estid+",")){
			Utils.showToast("已点赞");
			return;
		}
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("estid", estBean.estid+"");

		BaseActivity.mHttpUtil.post(HttpUnited.getZanNewsEst(), params,
				new StringHttpResListener() {
					@Override
					public void onStart() {
						ILog.d("onStart", "onStart");
						if (mProgressDialog == null) {
							mProgressDialog = new CustomProgressDialog(mContext);
						}
						mProgressDialog.show("正在提交");
					}

					@Override
					public void onFinish() {
						ILog.d("onFinish", "onFinish");
						mProgressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ILog.d("onFailure", content);
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("onSuccess", content);
						if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
							// The count is raised locally instead of being read back from the
							// server.
							estBean.zannum++;
							String zanidstr =Utils.getShareStringConfig("zanidstr");
							// The new token is placed first and the old list is cut to 300
							// characters, so the oldest ids drop off; for estid 7, "est7," is
							// prepended.
							zanidstr="est"+estBean.estid+","+Utils.getsafesubstr(zanidstr, 0, 300);
							Utils.putShareStringConfig("zanidstr",zanidstr);
							
							Object boundBean = zanTextView.getTag(R.id.item_nearbynews_zan);
							// The label is updated only if it still shows this bean or has no bean
							// bound, so a recycled row never shows another comment's count.
							if (boundBean == null || boundBean == estBean) {
								zanTextView.setText(estBean.zannum+"");
							}
						}else {
							Utils.showLongToast("失败，"+Utils.getsafesubstr(content, 7, 50));
						}
					}
				});
	}
	
	
}
