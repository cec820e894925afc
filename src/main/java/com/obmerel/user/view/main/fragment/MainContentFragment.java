/*
 * Fills the host activity's content area with a logo, a worker-info panel, two dropdown lists of
 * choices and a view pager that cannot be swiped. onCreateView inflates the layout, then initView
 * wires the click listener, builds both lists, looks up the worker panel views and sets up the
 * pager, in that order. Tapping the content icon opens or closes the MainActivity sliding menu.
 * The public show and hide methods switch the screen between a selection state (logo and
 * level/assess row visible) and a waiting state (wait text and cancel-call view visible, lists
 * hidden).
 */
package com.obmerel.user.view.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.MainViewPagerAdapter;
import com.obmerel.user.base.BaseFragment;
import com.obmerel.user.server.ProtocolBean;
import com.obmerel.user.view.main.MainActivity;
import com.obmerel.user.view.uilts.NoScrollViewPager;

/**
 * 内容界面
 */
public class MainContentFragment extends BaseFragment implements
		View.OnClickListener {
	private View view;
	private MainActivity mActivity = null;
	private ImageView mLogo;

	// -------------------------------------------------------
	private ImageView mWorkIcon;
	private TextView mWorkName;
	private RatingBar mWorkStart;
	private TextView mWorkLevel;
	private TextView mWorkComment;
	private ImageView mWorkCall;
	private LinearLayout mWorkMessage;

	private ImageView mIcon;

	private TextView mDisCall;
	// ---------------------------------------------------------
	private TextView mWaitText;
	private TextView mLevel;
	private TextView mAssess;
	private LinearLayout mLevelAndAssess;

	private ListView mListViewLevel;
	private ListView mListViewStart;
	private String[] mLevels;
	private String[] mStarts;

	private NoScrollViewPager mViewPager;
	private MainViewPagerAdapter viewPageAdapter;

	/**
	 * Page indexes inside mViewPager; toChangeWork flips between exactly these two.
	 */
	private static final int MAP = 0;
	private static final int LIST = 1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a MainActivity, because toOpenMenu reads its mSlidingMenu field.
		this.mActivity = (MainActivity) getActivity();
		// The inflated root is kept in view, and every later findViewById call searches inside it.
		this.view = inflater.inflate(R.layout.fragment_content, null);
		initView();
		return view;
	}

	/**
	 * Listeners are attached before the lists and pager are built, so a tap on the icon works as
	 * soon as the view is returned.
	 */
	private void initView() {
		mIcon = (ImageView) view.findViewById(R.id.fragment_content_icon);
		mIcon.setOnClickListener(this);
		mDisCall.setOnClickListener(this);
		mAssess.setOnClickListener(this);
		mLogo = (ImageView) view.findViewById(R.id.fragment_content_logo);
		initList();
		initWorkMessage();
		initViewPager();
	}

	private void initList() {
		mLevels = mActivity.getResources().getStringArray(R.array.str_level);
		mListViewLevel = null;
		// The adapter shows the same array that the click handler indexes, so an adapter position
		// maps straight to an mLevels entry.
		ArrayAdapter<String> arrayAdapterLevel = new ArrayAdapter<String>(
				mActivity, R.layout.item_listview_text, mLevels);
		mListViewLevel.setAdapter(arrayAdapterLevel);
		mListViewLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, so tapping row 2 copies mLevels[2] into mLevel and
				// then hides the list, as a dropdown would.
				mLevel.setText(mLevels[arg2]);
				mListViewLevel.setVisibility(View.INVISIBLE);
			}
		});
		mStarts = mActivity.getResources().getStringArray(R.array.str_start);
		mListViewStart = null;
		ArrayAdapter<String> arrayAdapterSrart = new ArrayAdapter<String>(
				mActivity, R.layout.item_listview_text, mStarts);
		mListViewStart.setAdapter(arrayAdapterSrart);
		mListViewStart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same pattern for ratings: tapping row 0 writes mStarts[0] into mAssess and hides
				// the list.
				mAssess.setText(mStarts[arg2]);
				mListViewStart.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void initWorkMessage() {
		mWorkMessage = (LinearLayout) view
				.findViewById(R.id.item_call_work_linear);
		mWorkIcon = (ImageView) view
				.findViewById(R.id.fragment_call_work_message_icon);
		mWorkName = (TextView) view
				.findViewById(R.id.fragment_call_work_message_name);
		mWorkStart = (RatingBar) view
				.findViewById(R.id.fragment_call_work_message_start);
		mWorkLevel = (TextView) view
				.findViewById(R.id.fragment_call_work_message_level);
		mWorkComment = (TextView) view
				.findViewById(R.id.fragment_call_work_message_comment);
		mWorkCall = (ImageView) view
				.findViewById(R.id.fragment_call_work_message_call);
	}

	/**
	 * With scrolling turned off, pages change only through setCurrentItem calls such as the one in
	 * toChangeWork.
	 */
	private void initViewPager() {
		mViewPager = null;
		mViewPager.setCanScroll(false);
		mViewPager.setAdapter(viewPageAdapter);
	}

	@Override
	public void onClick(View v) {
		// Only the content icon has a case; the other views that share this listener fall to
		// default and do nothing here.
		switch (v.getId()) {
		case R.id.fragment_content_icon:
			toOpenMenu();
			break;
		default:
			break;
		}
	}

	private void toChangeWork() {
		// Any page other than MAP (0) goes back to MAP, so from page 1 the next call shows page 0
		// again.
		final int currItem = mViewPager.getCurrentItem();
		if (currItem == MAP) {
			mViewPager.setCurrentItem(LIST);
		} else {
			mViewPager.setCurrentItem(MAP);
		}
	}

	private void toOpenMenu() {
		// Works as a toggle: an open menu is closed back to the content, and a closed one is
		// opened.
		if (mActivity.mSlidingMenu.isMenuShowing()) {
			mActivity.mSlidingMenu.showContent();
		} else {
			mActivity.mSlidingMenu.showMenu();
		}
	}

	public void showWorkMessage(ProtocolBean bean) {
		mWorkMessage.setVisibility(View.VISIBLE);
	}

	public void hideWorkMessage() {
		// INVISIBLE rather than GONE keeps the panel's space, so the views around it do not move.
		mWorkMessage.setVisibility(View.INVISIBLE);
	}

	public void showView() {
		mLogo.setVisibility(View.VISIBLE);
		mWaitText.setVisibility(View.INVISIBLE);
		mDisCall.setVisibility(View.INVISIBLE);
		mLevelAndAssess.setVisibility(View.VISIBLE);
	}

	public void hideView() {
		mLogo.setVisibility(View.INVISIBLE);
		mWaitText.setVisibility(View.VISIBLE);
		mDisCall.setVisibility(View.VISIBLE);
		// Both dropdown lists are hidden as well, so none stays open while the screen is in the
		// waiting state.
		mListViewLevel.setVisibility(View.INVISIBLE);
		mListViewStart.setVisibility(View.INVISIBLE);
		mLevelAndAssess.setVisibility(View.INVISIBLE);
	}
}
