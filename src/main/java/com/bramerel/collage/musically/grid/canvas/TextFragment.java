/*
 * A fragment with a text field and two buttons. Every click goes to one ClickHandler, which sends
 * the OK button to Callback.onOk with the field's text and any other button to onCancel.
 * TextController hides and shows the fragment instead of removing it. Because of that,
 * onHiddenChanged, not the creation path, clears the field and moves the keyboard each time the
 * screen comes back.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The text screen: a text field with OK and cancel, reported through Callback.
 */
public class TextFragment extends Fragment {
    /**
     * Set from outside after creation; until it is set, clicks do nothing.
     */
    Callback listener;
    Activity activity;
    View rootView;
    EditText editText;

    public interface Callback {
        public void onOk(String text);
        public void onCancel();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The stored activity gives the keyboard methods their input method service, so they rely
        // on onAttach having run.
        this.activity = getActivity();
    }

    public void setCallback(Callback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        rootView = inflater.inflate(frames.wildfile.photo.stickers.R.layout.fragment_text, container, false);
        editText = rootView.findViewById(frames.wildfile.photo.stickers.R.id.text_fragment_edit);
        rootView.findViewById(frames.wildfile.photo.stickers.R.id.text_fragment_ok).setOnClickListener(clickListener);
        rootView.findViewById(frames.wildfile.photo.stickers.R.id.text_fragment_cancel).setOnClickListener(clickListener);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        showKeyboard();
    }

    /**
     * Shown again, the screen starts with an empty field.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideKeyboard();
        } else {
            editText.setText("");
            showKeyboard();
        }
    }

    /**
     * One handler serves both buttons, which it tells apart by view id.
     */
    View.OnClickListener clickListener = new ClickHandler();

    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (listener == null) {
                return;
            }
            if (view.getId() == frames.wildfile.photo.stickers.R.id.text_fragment_ok) {
                listener.onOk(editText.getText().toString());
            } else {
                listener.onCancel();
            }
        }
    }

    void showKeyboard() {
        // The field takes focus first so the keyboard request has a view to attach to.
        editText.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, 0);
    }

    /**
     * Hides the keyboard and takes the focus from the field; false when the field had no focus.
     */
    boolean hideKeyboard() {
        // Focus is read before the keyboard hides and before the root view asks for focus, so the
        // result describes the state when back was pressed.
        boolean focused = editText.hasFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (focused) {
            rootView.requestFocus();
        }
        return focused;
    }
}
