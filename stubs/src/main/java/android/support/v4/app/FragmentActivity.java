// Stands in for the support library's FragmentActivity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager fragments;

    public FragmentManager getSupportFragmentManager() {
        if (fragments == null) {
            fragments = new FragmentManager(this);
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
            // Fragments only lose their resumed flag; the support library also calls each
            // fragment's onPause.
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
