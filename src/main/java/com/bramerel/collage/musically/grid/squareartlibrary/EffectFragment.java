/*
 * Effect editor fragment that previews a light filter preset and tilt-shift on a screen-sized copy
 * of the photo, then renders the same choices on the full photo when applied. The caller calls
 * setData and setCallback. onStart loads the presets, builds one button per preset and draws the
 * preview; each click updates the private SquareArtSelection copy and redraws. The tilt screen is
 * a TiltFragment added to the activity and tracked by tiltFragment, which closeTilt and the back
 * key remove.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bramerel.collage.musically.grid.lightfilter.FilterPreset;
import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import com.bramerel.collage.musically.grid.tilt.TiltController;
import com.bramerel.collage.musically.grid.tilt.TiltFragment;
import com.bramerel.collage.musically.grid.tilt.TiltSettings;

import java.util.ArrayList;

import frames.wildfile.photo.stickers.R;

/**
 * Shows the photo from setData with a choice of light filter presets and tilt-shift. The preview
 * follows each choice; apply renders the choices on the full photo and reports through Callback.
 */
public class EffectFragment extends Fragment {
    static final String TILT_TAG = "TILT_FRAGMENT";
    /** The overlay blur radius is the longer side divided by this, so preview and result match. */
    static final int BLUR_DIVISOR = 60;

    /**
     * bitmap is the caller's full photo, preview its screen-sized copy, and filteredPreview the
     * preview with the preset applied, kept so tilt changes need not refilter.
     */
    Bitmap bitmap, preview, filteredPreview;
    SquareArtSelection selection = new SquareArtSelection();
    ArrayList<FilterPreset> filters;
    /** Index 0 is "none", index i + 1 is preset i. */
    ArrayList<Button> filterButtons;
    ImageView previewView;
    Button tiltButton;
    TiltFragment tiltFragment;
    Context context;
    Callback callback;

    public interface Callback {
        void onApply(Bitmap bitmap, SquareArtSelection selection);
        void onCancel();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Stored here because onStart builds buttons and reads colours with it.
        context = getActivity();
    }

    /**
     * The fragment works on a copy of selection, so the caller's copy changes only through onApply.
     */
    public void setData(Bitmap bitmap, SquareArtSelection selection) {
        this.bitmap = bitmap;
        this.selection = new SquareArtSelection(selection);
        // previewView is set only in onStart; before that, onStart draws the preview from the
        // stored bitmap instead.
        if (previewView != null) {
            createPreview();
            selectButtons();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Presets are recreated on every start, so the buttons below are rebuilt to match.
        filters = LightFilterHelper.createFilters(context);
        previewView = getView().findViewById(R.id.effect_preview);
        tiltButton = getView().findViewById(R.id.effect_button_tilt);

        // The "none" button comes from the layout; one button per preset follows it.
        LinearLayout row = getView().findViewById(R.id.effect_filter_row);
        // Drops the buttons added by an earlier start; with only the none button present the count
        // is 0 and nothing is removed.
        row.removeViews(1, row.getChildCount() - 1);
        filterButtons = new ArrayList<Button>();
        filterButtons.add((Button) getView().findViewById(R.id.effect_button_none));
        for (int i = 0; i < filters.size(); i++) {
            Button button = new Button(context);
            button.setText(filters.get(i).name);
            button.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.effect_button_text));
            // The tag is the preset index, which myClickHandler checks before any view id.
            button.setTag(i);
            button.setOnClickListener(clickListener);
            row.addView(button);
            filterButtons.add(button);
        }

