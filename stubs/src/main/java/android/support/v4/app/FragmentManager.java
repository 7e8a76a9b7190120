// Stands in for the support library's FragmentManager: runs
// the operations of a transaction at once on the activity's views.
package android.support.v4.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final Activity activity;
    private final List<Fragment> added = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    private int commits;

    FragmentManager(Activity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The added fragment with this tag, or null. */
    public Fragment findFragmentByTag(String tag) {
        int i = tags.lastIndexOf(tag);
        return tag == null || i < 0 ? null : added.get(i);
    }

    int commit(List<Runnable> operations) {
        for (Runnable operation : operations) {
            operation.run();
        }
        // Returns a running count from 0, where the support library returns a negative number for
        // a transaction not added to the back stack.
        return commits++;
    }

    /** Attaches, puts the view into the container and runs the fragment up to resumed. */
    void add(int containerId, Fragment fragment, String tag) {
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        if (container == null) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId));
        }
        added.add(fragment);
        tags.add(tag);
        fragment.added = true;
        fragment.hidden = false;
        fragment.onAttach(activity);
        fragment.view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        if (fragment.view != null) {
            container.addView(fragment.view);
        }
        fragment.onActivityCreated(null);
        fragment.onStart();
        fragment.resumed = true;
        fragment.onResume();
    }

    /** Takes the view out, destroys and detaches the fragment. */
    void remove(Fragment fragment) {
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
        fragment.onDestroy();
        fragment.view = null;
        fragment.activity = null;
    }

    void setHidden(Fragment fragment, boolean hidden) {
        if (fragment.hidden == hidden) {
            return;
        }
        fragment.hidden = hidden;
        if (fragment.view != null) {
            fragment.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        fragment.onHiddenChanged(hidden);
    }

    /** The activity resumed: resumes its shown fragments not resumed yet. */
    void resume() {
        for (Fragment fragment : new ArrayList<>(added)) {
            if (!fragment.hidden && !fragment.resumed) {
                fragment.resumed = true;
                fragment.onResume();
            }
        }
    }

    void pause() {
        for (Fragment fragment : added) {
            fragment.resumed = false;
        }
    }

    void destroy() {
        for (Fragment fragment : new ArrayList<>(added)) {
            // Only onDestroy is called and the fragments stay in the added list; the support
            // library also runs onDestroyView and onDetach on each one.
            fragment.onDestroy();
        }
    }
}
