/*
 * Shows a paged list of nearby question posts (isjob 2) from the nearby-news endpoint. A button
 * switches between everyone's posts and the signed-in user's own, and another opens the post
 * writer. onCreateView builds the views, adds a loading footer and asks for the first page. After
 * that, stopping a scroll at the footer loads the next page, and the mode button starts again from
 * offset zero. Each request gets a sequence number, so only the newest response fills the shared
 * list and clears the loading flag. Tapping a row passes its bean to the detail screen through
 * static fields.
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

public class NearbyAskNewsFragment extends Fragment implements OnClickListener, OnItemClickListener, OnScrollListener{

	private BaseActivity context; 
	private View view;
	/**
	 * This list is public and static, and initList replaces it on every onCreateView. The adapter
	 * wraps this same list, so rows appear by adding to it and then calling notifyDataSetChanged.
	 */
	public static List<NearbyNewsBean> mNewsData;
	public static NearbyNewsAdapter mAdapter;
	private ListView mListView;
	/**
	 * The offset of the next page, sent as startn. It advances by requestSize after each parsed
	 * response. Resetting it to 0 also makes getNewsData clear the list.
	 */
	private int startIndex = 0; 
	private int requestSize = 20;
	private TextView mTipTextView;
	private Button mmybutton;
	/**
	 * Copies the mode button's state so that scroll-triggered page loads keep asking for the same
	 * set, own posts or all.
	 */
	private boolean mismy = false;
	
	/** 点击提问，发现认证  */
	private CustomDialog mCustomDialog;
	/** 无数据时的提示 */
	private TextView notextView;
	
	/**
	 * This constructor leaves context null, so onCreateView falls back to the host activity, which
	 * must be a BaseActivity for the cast to work.
	 */
	public NearbyAskNewsFragment() {
	}

	public NearbyAskNewsFragment(BaseActivity context) {
		this.context = context;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (context == null) {
			context = (BaseActivity) getActivity();
		}
		view = inflater.inflate(R.layout.fragment_nearbyasknews, container, false);
		initView();
		initList();
		// The footer row sits after the adapter's rows. onScrollStateChanged compares lastItem
		// against that position to detect the end of the list.
		View footer = inflater.inflate(R.layout.refresh_footer, null);
        footerly = footer.findViewById(R.id.list_load_layout);
        footerly.setVisibility(View.GONE);
        mListView.addFooterView(footer);
        mListView.setOnScrollListener(this);
        // Starting at 0 makes the first getNewsData call clear the list instead of showing the
        // footer spinner.
        startIndex = 0;
        getNewsData(false);
		return view;
	}
	
	private void initView(){
		mTipTextView = (TextView)view.findViewById(R.id.fragment_nearbynews_tip);
		mmybutton = (Button)view.findViewById(R.id.fragment_nearbynews_selbtn);
		mmybutton.setOnClickListener(this);
		notextView = (TextView)view.findViewById(R.id.fragment_nearbynews_notxt);

		TextView fabu = (TextView)view.findViewById(R.id.fragment_nearbynews_fabu);
		fabu.setOnClickListener(this);
	}
	
	private void initList(){
		mNewsData = new ArrayList<NearbyNewsBean>();
		mListView = (ListView)view.findViewById(R.id.fragment_nearbynews_listview);
		mAdapter = new NearbyNewsAdapter(mNewsData,context);
		// Marks the adapter's rows as questions, matching the isjob value of 2 sent with each
		// request.
		mAdapter.isjob = 2;
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	private void getNewsData(boolean ismy){
		// With a page size of 20, this is true only past the first page. startIndex 0 gives 20,
		// which is not above 20, so the list is emptied for a fresh load. startIndex 20 gives 40,
		// so the footer shows while rows are appended.
		if ((startIndex + requestSize) > 20) {
			footerly.setVisibility(View.VISIBLE);
		} else {
			mNewsData.clear();
			mAdapter.notifyDataSetChanged();
		}
		
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY)); 
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY)); 
		// A street picked on the map wins: its moved centre and street are sent. Otherwise the
		// device location held by MapActivity is used.
		if(!Utils.isEmpty(MapActivity.mUserChooseStreet)){
			params.put("lon", MapActivity.mUserMoveLon+"");  //地图定位中心点
			params.put("lat", MapActivity.mUserMoveLat+"");
			params.put("addr", MapActivity.mUserChooseStreet);  // 街道地址信息
		}else{
			params.put("lon", MapActivity.userLocationLon+"");  //地图定位中心点
			params.put("lat", MapActivity.userLocationLat+"");
			params.put("addr", MapActivity.userLocationStreet);  // 街道地址信息
		}
		
		params.put("version", Utils.getVersion());
		params.put("isjob", "2");
		// startn and numn set the page window. For example, startIndex 40 with requestSize 20 asks
		// for the 20 rows after the first 40.
		params.put("startn", startIndex+"");
		params.put("numn", requestSize+"");
		
		// ismy is sent only in own-posts mode; leaving it out asks for everyone's posts.
		if(ismy){
			params.put("ismy", "1");
		}
		
		// mLoading blocks scroll-triggered loads until the newest request finishes. If the mode
		// button starts request 2 while request 1 is still out, request 1's success is dropped and
		// its finish leaves mLoading set.
		mLoading = true;
		final int seq = ++mRequestSeq;
		BaseActivity.mHttpUtil.post(HttpUnited.getNearbyNews(), params,
				new StringHttpResListener() {
					@Override
					public void onStart() {
						if (mProgressDialog == null) {
							mProgressDialog = new CustomProgressDialog(context);
						}
					}

					@Override
					public void onFinish() {
						if (seq == mRequestSeq) {
							mLoading = false;
						}
						// The footer is hidden when any request finishes, whether or not it was
						// the newest.
						mProgressDialog.dismiss();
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
						
						// A response whose first 9 characters contain "error" is treated as a
						// server message. The text from offset 7 up to 50 is shown instead of
						// being parsed.
						if(Utils.getsafesubstr(content, 0, 9).contains("error")){
							// 首字符右边截取约定字符
							Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));
						}else{
							//资源初始化
							try {
								// If parsing throws, startIndex is not advanced, so the next
								// scroll asks for the same offset again. Rows added before the
								// exception stay in the list.
								JSONArray array = new JSONArray(content);
								if(array.length() > 0){
									for (int i = 0; i < array.length(); i++) {
										 // Entries for which getDataFormJson returns null are
										 // skipped, so a page can add fewer rows than the server
										 // sent.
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
							
							// Runs after every non-error response, including an empty page. With
							// no rows at all, the list is hidden and the no-data text is shown.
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
		    // When not signed in, this opens login and leaves the switch without touching the list
		    // or mode.
		    if (!MapActivity.isLanding) {
				startActivity(new Intent(context,LoginActivity.class));
				break;
		    }
			
			// Resetting to offset 0 makes getNewsData clear the list before loading the new mode's
			// first page.
			startIndex = 0;
			requestSize = 20;
			// The button label holds the current mode. While it contains 我的, a tap switches to own
			// posts and relabels the button; otherwise it switches back to all posts.
			if(mmybutton.getText().toString().contains("我的")){
				mTipTextView.setText("当前显示为 您发布的问答");
				mmybutton.setText("全部问答");
				mismy = true;
				getNewsData(true);
			}else{
				mTipTextView.setText("提问装修维修问题,专业师傅解答");
				mmybutton.setText("我的问答");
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
			// An empty avatar or nickname counts as not yet set up; the dialog offers the profile
			// screen, while cancel still opens the writer for a question (isjob 2).
			if(Utils.getShareString(FinalNameString.HEAD_KEY).length() == 0 || Utils.getShareString(FinalNameString.NAME_KEY).length() == 0){ //已登录 未认证
				//提示未认证
				mCustomDialog = new CustomDialog(context);
				// One listener serves both dialog buttons and dispatches by view id.
				OnClickListener listener = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.custom_dialog_cancel:
							//取消操作(去编辑状态按钮)
							mCustomDialog.mBuilder.dismiss();
							
							// This static field tells the writer screen what kind of post to
							// create, so it must be set before startActivity.
							WriteNearbyNewsActivity.isjob = 2;  
							Intent intent = new Intent(context,WriteNearbyNewsActivity.class);
							startActivity(intent);
							                              
							break;
						case R.id.custom_dialog_ensure:
							//确定操作（去个人资料界面）
							mCustomDialog.mBuilder.dismiss();
							UserMessageActivity.ismenuentry = false;
							startActivity(new Intent(context,UserMessageActivity.class));
							break;
						default:
							break;
						}
					}
				};
				// The same listener is passed for both buttons, so its id switch decides what each
				// one does.
				mCustomDialog.setContentHead("置昵称和头像性别后可得到及时回复",listener,listener);
		    }else {
				//  已经认证，直接进入发布界面
				WriteNearbyNewsActivity.isjob = 2;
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
		// Positions at or past the list size belong to the footer row, so taps on it are ignored.
		if (arg2 >= mNewsData.size()) {
			return;
		}
		NearbyNewsBean newsBean = mNewsData.get(arg2);
		// The bean and flags reach NearbyNewsDetailActivity through its static fields, so they are
		// set before the activity starts.
		NearbyNewsDetailActivity.mNewsBean = newsBean;
		NearbyNewsDetailActivity.openEstEdit = false;
		NearbyNewsDetailActivity.isjob = 2;
		Intent intent = new Intent(context,NearbyNewsDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * onScroll sets this to the index of the last visible row, footer included.
	 */
	private int lastItem;
	private View footerly;
	private CustomProgressDialog mProgressDialog;
	private boolean mLoading = false;
	/**
	 * Incremented once per request; each callback compares it with the value it captured.
	 */
	private int mRequestSeq = 0;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when no request is pending, the scroll has stopped (state 0 is
		// idle) and the footer position is the last visible row.
		if (!mLoading && lastItem == mAdapter.getCount() && scrollState == 0) {
			getNewsData( mismy);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with first visible 15 and 6 visible rows, this gives 20. That triggers a
		// load when the adapter count is 20.
		lastItem = (firstVisibleItem + visibleItemCount - 1);
	}
}
