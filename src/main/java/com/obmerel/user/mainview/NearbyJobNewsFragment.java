/*
 * Shows a paged list of nearby job postings (isjob 1) from the nearby-news endpoint. A button
 * toggles between all postings and the user's own, and an image button opens the writer for a new
 * posting. onCreateView inflates the layout, attaches a footer spinner and requests the first
 * page. Later pages load when scrolling stops on the footer. A per-request sequence number lets
 * only the latest response change the list or clear the loading flag. A tapped row is passed to
 * the detail screen through its static fields.
 */
package com.obmerel.user.mainview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.NearbyNewsAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.NearbyNewsBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.left.UserMessageActivity;
import com.obmerel.user.start.LoginActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NearbyJobNewsFragment extends Fragment implements OnClickListener, OnItemClickListener, OnScrollListener{

	private BaseActivity context; 
	private View view;
	/**
	 * Public and static; initList creates a new list and adapter on each onCreateView, and the
	 * adapter reads from this list.
	 */
	public static List<NearbyNewsBean> mNewsData;
	public static NearbyNewsAdapter mAdapter;
	private ListView mListView;
	/**
	 * The next page offset, sent as startn. Going back to 0 makes getNewsData clear the list
	 * first.
	 */
	private int startIndex = 0;               
	private int requestSize = 20;
	private TextView mTipTextView;
	private Button mmybutton;
	/**
	 * Keeps the current mode so that page loads started by scrolling send ismy the same way the
	 * toggle did.
	 */
	private boolean mismy = false;
	
	/** 点击提问，发现认证  */
	private CustomDialog mCustomDialog;
	/** 无数据时的提示 */
	private TextView notextView;
	
	/**
	 * When the system uses this constructor, context stays null and onCreateView takes it from
	 * getActivity().
	 */
	public NearbyJobNewsFragment() {
	}

	public NearbyJobNewsFragment(BaseActivity context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (context == null) {
			context = (BaseActivity) getActivity();
		}
		view = inflater.inflate(R.layout.fragment_nearbyjobnews, container, false);
		initView();
		initList();
		// The footer row follows the adapter's rows; onScrollStateChanged checks whether it is the
		// last visible one.
		View footer = inflater.inflate(R.layout.refresh_footer, null);
        footerly = footer.findViewById(R.id.list_load_layout);
        footerly.setVisibility(View.GONE);
        mListView.addFooterView(footer);
        mListView.setOnScrollListener(this);
        startIndex = 0;
        // Offset 0 here means this first call clears the list rather than showing the footer.
        getNewsData(false);
		return view;
	}
	
	private void initView(){
		mTipTextView = (TextView)view.findViewById(R.id.fragment_nearbynews_tip);
		mmybutton = (Button)view.findViewById(R.id.fragment_nearbynews_selbtn);  //我的和全部切换
		mmybutton.setOnClickListener(this);
		notextView = (TextView)view.findViewById(R.id.fragment_nearbynews_notxt);

		ImageView fabu = (ImageView)view.findViewById(R.id.fragment_nearbynews_fabu);
		fabu.setOnClickListener(this);
		
	}
	
	private void initList(){
		mNewsData = new ArrayList<NearbyNewsBean>();
		mListView = (ListView)view.findViewById(R.id.fragment_nearbynews_listview);
		mAdapter = new NearbyNewsAdapter(mNewsData,context);
     	mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	private void getNewsData(boolean ismy){
		// Only a later page makes this true while requestSize is 20. For example, startIndex 20
		// gives 40, so the footer shows; startIndex 0 gives 20, so the list is cleared first.
		if ((startIndex + requestSize) > 20) {
			footerly.setVisibility(View.VISIBLE);
		} else {
			mNewsData.clear();
			mAdapter.notifyDataSetChanged();
		}
		
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY)); 
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY)); 
		// Uses the map-chosen centre and street when one was picked, otherwise the device location
		// from MapActivity.
		if(!Utils.isEmpty(MapActivity.mUserChooseStreet)){
			params.put("lon", MapActivity.mUserMoveLon+"");  //地图定位中心点
			params.put("lat", MapActivity.mUserMoveLat+"");
			params.put("addr", MapActivity.mUserChooseStreet);  // 街道地址信息
		}else{
			params.put("lon", MapActivity.userLocationLon+"");  //地图定位中心点
			params.put("lat", MapActivity.userLocationLat+"");
			params.put("addr", MapActivity.userLocationStreet);  // 街道地址信息
		}
		
		// isjob 1 asks for job postings.
		params.put("isjob", "1");
		params.put("startn", startIndex+"");
		// A page window: for example, startn 20 and numn 20 ask for rows 21 to 40.
		params.put("numn", requestSize+"");
		
		// ismy is left out entirely when all postings are wanted.
		if(ismy){
			params.put("ismy", "1");
		}
		
		// mRequestSeq grows with each call, so a reply to an older request, for example one
		// overtaken by a mode switch, is ignored in onSuccess and does not reset mLoading.
		mLoading = true;
		final int seq = ++mRequestSeq;
		BaseActivity.mHttpUtil.post(HttpUnited.getNearbyNews(), params,
				new StringHttpResListener() {
					@Override
					public void onStart() {
						if (mProgressDialog == null) {
							mProgressDialog = new CustomProgressDialog(context);
						}
						// The dialog is created once and reused for later requests.
						mProgressDialog.show("正在加载");
					}

					@Override
					public void onFinish() {
						if (seq == mRequestSeq) {
							mLoading = false;
						}
						mProgressDialog.dismiss();
						// The footer is hidden after any request ends, stale ones included.
						footerly.setVisibility(View.GONE);
					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("onSuccess",content);
						if (seq != mRequestSeq) {
							return;
						}
						
						// If "error" appears in the first 9 characters, the reply is shown as a
						// message (offsets 7 to 50) and the list is left unchanged.
						if(Utils.getsafesubstr(content, 0, 9).contains("error")){
							// 首字符右边截取约定字符
							Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));
						}else{
							//资源初始化
							try {
								// A throw here or in the loop skips the startIndex advance, so the
								// same page is requested on the next scroll. Rows already appended
								// stay.
								JSONArray array = new JSONArray(content);
								if(array.length() > 0){
									for (int i = 0; i < array.length(); i++) {
										 // Null beans are dropped, so fewer rows than returned may
										 // be added.
										 NearbyNewsBean news = NearbyNewsBean.getDataFormJson(array.getJSONObject(i));
										 if(news != null){
											 mNewsData.add(news);
										 }
									}
									mAdapter.notifyDataSetChanged();
								}
								// 分页交替
								startIndex = startIndex + requestSize; 
								
							} catch (Exception e) {
								Utils.showToast("网络异常，请稍后再试");
							}
				
							//更新界面
							if(startIndex > 0){
							}
							
							// Toggles between the list and the no-data text depending on whether
							// any rows are held.
							if(mNewsData.size() > 0){
								notextView.setVisibility(View.INVISIBLE);
								mListView.setVisibility(View.VISIBLE);
							}else{
								notextView.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.INVISIBLE);
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_nearbynews_selbtn: {
			// Users who are not signed in go to login; the mode and list stay as they are.
			if (!MapActivity.isLanding) {
				startActivity(new Intent(context,LoginActivity.class));
				break;
		    }
			
			// Returning to offset 0 clears the list on the next getNewsData call.
			startIndex = 0;
			requestSize = 20;
			// The label doubles as the mode flag: while it contains 我的, a tap switches to own
			// postings; otherwise it switches back to all.
			if(mmybutton.getText().toString().contains("我的")){
				mTipTextView.setText("当前显示为 您发布的招聘启事");
				mmybutton.setText("全部招聘启事");
				mismy = true;
				getNewsData(true);
			}else{
				mTipTextView.setText("5km范围内的招聘启事");
				mmybutton.setText("我的招聘启事");
				mismy = false;
				getNewsData(false);
			}
		}
			break;
		case R.id.fragment_nearbynews_fabu: {
			if (!MapActivity.isLanding) { // 未登录
				startActivity(new Intent(context,LoginActivity.class));
				break;
			}
			// An empty avatar or nickname brings up the profile prompt; otherwise the writer opens
			// directly.
			if(Utils.getShareString(FinalNameString.HEAD_KEY).length() == 0 || Utils.getShareString(FinalNameString.NAME_KEY).length() == 0){ //已登录 未认证
				//提示未认证
				mCustomDialog = new CustomDialog(context);
				// Both dialog buttons share this listener, which dispatches by view id.
				OnClickListener listener = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.custom_dialog_cancel:
							//取消操作(去招聘界面)
							mCustomDialog.mBuilder.dismiss();
							// Sets the writer screen's post kind to job before starting it.
							WriteNearbyNewsActivity.isjob = 1;
							Intent intent = new Intent(context,WriteNearbyNewsActivity.class);
							startActivity(intent);
							
							break;
						case R.id.custom_dialog_ensure:
							//确定操作（去个人资料界面）
							mCustomDialog.mBuilder.dismiss();
							// Set before UserMessageActivity starts, because the activity reads it
							// as a static field.
							UserMessageActivity.ismenuentry = false;
							startActivity(new Intent(context,UserMessageActivity.class));
							break;
						default:
							break;
						}
					}
				};
				// The same listener is handed to both dialog buttons.
				mCustomDialog.setContentHead("设置昵称和头像性别后可得到及时回复",listener,listener);
		    }else {
				//  已经认证，直接进入发布界面
				WriteNearbyNewsActivity.isjob = 1;
				WriteNearbyNewsActivity.isjobfabu2 = false;
				Intent intent = new Intent(context,WriteNearbyNewsActivity.class);
				startActivity(intent);
				
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Taps on the footer row, at index mNewsData.size(), are ignored.
		if (arg2 >= mNewsData.size()) {
			return;
		}
		NearbyNewsBean newsBean = mNewsData.get(arg2);
		// The detail screen reads these static fields, so they must be set before startActivity.
		NearbyNewsDetailActivity.mNewsBean = newsBean;
		NearbyNewsDetailActivity.openEstEdit = false;
		NearbyNewsDetailActivity.isjob = 1;
		Intent intent = new Intent(context,NearbyNewsDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * Index of the last visible row, updated by onScroll.
	 */
	private int lastItem;
	private View footerly;
	private CustomProgressDialog mProgressDialog;
	private boolean mLoading = false;
	/**
	 * The sequence counter compared in each request's callbacks.
	 */
	private int mRequestSeq = 0;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests the next page once the list is idle (state 0), the footer row is the last
		// visible one, and nothing is loading.
		if (!mLoading && lastItem == mAdapter.getCount() && scrollState == 0) {
			getNewsData( mismy);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with 14 as the first visible row and 7 rows visible, this gives 20, equal
		// to an adapter count of 20.
		lastItem = (firstVisibleItem + visibleItemCount - 1);
	}
}
