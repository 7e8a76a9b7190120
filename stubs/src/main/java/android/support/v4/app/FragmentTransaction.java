// Stands in for the support library's FragmentTransaction;
// commit runs the operations at once, in order.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> operations = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    /** Adds a fragment into the container view. */
    public FragmentTransaction add(final int containerId, final Fragment fragment, final String tag) {
        operations.add(new Runnable() {
            public void run() {
                manager.add(containerId, fragment, tag);
            }
        });
        return this;
    }

    public FragmentTransaction remove(final Fragment fragment) {
        operations.add(new Runnable() {
            public void run() {
                manager.remove(fragment);
            }
        });
        return this;
    }

    public FragmentTransaction hide(final Fragment fragment) {
        operations.add(new Runnable() {
            public void run() {
                manager.setHidden(fragment, true);
            }
        });
        return this;
    }

    public FragmentTransaction show(final Fragment fragment) {
        operations.add(new Runnable() {
            public void run() {
                manager.setHidden(fragment, false);
            }
        });
        return this;
    }

    public int commit() {
        // Runs the operations now, and again on every call; the support library queues them for
        // the main thread and throws if commit is called twice.
        return manager.commit(operations);
    }

    public int commitAllowingStateLoss() {
        return manager.commit(operations);
    }
}
