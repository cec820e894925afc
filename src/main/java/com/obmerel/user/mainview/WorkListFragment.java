/*
 * Lists workers near the user or found by search, fetched from the server, sorted and shown in a
 * ListView. getWorkMessage takes its id list from MapActivity.mNearbyWorkLists or, for a search,
 * from the static mSearchWorkLists, posts those ids and rebuilds beans, the very list the adapter
 * holds, in place. Each returned WorkBean gets coordinates from the matching PersonBean and a
 * distance from the user's moved position; the list is then sorted and the first raw worker's
 * index stored in the adapter's rawworkpos. Searches go to BaseActivity.mIService.SearchWorkUid,
 * toLoadRefreshWork reloads from mSearchWorkLists, and a tapped row reaches WorkMessageActivity
 * through its static mBean.
 */
package com.obmerel.user.mainview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.WorkListMessageAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.PersonBean;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 附近工人列表显示
 */
public class WorkListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener {
	private View view;
	private TextView mNoWorkTxt;
	private ListView mWorkListView;
	private WorkListMessageAdapter mListMessageAdapter;
	private BaseActivity context;
	private CustomProgressDialog mDialog;
	private List<PersonBean> mWorks;

	private Button mSearch;
	private EditText mEdit;
	private Button mbutton;

	private ImageButton clearBtn;

	/**
	 * Static and shared across instances: getWorkMessage(true) reads whatever this list holds at
	 * the moment it runs.
	 */
	public static List<PersonBean> mSearchWorkLists = new ArrayList<PersonBean>();
	/**
	 * The same instance is handed to the adapter; it is cleared and refilled, never replaced, so
	 * notifying the adapter shows the new contents.
	 */
	private List<WorkBean> beans = new ArrayList<WorkBean>();

	/**
	 * Read in onCreateView after the first request is already sent; the comparator reads it only
	 * when a response arrives.
	 */
	public static String maincom;

	public WorkListFragment() {
	}

	public WorkListFragment(BaseActivity context) {
		this.context = context;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With the no-argument constructor the context comes from the hosting activity, which must
		// be a BaseActivity or the cast throws.
		if (context == null)
			context = (BaseActivity) getActivity();
		view = inflater.inflate(R.layout.fragment_list_work_message, container, false);
		// initView must come before getWorkMessage, which uses the views and adapter it sets up.
		initView();
		getWorkMessage(false);
		maincom = Utils.getShareString(FinalNameString.Invit_company);
		return view;
	}

	public void toLoadRefreshWork() {
		getWorkMessage(true);
	}

