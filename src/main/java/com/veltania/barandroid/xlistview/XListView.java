/*
 * Adds a pull-open header and a pull-up footer to a ListView to trigger refresh and load-more
 * callbacks. onTouchEvent turns finger movement into header height or footer bottom margin, damped
 * by OFFSET_RADIO. On release it decides whether to fire the listener, then resetHeaderHeight or
 * resetFooterHeight start a Scroller that computeScroll replays frame by frame. mScrollBack
 * records which of the two the running animation drives. mPullRefreshing and mPullLoading stay set
 * until the owner calls stopRefresh or stopLoadMore.
 */
package com.veltania.barandroid.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.veltania.barandroid.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 * <p>A header row (xlistview_header) sits above the data and counts in item positions, so the
 * first data row is at position 1. Pulling the list down at its top opens the header; let go past
 * its full height and IXListViewListener.onRefresh() runs until stopRefresh(). With
 * setPullLoadEnable(true) a footer row (xlistview_footer) follows the data; pulling up at the end
 * past a threshold, or tapping the footer, runs onLoadMore() until stopLoadMore().
 */
public class XListView extends ListView {
    /** 下拉/上拉的阻尼：头/尾只随手指移动距离的1/1.8移动 */
    private static final float OFFSET_RADIO = 1.8f;
    /** 上拉超过此距离(像素)松开即加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    private static final int SCROLL_DURATION = 400;
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * -1 means no gesture is being tracked; onTouchEvent sets it on the first event of a gesture
     * and clears it on release.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    /**
     * Tells computeScroll which view the running Scroller animation resizes, SCROLL_BACK_HEADER or
     * SCROLL_BACK_FOOTER.
     */
    private int mScrollBack;
    private IXListViewListener mListViewListener;

    // 头部
    private LinearLayout mHeaderContainer;
    private RelativeLayout mHeaderContent;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Full header height in pixels, read from the content's layout params; pulling past it makes
     * the header ready, and a running refresh holds the header at this height.
     */
    private int mHeaderViewHeight;
    private int mHeaderState = STATE_NORMAL;
    private boolean mEnablePullRefresh = true;
    /**
     * True from the release that calls onRefresh until stopRefresh; while set, dragging no longer
     * changes the header state.
     */
    private boolean mPullRefreshing = false;

    // 尾部
    private LinearLayout mFooterView;
    private View mFooterContent;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * Guards setAdapter so that the footer is added only once however often an adapter is set.
     */
    private boolean mIsFooterReady = false;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        LayoutInflater inflater = LayoutInflater.from(context);

        // The header's visible height is the height of mHeaderContainer, 0 when closed; its
        // content keeps its own height and is drawn from the bottom up.
        View header = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderContent = (RelativeLayout) header.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
        mHeaderContainer = new LinearLayout(context);
        mHeaderContainer.setGravity(android.view.Gravity.BOTTOM);
        mHeaderContainer.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Not selectable: a tap on the header is no item click.
        addHeaderView(mHeaderContainer, null, false);

        mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // Hidden until setPullLoadEnable(true).
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the first adapter, so it stays the last row.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * 是否允许下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Closes the header at once, without the scroll animation.
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * 是否允许上拉加载更多；不允许时隐藏尾部
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        } else {
            // Enabling clears any load still marked as running and shows the normal hint again.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            // 点击尾部也可加载更多
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 停止刷新，收起头部
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
    }

    /**
     * 停止加载更多，尾部回到正常状态
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * 上次刷新时间
     */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * Sets the header's layout height directly; a negative value from an upward drag is clamped to
     * 0, which is the closed state.
     */
    private void setHeaderVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        View header = mHeaderContainer.getChildAt(0);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    private int getHeaderVisibleHeight() {
        // Reads the height last set on the layout params, not a measured height, so it is exact
        // right after setHeaderVisibleHeight.
        return mHeaderContainer.getChildAt(0).getLayoutParams().height;
    }

    private void setHeaderState(int state) {
        // Skipping an unchanged state avoids resetting the arrow and hint text on every move
        // event.
        if (state == mHeaderState) {
            return;
        }
        if (state == STATE_LOADING) {
            mHeaderArrow.setVisibility(View.INVISIBLE);
            mHeaderProgressBar.setVisibility(View.VISIBLE);
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgressBar.setVisibility(View.INVISIBLE);
            // 箭头向下：下拉刷新；向上：松开刷新
            mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
            mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
        mHeaderState = state;
    }

    private void updateHeaderHeight(float delta) {
        // delta is already damped: a 90 px finger move arrives here as 50 and opens the header by
        // 50 px.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keep the list at its top while the header is pulled.
        setSelection(0);
    }

    /**
     * 头部回到关闭或(刷新中)完整高度
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            if (!mPullRefreshing) {
                setHeaderState(STATE_NORMAL);
            }
            return;
        }
        // 刷新中且头部未完全显示时不动
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        // During a refresh an over-pulled header animates back to full height, otherwise to 0;
        // from 150 px with a full height of 100, a refresh scrolls by -50 and a normal release by
        // -150.
        int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
        mScrollBack = SCROLL_BACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    /**
     * Unlike the header, the footer's state is not remembered, so its views are reset on every
     * call.
     */
    private void setFooterState(int state) {
        if (state == STATE_LOADING) {
            mFooterHint.setVisibility(View.INVISIBLE);
            mFooterProgressBar.setVisibility(View.VISIBLE);
        } else {
            mFooterHint.setVisibility(View.VISIBLE);
            mFooterProgressBar.setVisibility(View.INVISIBLE);
            mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        }
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        if (margin < 0) {
            margin = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = margin;
        mFooterContent.setLayoutParams(lp);
    }

    private void updateFooterHeight(float delta) {
        // The footer grows by enlarging the content's bottom margin; the state is chosen from the
        // unclamped value, so with the 50 px threshold a margin of 60 shows the ready hint.
        int height = getFooterBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        // Nothing to animate when the margin is already 0.
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Prevents a second onLoadMore while one is running, whether the request came from a tap
        // or a drag.
        if (mPullLoading || !mEnablePullLoad) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no ACTION_DOWN was seen since the last release, the first event seeds mLastY so that
        // the first delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are compared, so the delta is the finger's movement on
                // screen.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Once the header is open it keeps following upward moves, because the condition
                // no longer needs deltaY > 0; getCount includes the header and footer rows, so the
                // footer test holds only when the footer row itself is visible.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：拉开头部
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // 在底部上拉：拉开尾部
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // Covers ACTION_UP, ACTION_CANCEL and every other action, all handled as a release.
            default:
                // 松开
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only when the header was pulled past its full height and
                    // none is running; the header is reset either way, to full height or closed.
                    if (mEnablePullRefresh && !mPullRefreshing
                            && getHeaderVisibleHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    // Loading uses the same 50 px margin threshold as the ready hint.
                    if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The base ListView still receives every event, so normal scrolling and item clicks keep
        // working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current value to whichever view mScrollBack names and
        // posts another invalidate until the animation ends.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
                // 头部收起后恢复为"下拉刷新"
                if (mScroller.getCurrY() == 0 && !mPullRefreshing) {
                    setHeaderState(STATE_NORMAL);
                }
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * 下拉刷新和上拉加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * Runs once per release past the header's full height; the list stays refreshing until
         * stopRefresh.
         */
        void onRefresh();

        /**
         * Runs on a release past the footer threshold or a footer tap, once until stopLoadMore.
         */
        void onLoadMore();
    }
}
