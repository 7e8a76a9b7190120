// Stands in for the support library's PagerAdapter (obfuscated android.support.v4.view.p).
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class p {
    /** Page count. */
    public abstract int a();

    /** Makes the page at position (the adapter adds its view to the container). */
    public Object a(ViewGroup container, int position) {
        throw new UnsupportedOperationException("instantiate not overridden");
    }

    /** Removes the page at position. */
    public void a(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("destroy not overridden");
    }

    /** Whether the view belongs to the page object. */
    public abstract boolean a(View view, Object object);
}
