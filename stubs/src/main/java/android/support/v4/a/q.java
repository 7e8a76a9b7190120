// Stands in for the support library's FragmentManager (obfuscated android.support.v4.a.q): runs
// the operations of a transaction at once on the activity's views.
package android.support.v4.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class q {
    private final Activity activity;
    private final List<k> added = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    private int commits;

    q(Activity activity) {
        this.activity = activity;
    }

    /** Begins a transaction. */
    public v a() {
        return new v(this);
    }

    /** The added fragment with this tag, or null. */
    public k a(String tag) {
        int i = tags.lastIndexOf(tag);
        return tag == null || i < 0 ? null : added.get(i);
    }

    int commit(List<Runnable> operations) {
        for (Runnable operation : operations) {
            operation.run();
        }
        return commits++;
    }

    /** Attaches, puts the view into the container and runs the fragment up to resumed. */
    void add(int containerId, k fragment, String tag) {
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        if (container == null) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId));
        }
        added.add(fragment);
        tags.add(tag);
        fragment.added = true;
        fragment.hidden = false;
        fragment.a(activity);
        fragment.view = fragment.a(activity.getLayoutInflater(), container, null);
        if (fragment.view != null) {
            container.addView(fragment.view);
        }
        fragment.d(null);
        fragment.c();
        fragment.resumed = true;
        fragment.s();
    }

    /** Takes the view out, destroys and detaches the fragment. */
    void remove(k fragment) {
        int i = added.indexOf(fragment);
        if (i < 0) {
            return;
        }
        added.remove(i);
        tags.remove(i);
        if (fragment.view != null && fragment.view.getParent() != null) {
            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
        }
        fragment.added = false;
        fragment.resumed = false;
        fragment.e();
        fragment.view = null;
        fragment.activity = null;
    }

    void setHidden(k fragment, boolean hidden) {
        if (fragment.hidden == hidden) {
            return;
        }
        fragment.hidden = hidden;
        if (fragment.view != null) {
            fragment.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        fragment.c(hidden);
    }

    /** The activity resumed: resumes its shown fragments not resumed yet. */
    void resume() {
        for (k fragment : new ArrayList<>(added)) {
            if (!fragment.hidden && !fragment.resumed) {
                fragment.resumed = true;
                fragment.s();
            }
        }
    }

    void pause() {
        for (k fragment : added) {
            fragment.resumed = false;
        }
    }

    void destroy() {
        for (k fragment : new ArrayList<>(added)) {
            fragment.e();
        }
    }
}
