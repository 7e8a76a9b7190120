// Stands in for the support library's Fragment under its plain names; the obfuscated calls of k
// lead to these.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.a.k;
import android.support.v4.a.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends k {
    @Override
    public void a(Activity activity) {
        onAttach(activity);
    }

    public void onAttach(Activity activity) {
        super.a(activity);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public l getActivity() {
        return i();
    }

    public View getView() {
        return r();
    }

    public String getString(int resId) {
        return a(resId);
    }
}
