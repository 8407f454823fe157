/*
 * Extends ListView with a pull-down header whose visible height follows the finger, and a
 * load-more footer. onTouchEvent turns downward drags at the top into header height. On release it
 * either starts a refresh, calling onRefresh, or lets a Scroller animate the header back through
 * computeScroll. The class is its own OnScrollListener: it starts loading more when a user scroll
 * reaches the end, and forwards every event to any listener set from outside. mPullRefreshing and
 * mPullLoading keep the two loads apart, and the caller ends each one with stopRefresh or
 * stopLoadMore once its reply arrives.
 */
package com.misafen.hitbeans.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.misafen.hitbeans.R;

/**
 * 下拉刷新、上拉（滚动到底部或点击底部）加载更多的 ListView。
 * 顶部固定有一个 header（getHeaderViewsCount() 为 1），底部的 footer 在第一次 setAdapter 时加入。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Duration in milliseconds of the animation that collapses the header.
	 */
	private final static int SCROLL_DURATION = 400;
	// 下拉的阻尼
	private final static float OFFSET_RADIO = 1.8f;
	/**
	 * Converted to pixels with the screen density in initWithContext.
	 */
	private final static int HEADER_HEIGHT_DP = 60;
	private final static int FOOTER_HEIGHT_DP = 50;

	/**
	 * -1 means no touch is being tracked; it is reset whenever a gesture ends.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private OnScrollListener mScrollListener;
	/**
	 * Lets onScroll load more only while a scroll is under way, not when a layout pass merely fits
	 * the footer on screen.
	 */
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private IXListViewListener mListViewListener;

	private HeaderView mHeaderView;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private FooterView mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Ensures the footer is added to the list only once.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Registers this object with ListView itself; the overridden setOnScrollListener only
		// stores the outside listener.
		super.setOnScrollListener(this);

		float density = getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * density);
		mHeaderView = new HeaderView(context, mHeaderHeight);
		// Added as not selectable, so the header row cannot be tapped like an item.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new FooterView(context, (int) (FOOTER_HEIGHT_DP * density));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does nothing while loading more is disabled or either load is running.
				if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
					startLoadMore();
				}
			}
		});
		// Only the footer's content row is hidden; it stays hidden until setPullLoadEnable shows
		// it.
		mFooterView.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// footer 只加一次，且要在 setAdapter 之前
		if (!mIsFooterReady) {
			// The footer is added before super.setAdapter, so the list's wrapping adapter includes
			// it.
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * false 时不能下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * true: 显示“加载更多”，可点击或滚动到底部加载；false: 显示“没有更多了”
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears any load in progress; a later stopLoadMore then has no effect.
		mPullLoading = false;
		mFooterView.show();
		mFooterView.setState(enable ? FooterView.STATE_NORMAL : FooterView.STATE_NO_MORE);
	}

	/**
	 * 隐藏底部，直到下次 setPullLoadEnable
	 */
	public void hideFooterView() {
		mFooterView.hide();
	}

	/**
	 * 显示正在刷新的 header，不回调 onRefresh（调用方自己发请求）
	 */
	public void startRefresh() {
		mPullRefreshing = true;
		// Stops a running collapse animation, which would otherwise shrink the header under the
		// refreshing hint.
		mScroller.forceFinished(true);
		mHeaderView.setState(HeaderView.STATE_REFRESHING);
		mHeaderView.setVisibleHeight(mHeaderHeight);
	}

	public void stopRefresh() {
		// Only acts while a refresh is running, so repeated calls do nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(HeaderView.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// The footer returns to whichever hint matches whether more can be loaded.
			mFooterView.setState(mEnablePullLoad ? FooterView.STATE_NORMAL : FooterView.STATE_NO_MORE);
		}
	}

	/**
	 * 正在刷新或正在加载更多
	 */
	public boolean isLoading() {
		return mPullRefreshing || mPullLoading;
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterView.setState(FooterView.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// The delta may be negative, and setVisibleHeight clamps the result at 0. For example, a
		// 90 pixel drag divided by the 1.8 damping adds 50.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (!mPullRefreshing) {
			// Past the full header height the hint switches to the ready state. During a refresh
			// the hint is left unchanged.
			if (mHeaderView.getVisibleHeight() > mHeaderHeight) {
				mHeaderView.setState(HeaderView.STATE_READY);
			} else {
				mHeaderView.setState(HeaderView.STATE_NORMAL);
			}
		}
		// 拉动时保持在顶部
		setSelection(0);
	}

	/**
	 * 松手或刷新结束后收回 header：刷新中停在 header 高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		// The header is already collapsed, so there is nothing to animate.
		if (height == 0) {
			return;
		}
		// During a refresh, a header at or below its full height stays where it is.
		if (mPullRefreshing && height <= mHeaderHeight) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		// Example: height 150 with a header height of 108. While refreshing, it scrolls by -42 to
		// stop at 108; otherwise it scrolls by -150 to 0.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame applies the scroller's current Y as the header height, and postInvalidate
			// keeps computeScroll running until the animation ends.
			mHeaderView.setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If ACTION_DOWN never arrived, tracking starts from the first event that does.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Drags change the header only when the list is at the top. An upward drag counts only
			// while the header is partly open, so with the header closed an upward drag scrolls
			// the list.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Every other action, including up and cancel, ends tracking.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// 拉过 header 高度松手就刷新
				if (!mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderHeight) {
					// A refresh starts on release only if the header was pulled beyond its full
					// height.
					mPullRefreshing = true;
					mHeaderView.setState(HeaderView.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		// Always passes the event on, so the list still scrolls and handles clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// super is not called, so this class stays ListView's listener and forwards each event.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 用户滚动到底部（footer 可见）时自动加载更多
		if (mScrollState != OnScrollListener.SCROLL_STATE_IDLE
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& mEnablePullLoad && !mPullLoading && !mPullRefreshing && mFooterView.isContentShown()) {
			// totalItemCount includes the footer, so reaching it means the footer is on screen.
			// For example, 3 visible rows from position 10 out of 13 gives 13. A hidden footer
			// never starts a load.
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * 头部和底部共用的提示行：居中的小进度圈和灰色提示文字
	 */
	static class HintView extends LinearLayout {
		ProgressBar mProgressBar;
		TextView mHintTextView;

		HintView(Context context) {
			super(context);
		}

		/**
		 * Builds the centred row of progress circle and grey text at a fixed height inside parent,
		 * and returns the row. It sets the two fields that setState relies on, so it must run
		 * before any setState.
		 */
		LinearLayout addHintRow(LinearLayout parent, int contentHeight) {
			LinearLayout content = new LinearLayout(getContext());
			content.setOrientation(HORIZONTAL);
			content.setGravity(Gravity.CENTER);
			parent.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));

			mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
			content.addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			mHintTextView = new TextView(getContext());
			mHintTextView.setTextColor(Color.GRAY);
			mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The gap before the text is a sixth of the row height.
			textParams.leftMargin = contentHeight / 6;
			content.addView(mHintTextView, textParams);
			return content;
		}
	}

	/**
	 * 下拉刷新的头部：容器高度随下拉变化，内容贴在容器底部
	 */
	static class HeaderView extends HintView {
		final static int STATE_NORMAL = 0;
		final static int STATE_READY = 1;
		final static int STATE_REFRESHING = 2;

		private LinearLayout mContainer;
		/**
		 * Starts at -1 so the constructor's first setState(STATE_NORMAL) is not skipped by the
		 * equality check.
		 */
		private int mState = -1;

		HeaderView(Context context, int contentHeight) {
			super(context);
			setOrientation(VERTICAL);

			mContainer = new LinearLayout(context);
			mContainer.setOrientation(VERTICAL);
			mContainer.setGravity(Gravity.BOTTOM);
			// The container starts at height 0, so the header is invisible until pulled. Its
			// bottom gravity keeps the hint row at the bottom as the container grows.
			addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

			addHintRow(mContainer, contentHeight);

			setState(STATE_NORMAL);
		}

		void setState(int state) {
			// Skips resetting the text and progress circle when the state is unchanged, which
			// happens on most move events.
			if (state == mState) {
				return;
			}
			switch (state) {
			case STATE_NORMAL:
				mProgressBar.setVisibility(View.GONE);
				mHintTextView.setText(R.string.xlistview_header_hint_normal);
				break;
			case STATE_READY:
				mProgressBar.setVisibility(View.GONE);
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
				break;
			case STATE_REFRESHING:
				mProgressBar.setVisibility(View.VISIBLE);
				mHintTextView.setText(R.string.xlistview_header_hint_loading);
				break;
			}
			mState = state;
		}

		void setVisibleHeight(int height) {
			// Negative heights from upward drags or the scroller are clamped to 0.
			if (height < 0) {
				height = 0;
			}
			LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
			lp.height = height;
			mContainer.setLayoutParams(lp);
		}

		int getVisibleHeight() {
			// Reads the height last set in the layout params, not the measured height, so it is
			// correct before layout.
			return mContainer.getLayoutParams().height;
		}
	}

	/**
	 * 加载更多的底部
	 */
	static class FooterView extends HintView {
		final static int STATE_NORMAL = 0;
		final static int STATE_LOADING = 1;
		final static int STATE_NO_MORE = 2;

		private LinearLayout mContent;

		FooterView(Context context, int contentHeight) {
			super(context);
			setOrientation(VERTICAL);

			// Only this content row is hidden and shown; the footer view itself stays in the list.
			mContent = addHintRow(this, contentHeight);

			setState(STATE_NORMAL);
		}

		void setState(int state) {
			switch (state) {
			case STATE_NORMAL:
				mProgressBar.setVisibility(View.GONE);
				mHintTextView.setText(R.string.xlistview_footer_hint_normal);
				break;
			case STATE_LOADING:
				mProgressBar.setVisibility(View.VISIBLE);
				// The loading state reuses the header's loading text resource.
				mHintTextView.setText(R.string.xlistview_header_hint_loading);
				break;
			case STATE_NO_MORE:
				mProgressBar.setVisibility(View.GONE);
				mHintTextView.setText(R.string.xlistview_footer_hint_no_more);
				break;
			}
		}

		void hide() {
			mContent.setVisibility(View.GONE);
		}

		void show() {
			mContent.setVisibility(View.VISIBLE);
		}

		boolean isContentShown() {
			return mContent.getVisibility() == View.VISIBLE;
		}
	}
}
