/*
 * Shows one nearby post, taken from the static mNewsBean, together with its paged list of
 * comments, and lets the user like it, share it, comment on it or, if they wrote it, delete it.
 * onCreate fills the post views, attaches the adapter to mEstBeanArr and requests the first page;
 * scrolling to the list footer requests further pages through initEstData. A new comment goes from
 * EstNewsDialog through toSubmitNewsEst and is put at the top of the local list, with startIndex
 * moved by one so later pages stay aligned. Deleting also removes the same bean object from the
 * static lists of three fragments.
 */
package com.obmerel.user.mainview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.NearbyNewsAdapter;
import com.obmerel.user.adapter.NearbyNewsEstAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.NearbyNewsBean;
import com.obmerel.user.bean.NearbyNewsEstBean;
import com.obmerel.user.dateView.EstNewsDialog;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.imageLoad.ImageLoadApplication;
import com.obmerel.user.left.UserMessageActivity;
import com.obmerel.user.start.LoginActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.obmerel.user.view.uilts.HavePayDialog;
import com.obmerel.user.view.uilts.ScrollListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class NearbyNewsDetailActivity extends BaseActivity implements OnClickListener, OnScrollListener{
	/**
	 * When true as the activity is created, the comment editor opens at once; nothing here sets it
	 * back to false.
	 */
	public static boolean openEstEdit = false;
	private TextView mTitle;
	private TextView mContent;
	private ImageView mHeadView;
	private TextView mNickName;
	private ImageView mSex;
	private TextView mAddr;
	private TextView mDistance;
	private TextView mTime;
	private TextView mEstNum;
	private TextView mZanNum;
	private ImageView mShareView;
	private ImageView mImageView1;
	private ImageView mImageView2;
	private ImageView mImageView3;
	private ImageView mImageView4;
	private ImageView mImageView5;
	private RelativeLayout mZanLy;
	/**
	 * Comment list; each row past the adapter's rows is the footer added in onCreate.
	 */
	private ScrollListView mEstListView;
	private NearbyNewsEstAdapter mEstAdapter;
	private EstNewsDialog estDialog;
	private HavePayDialog selectWorkerDialog;
	/**
	 * Backing list handed to NearbyNewsEstAdapter; it is changed in place and the adapter is
	 * notified afterwards.
	 */
	private List<NearbyNewsEstBean> mEstBeanArr = new ArrayList<NearbyNewsEstBean>();
	private View footerly;
	/**
	 * Index of the last visible list row, kept by onScroll and read by onScrollStateChanged.
	 */
	private int lastItem;
	/**
	 * Server offset of the next comment page; 0 means the next load is the first page.
	 */
	private int startIndex = 0;
	private int requestSize = 20;
	/**
	 * Post to display; it must be set before this activity starts, because onCreate and every
	 * request read it without a null check.
	 */
	public static NearbyNewsBean mNewsBean;
	protected CustomProgressDialog mProgressDialog;
	ImageLoadApplication imageLoaderApp;
	private CustomDialog mCustomDialog;
	private CustomDialog mCustomDialog2;
	/**
	 * Set in onCreate when the logged-in user id equals the post's owner id; it enables the delete
	 * action.
	 */
	private boolean ismynews = false;
	private ScrollView mScrollView;
	/**
	 * A value of 2 changes the button and counter labels to "answer" and picks the second share
	 * title; any other value picks the first.
	 */
	public static int isjob = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearbynews_detail);
		// Parses both ids as integers; a missing or non-numeric value throws, is caught, and
		// leaves ismynews false so the delete button stays hidden.
		imageLoaderApp = new ImageLoadApplication(this);
		ImageView backv = (ImageView)findViewById(R.id.base_title_back);
        backv.setOnClickListener(this);
        TextView rightv = (TextView)findViewById(R.id.base_title_right);
        rightv.setOnClickListener(this);
        try {
			int myuid = Integer.valueOf(Utils.getShareString(FinalNameString.USER_ID_KEY));
			int newsuuid = Integer.valueOf(mNewsBean.getUuid());
			// A post owner id of 0 or below never counts as the user's own post.
			if (newsuuid > 0 && myuid == newsuuid) {
				ismynews = true;
				rightv.setVisibility(View.VISIBLE);
			}
        } catch (Exception e) {
        }
        
        initNewsView();
        initNewsData();
        initEstList();
        // On this first call startIndex + requestSize is 0 + 20, which is not above 20, so the
        // clear branch runs and footerly, not yet inflated, is left alone.
        initEstData(false);
        View footer = LayoutInflater.from(mApplication).inflate(R.layout.refresh_footer, null);
        footerly = footer.findViewById(R.id.list_load_layout);
        footerly.setVisibility(View.GONE);
        mEstListView.addFooterView(footer);
        mEstListView.setOnScrollListener(this);
        // Runs after the list is set up so the editor opens on top of the loaded screen.
        if (openEstEdit) {
        	openEstDlgAndEdit();
        }
	}
	
	private void initNewsView() {
		mScrollView = (ScrollView)this.findViewById(R.id.item_nearbynews_scrollview);
		mTime = (TextView)this.findViewById(R.id.item_nearbynews_time);
        mTitle = (TextView)this.findViewById(R.id.item_nearbynews_title);
        mContent = (TextView)this.findViewById(R.id.item_nearbynews_content);
        mTitle.setVisibility(View.GONE);
        mHeadView = (ImageView)this.findViewById(R.id.item_nearbynews_headicon);
        mNickName = (TextView)this.findViewById(R.id.item_nearbynews_nickname);
        mSex = (ImageView)this.findViewById(R.id.item_nearbynews_sex);
        mAddr = (TextView)this.findViewById(R.id.item_nearbynews_addr);
        mDistance = (TextView)this.findViewById(R.id.item_nearbynews_distance);
        mEstNum = (TextView)this.findViewById(R.id.item_nearbynews_estnum);
        mZanNum = (TextView)this.findViewById(R.id.item_nearbynews_zan);
        mShareView = (ImageView)this.findViewById(R.id.item_nearbynews_share);
        mShareView.setOnClickListener(this);
        mImageView1 = (ImageView)this.findViewById(R.id.item_nearbynews_image1);
        mImageView2 = (ImageView)this.findViewById(R.id.item_nearbynews_image2);
        mImageView3 = (ImageView)this.findViewById(R.id.item_nearbynews_image3);
        mImageView4 = (ImageView)this.findViewById(R.id.item_nearbynews_image4);
        mImageView5 = (ImageView)this.findViewById(R.id.item_nearbynews_image5);
        Button estbtn = (Button)this.findViewById(R.id.item_nearbynews_estbtn);
        estbtn.setOnClickListener(this);
        mZanLy = (RelativeLayout)this.findViewById(R.id.item_nearbynews_zan_ly);
        mZanLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Sends the like and updates the counter view; any exception it throws is
					// swallowed, so a failed like leaves the screen as it was.
					NearbyNewsAdapter.toZanNews(mNewsBean, mZanNum);
				} catch (Exception e) {}
			}
		});
        if(isjob==2)estbtn.setText("我来回答");
	}
	
	public void initNewsData() {
        // The avatar is fetched only for a non-empty URL, so the head view otherwise keeps its
        // layout image.
        if (!Utils.isEmpty(mNewsBean.getU_head())) {
        	imageLoaderApp.downLoadImage(mHeadView, mNewsBean.getU_head(), R.drawable.timg);
		}
		mNickName.setText(mNewsBean.getU_nickname());
		// Sex code "1" and "2" pick the two icons; any other value hides the icon but keeps its
		// space.
		if (mNewsBean.getU_sex().equals("1")) {
			mSex.setImageResource(R.drawable.nan);
			mSex.setVisibility(View.VISIBLE);
		}
		else if (mNewsBean.getU_sex().equals("2")) {
			mSex.setImageResource(R.drawable.nv);
			mSex.setVisibility(View.VISIBLE);
		}
		else {
			mSex.setVisibility(View.INVISIBLE);
		}
		mAddr.setText(mNewsBean.getAddr());
		mDistance.setText(Utils.computeNearbyDistance(MapActivity.userLocationLon, MapActivity.userLocationLat, mNewsBean.lon, mNewsBean.lat));
		mTime.setText(Utils.getDateNoSecAndYear(mNewsBean.getmTime()));
		mTitle.setText(mNewsBean.getmTitle());
		mContent.setText(mNewsBean.getmContent());
		mEstNum.setText(isjob==2?"回答 ("+mNewsBean.estnum+")":"评论 ("+mNewsBean.estnum+")");
		// A count of zero or less shows the text label instead of a number.
		if (mNewsBean.zannum > 0) mZanNum.setText(mNewsBean.zannum+"");
		else mZanNum.setText("点赞");
		
		// The picture field is a ";"-separated URL list; up to five fill the five image views in
		// order, so "a.jpg;b.jpg" shows views 1 and 2, and entries after the fifth are ignored.
		if (!Utils.isEmpty(mNewsBean.getmPicUrl())) {
        	String[] picurlarr = mNewsBean.getmPicUrl().split(";");
        	for (int i = 0; i < picurlarr.length; i++) {
        		if (i == 0) {
        			imageLoaderApp.downLoadNetImage(mImageView1, picurlarr[0], "", 0);
        			mImageView1.setVisibility(View.VISIBLE);
				}
        		else if (i == 1) {
        			imageLoaderApp.downLoadNetImage(mImageView2, picurlarr[1], "", 0);
        			mImageView2.setVisibility(View.VISIBLE);
				}
        		else if (i == 2) {
        			imageLoaderApp.downLoadNetImage(mImageView3, picurlarr[2], "", 0);
        			mImageView3.setVisibility(View.VISIBLE);
				}
        		else if (i == 3) {
        			imageLoaderApp.downLoadNetImage(mImageView4, picurlarr[3], "", 0);
        			mImageView4.setVisibility(View.VISIBLE);
				}
        		else if (i == 4) {
        			imageLoaderApp.downLoadNetImage(mImageView5, picurlarr[4], "", 0);
        			mImageView5.setVisibility(View.VISIBLE);
				}
			}
			
		}
	}
	
	private void initEstList() {
		mEstListView = (ScrollListView)this.findViewById(R.id.activity_nearbynews_est_listview);
		mEstAdapter = new NearbyNewsEstAdapter(mEstBeanArr, this);
		mEstListView.setAdapter(mEstAdapter);
	}
	
	private void initEstData(boolean ismy) {
		// The sum is above 20 only once startIndex is above 0, so later pages show the loading
		// footer and append, while the first page clears the list before it reloads.
		if(startIndex+requestSize>20)footerly.setVisibility(View.VISIBLE);
        else mEstBeanArr.clear();
		HttpResParams params = new HttpResParams();
        params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
        params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        // When the user has picked a street on the map, its moved coordinates and name are sent;
        // otherwise the device location is used.
        if (!Utils.isEmpty(MapActivity.mUserChooseStreet)) {
        	params.put("lon", MapActivity.mUserMoveLon+"");
			params.put("lat", MapActivity.mUserMoveLat+"");
			params.put("addr", MapActivity.mUserChooseStreet);
        }else {
        	params.put("lon", MapActivity.userLocationLon+"");
			params.put("lat", MapActivity.userLocationLat+"");
			params.put("addr", MapActivity.userLocationStreet);
		}
        params.put("version", Utils.getVersion());
        params.put("newsid", mNewsBean.newsid+"");
        params.put("startn", startIndex+"");
        params.put("numn", requestSize+"");
        if (ismy) params.put("ismy", "1");
        mHttpUtil.post(HttpUnited.getNearbyNewsEst(), params, new StringHttpResListener() {
        	
        	@Override
        	public void onStart() {
        		if(mProgressDialog==null){
           		mProgressDialog = new CustomProgressDialog(NearbyNewsDetailActivity.this);
    	        }
    	        mProgressDialog.show("正在加载");
        	}
        	@Override
        	public void onFinish() {
        		mProgressDialog.dismiss();
        		footerly.setVisibility(View.GONE);
        	}
        	@Override
        	public void onFailure(int statusCode, String content, Throwable error) {
        		Utils.showToast("网络异常，请稍后再试");
        	}
        	@Override
        	public void onSuccess(int statusCode, String content) {
        		ILog.d("onSuccess", content);
        		// An error reply is recognised by "error" in its first nine characters, and the
        		// text from index 7 is shown as the message.
        		if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
        			Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));
				}else {
					int reslen = 0;
					try {
						JSONArray array = new JSONArray(content);
				        if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								// Rows that the parser returns as null are skipped, but reslen
								// still counts them, so the paging offset moves by the full array
								// length.
								NearbyNewsEstBean newsest = NearbyNewsEstBean.getDataFormJson(array.getJSONObject(i));
								if (newsest != null) mEstBeanArr.add(newsest);
							}
							mEstAdapter.notifyDataSetChanged();
							reslen = array.length();
						}
					} catch (Exception e) {}
					// Only the first page resets the scroll view to the top; appended pages leave
					// the position where it is.
					if (startIndex == 0) mScrollView.scrollTo(0, 0);
					// This reduces to reslen > 0: after a first page of 20, startIndex becomes 20,
					// while an empty page leaves it unchanged so the next scroll asks for the same
					// offset again.
					if (!(startIndex > 0 && reslen == 0) && reslen > 0) {
						startIndex += requestSize;
					}
				}
        	}
        });
	}
	
	/**
	 * 回复或评论问答
	 * @param estcontent
	 * @param ispri
	 */
	private void toSubmitNewsEst(final String estcontent, boolean ispri) {
	    // Builds the key string from this byte array; passing length - 1 leaves out the trailing
	    // zero byte.
	    byte []bytekeyarr = {0x4b,0x45,0x59,0x5f,0x50,0x4c,0x41,0x43,0x45,0x48,0x4f,0x4c,0x44,0x45,0x52,0x5f,0};
	    String keyStr = Utils.utfToString(bytekeyarr, bytekeyarr.length - 1);
		HttpResParams params = new HttpResParams();
    	params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
    	params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
    	// The comment text, avatar URL, nickname and address are each encoded with the same two
    	// keys before sending; ids, coordinates and sex are sent as they are.
    	params.put("text", Utils.encStrToStr(estcontent, keyStr, "HTTP_KEY_PLACEHOLDER"));
		params.put("lon", MapActivity.userLocationLon+"");
		params.put("lat", MapActivity.userLocationLat+"");
		params.put("newsid", mNewsBean.newsid+"");
		params.put("ispri", ispri?"1":"0");
		
		String headstr = Utils.getShareString(FinalNameString.HEAD_KEY);
		if (headstr.length() > 0) {
			// A stored avatar URL with one query part is cut before the "?", so "a.jpg?v=3" is
			// sent as "a.jpg".
			String []headstrarr = headstr.split("\\?");
			if (headstrarr.length == 2) {
				headstr = headstrarr[0];
			}
		}
		params.put("u_head", Utils.encStrToStr(headstr, keyStr, "HTTP_KEY_PLACEHOLDER"));
		params.put("u_nickname", Utils.encStrToStr(Utils.getShareString(FinalNameString.NAME_KEY), keyStr, "HTTP_KEY_PLACEHOLDER"));
		params.put("addr", Utils.encStrToStr((MapActivity.mUserChooseCity + " " + MapActivity.userLocationStreet), keyStr, "HTTP_KEY_PLACEHOLDER"));
		params.put("u_sex", Utils.getShareString(FinalNameString.SEX_KEY));
		params.put("isjob", isjob+"");
		params.put("newsuuid", mNewsBean.getUuid()+"");
        mHttpUtil.post(HttpUnited.getNewsCommitEst(), params, new StringHttpResListener() {
        	
        	@Override
        	public void onStart() {
        		ILog.d("onStart","onStart");
    	        if(mProgressDialog==null){
    	        mProgressDialog = new CustomProgressDialog(NearbyNewsDetailActivity.this);
    	        }
    	        mProgressDialog.show("正在提交");
        	}
        	@Override
        	public void onFinish() {
        		ILog.d("onFinish","onFinish");
        		mProgressDialog.dismiss();
        	}
        	@Override
        	public void onFailure(int statusCode, String content, Throwable error) {
        		ILog.d("onFailure",content);
        		Utils.showToast("网络异常，请稍后再试");
        	}
        	@Override
			public void onSuccess(int statusCode, String content) {
        		ILog.d("onSuccess",content);
        		// A reply with "ok" in its first nine characters counts as success, and the new
        		// comment id is read from index 2 onwards, so "ok123" yields 123.
        		if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
        			Utils.showLongToast("评论成功");
            		// The count is raised before the try block, so if the id fails to parse the
            		// count still rises but the label and list stay unchanged.
            		mNewsBean.estnum++;
            		try {
            			NearbyNewsEstBean newsest = new NearbyNewsEstBean();
                		newsest.estid = Integer.valueOf(Utils.getsafesubstr(content, 2, 20));
                		newsest.lat = MapActivity.userLocationLat;
                		newsest.lon = MapActivity.userLocationLon;
                		newsest.newsid = mNewsBean.newsid;
                		newsest.setAddr(MapActivity.userLocationStreet);
                		newsest.setmContent(estcontent);
                		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
                		String datetmp = sDateFormat.format(new Date());
                		newsest.setmTime(datetmp);
                		newsest.setU_head(Utils.getShareString(FinalNameString.HEAD_KEY));
                		newsest.setU_nickname(Utils.getShareString(FinalNameString.NAME_KEY));
                		newsest.setUuid(Utils.getShareString(FinalNameString.USER_ID_KEY));
                		// The new comment goes first, and startIndex moves by one because the
                		// server list now has one more row before the next page boundary.
                		mEstBeanArr.add(0, newsest);
                		startIndex++;
                		mEstNum.setText(isjob==2?"回答 ("+mNewsBean.estnum+")":"评论 ("+mNewsBean.estnum+")");
                		mEstAdapter.notifyDataSetInvalidated();
					} catch (Exception e) {}
            		// The editor closes on any "ok" reply, even if building the local row failed.
            		if (estDialog != null) estDialog.dismiss();
				}else {
					Utils.showLongToast("提交失败，" + Utils.getsafesubstr(content, 7, 50));
				}
			}
        });
	}
	
	/**
     * 删除帖子请求
     */
    private void toDelNews() {
		HttpResParams params = new HttpResParams();
        params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
        params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        params.put("newsid", mNewsBean.newsid+"");
        mHttpUtil.post(HttpUnited.getNewsDel(), params, new StringHttpResListener() {
        	
        	@Override
        	public void onStart() {
        		ILog.d("onStart","onStart");
    	        if(mProgressDialog==null){
    	        mProgressDialog = new CustomProgressDialog(NearbyNewsDetailActivity.this);
    	        }
    	        mProgressDialog.show("正在删除");
        	}
        	@Override
        	public void onFinish() {
        		ILog.d("onFinish","onFinish");
        		mProgressDialog.dismiss();
        	}
        	@Override
        	public void onFailure(int statusCode, String content, Throwable error) {
        		ILog.d("onFailure",content);
        		Utils.showToast("网络异常，请稍后再试");
        	}
        	@Override
			public void onSuccess(int statusCode, String content) {
        		ILog.d("onSuccess",content);
        		if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
        			Utils.showLongToast("删除成功");
        			if (estDialog != null) estDialog.dismiss();
            		// Removes the same bean object from each fragment list that holds it and
            		// refreshes only the lists that changed; the last list also needs its adapter
            		// to exist before it is touched.
            		if (NearbyAskNewsFragment.mNewsData != null && NearbyAskNewsFragment.mNewsData.remove(mNewsBean)) {
						NearbyAskNewsFragment.mAdapter.notifyDataSetChanged();
					}
            		if (NearbyJobNewsFragment.mNewsData != null && NearbyJobNewsFragment.mNewsData.remove(mNewsBean)) {
						NearbyJobNewsFragment.mAdapter.notifyDataSetChanged();
					}
            		if (NearbyNewsFragment.mNewsData != null && NearbyNewsFragment.mAdapter != null && NearbyNewsFragment.mNewsData.remove(mNewsBean)) {
            			NearbyNewsFragment.mAdapter.notifyDataSetChanged();
					}
            		// Leaves the screen through the same call the back button uses.
            		toSuicide();
				}else {
					Utils.showLongToast("删除失败，" + Utils.getsafesubstr(content, 7, 50));
				}
			}
        });
	}
	
	public void shareNews(final NearbyNewsBean newsBean) {
		// Each tap builds a fresh dialog (a sheet closed with Back did not clear the field);
		// setContent shows it.
		selectWorkerDialog = null;
		// Always true, because the field was just cleared.
		if (selectWorkerDialog == null) {
			selectWorkerDialog = new HavePayDialog(NearbyNewsDetailActivity.this, new HavePayDialog.HavePayDialogOnClickListener() {
				
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.activity_order_cancel:
						selectWorkerDialog.dismiss();
						selectWorkerDialog = null;
						break;
					case R.id.activity_order_after_sale:
					case R.id.activity_order_complaint:
						selectWorkerDialog.dismiss();
						selectWorkerDialog = null;
						// The after-sale button sets flag 1 and the complaint button leaves flag
						// 0; the flag is passed on to share2weixin.
						int flag = 0;
						// The share link carries the post id in encoded form and the user's stored
						// invite key.
						String swurl = HttpUnited.getShareNewsUrl() + "?" + "fro=sarnew"
								+ "&id=" + Utils.encUUUToStr(newsBean.newsid+"") + "&tuiid=" + Utils.getShareString(FinalNameString.INVIT_KEY);
						String stitle = newsBean.getmTitle();
						String scont = Utils.getsafesubstr(newsBean.getmContent(), 0, 100);
						if (view.getId() == R.id.activity_order_after_sale) {
							flag = 1;
						}
						// With flag 1 the description ends up empty; with flag 0 it is the first
						// 100 characters of the content.
						if (flag == 1) {
							scont = stitle + " | " + scont;
							scont = "";
						}
						// The share title depends only on isjob, not on the post title.
						MapActivity.mApplication.share2weixin(flag, isjob!=2?"小钉修修老板圈":"小钉修修维修问答", scont, swurl, R.drawable.xdxiuxiu_logo);
						break;
					}
				}
			});
			selectWorkerDialog.setContent("微信朋友圈", "微信好友");
		}
	}
	
	/**
	 * Opens the editor with no prefilled text, so both send buttons stay visible.
	 */
	public void openEstDlgAndEdit() {
		openEstDlgAndEdit("");
	}
	
	/**
	 * Creates a new bottom-anchored editor on each call; "send" posts a public comment and
	 * "sendto" posts with ispri set to "1".
	 */
	public void openEstDlgAndEdit(String setText) {
		estDialog = new EstNewsDialog(this, new EstNewsDialog.EstNewsDialogOnClickListener() {
			
			@Override
			public void onClick(View view, String content) {
				switch (view.getId()) {
				case R.id.est_dialog_text_cancle:
					estDialog.dismiss();
					break;
				case R.id.est_dialog_text_send:
					toSubmitNewsEst(content, false);
					break;
				case R.id.est_dialog_text_sendto:
					toSubmitNewsEst(content, true);
					break;
				}
			}
		});
		estDialog.getWindow().setGravity(Gravity.BOTTOM);
		estDialog.show();
		// With prefilled text the cursor goes to its end and the private send button is hidden, so
		// only a public reply can be sent.
		if (estDialog.est_content != null && setText != null && setText.length() > 0) {
			estDialog.est_content.setText(setText);
			estDialog.est_content.setSelection(setText.length());
			estDialog.btn_sendto.setVisibility(View.GONE);
		}
		Utils.onPrepareDialog(NearbyNewsDetailActivity.this, estDialog, 1.0, 0.0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.base_title_right:
			if (ismynews) {
				// Asks for confirmation, and only the ensure button sends the delete request.
				mCustomDialog2 = new CustomDialog(this);
	            OnClickListener listener = new OnClickListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.custom_dialog_cancel:
							mCustomDialog2.mBuilder.dismiss();
							break;
						case R.id.custom_dialog_ensure:
							mCustomDialog2.mBuilder.dismiss();
							toDelNews();
							break;
						}
					};
				};
				mCustomDialog2.setContent("确定删除吗？",listener,listener);
			}
			break;
		case R.id.item_nearbynews_estbtn:
			// A user who is not logged in goes to the login screen and the editor does not open.
			if(!MapActivity.isLanding){
		    	startActivity(new Intent(NearbyNewsDetailActivity.this, LoginActivity.class));
		    	return;
		    }
			// A missing avatar, nickname or sex, or sex "0", counts as an incomplete profile.
			if (Utils.getShareString(FinalNameString.HEAD_KEY).length() == 0 || Utils.getShareString(FinalNameString.NAME_KEY).length() == 0
					|| Utils.getShareString(FinalNameString.SEX_KEY).length() == 0 || Utils.getShareString(FinalNameString.SEX_KEY).equals("0")) {
				 mCustomDialog = new CustomDialog(this);
	             OnClickListener listener = new OnClickListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.custom_dialog_cancel:
							mCustomDialog.mBuilder.dismiss();
							// Cancel still opens the editor, so filling in the profile is
							// optional.
							openEstDlgAndEdit();
							break;
						case R.id.custom_dialog_ensure:
							mCustomDialog.mBuilder.dismiss();
							// Cleared before starting UserMessageActivity, which reads this flag.
							UserMessageActivity.ismenuentry= false;
							startActivity(new Intent(NearbyNewsDetailActivity.this, UserMessageActivity.class));
							break;
						}
					};
				};
				mCustomDialog.setContentHead("设置昵称、头像、性别",listener,listener);
				return;
			}		
		    openEstDlgAndEdit();
			break;
		case R.id.item_nearbynews_share:
			shareNews(mNewsBean);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here and closes the screen through toSuicide, the same path as the
		// title back button.
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Row index equal to the adapter count is the footer, so with 20 comments, reaching row 20
		// and stopping loads the next page.
		if(lastItem == mEstAdapter.getCount()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE){
			initEstData(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen: the first visible index plus the visible count minus
		// one.
		lastItem=firstVisibleItem+visibleItemCount-1;  
	}

}
