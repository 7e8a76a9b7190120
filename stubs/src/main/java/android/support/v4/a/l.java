// Stands in for the support library's FragmentActivity (obfuscated android.support.v4.a.l).
package android.support.v4.a;

import android.app.Activity;

public class l extends Activity {
    private q fragments;

    /** The fragment manager. */
    public q e() {
        if (fragments == null) {
            fragments = new q(this);
        }
        return fragments;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragments != null) {
            fragments.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fragments != null) {
            fragments.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (fragments != null) {
            fragments.destroy();
        }
        super.onDestroy();
    }
}
