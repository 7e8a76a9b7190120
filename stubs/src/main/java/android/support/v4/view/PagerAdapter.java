// Stands in for the support library's PagerAdapter.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public abstract int getCount();

    /** Makes the page at position (the adapter adds its view to the container). */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("instantiate not overridden");
    }

    /** Removes the page at position. */
    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("destroy not overridden");
    }

    /** Whether the view belongs to the page object. */
    public abstract boolean isViewFromObject(View view, Object object);
}
