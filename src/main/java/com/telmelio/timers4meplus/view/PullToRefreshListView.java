package com.telmelio.timers4meplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.timers4meplus.R;

/**
 * A ListView that asks for more rows when it is pulled down past its first row. A header above the
 * rows follows the finger and tells whether letting go will load; letting go past the threshold
 * calls the OnRefreshListener, and the header stays on "loading" until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int IDLE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private OnRefreshListener mOnRefreshListener;
    private TextView mHeaderText;
    private int mState = IDLE;
    // The y of the touch that started a pull; -1 while no pull can start.
    private float mStartY = -1;
    // How far (in px) the header must be pulled open before letting go loads.
    private int mThreshold;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mThreshold = (int) (60 * density);
        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setVisibility(View.GONE);
        header.addView(mHeaderText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The header is not a row: it can't be clicked or long-pressed.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * Called when the rows asked for by onRefresh are in; the header closes.
     */
    public void onRefreshComplete() {
        mState = IDLE;
        resetHeader();
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
    }

    private void resetHeader() {
        mHeaderText.setPadding(0, 0, 0, 0);
        mHeaderText.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == REFRESHING) {
                    break;
                }
                if (mStartY < 0) {
                    // the list scrolled up to its top during this touch: the pull starts here
                    if (isAtTop()) {
                        mStartY = ev.getY();
                    }
                    break;
                }
                int pulled = (int) ((ev.getY() - mStartY) / 2);
                if (pulled <= 0) {
                    if (mState != IDLE) {
                        mState = IDLE;
                        resetHeader();
                    }
                    break;
                }
                mHeaderText.setVisibility(View.VISIBLE);
                mHeaderText.setPadding(0, pulled / 2, 0, pulled / 2);
                if (pulled >= mThreshold) {
                    mState = RELEASE_TO_REFRESH;
                    mHeaderText.setText(R.string.pull_to_refresh_release_label);
                } else {
                    mState = PULL_TO_REFRESH;
                    mHeaderText.setText(R.string.pull_to_refresh_pull_label);
                }
                // While the header is opening the list itself does not scroll.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mStartY = -1;
                if (mState == REFRESHING || mState == IDLE) {
                    break;
                }
                if (mState == RELEASE_TO_REFRESH && mOnRefreshListener != null) {
                    mState = REFRESHING;
                    int padding = mThreshold / 4;
                    mHeaderText.setPadding(0, padding, 0, padding);
                    mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
                    mOnRefreshListener.onRefresh();
                } else {
                    mState = IDLE;
                    resetHeader();
                }
                // The touch was a pull, not a tap: the row under it must not take it as a click.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
