/*
 * Small replacement for ViewPagerIndicator's TitlePageIndicator (the served 2.4.1 is an apklib on the
 * pre-androidx ViewPager). Own code written from the callers: a View bound to an androidx ViewPager
 * that shows the titles of the current page and its neighbours (adapter getPageTitle), marks the
 * current one in the selected colour with an underline in the footer colour, follows page changes
 * and forwards them to the listener set on it, and reports a tap on the centre title.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws the bound pager's current page title between its neighbours' titles, picks out and
 * underlines the centre one, and passes every page-change callback on to the listener set on it;
 * it imitates ViewPagerIndicator's title indicator but with fewer features.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * This stub has only Underline, while the library also offers None and Triangle.
     */
    public enum IndicatorStyle {
        Underline
    }

    public interface OnCenterItemClickListener {
        void onCenterItemClick(int position);
    }

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private OnCenterItemClickListener mCenterItemClickListener;
    private int mCurrentPage;
    private float mPageOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTextColor = 0xFFAAAAAA;
    private int mSelectedColor = 0xFFFFFFFF;
    private IndicatorStyle mFooterIndicatorStyle = IndicatorStyle.Underline;
    private final float mTitlePadding;
    private final float mFooterLineHeight;
    private final float mFooterIndicatorHeight;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
        mTitlePadding = dp(10);
        mFooterLineHeight = dp(2);
        mFooterIndicatorHeight = dp(4);
        mFooterPaint.setStyle(Paint.Style.FILL);
        mFooterPaint.setColor(0xFF33B5E5);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        // There is no adapter check here, unlike the library, which throws IllegalStateException
        // when the pager has no adapter.
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        mPageOffset = 0;
        invalidate();
    }

    /**
     * Unlike the library, which throws IllegalStateException when no pager is bound, this stub has
     * no such check.
     */
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        mCenterItemClickListener = listener;
    }

    public void setFooterIndicatorStyle(IndicatorStyle indicatorStyle) {
        mFooterIndicatorStyle = indicatorStyle;
        invalidate();
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        invalidate();
    }

    public void setFooterColor(int footerColor) {
        mFooterPaint.setColor(footerColor);
        invalidate();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a swipe is settling, onPageScrolled keeps the position; when idle, jump to it.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            height = (int) Math.ceil(fm.descent - fm.ascent + 2 * mTitlePadding
                    + mFooterLineHeight + mFooterIndicatorHeight)
                    + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    private CharSequence titleOf(PagerAdapter adapter, int page) {
        CharSequence title = adapter.getPageTitle(page);
        return title == null ? "" : title;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centre = (left + right) / 2;
        float half = (right - left) / 2;
        float position = Math.min(mCurrentPage + mPageOffset, count - 1);
        int centrePage = Math.round(position);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = getPaddingTop() + mTitlePadding - fm.ascent;

        // The centre title first, then its neighbours where they don't run into it.
        Rect centreBounds = titleBounds(titleOf(adapter, centrePage), centre + (centrePage - position) * half,
                left, right);
        drawTitle(canvas, titleOf(adapter, centrePage), centreBounds, baseline, true);
        for (int page = centrePage - 1; page <= centrePage + 1; page += 2) {
            if (page < 0 || page >= count) {
                continue;
            }
            CharSequence title = titleOf(adapter, page);
            Rect bounds = titleBounds(title, centre + (page - position) * half, left, right);
            if (bounds.right <= centreBounds.left || bounds.left >= centreBounds.right) {
                drawTitle(canvas, title, bounds, baseline, false);
            }
        }

        float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, bottom - mFooterLineHeight, right, bottom, mFooterPaint);
        if (mFooterIndicatorStyle == IndicatorStyle.Underline) {
            canvas.drawRect(centreBounds.left, bottom - mFooterLineHeight - mFooterIndicatorHeight,
                    centreBounds.right, bottom - mFooterLineHeight, mFooterPaint);
        }
    }

    /** Bounds of a title centred on x, kept inside left..right. */
    private Rect titleBounds(CharSequence title, float x, float left, float right) {
        float width = mTextPaint.measureText(title, 0, title.length());
        float start = x - width / 2;
        start = Math.max(left, Math.min(start, right - width));
        return new Rect((int) start, 0, (int) (start + width), getHeight());
    }

    private void drawTitle(Canvas canvas, CharSequence title, Rect bounds, float baseline, boolean current) {
        mTextPaint.setColor(current ? mSelectedColor : mTextColor);
        mTextPaint.setFakeBoldText(current);
        canvas.drawText(title, 0, title.length(), bounds.left, baseline, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewPager == null || mViewPager.getAdapter() == null
                || mViewPager.getAdapter().getCount() == 0) {
            return false;
        }
        // Only taps on the middle third react in this stub, while the library also moves to the
        // previous or next page on taps in the outer thirds and lets a drag on the indicator swipe
        // the pager.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The middle third of the width is the centre title.
            float third = getWidth() / 3f;
            float x = event.getX();
            if (x > third && x < 2 * third) {
                performClick();
                if (mCenterItemClickListener != null) {
                    mCenterItemClickListener.onCenterItemClick(mCurrentPage);
                }
            }
        }
        return true;
    }
}
