// Stands in for the support library's Fragment (obfuscated android.support.v4.a.k); the small
// fragment manager q runs its lifecycle.
package android.support.v4.a;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class k {
    Activity activity;
    View view;
    Bundle arguments;
    boolean added;
    boolean hidden;
    boolean resumed;
    boolean hasMenu;

    /** Attached to the activity. */
    public void a(Activity activity) {
        this.activity = activity;
    }

    /** Creates the view; none by default. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The activity has been created. */
    public void d(Bundle savedInstanceState) {
    }

    /** Started. */
    public void c() {
    }

    /** Resumed. */
    public void s() {
    }

    /** Hidden or shown. */
    public void c(boolean hidden) {
    }

    /** Destroyed. */
    public void e() {
    }

    /** Saves state. */
    public void e(Bundle outState) {
    }

    /** The activity. */
    public l i() {
        return (l) activity;
    }

    /** Resources. */
    public Resources j() {
        return activity.getResources();
    }

    /** The view made by a(LayoutInflater, ViewGroup, Bundle). */
    public View r() {
        return view;
    }

    /** Sets the arguments. */
    public void g(Bundle arguments) {
        this.arguments = arguments;
    }

    /** The arguments. */
    public Bundle g() {
        return arguments;
    }

    /** String of a resource. */
    public String a(int resId) {
        return activity.getString(resId);
    }

    /** Starts an activity. */
    public void a(Intent intent) {
        activity.startActivity(intent);
    }

    /** Has an options menu. */
    public void d(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    /** Added and not hidden. */
    public boolean p() {
        return added && !hidden;
    }

    /** Hidden. */
    public boolean q() {
        return hidden;
    }
}
