/*
 * Lets the user pick an address: saved history is shown first, and Tencent place searches limited
 * to the current city replace it with live results. The three result lists (names, addresses,
 * locations) must stay index-aligned, because the adapter shows names and addresses while a tap
 * uses the same index to read the location. A tap moves the chosen entry into the saved history,
 * returns its name and coordinates as the activity result and closes the screen. Picking a city
 * through CityListActivity changes the region used by later searches.
 */
package com.obmerel.user.mainview;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.AddrListAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.citylist.CityListActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.Utils;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.SearchResultObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址界面。
 */
public class ChooseAddrActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher, AdapterView.OnItemClickListener {

	/**
	 * 城市文本，取消按钮，重试提示。
	*/
	private TextView mTextCity, mCancel, mTryAgain;
	private EditText mSearchAddr;
	private ImageView mBack;
	private ListView mAddrList;
	private int load_Index = 0;
	/**
	 * mCity decides whether searching is possible at all; both values arrive as intent extras and
	 * may be null.
	 */
	private String mCity = null,mAddress=null;
	/**
	 * 搜索结果地址列表，地址，适配器
	*/
	private List<String> mListName,mListAddress;
	/**
	 * History lists are parallel, newest first, and capped at six entries by onItemClick.
	 */
	private List<String> mHisListName,mHisListAddress;
	/**
	 * mLatLngs is index-aligned with mListName and mListAddress; mHisLatLngs with the history
	 * lists.
	 */
	private List<Location> mLatLngs,mHisLatLngs;
	private AddrListAdapter mAddrListAdapter;
	
	private TencentSearch mPoiSearch;

