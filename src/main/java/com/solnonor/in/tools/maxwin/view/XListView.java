package com.solnonor.in.tools.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down from its top and loads more when scrolled to its
 * end. A header row shows the pull's state, a footer row the loading; the listener is told to
 * refresh or to load more, and the list is told back with stopRefresh and stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Told when the user pulls to refresh, and when the list reaches its end. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far (px) the header must be pulled open before a release refreshes. */
	private static final int PULL_TO_REFRESH = 120;

	private final TextView header;
	private final TextView footer;
	private IXListViewListener listener;
	private OnScrollListener scrollListener;
	private boolean refreshEnabled = true, loadEnabled, refreshing, loading;
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = row(context);
		footer = row(context);
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setHeaderHeight(0);
		setPullLoadEnable(false);
		super.setOnScrollListener(this);
	}

	private static TextView row(Context context) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		if (!enable && !refreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		footer.getLayoutParams().height = enable ? LayoutParams.WRAP_CONTENT : 0;
		// A ListView measures a row of height 0 as unbounded: the cap keeps a closed row at 0.
		footer.setMaxHeight(enable ? Integer.MAX_VALUE : 0);
		footer.requestLayout();
		footer.setText(loading ? "正在加载…" : "查看更多");
	}

	/** Scrolls to the top with the header open as far as a refresh opens it. */
	public void showHeader() {
		setHeaderHeight(PULL_TO_REFRESH);
		setSelection(0);
	}

	/** Refreshes as a pull would: the header shows that it is refreshing and the listener is told. */
	public void startRefresh() {
		if (refreshEnabled && !refreshing) {
			refreshing = true;
			header.setText("正在刷新…");
			setHeaderHeight(PULL_TO_REFRESH);
			if (listener != null) {
				listener.onRefresh();
			}
		}
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	private void loadMore() {
		if (loadEnabled && !loading && !refreshing) {
			loading = true;
			footer.setText("正在加载…");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = Math.max(height, 0);
		header.setMaxHeight(Math.max(height, 0));
		header.requestLayout();
		if (!refreshing) {
			header.setText(height >= PULL_TO_REFRESH ? "松开刷新" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getRawY() - lastY;
			lastY = event.getRawY();
			int open = header.getLayoutParams().height;
			if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (open > 0 || dy > 0)) {
				// The header opens at half the finger's speed.
				setHeaderHeight(open + (int) (dy / 2));
				return true;
			}
			break;
		default:
			lastY = -1;
			if (!refreshing && header.getLayoutParams().height >= PULL_TO_REFRESH) {
				startRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer in sight means the end is reached.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
