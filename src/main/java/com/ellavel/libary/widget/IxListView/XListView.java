/*
 * Pull-down is tracked in onTouchEvent by resizing the header through its top padding; a release
 * past the full header height sets mRefreshing and calls onRefresh once, and the header stays open
 * until stopRefresh or completeRefresh. Load-more sets mLoading and calls onLoadMore, refusing
 * further starts until stopLoadMore or completeRefresh clears it. Load-more also needs
 * setPullLoadEnable(true) and the footer attached through addFooter.
 */
package com.ellavel.libary.widget.IxListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel_libary.R;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that asks for more rows.
 * The header is always the first header row; the footer (mFooterView) is added and removed by the
 * callers, and loads more when tapped or when the list is pulled up past its end.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public View mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;

	private View mHeaderView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;// full height of the header content, in px

	private IXListViewListener mListener;
	private boolean mEnablePullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mFooterReady;
	/**
	 * -1 marks that there is no previous y, so the first move after a press reports no travel.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Read from the content's layout params, so the header layout needs a fixed pixel height
		// there for the pull thresholds to work.
		mHeaderHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// Starts fully hidden, with top padding -mHeaderHeight.
		setHeaderHeight(0);
		// Not selectable, and as the first header row it shifts adapter positions by one.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public void setRefreshTime(String time) {
		// Prefixes the given text with the last-time label; the format of time is up to the
		// caller.
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	/**
	 * For lists whose pull-down fetches earlier rows rather than fresh ones: the header drops its
	 * last-update time line.
	 */
	public void setVVV() {
		mHeaderTime.setVisibility(View.GONE);
	}

	public void addFooter() {
		addFooterView(mFooterView);
	}

	public void removeFooter() {
		removeFooterView(mFooterView);
	}

	/** Ends a refresh started by a pull: the header closes. */
	public void stopRefresh() {
		// Does nothing unless a release started a refresh, so a stray call cannot close the header
		// in the middle of a pull.
		if (mRefreshing) {
			mRefreshing = false;
			resetHeader();
		}
	}

	/** Ends a load started from the footer: the footer shows its hint again. */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			resetFooter();
		}
	}

	/** Ends both, whatever state header and footer are in. */
	public void completeRefresh() {
		// Unlike the stop methods, this resets both parts even when neither was active.
		mRefreshing = false;
		mLoading = false;
		resetHeader();
		resetFooter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			float y = ev.getRawY();
			// Raw screen y is used so that the list moving as the header resizes does not change
			// the reading.
			float dy = mLastY == -1 ? 0 : y - mLastY;
			mLastY = y;
			int visible = getHeaderHeight();
			// Pull-down applies only at the top of the list and while not refreshing, and it
			// continues while any header shows so that pushing back up shrinks it.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (dy > 0 || visible > 0)) {
				// The header follows half the finger's travel.
				setHeaderHeight(Math.max(0, visible + (int) (dy / 2)));
				// Example with mHeaderHeight 60: pulling 140 px shows 70 px, which is over 60, so
				// the hint says a release will refresh.
				mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the list pinned to the top, and returning true stops ListView scrolling
				// with this move.
				setSelection(0);
				return true;
			}
			// getCount includes the header and footer rows, so this holds when the footer row is
			// in view and the finger moves up.
			if (dy < 0 && canLoadMore() && getLastVisiblePosition() == getCount() - 1) {
				mFooterReady = true;
				mFooterHint.setText(R.string.xlistview_footer_hint_ready);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mLastY = -1;
			if (mRefreshing) {
				// Releasing during a refresh snaps the header back to full height.
				setHeaderHeight(mHeaderHeight);
			} else if (getHeaderHeight() > mHeaderHeight) {
				// Released past full height: the header settles at full height and the refresh
				// starts.
				mRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				mHeaderProgress.setVisibility(View.VISIBLE);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (getHeaderHeight() > 0) {
				// Released short of the threshold, the header closes without calling the listener.
				resetHeader();
			}
			if (mFooterReady) {
				mFooterReady = false;
				mFooterHint.setText(R.string.xlistview_footer_hint_normal);
				// startLoadMore checks canLoadMore again, so a load already running is not started
				// twice.
				startLoadMore();
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
		}
		return super.onTouchEvent(ev);
	}

	private boolean canLoadMore() {
		// Requires the footer to be attached, so removeFooter also switches load-more off.
		return mEnablePullLoad && !mLoading && getFooterViewsCount() > 0;
	}

	private void startLoadMore() {
		if (!canLoadMore()) {
			return;
		}
		mLoading = true;
		mFooterHint.setVisibility(View.INVISIBLE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void resetHeader() {
		setHeaderHeight(0);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeaderProgress.setVisibility(View.INVISIBLE);
	}

	private void resetFooter() {
		mFooterReady = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.INVISIBLE);
	}

	private int getHeaderHeight() {
		// Inverse of setHeaderHeight: padding -60 with mHeaderHeight 60 reads as 0.
		return mHeaderView.getPaddingTop() + mHeaderHeight;
	}

	private void setHeaderHeight(int height) {
		// A negative top padding hides all but the bottom part of the header content.
		mHeaderView.setPadding(0, height - mHeaderHeight, 0, 0);
	}
}