	/**
	 * The order matters: history must be loaded before initPoi checks whether the list is empty,
	 * mCity must be read before initPoi uses it, and firstSearch needs the views created in
	 * initListView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_choose_addr);
		mListName = new ArrayList<String>();
		mListAddress = new ArrayList<String>();
		mLatLngs = new ArrayList<Location>();
		mHisListName = new ArrayList<String>();
		mHisListAddress = new ArrayList<String>();
		mHisLatLngs = new ArrayList<Location>();
		/**加载用户的历史地址信息*/
		loadHistory();
		/**初始化界面文本信息*/
		initCityAndAddress();
		/**初始化UI*/
		initView();
		/**根据城市信息检查能否搜索*/
		firstSearch();
	}

	/**
	 * 方法描述 : 加载用户的历史地址信息
	 */
	private void loadHistory() {
		try {
			// Records are separated by "1n1" and fields by "1r1" as name, address, lat, lng, so
			// "A1r1B1r11.51r12.51n1" yields one entry; records without exactly four fields are
			// skipped.
			String historyaddress = Utils.getShareString("historyaddress");
			if (historyaddress.length() > 0) {
				String[] linestrarr = historyaddress.split("1n1");
				for (int i = 0; i < linestrarr.length; ++i) {
					String linestr = linestrarr[i];
					if (linestr.length() > 0) {
						String[] addrarr = linestr.split("1r1");
						if (addrarr.length == 4) {
							mHisListName.add(addrarr[0]);
							mHisListAddress.add(addrarr[1]);
							Location loc = new Location();
							loc.lat = Float.valueOf(addrarr[2]);
							loc.lng = Float.valueOf(addrarr[3]);
							mHisLatLngs.add(loc);
						}
					}
				}
			}
			// Any exception, such as a bad number, skips these copies, leaving history partly
			// loaded but nothing shown.
			mListName.addAll(mHisListName);
			mListAddress.addAll(mHisListAddress);
			mLatLngs.addAll(mHisLatLngs);
		} catch (Exception e) {

		}
	}

	private void saveHistory() {
		try {
			String historyaddress = "";
			for (int i = 0; i < mHisListName.size(); ++i) {
				// Writes the same layout loadHistory parses, so each saved entry ends with "1n1".
				String linestr = mHisListName.get(i) + "1r1"
						+ mHisListAddress.get(i) + "1r1" + mHisLatLngs.get(i).lat
						+ "1r1" + mHisLatLngs.get(i).lng + "1n1";
				historyaddress += linestr;
			}
			Utils.putShareString("historyaddress", historyaddress);
		} catch (Exception e) {

		}
	}

	/**
	 * Without a city the list is hidden and the retry text shown; with a city nothing further
	 * happens here.
	 */
	private void firstSearch() {
		//没有城市时隐藏列表并提示选择城市
		if(TextUtils.isEmpty(mCity)){
			mAddrList.setVisibility(View.INVISIBLE);
			mTryAgain.setVisibility(View.VISIBLE);
			Utils.showLongToast("请选择城市和服务地点");
		} 
		else {
			if(TextUtils.isEmpty(mAddress)){
			}
		}
	}

	private void initCityAndAddress() {
		Intent intent = getIntent();
		mCity = intent.getStringExtra(FinalNameString.CITY_KEY);
		mAddress = intent.getStringExtra(FinalNameString.ADDRESS_KEY);
		mTextCity = (TextView) findViewById(R.id.activity_choose_addr_city);
		mTextCity.setOnClickListener(this);
		
		if(TextUtils.isEmpty(mCity)){
			Utils.showToast("请选择城市。");
		} else{
			//将textview赋值
			mTextCity.setText(mCity);
		}
	}

	/**
	 * 方法描述 : 初始化界面。
	 */
	private void initView() {
		initPoi();
		initListView();
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		setCusTitle(R.string.choose_address);
		mSearchAddr = (EditText) findViewById(R.id.activity_choose_addr_searchaddr);
		mSearchAddr.addTextChangedListener(this);
		mCancel = (TextView) findViewById(R.id.activity_choose_addr_cancel);
		mCancel.setOnClickListener(this);
	}

	/**
	 * 方法描述 : 初始化腾讯地点搜索，没有历史地址时按传入地址检索。
	 */
	private void initPoi() {
		// An initial search runs only when there is no history and both city and address were
		// passed in, using the trimmed address as keyword inside the city.
		mPoiSearch = new TencentSearch(this);
		if (mListName.size() == 0 && mCity != null && mAddress != null) {
			SearchParam.Region r = new SearchParam.Region().poi(mCity);
			SearchParam param = new SearchParam().keyword(mAddress.trim()).boundary(r);
			mPoiSearch.search(param, new MyHttpResponseListener());
		}
	}

	/**
	 * 方法描述 : 初始化位置搜索结果列表。
	 */
	private void initListView() {
		mTryAgain = (TextView) findViewById(R.id.activity_choose_addr_try_again);
		mTryAgain.setOnClickListener(this);
		mAddrList = (ListView)findViewById(R.id.activity_choose_addr_listview);
		// The adapter gets the same list instances that the search listener later refills.
		mAddrListAdapter = new AddrListAdapter(mApplication, mListName, mListAddress);
		mAddrList.setAdapter(mAddrListAdapter);
		mAddrList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.base_title_back:
				toSuicide();
				break;
			case R.id.activity_choose_addr_city:
				// The double-click guard keeps the city list from opening twice; request code 1
				// returns through onActivityResult.
				if (!Utils.isFastDoubleClick()) {
					// 选择城市
					Intent intent = new Intent(this, CityListActivity.class);
					intent.putExtra(FinalNameString.CITY_KEY, mCity);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.activity_choose_addr_cancel:
				// Cancel first clears non-empty search text; only a second press with empty text
				// leaves the screen.
				if (mSearchAddr.getText().length() > 0) {
					mSearchAddr.setText("");
				} else {
					toSuicide();//返回上一个页面
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				toSuicide();
				return true;
		}
		// Only back is consumed; every other key goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * 当地址输入框变化时，要进行相应搜索
	*/
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every non-empty edit starts a new search with the field's trimmed text; nothing is
		// searched without a city, and clearing the field leaves the old results in place.
		if(s.length() > 0){
			if(!TextUtils.isEmpty(mCity)){
				//相对于某个区域检索
				SearchParam.Region r = new SearchParam.Region().poi(mCity);
				//关键字检索
				SearchParam param = new SearchParam().keyword(mSearchAddr.getText().toString().trim()).boundary(r);
				mPoiSearch.search(param, new MyHttpResponseListener());
			}
		}
	}
	
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Duplicates are detected by name only; a name already in history is neither added again
		// nor moved to the front.
		String address = mListName.get(arg2);
		if (!TextUtils.isEmpty(address)) {

			// 添加到历史地址显示列表
			boolean found = false;
			for (int i = 0; i < mHisListName.size(); ++i) {
				if (mHisListName.get(i).equals(address)) {
					found = true;
					break;
				}
			}
			if (!found) {
				mHisListName.add(0, mListName.get(arg2));
				mHisListAddress.add(0, mListAddress.get(arg2));
				mHisLatLngs.add(0, mLatLngs.get(arg2));
				// After inserting at the head, a seventh entry drops the oldest at the tail, so
				// six entries remain.
				if (mHisListName.size() > 6) {
					mHisListName.remove(mHisListName.size() - 1);
					mHisListAddress.remove(mHisListAddress.size() - 1);
					mHisLatLngs.remove(mHisLatLngs.size() - 1);
				}
				saveHistory();
			}

			Intent intent = new Intent();
			intent.putExtra(FinalNameString.ADDRESS_KEY, address);
			Bundle bundle = new Bundle();
			// The float coordinates are widened to doubles for the result bundle.
			bundle.putDouble(FinalNameString.LATLNG_LON_KEY, mLatLngs.get(arg2).lng);
			bundle.putDouble(FinalNameString.LATLNG_LAT_KEY, mLatLngs.get(arg2).lat);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			toSuicide();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择城市返回
		if (resultCode == RESULT_OK && data != null) {
			mTextCity.setText(data.getStringExtra(FinalNameString.CITY_KEY));

			// 返回数据要更新城市能要更新检索范围
			String tmpCity = data.getStringExtra(FinalNameString.CITY_KEY);
			if (!TextUtils.isEmpty(tmpCity) &&TextUtils.isEmpty(mCity)) {
				mAddrList.setVisibility(View.VISIBLE);
				mTryAgain.setVisibility(View.INVISIBLE);
			}
			mCity = tmpCity;
			Utils.putShareString(FinalNameString.MAP_CITY_KEY, mCity);
		}
	}
	
	class MyHttpResponseListener implements HttpResponseListener{
		
		@Override
		public void onSuccess(int statusCode, BaseObject object){
			// A successful search with data replaces all three lists, so history entries leave the
			// display.
			if(object.isStatusOk()){
				mTryAgain.setVisibility(View.INVISIBLE);
				SearchResultObject oj=(SearchResultObject)object;
				if(oj.data!=null){
					mAddrListAdapter.toClear();
					mListName.clear();
					mListAddress.clear();
					mLatLngs.clear();
					for(SearchResultObject.SearchResultData data:oj.data){
						mListName.add(data.title);
						mListAddress.add(data.address);
						mLatLngs.add(data.location);
					}
					mAddrListAdapter.setmAddrList(mListName, mListAddress);
					mAddrListAdapter.notifyDataSetChanged();
				}
			}
			
			// Runs even when the status is not OK, so the "no results" text appears only if no
			// entries remain from before.
			if (mLatLngs.size() <=0){
				mTryAgain.setVisibility(View.VISIBLE);
				mTryAgain.setText("搜索无结果");
				}
		}
		
		@Override
		public void onFailure(int statusCode, String responseString,
				Throwable throwable) {
			Utils.showToast("抱歉，未找到结果 "+responseString);
		}
	}
	
}
