/*
 * Hosts a CropView inside a fragment layout and reports either the chosen crop bounds or a cancel
 * through a Callback. onStart reads the bitmap stored by setBitmap, builds the CropView at screen
 * size and adds it to the layout container. It then wires eleven mode buttons plus the OK, apply
 * and cancel buttons to one shared click handler. A mode button sets the matching CropView mode
 * and highlights itself through selectMode. OK and apply send the bounds to the listener set by
 * setCallback, and cancel calls its onCancel; these click paths use the listener without a null
 * check.
 */
package com.bramerel.collage.musically.grid.c;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

public class CropFragment extends Fragment {
    Bitmap bitmap;
    String sourcePath, tempPath;
    /**
     * Set true in onStart; applyCrop and cancelIfReady do nothing until then.
     */
    boolean ready = false;
    CropView cropView;
    Context context;
    Callback listener;
    Activity activity;
    /**
     * Index i corresponds to CropView mode i; both selectMode and myClickHandler depend on this
     * order.
     */
    Button[] modeButtons;

    /**
     * onCrop receives the bounds as computed by CropView's get*Pos methods: screen offsets divided
     * by the view scale and multiplied by the output scale.
     */
    public interface Callback {
        public void onCrop(int left, int top, int right, int bottom);
        public void onCancel();
    }

