// Stands in for the support library's ViewPager: shows one page, filling the pager (made at the
// first measure or by setCurrentItem); a horizontal swipe goes to the next or previous page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {
    private PagerAdapter adapter;
    private int current;
    private Object page;
    private float downX, downY;
    private final int touchSlop;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        dropPage();
        this.adapter = adapter;
        current = 0;
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (adapter == null) {
            current = item;
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item != current || page == null) {
            dropPage();
            current = item;
            showPage();
        }
    }

    public int getCurrentItem() {
        return current;
    }

    private void dropPage() {
        if (adapter != null && page != null) {
            adapter.destroyItem(this, current, page);
        }
        page = null;
    }

    private void showPage() {
        if (adapter != null && current >= 0 && current < adapter.getCount()) {
            // Only the current page is made; the support library by default also keeps the page on
            // each side of it.
            page = adapter.instantiateItem(this, current);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (page == null) {
            showPage();
        }
        int width = getDefaultSize(0, widthSpec);
        int height = getDefaultSize(0, heightSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    private boolean isSwipe(MotionEvent event) {
        float dx = event.getX() - downX;
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && isSwipe(event)) {
            // Any swipe past the touch slop moves one page at once; the support library animates
            // the scroll and picks the page from the fling velocity and distance.
            setCurrentItem(current + (event.getX() < downX ? 1 : -1));
        }
        return true;
    }
}
