// Stand-in for the PullToRefresh library's PullToRefreshListView: a ListView in a PullToRefreshBase,
// with an indicator row as the list's header (so item positions start at 1) and one as its footer.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private TextView mHeaderText;
	private TextView mFooterText;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		mHeaderText = newIndicator(context);
		mFooterText = newIndicator(context);
		listView.addHeaderView(wrap(context, mHeaderText), null, false);
		listView.addFooterView(wrap(context, mFooterText), null, false);
		return listView;
	}

	private static TextView newIndicator(Context context) {
		TextView text = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setGravity(Gravity.CENTER);
		text.setVisibility(View.GONE);
		return text;
	}

	/** A GONE view in a frame takes no room in the list. */
	private static View wrap(Context context, View view) {
		FrameLayout frame = new FrameLayout(context);
		frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return frame;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mRefreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = mRefreshableView.getChildAt(0);
		return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mRefreshableView.getLastVisiblePosition() < adapter.getCount() - 1) {
			return false;
		}
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		return last == null
				|| last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}

	@Override
	protected void showState(boolean fromStart, int state) {
		TextView text = fromStart ? mHeaderText : mFooterText;
		switch (state) {
		case STATE_PULLING:
			text.setText(fromStart ? "下拉刷新" : "上拉加载更多");
			break;
		case STATE_RELEASE:
			text.setText("松开刷新");
			break;
		case STATE_REFRESHING:
			text.setText("正在加载...");
			break;
		}
		text.setVisibility(state == STATE_RESET ? View.GONE : View.VISIBLE);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}
}