        if (bitmap != null) {
            createPreview();
        }
        selectButtons();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myClickHandler(view);
        }
    };

    public void myClickHandler(View view) {
        int id = view.getId();
        // Preset buttons are matched by tag, since they are created in code without ids.
        if (view.getTag() instanceof Integer) {
            selectFilter((Integer) view.getTag());
        } else if (id == R.id.effect_button_none) {
            selectFilter(-1);
        } else if (id == R.id.effect_button_tilt) {
            openTilt();
        } else if (id == R.id.effect_button_apply) {
            closeTilt();
            // Renders on the full photo: filter copies it and tilt composes on that copy. The
            // callback gets a fresh selection copy, so later edits here do not reach it.
            callback.onApply(tilt(filter(bitmap)), new SquareArtSelection(selection));
        } else if (id == R.id.effect_button_cancel) {
            closeTilt();
            callback.onCancel();
        }
    }

    /**
     * Closes an open tilt screen and returns true; returns false when there is none.
     */
    public boolean onBackPressed() {
        return closeTilt();
    }

    void selectFilter(int index) {
        selection.filterIndex = index;
        selectButtons();
        // Refilters from the unfiltered preview each time, so switching presets never stacks one
        // on another.
        filteredPreview = filter(preview);
        previewView.setImageBitmap(tilt(filteredPreview));
    }

    void selectButtons() {
        for (int i = 0; i < filterButtons.size(); i++) {
            filterButtons.get(i).setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context,
                    i == selection.filterIndex + 1 ? R.color.effect_button_selected : R.color.effect_button_normal));
        }
        tiltButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context,
                selection.tiltSettings.tiltMode != TiltSettings.TiltMode.NONE
                        ? R.color.effect_button_selected : R.color.effect_button_normal));
    }

    /** The preview is the photo scaled to fit the screen width. */
    void createPreview() {
        // On a 1080 pixel wide screen a 4000 x 3000 photo gives scale 0.27 and a 1080 x 810
        // preview; a smaller photo keeps scale 1.
        float scale = Math.min(1f, (float) getResources().getDisplayMetrics().widthPixels
                / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        preview = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        filteredPreview = filter(preview);
        previewView.setImageBitmap(tilt(filteredPreview));
    }

    /** A mutable copy of source with the chosen preset applied. */
    Bitmap filter(Bitmap source) {
        // The copy is mutable ARGB_8888 so applyFilter can write its pixels while source stays
        // untouched for the next choice.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (selection.filterIndex >= 0) {
            LightFilterHelper.applyFilter(result, filters.get(selection.filterIndex));
        }
        return result;
    }

    Bitmap tilt(Bitmap image) {
        if (selection.tiltSettings.tiltMode == TiltSettings.TiltMode.NONE) {
            // With tilt off the input itself is returned, not a copy.
            return image;
        }
        return new TiltController(selection.tiltSettings).compose(image, blur(image));
    }

    Bitmap blur(Bitmap image) {
        a.a.a.a.b options = new a.a.a.a.b();
        options.a = image.getWidth();
        options.b = image.getHeight();
        // Field c gets the longer side divided by BLUR_DIVISOR, at least 1: 1080 gives 18, and a
        // 50 pixel image gives 1.
        options.c = Math.max(1, Math.max(image.getWidth(), image.getHeight()) / BLUR_DIVISOR);
        return a.a.a.a.a_2.a(context, image, options);
    }

    /**
     * TiltFragment works on a copy of the settings; confirm keeps them, cancel drops them.
     */
    void openTilt() {
        tiltFragment = new TiltFragment();
        // The tilt screen works on the filtered preview, so it shows the current preset.
        tiltFragment.setBitmaps(filteredPreview, blur(filteredPreview));
        tiltFragment.setSettings(new TiltSettings(selection.tiltSettings));
        tiltFragment.setListener(new TiltFragment.TiltListener() {
            @Override
            public void onConfirm(TiltSettings settings) {
                selection.tiltSettings = settings;
                closeTilt();
                selectButtons();
                // Only the tilt is redone; filteredPreview already holds the current preset.
                previewView.setImageBitmap(tilt(filteredPreview));
            }

            @Override
            public void onCancel() {
                closeTilt();
            }
        });
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.effect_tilt_container, tiltFragment, TILT_TAG).commit();
    }

    boolean closeTilt() {
        if (tiltFragment == null) {
            return false;
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(tiltFragment).commit();
        // Nulling the field marks the tilt screen closed for the back key and for later closeTilt
        // calls.
        tiltFragment = null;
        return true;
    }
}
