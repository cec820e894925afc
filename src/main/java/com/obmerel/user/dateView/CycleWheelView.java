package com.obmerel.user.dateView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker built on ListView: WHEEL_SIZE rows are visible and the middle one, framed by
 * two divider lines, is the selected label. When a scroll comes to rest the wheel snaps to the
 * nearest row and reports it; setSelection reports too, and so does setLabels, which starts
 * again at label 0. With cycling on, the labels repeat endlessly in both directions.
 */
public class CycleWheelView extends ListView {

	private static final int WHEEL_SIZE = 5;
	private static final int HALF = WHEEL_SIZE / 2;

	private List<String> mLabels = new ArrayList<String>();
	private boolean mCycleEnable = false;
	private int mItemHeight;
	private int mSelection = 0;
	private Paint mDividerPaint = new Paint();
	private int mDividerHeight = 0;
	private WheelItemSelectedListener mItemSelectedListener;
	private WheelAdapter mAdapter = new WheelAdapter();

	public CycleWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		setDivider(null);
		setDividerHeight(0);
		// No highlight of its own: the divider lines mark the selected row.
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setAdapter(mAdapter);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					snap();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				refreshColors();
			}
		});
	}

	public void setLabels(List<String> labels) {
		mLabels = new ArrayList<String>(labels);
		mAdapter.notifyDataSetChanged();
		mSelection = 0;
		super.setSelectionFromTop(topRowOf(0), 0);
		if (!mLabels.isEmpty()) {
			report();
		}
	}

	/**
	 * Colour of the two lines above and below the selected row, and their height in pixels.
	 */
	public void setDivider(int color, int height) {
		mDividerPaint.setColor(color);
		mDividerHeight = height;
		invalidate();
	}

	public void setCycleEnable(boolean enable) {
		mCycleEnable = enable;
		mAdapter.notifyDataSetChanged();
		super.setSelectionFromTop(topRowOf(mSelection), 0);
	}

	/**
	 * Moves the wheel to the label at position and reports it.
	 */
	@Override
	public void setSelection(int position) {
		if (position < 0 || position >= mLabels.size()) {
			return;
		}
		mSelection = position;
		super.setSelectionFromTop(topRowOf(position), 0);
		report();
	}

	public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
		mItemSelectedListener = listener;
	}

	/** The list row that must be on top for the label at position to sit in the middle. */
	private int topRowOf(int position) {
		if (!mCycleEnable || mLabels.isEmpty()) {
			return position;
		}
		int base = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % mLabels.size();
		return base + position - HALF;
	}

	/** The label index a list row shows, or -1 for the blank rows at either end. */
	private int labelOf(int row) {
		if (mLabels.isEmpty()) {
			return -1;
		}
		if (mCycleEnable) {
			return row % mLabels.size();
		}
		int index = row - HALF;
		return index >= 0 && index < mLabels.size() ? index : -1;
	}

	private void snap() {
		View first = getChildAt(0);
		if (first == null || mLabels.isEmpty()) {
			return;
		}
		int top = getFirstVisiblePosition();
		// A top row scrolled more than half out of view gives way to the row below it.
		if (-first.getTop() > mItemHeight / 2) {
			top++;
		}
		int label = labelOf(top + HALF);
		if (label < 0) {
			label = mLabels.size() - 1;
		}
		mSelection = label;
		super.setSelectionFromTop(topRowOf(label), 0);
		report();
	}

	private void report() {
		if (mItemSelectedListener != null) {
			mItemSelectedListener.onItemSelected(mSelection, mLabels.get(mSelection));
		}
	}

	/** The row in the middle is shown dark, the others grey. */
	private void refreshColors() {
		int middle = getHeight() / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			boolean selected = child.getTop() <= middle && child.getBottom() > middle;
			((TextView) child).setTextColor(selected ? Color.BLACK : Color.GRAY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A fixed height is shared out between the rows; otherwise rows keep their default height.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY && MeasureSpec.getSize(heightMeasureSpec) >= WHEEL_SIZE) {
			mItemHeight = MeasureSpec.getSize(heightMeasureSpec) / WHEEL_SIZE;
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * WHEEL_SIZE, MeasureSpec.EXACTLY));
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		refreshColors();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDividerHeight > 0) {
			int top = mItemHeight * HALF;
			int bottom = top + mItemHeight;
			canvas.drawRect(0, top - mDividerHeight / 2f, getWidth(), top + mDividerHeight / 2f, mDividerPaint);
			canvas.drawRect(0, bottom - mDividerHeight / 2f, getWidth(), bottom + mDividerHeight / 2f, mDividerPaint);
		}
	}

	public interface WheelItemSelectedListener {
		void onItemSelected(int position, String label);
	}

	private class WheelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mCycleEnable && !mLabels.isEmpty()) {
				return Integer.MAX_VALUE;
			}
			return mLabels.size() + 2 * HALF;
		}

		@Override
		public Object getItem(int position) {
			int label = labelOf(position);
			return label < 0 ? "" : mLabels.get(label);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) convertView;
			if (view == null) {
				view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.cyclewheel, parent, false);
			}
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
			view.setText((String) getItem(position));
			return view;
		}
	}
}
