/*
 * Adds a pull-to-refresh head and a load-more foot to a ListView. onTouchEvent turns vertical drag
 * distance into top padding on the head and moves a four-value state through setState, which also
 * updates the head's arrow, spinner and text. Releasing past the head's height calls the refresh
 * listener, and the caller must then call onRefreshComplete to collapse the head. Tapping the
 * foot, or stopping a scroll on the last position, calls the load-more listener once, until
 * onLoadMoreComplete clears the flag. Load more never starts during a refresh.
 */
package com.obmerex.easycar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.easycar.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-down head (pull past the head's height and release to refresh) and a foot
 * that loads more rows when tapped or scrolled to. The head is position 0, so row i of the data is
 * at position i + 1.
 */
public class PullDownListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * DONE means the head is collapsed. PULL_TO_REFRESH means dragged but short of the trigger,
	 * RELEASE_TO_REFRESH means past it, and REFRESHING keeps the head fully open until
	 * onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部下拉距离之比 */
	private static final int RATIO = 3;

	private View headView;
	private View arrowView;
	private View headProgress;
	private TextView tipsView;
	private TextView lastUpdatedView;
	/**
	 * The head's natural height, measured once in init. A top padding of minus this value hides
	 * the head.
	 */
	private int headHeight;

	private View footView;
	private View footProgress;
	private TextView footText;

	private int state = DONE;
	/**
	 * isRecorded is true while a drag has a start point. The start is taken only when the first
	 * visible position is 0, and startY is that touch's y.
	 */
	private boolean isRecorded;
	private int startY;
	/**
	 * Prevents a second load-more call before onLoadMoreComplete.
	 */
	private boolean isLoadingMore;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public PullDownListView(Context context) {
		super(context);
		init(context);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.pulldown_head, this, false);
		arrowView = headView.findViewById(R.id.head_arrowImageView);
		headProgress = headView.findViewById(R.id.head_progressBar);
		tipsView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The head is measured unconstrained before any layout so its height is known for the
		// negative padding below.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as not selectable, so taps on the head are not item clicks.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.pulldown_foot, this, false);
		footProgress = footView.findViewById(R.id.loadmore_progress);
		footText = (TextView) footView.findViewById(R.id.loadmore_text);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footView, null, false);

		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setonLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began mid-list records its start point once the top comes into view, so
			// the pull is measured from there.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = y;
			}
			if (isRecorded && state != REFRESHING && refreshListener != null) {
				// Finger travel is divided by RATIO. With a 60 px head, a 240 px drag gives 80,
				// which reaches 60, so releasing would refresh; the head's top padding becomes 80
				// - 60 = 20.
				int distance = (y - startY) / RATIO;
				if (distance > 0) {
					setState(distance >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, distance - headHeight, 0, 0);
					// Keeps the list pinned to the top while the head grows. Returning true
					// consumes the move so the list does not scroll as well.
					setSelection(0);
					return true;
				} else if (state != DONE) {
					// A drag back above its start point collapses the head and resets the state.
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecorded = false;
			// The drag states are only entered while a refresh listener is set, so releasing past
			// the trigger calls that listener.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			arrowView.setVisibility(View.VISIBLE);
			arrowView.setRotation(0);
			headProgress.setVisibility(View.GONE);
			tipsView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			arrowView.setVisibility(View.VISIBLE);
			arrowView.setRotation(180);
			headProgress.setVisibility(View.GONE);
			tipsView.setText("松开刷新");
			break;
		case REFRESHING:
			// The head stays fully open for the whole refresh.
			headView.setPadding(0, 0, 0, 0);
			arrowView.setVisibility(View.GONE);
			headProgress.setVisibility(View.VISIBLE);
			tipsView.setText("正在刷新...");
			break;
		default:
			// DONE hides the head again by restoring the negative top padding.
			headView.setPadding(0, -headHeight, 0, 0);
			arrowView.setVisibility(View.VISIBLE);
			arrowView.setRotation(0);
			headProgress.setVisibility(View.GONE);
			tipsView.setText("下拉刷新");
			break;
		}
	}

	/** 刷新结束：收起头部，记下更新时间 */
	public void onRefreshComplete() {
		// The update time changes only when a refresh actually ran, not when this is called in
		// another state.
		if (state == REFRESHING) {
			lastUpdatedView.setText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		}
		setState(DONE);
	}

	private void loadMore() {
		// Does nothing while already loading, during a refresh, or with no listener. The flag
		// stays set until onLoadMoreComplete.
		if (isLoadingMore || state == REFRESHING || loadMoreListener == null) {
			return;
		}
		isLoadingMore = true;
		footProgress.setVisibility(View.VISIBLE);
		footText.setText("正在加载...");
		loadMoreListener.onLoadMore();
	}

	/** 加载更多结束：底部恢复为“加载更多” */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
		footProgress.setVisibility(View.GONE);
		footText.setText("加载更多");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部停下时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the head and the foot, so the last position is the foot row
			// itself.
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