    /**
     * Stores the host activity in both the context and the activity fields; onStart needs context
     * to build the CropView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        context = getActivity();
        this.activity = getActivity();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCallback(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // sourcePath is always null here, so CropView works from the bitmap given to setBitmap;
        // with no bitmap set, CropView passes this null path to CropUtils.loadBitmap.
        sourcePath = null;
        tempPath = null;

        ready = true;

        // The full display size lets CropView fit the bitmap to the screen; an output scale of 1
        // keeps the returned bounds in the given bitmap's own pixels.
        cropView = new CropView(context, sourcePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, bitmap, 1);

            // Each run of onStart creates a fresh CropView and adds it to this container.
            RelativeLayout cropViewContainer = getView().findViewById(frames.wildfile.photo.stickers.R.id.crop_view_container);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            cropViewContainer.addView(cropView, layoutParams);

            // Eleven buttons, one per CropView mode from 0 to 10; the array length also bounds the
            // loop in selectMode.
            this.modeButtons = new Button[11];
            this.modeButtons[0] = getView().findViewById(frames.wildfile.photo.stickers.R.id.button1);
            this.modeButtons[1] = getView().findViewById(frames.wildfile.photo.stickers.R.id.button2);
            this.modeButtons[2] = getView().findViewById(frames.wildfile.photo.stickers.R.id.button3);
            this.modeButtons[3] = getView().findViewById(frames.wildfile.photo.stickers.R.id.button4);
            this.modeButtons[4] = getView().findViewById(frames.wildfile.photo.stickers.R.id.button5);
            this.modeButtons[5] = getView().findViewById(frames.wildfile.photo.stickers.R.id.button6);
            this.modeButtons[6] = getView().findViewById(frames.wildfile.photo.stickers.R.id.button7);
            this.modeButtons[7] = getView().findViewById(frames.wildfile.photo.stickers.R.id.button8);
            this.modeButtons[8] = getView().findViewById(frames.wildfile.photo.stickers.R.id.button9);
            this.modeButtons[9] = getView().findViewById(frames.wildfile.photo.stickers.R.id.button10);
            this.modeButtons[10] = getView().findViewById(frames.wildfile.photo.stickers.R.id.button11);

            // Every button id must exist in fragment_crop_editor, because each entry is
            // dereferenced without a check.
            for(Button button : this.modeButtons) {
                button.setOnClickListener(clickListener);
            }

            ((Button)getView().findViewById(frames.wildfile.photo.stickers.R.id.button_ok)).setOnClickListener(clickListener);
            (getView().findViewById(frames.wildfile.photo.stickers.R.id.button_apply_action)).setOnClickListener(clickListener);
            (getView().findViewById(frames.wildfile.photo.stickers.R.id.button_cancel_action)).setOnClickListener(clickListener);

            // Starts in mode 0, where side handles are shown and no ratio is enforced, and
            // highlights the first button to match.
            selectMode(0);
            cropView.setMode(0);
    }

    /**
     * One listener serves all the buttons; myClickHandler tells them apart by view id.
     */
    View.OnClickListener clickListener = new ClickHandler();

    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            myClickHandler(view);
        }
    }

    /**
     * Resets every button to the crop_border background with black_50 text, then marks only the
     * button at index as selected; index must be from 0 to 10, or the array access throws.
     */
    void selectMode(int index) {
        for(int i = 0; i < modeButtons.length; i++) {
            modeButtons[i].setBackgroundResource(frames.wildfile.photo.stickers.R.drawable.crop_border);
            modeButtons[i].setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), frames.wildfile.photo.stickers.R.color.black_50));
        }

        modeButtons[index].setBackgroundResource(frames.wildfile.photo.stickers.R.drawable.crop_border_selected);
        modeButtons[index].setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), frames.wildfile.photo.stickers.R.color.white));
    }

    /**
     * Unlike cancel(), this does nothing before onStart has run.
     */
    private void cancelIfReady() {
        if(ready) {
            listener.onCancel();
        }
    }

    /**
     * Bounds are read in left, top, right, bottom order, and CropView clamps each one at zero.
     */
    private void applyCrop() {
        // A CropView without a bitmap has no crop to report.
        if(ready && cropView.topLeft != null) {
            listener.onCrop(cropView.getLeftPos(), cropView.getTopPos(),
                    cropView.getRightPos(), cropView.getBottomPos());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {

        // Declares that this fragment takes part in the host's options menu.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        return inflater.inflate(frames.wildfile.photo.stickers.R.layout.fragment_crop_editor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Public cancel path that ignores ready and calls the listener directly, so setCallback must
     * have been called first.
     */
    public void cancel() {
        listener.onCancel();
    }

    /**
     * Button n selects mode n-1; for example button4 gives mode 3, which CropView turns into ratio
     * 0.5. OK and apply both report the crop, cancel reports onCancel, and any other id is
     * ignored.
     */
    public void myClickHandler(View view)
    {
        int id = view.getId();
        if(id == frames.wildfile.photo.stickers.R.id.button1) {
            cropView.setMode(0);
            selectMode(0);
        } else if(id == frames.wildfile.photo.stickers.R.id.button2) {
            cropView.setMode(1);
            selectMode(1);
        } else if(id == frames.wildfile.photo.stickers.R.id.button3) {
            cropView.setMode(2);
            selectMode(2);
        }else if(id == frames.wildfile.photo.stickers.R.id.button4) {
            cropView.setMode(3);
            selectMode(3);
        }else if(id == frames.wildfile.photo.stickers.R.id.button5) {
            cropView.setMode(4);
            selectMode(4);
        }else if(id == frames.wildfile.photo.stickers.R.id.button6) {
            cropView.setMode(5);
            selectMode(5);
        }else if(id == frames.wildfile.photo.stickers.R.id.button7) {
            cropView.setMode(6);
            selectMode(6);
        }else if(id == frames.wildfile.photo.stickers.R.id.button8) {
            cropView.setMode(7);
            selectMode(7);
        }else if(id == frames.wildfile.photo.stickers.R.id.button9) {
            cropView.setMode(8);
            selectMode(8);
        }else if(id == frames.wildfile.photo.stickers.R.id.button10) {
            cropView.setMode(9);
            selectMode(9);
        }else if(id == frames.wildfile.photo.stickers.R.id.button11) {
            cropView.setMode(10);
            selectMode(10);
        } else if(id == frames.wildfile.photo.stickers.R.id.button_ok || id == frames.wildfile.photo.stickers.R.id.button_apply_action) {
            applyCrop();
        } else if(id == frames.wildfile.photo.stickers.R.id.button_cancel_action) {
            cancelIfReady();
        }
    }

}
