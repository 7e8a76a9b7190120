// Stands in for the support library's FragmentTransaction (obfuscated android.support.v4.a.v);
// commit runs the operations at once, in order.
package android.support.v4.a;

import java.util.ArrayList;
import java.util.List;

public class v {
    private final q manager;
    private final List<Runnable> operations = new ArrayList<>();

    v(q manager) {
        this.manager = manager;
    }

    /** Adds a fragment into the container view. */
    public v a(final int containerId, final k fragment, final String tag) {
        operations.add(new Runnable() {
            public void run() {
                manager.add(containerId, fragment, tag);
            }
        });
        return this;
    }

    /** Removes a fragment. */
    public v a(final k fragment) {
        operations.add(new Runnable() {
            public void run() {
                manager.remove(fragment);
            }
        });
        return this;
    }

    /** Hides a fragment. */
    public v b(final k fragment) {
        operations.add(new Runnable() {
            public void run() {
                manager.setHidden(fragment, true);
            }
        });
        return this;
    }

    /** Shows a fragment. */
    public v c(final k fragment) {
        operations.add(new Runnable() {
            public void run() {
                manager.setHidden(fragment, false);
            }
        });
        return this;
    }

    /** Commits. */
    public int c() {
        return manager.commit(operations);
    }

    /** Commits, allowing state loss. */
    public int b() {
        return manager.commit(operations);
    }
}
