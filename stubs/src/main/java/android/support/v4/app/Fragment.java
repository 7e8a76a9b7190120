// Stands in for the support library's Fragment; the small FragmentManager runs its lifecycle.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    Activity activity;
    View view;
    Bundle arguments;
    boolean added;
    boolean hidden;
    boolean resumed;
    boolean hasMenu;

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    /** Creates the view; none by default. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) activity;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    /** The view made by onCreateView. */
    public View getView() {
        return view;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    /** Added and not hidden. */
    public boolean isVisible() {
        // Only the added and hidden flags count here, unlike the support library, which also needs
        // the fragment's view to be attached to a window and visible.
        return added && !hidden;
    }

    public boolean isHidden() {
        return hidden;
    }
}
