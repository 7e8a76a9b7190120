/*
 * Screen for a tilt effect: shows a TiltView built from the given image and overlay, three mode
 * buttons, and OK/Cancel, reporting the outcome to a TiltListener. Bitmaps, settings and listener
 * are read when the view is created, so the setters must be called before the fragment's view
 * exists. Mode buttons change the view's controller and highlight the chosen button; OK hands the
 * controller's current settings to onConfirm.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import frames.wildfile.photo.stickers.R;

/**
 * Shift-photo effect with a simple UI
 */

public class TiltFragment extends Fragment {

	TiltView tiltView;
	TiltSettings settings;
	TiltListener listener;

	public Bitmap image;
	public Bitmap overlay;

	View.OnClickListener clickListener = new TiltClickListener();
	/**
	 * Positions must match TiltMode.getIndex(): 0 none, 1 radial, 2 linear, as filled in
	 * onCreateView.
	 */
	Button[] buttons = new Button[3];

	/**
	 * Needs all three buttons set, which onCreateView does before its first call.
	 */
	private void selectMode(TiltSettings.TiltMode mode) {
		for (Button button : buttons) {
			button.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
		}
		buttons[mode.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
	}

	class TiltClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tilt_button_none) {
				tiltView.tiltController.setTiltMode(TiltSettings.TiltMode.NONE);
				selectMode(TiltSettings.TiltMode.NONE);
			} else if (id == R.id.tilt_button_radial) {
				tiltView.tiltController.setTiltMode(TiltSettings.TiltMode.RADIAL);
				selectMode(TiltSettings.TiltMode.RADIAL);
			} else if (id == R.id.tilt_button_linear) {
				tiltView.tiltController.setTiltMode(TiltSettings.TiltMode.LINEAR);
				selectMode(TiltSettings.TiltMode.LINEAR);
			} else if (id == R.id.tilt_ok) {
				// Unlike cancel, this calls the listener without a null check, so a listener must
				// be set before OK is pressed.
				listener.onConfirm(tiltView.tiltController.settings);
			} else if (id == R.id.tilt_cancel) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater  inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.fragment_tilt_art, container, false);
		Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
		// Display size is passed to the TiltView along with the bitmaps and settings held at this
		// moment.
		tiltView = new TiltView(getActivity(), image, overlay, defaultDisplay.getWidth(), defaultDisplay.getHeight(), settings);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		FrameLayout mainLayout = parent.findViewById(R.id.tilt_view_container);
		mainLayout.addView(tiltView, layoutParams);

		Button btnNone = parent.findViewById(R.id.tilt_button_none);
		btnNone.setOnClickListener(clickListener);
		Button btnRadial = parent.findViewById(R.id.tilt_button_radial);
		btnRadial.setOnClickListener(clickListener);
		Button btnLinear = parent.findViewById(R.id.tilt_button_linear);
		btnLinear.setOnClickListener(clickListener);

		buttons[0] = btnNone;
		buttons[1] = btnRadial;
		buttons[2] = btnLinear;

		// Given settings win; otherwise the controller's own settings choose the highlight, and if
		// neither exists no button is highlighted.
		if (settings != null) {
			selectMode(settings.tiltMode);
		} else if (tiltView != null && tiltView.tiltController != null && tiltView.tiltController.settings != null) {
			selectMode(tiltView.tiltController.settings.tiltMode);
		}

		parent.findViewById(R.id.tilt_ok).setOnClickListener(clickListener);
		parent.findViewById(R.id.tilt_cancel).setOnClickListener(clickListener);
		return parent;
	}

	/**
	 * Same null-guarded callback as the Cancel button, for callers outside the fragment.
	 */
	public void notifyCancel() {
		if (listener != null) {
			listener.onCancel();
		}
	}

	public void setBitmaps(Bitmap image, Bitmap overlay) {
		this.image = image;
		this.overlay = overlay;
	}

	public void setSettings(TiltSettings settings) {
		this.settings = settings;
	}

	public void setListener(TiltListener listener) {
		this.listener = listener;
	}

	public interface TiltListener {
		void onConfirm(TiltSettings settings);

		void onCancel();
	}
}