	public void getWorkMessage(boolean issearch) {
		if (issearch)
			mWorks = mSearchWorkLists;
		else
			mWorks = MapActivity.mNearbyWorkLists;

		// A null or empty id list sends no request: the list is hidden and the no-worker text
		// shown, and the invite button appears only in nearby mode, not for a search.
		if ((mWorks == null) || (mWorks.size() == 0)) {
			mWorkListView.setVisibility(View.INVISIBLE);
			mNoWorkTxt.setVisibility(View.VISIBLE);
			if (issearch)
				mbutton.setVisibility(View.INVISIBLE);
			else
				mbutton.setVisibility(View.VISIBLE);
		} else {
			mWorkListView.setVisibility(View.VISIBLE);
			mNoWorkTxt.setVisibility(View.INVISIBLE);
			mbutton.setVisibility(View.INVISIBLE);

			HttpResParams params = new HttpResParams();
			params.put("wuids", PersonBean.createJson(mWorks));
			params.put("flag", "" + 3);
			params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			BaseActivity.mHttpUtil.post(HttpUnited.getWorkMessage(), params, new StringHttpResListener() {
				@Override
				public void onStart() {
					// 创建进度条
					if (mDialog == null)
						mDialog = new CustomProgressDialog(context);
					mDialog.show("正在加载数据");
				}

				@Override
				public void onFinish() {
					mDialog.dismiss();
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					Utils.showToast("网络异常，请稍后再试");
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					ILog.e("附近工人content", content);
					if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
						Utils.showToast("数据库返回错误:" + content);
					} else {
						JSONArray array = null;
						try {
							array = new JSONArray(content);
							if (array == null) {
								Utils.showToast("数据库返回错误");
								return;
							}

							// Cleared before the length check so an empty reply also empties the
							// displayed list.
							beans.clear();
							if (array.length() == 0) {
								mListMessageAdapter.notifyDataSetChanged();
								Utils.showToast("暂无师傅");
								return;
							}

							// Reset so the scan after sorting can record the first raw worker; it
							// stays -1 when there is none.
							mListMessageAdapter.rawworkpos = -1;
							int i = 0;
							while (array != null && i < array.length()) {
								WorkBean wbean = new WorkBean();
								wbean.jsonToObject(array.getJSONObject(i));

								// Each returned worker is matched back by id to the sent
								// PersonBean for its coordinates, and the distance is measured
								// from MapActivity.mUserMoveLon and mUserMoveLat.
								PersonBean ap = PersonBean.findbyid(mWorks, wbean.getmWorkID());
								wbean.setmLon(ap.getLon());
								wbean.setmLat(ap.getLat());
								wbean.setMdistance(Utils.getcomputeDistance(MapActivity.mUserMoveLon,
										MapActivity.mUserMoveLat, ap.getLon(), ap.getLat()));

								beans.add(wbean);
								i++;
							}

							// 本公司师傅在前，其次非raw师傅在前，再按距离由近到远排序
							class SortWorker implements Comparator<WorkBean> {
								@Override
								public int compare(WorkBean s1, WorkBean s2) {
									// Default -1 puts s1 first. Company decides first, only when
									// maincom is non-empty: s1 matching and s2 not gives -1, the
									// reverse gives 1. Then raw status: s1 raw and s2 not gives 1,
									// the reverse -1. Then distance: 1.2 against 3.5 gives -1, 3.5
									// against 1.2 gives 1, equal gives 0.
									int i = -1;
									boolean s1com = false;
									boolean s2com = false;
									if (maincom.length() > 0) {
										s1com = s1.getmCompName().equals(maincom);
										s2com = s2.getmCompName().equals(maincom);
									}
									if (!s1com || s2com) {
										if (!s1com && s2com) {
											i = 1;
										} else if (s1.israwWorker() || !s2.israwWorker()) {
											if (s1.israwWorker() && !s2.israwWorker()) {
												i = 1;
											} else if (!(s1.getMdistance().doubleValue() < s2.getMdistance()
													.doubleValue())) {
												i = s1.getMdistance().doubleValue() > s2.getMdistance().doubleValue()
														? 1 : 0;
											}
										}
									}
									return i;
								}
							}
							Collections.sort(beans, new SortWorker());

							// After sorting, the index of the first raw worker is stored in the
							// adapter.
							for (i = 0; i < beans.size(); i++) {
								if (beans.get(i).israwWorker() && mListMessageAdapter.rawworkpos == -1) {
									mListMessageAdapter.rawworkpos = i;
									break;
								}
							}
						} catch (JSONException e) {
							Utils.showToast("数据库返回错误:" + Utils.getsafesubstr(content, 0, 9));
							e.printStackTrace();
						}
						// Also runs after a JSONException, so beans added before the failure are
						// shown unsorted.
						mListMessageAdapter.notifyDataSetInvalidated();
					}
				}
			});
		}
	}

	private void initView() {
		mNoWorkTxt = (TextView) view.findViewById(R.id.fragment_list_work_txt);
		mbutton = (Button) view.findViewById(R.id.fragment_list_work_btn);
		mbutton.setOnClickListener(this);
		mEdit = (EditText) view.findViewById(R.id.fragment_work_list_edittext);
		mEdit.setOnEditorActionListener(this);
		mSearch = (Button) view.findViewById(R.id.fragment_work_list_search_btn);
		mSearch.setOnClickListener(this);

		mEdit.addTextChangedListener(new MyWatch());
		clearBtn = (ImageButton) view.findViewById(R.id.fragment_work_list_clear);
		clearBtn.setOnClickListener(this);

		initListView();
	}

	private void initListView() {
		mWorkListView = (ListView) view.findViewById(R.id.fragment_work_list);

		mListMessageAdapter = new WorkListMessageAdapter(context, beans);
		mWorkListView.setAdapter(mListMessageAdapter);
		mWorkListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_work_list_clear:
			mEdit.setText("");
			break;
		case R.id.fragment_work_list_search_btn:
			// The search button uses the moved position, while the keyboard's done action below
			// uses userLocationLon and userLocationLat.
			BaseActivity.mIService.SearchWorkUid(MapActivity.mUserMoveLon, MapActivity.mUserMoveLat,
					mEdit.getText().toString());
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
			break;
		case R.id.fragment_list_work_btn:
			// Fast double taps are ignored; the invite URL is getWorkerInvitKey followed directly
			// by the tuiid and phonen parameters.
			if (!Utils.isFastDoubleClick())
				context.openWebUrl(HttpUnited.getWorkerInvitKey() + "tuiid="
						+ Utils.getShareString(FinalNameString.INVIT_KEY) + "&phonen=" + Utils.getPhoneNumber());
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes beans directly, so the list's rows must match beans one to one.
		WorkMessageActivity.mBean = beans.get(position);
		Intent intent = new Intent(context, WorkMessageActivity.class);
		intent.putExtra("flag", "" + 3);
		startActivityForResult(intent, 0);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			BaseActivity.mIService.SearchWorkUid(MapActivity.userLocationLon, MapActivity.userLocationLat, mEdit.getText()
					.toString());
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
		}

		// Returns true for every action, so the editor never handles any action itself.
		return true;
	}

	/**
	 * 限制输入框输入字数
	 */
	class MyWatch implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear button shows while the trimmed text is non-empty. Text longer than 20
			// characters after trimming is replaced by its first 20, which fires this watcher
			// again and then stops at length 20; the caret is clamped, e.g. 25 characters with the
			// caret at 25 leave 20 characters and the caret at 20.
			Editable editable = mEdit.getText();
			String str = mEdit.getText().toString().trim();
			int len = str.length();

			if (str.length() > 0)
				clearBtn.setVisibility(View.VISIBLE);
			else
				clearBtn.setVisibility(View.INVISIBLE);

			if (len > 20) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				int maxIndex = 20;
				String newStr = str.substring(0, maxIndex);
				mEdit.setText(newStr);
				editable = mEdit.getText();

				int newLen = editable.length();
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
