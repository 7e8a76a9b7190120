// Stands in for the support library's ContextCompat (obfuscated android.support.v4.b.a).
package android.support.v4.b;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {
    /** Colour of a resource. */
    public static int c(Context context, int id) {
        return context.getColor(id);
    }

    /** Drawable of a resource. */
    public static Drawable a(Context context, int id) {
        return context.getDrawable(id);
    }
}
