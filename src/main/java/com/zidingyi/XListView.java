/*
 * Adds pull-to-refresh and tap-to-load-more to a ListView. The constructor builds a header whose
 * height starts at 0, and a footer. onTouchEvent grows the header while the list is at its top,
 * and on release starts a refresh once the header is taller than its content. Tapping the footer
 * starts a load. mRefreshing and mLoading block repeated starts until the owner calls stopRefresh
 * or stopLoadMore, and the listener set with setXListViewListener is told of each start.
 */
package com.zidingyi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import cn.bratavia.R;

/**
 * 下拉刷新、点击加载更多的ListView.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * -1 marks that no finger position is tracked; ACTION_DOWN sets it, and every action other
	 * than DOWN and MOVE resets it.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header view sits in a LinearLayout box so its height can be driven through
		// LinearLayout.LayoutParams; the cast in setHeaderHeight depends on that.
		LinearLayout headerBox = new LinearLayout(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, headerBox, false);
		mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		headerBox.addView(mHeaderView);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView
				.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(headerBox, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footerView
				.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footerView
				.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps while loading is disabled or a load is running, so onLoadMore fires
				// once per load until stopLoadMore.
				if (mEnablePullLoad && !mLoading) {
					mLoading = true;
					mFooterProgress.setVisibility(View.VISIBLE);
					mFooterHint.setText("正在加载...");
					if (mListener != null) {
						mListener.onLoadMore();
					}
				}
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView
				.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The content's layout height is the threshold: a header pulled taller than it starts a
		// refresh on release.
		int contentHeight = mHeaderContent.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only while the first item shows and the finger moves down, or while the header
			// is already open so it can also shrink. The 1.8 divisor damps the drag: a 400 px move
			// adds 222 px of header.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 1.8f));
				if (!mRefreshing) {
					mHeaderHint.setText(getHeaderHeight() > contentHeight ? "松开刷新数据"
							: "下拉刷新");
				}
				// Pins the list to its top and consumes the move so the list itself does not
				// scroll.
				setSelection(0);
				return true;
			}
			break;
		// Up, cancel and other actions end the gesture. A refreshing header is held at the
		// content's height; otherwise it collapses.
		default:
			mLastY = -1;
			if (mEnablePullRefresh && getHeaderHeight() > 0) {
				if (!mRefreshing && getHeaderHeight() > contentHeight) {
					mRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText("正在加载...");
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				setHeaderHeight(mRefreshing ? contentHeight : 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
