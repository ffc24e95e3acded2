/*
 * A ListView with a pull-to-refresh header and a load-more footer. Touch events move the header
 * through four states: normal, pull, release and loading. Only a release in the release state
 * calls the refresh listener, and the header stays open until onRefreshComplete. The footer has
 * its own three states. A click or a scroll that stops at the bottom calls the load-more listener
 * once, and the caller must re-arm it with onLoadMoreComplete.
 */
package com.weltemex.health.uil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.health.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView。头部为R.layout.head，底部为R.layout.loadmore
 */
public class RefreshListView extends ListView implements OnScrollListener,
		IListViewState, ILoadMoreViewState {
	// 手指移动距离与头部移动距离的比例
	private static final int RATIO = 3;

	private View mHeadView;
	private ImageView mArrowImageView;
	private View mHeadProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	/**
	 * The header's natural height, measured once. A top padding of minus this value hides the
	 * header completely.
	 */
	private int mHeadHeight;
	private int mViewState = LVS_NORMAL;
	/**
	 * mRecording is true while a pull gesture is being tracked, and mStartY is the y at which
	 * tracking began.
	 */
	private boolean mRecording = false;
	private int mStartY;
	/**
	 * This value is updated by onScroll. Zero means the header row is at the top.
	 */
	private int mFirstItemIndex;
	private IOnRefreshListener mOnRefreshListener;

	private View mLoadMoreView;
	private View mLoadMoreTextView;
	private View mLoadingView;
	private int mLoadMoreState = LMVS_NORMAL;
	private IOnLoadMoreListener mOnLoadMoreListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = inflater.inflate(R.layout.head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// A null data object and isSelectable false keep the header out of item clicks and
		// selection.
		addHeaderView(mHeadView, null, false);

		View footView = inflater.inflate(R.layout.loadmore, null);
		mLoadMoreView = footView.findViewById(R.id.load_more_view);
		mLoadMoreTextView = footView.findViewById(R.id.load_more_tv);
		mLoadingView = footView.findViewById(R.id.loading_layout);
		mLoadMoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footView, null, false);

		// mViewState already reads normal, but this call applies the normal state's visuals,
		// including the negative padding that hides the header.
		setViewState(LVS_NORMAL);
		setLoadMoreState(LMVS_NORMAL);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(IOnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/**
	 * 刷新完成，未在刷新时调用则不做任何事
	 */
	public void onRefreshComplete() {
		// Calls made outside the loading state change nothing, including the timestamp.
		if (mViewState == LVS_LOADING) {
			mLastUpdatedTextView.setText("最近更新:"
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			setViewState(LVS_NORMAL);
		}
	}

	/**
	 * 加载更多完成，isOver为true表示没有更多数据
	 */
	public void onLoadMoreComplete(boolean isOver) {
		setLoadMoreState(isOver ? LMVS_OVER : LMVS_NORMAL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only start when the list is scrolled to the top.
			if (mFirstItemIndex == 0) {
				mRecording = true;
				mStartY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// If the finger went down while the list was scrolled and the list reached the top
			// during the move, tracking starts from the current y.
			if (!mRecording && mFirstItemIndex == 0) {
				mRecording = true;
				mStartY = y;
			}
			if (mRecording && mViewState != LVS_LOADING) {
				// Example: a drag of 300 pixels gives an offset of 100. With an 80-pixel header
				// the state becomes release and the top padding 20. A drag of 150 gives 50, the
				// pull state and a padding of -30, so the header is partly shown.
				int offset = (y - mStartY) / RATIO;
				if (offset <= 0) {
					// Dragging back above the start point collapses the header.
					if (mViewState != LVS_NORMAL) {
						setViewState(LVS_NORMAL);
					}
				} else {
					setViewState(offset >= mHeadHeight ? LVS_RELEASE_REFRESH : LVS_PULL_REFRESH);
					mHeadView.setPadding(0, offset - mHeadHeight, 0, 0);
					// This pins the list to its top so the ListView's own scrolling does not move
					// the rows away from the header.
					setSelection(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRecording = false;
			// Only the release state starts a refresh, and the listener is called once. A pull
			// that never reached the header's height snaps back to normal.
			if (mViewState == LVS_RELEASE_REFRESH) {
				setViewState(LVS_LOADING);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.OnRefresh();
				}
			} else if (mViewState == LVS_PULL_REFRESH) {
				setViewState(LVS_NORMAL);
			}
			break;
		}
		// The event always goes on to ListView, so ordinary scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	private void setViewState(int state) {
		// The previous state decides whether the arrow flips. setViewState runs on every move, so
		// without this check the animation would restart on each event.
		int oldState = mViewState;
		mViewState = state;
		switch (state) {
		case LVS_NORMAL:
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText("下拉可以刷新");
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			break;
		case LVS_PULL_REFRESH:
			mTipsTextView.setText("下拉可以刷新");
			if (oldState == LVS_RELEASE_REFRESH) {
				// Crossing back below the threshold turns the arrow back from 180 to 0 degrees.
				rotateArrow(180, 0);
			}
			break;
		case LVS_RELEASE_REFRESH:
			mTipsTextView.setText("松开可以刷新");
			if (oldState != LVS_RELEASE_REFRESH) {
				rotateArrow(0, 180);
			}
			break;
		case LVS_LOADING:
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText("正在刷新数据中...");
			// Zero padding shows the header at its full height while the refresh runs.
			mHeadView.setPadding(0, 0, 0, 0);
			break;
		}
	}

	private void rotateArrow(float from, float to) {
		RotateAnimation anim = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(250);
		// fillAfter keeps the arrow in its turned position after the 250 ms animation ends.
		anim.setFillAfter(true);
		mArrowImageView.startAnimation(anim);
	}

	private void setLoadMoreState(int state) {
		mLoadMoreState = state;
		// The over state hides the whole footer, the normal state shows the prompt text and the
		// loading state shows the spinner.
		mLoadMoreView.setVisibility(state == LMVS_OVER ? View.GONE : View.VISIBLE);
		mLoadMoreTextView.setVisibility(state == LMVS_NORMAL ? View.VISIBLE : View.GONE);
		mLoadingView.setVisibility(state == LMVS_LOADING ? View.VISIBLE : View.GONE);
	}

	private void loadMore() {
		// While loading or over, clicks and scroll stops do nothing. This stops duplicate requests
		// until onLoadMoreComplete sets the state again.
		if (mLoadMoreState == LMVS_NORMAL && mOnLoadMoreListener != null) {
			setLoadMoreState(LMVS_LOADING);
			mOnLoadMoreListener.OnLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到最底部时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}
}
