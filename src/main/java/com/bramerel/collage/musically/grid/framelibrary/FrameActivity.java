/*
 * Lets the user put one photo inside a decorative frame, move, pinch, rotate, flip and crop it,
 * add a picked square picture behind it, add stickers and text, and save or share the result.
 * onCreate decodes the photo and the first frame, then builds CollageView. CollageView's
 * resetLayout derives all drawing matrices from the screen size and the current frame, and
 * drawCanvas uses them both on screen and in saveCollage. Picker results come back through
 * onActivityResult and ImageReadyListener. The effect, crop and seek-bar callbacks write
 * editBitmap or paint alpha and then request a redraw. The bitmaps are shared activity fields that
 * each step replaces and recycles.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.bramerel.collage.musically.grid.canvas.BaseData;
import com.bramerel.collage.musically.grid.canvas.CanvasMatrix;
import com.bramerel.collage.musically.grid.canvas.CanvasTextView;
import com.bramerel.collage.musically.grid.canvas.DecorateView;
import com.bramerel.collage.musically.grid.canvas.TextController;
import com.bramerel.collage.musically.grid.canvas.TextData;
import com.bramerel.collage.musically.grid.collage.RotationGestureDetector;
import com.bramerel.collage.musically.grid.collage.SaveActivity;
import com.bramerel.collage.musically.grid.collage.ScreenUtils;
import com.bramerel.collage.musically.grid.c.CropFragment;
import com.bramerel.collage.musically.grid.data.FrameData;
import com.bramerel.collage.musically.grid.image.ImageLoader;
import com.bramerel.collage.musically.grid.image.ImageUtils;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.SquareArtSelection;
import com.bramerel.collage.musically.grid.squareartlibrary.SquareArtUtils;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerController;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerData;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;
import com.bramerel.collage.musically.grid.b.AdsUtils;
import com.bramerel.collage.musically.grid.utils.CustomAsyncTask;

import frames.wildfile.photo.stickers.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameActivity extends FragmentActivity {
	protected static final String TAG = FrameActivity.class.getSimpleName();

	/**
	 * Request code for the save screen; onActivityResult checks it to show the interstitial after
	 * returning.
	 */
	private final int saveRequestCode = 357;

	// Modes
	int saveMode = 4;
	/**
	 * Action codes passed to SaveImageTask.execute and read back in doInBackground; onPostExecute
	 * picks its branch from them.
	 */
	int instagramMode = 5;
	int shareMode = 3;

	/**
	 * originalBitmap is the photo being edited; editBitmap, when present, is drawn in its place.
	 * frameBitmap is the mask, overlayBitmap the frame artwork, and sourceBitmap the square drawn
	 * beneath everything. Each is recycled before it is replaced.
	 */
	Bitmap frameBitmap, overlayBitmap, editBitmap, sourceBitmap, originalBitmap, tempBitmap;

	// Main data
	int maxSize = 600;
	/**
	 * Replaced on each gallery pick; its listener is imageLoadListener, which reads pendingRequest
	 * to decide what the loaded file becomes.
	 */
	ImageLoader imageLoader;

	// States
	ArrayList<FrameItem> frameItems;

	// Matrix
	Matrix baseMatrix, sourceMatrix, previewMatrix, stickerMatrix;

	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private FrameAdapter frameAdapter;

	// Layout
	RelativeLayout mainLayout;
	// Constants
	private final int pickForegroundRequestCode = 221;
	private final int pickBackgroundRequestCode = 443;
	final int modeForeground = 1;
	int cropMode = 2;
	/**
	 * Set in onActivityResult to the request code of the pick in progress and cleared to -1 in
	 * onLoaded, so the listener knows which branch to run.
	 */
	private int pendingRequest = -1;

	// Container variables
	int stickerContainerId = R.id.sticker_grid_fragment_container;
	/**
	 * Both containers sit over stickerContainer; the controllers place their fragments in them.
	 */
	int textContainerId = R.id.pip_text_view_fragment_container;

	// Sticker-Text
	StickerController stickerController;
	TextController textController;

	android.support.v7.app.AlertDialog dialog;

	/**
	 * Index of the highlighted toolbar button, or -1 when none is highlighted.
	 */
	private int selectedTab = -1;
	FrameLayout stickerContainer;
	
	FragmentActivity self = this;
	Context context = this;
	Button[] toolbarButtons;

	// View flipper
	ViewFlipper viewFlipper;
	private Animation slideInLeft, slideOutLeft, slideInRight, slideOutRight;
	private TextView blurTextView;

	// img effect
	EffectFragment effectFragment;
	SquareArtSelection squareArtSelection;

	private com.google.android.gms.ads.InterstitialAd interstitialAd;
	AdView adView;
	private float statusBarHeight;
	private int footerHeight;
	
	ImageLoader.Listener imageLoadListener = new ImageReadyListener();

	boolean enabled = true;

	/**
	 * Indexed in parallel with toolbarButtons: pinkIcons restores a deselected button and
	 * whiteIcons marks the selected one.
	 */
	private static final int[] pinkIcons = {
			R.drawable.ic_frame_pic_pink,
			R.drawable.square_tools_pink,
			R.drawable.collage_border_pink,
			R.drawable.collage_blur_pink };

	private static final int[] whiteIcons = {
			R.drawable.ic_frame_pic_white,
			R.drawable.square_tools,
			R.drawable.collage_border,
			R.drawable.collage_blur};

	/**
	 * Copies a width by height region starting at (left, up). The source is drawn at negative
	 * offsets so that the region's corner lands at the output origin; pixels outside the source
	 * stay transparent. For an 800x600 source, left 100, up 0, width 600 and height 600 give the
	 * centred square.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, int left, int up, int width,
			int height, boolean filter) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setFilterBitmap(filter);
		canvas.drawBitmap(bitmap, (float) -left, (float) -up, paint);

		return output;
	}


	/**
	 * topOffset and bottomOffset are set in onCreate from 92 and 140 dp. screenWidth and
	 * screenHeight hold the display size, and every layout in CollageView is derived from them.
	 */
	float topOffset, bottomOffset;
	int screenHeight = 0, screenWidth = 0;
	/**
	 * Index into frameItems. 0 means no frame: the photo is drawn plainly and is not draggable.
	 */
	int currentFrame = 1;

	/**
	 * Renders and writes the collage off the UI thread while a progress dialog is shown, then acts
	 * on the resulting path according to the action code.
	 */
	private class SaveImageTask extends CustomAsyncTask<Object, Object, Object> {

		int action = 0;
		String path = null;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Saving image ...");
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			if (params != null) {
				// The first parameter is the action code; without parameters, action stays 0 and
				// no branch below matches it.
				action = (Integer) params[0];
			}

			path = pipView.saveCollage();

			return null;
		}

		ProgressDialog progressDialog;

		@Override
		protected void onPostExecute(Object result) {

			try {

				// The dialog is dismissed defensively, because cancelling it can throw once the
				// window is gone.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}

			} catch (Exception e) {
			}

			// saveCollage returns null when the file could not be written; nothing further is
			// attempted.
			if (path == null) {
				Toast.makeText(context, R.string.save_image_lib_saving_error_message, Toast.LENGTH_LONG).show();
				return;
			}

			// A plain save reports the folder, registers the file with the media scanner and
			// closes the editor.
			if (action == saveMode) {
				super.onPostExecute(result);

				Toast message = Toast.makeText(
						context,
						String.format(
								getString(R.string.save_image_lib_image_saved_message),
								getString(R.string.directory)), Toast.LENGTH_LONG);
				message.setGravity(Gravity.CENTER, message.getXOffset() / 2, message.getYOffset() / 2);
				message.show();

				new MediaScanner(getApplicationContext(), new File(path), null);
				finish();

			} else if (action == instagramMode) {

				// The send intent is bound to one package; when starting it throws, the user is
				// told and the save screen opens instead.
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
					shareIntent.setPackage("com.instagram.android");
					startActivity(shareIntent);

				} catch (Exception e) {
					Toast message = Toast
							.makeText(context,
									getString(R.string.no_instagram_app),
									Toast.LENGTH_LONG);
					message.setGravity(Gravity.CENTER, message.getXOffset() / 2, message.getYOffset() / 2);
					message.show();

					openSaveScreen(path);
				}

			} else if (action == shareMode) {
				openSaveScreen(path);
			}
			new MediaScanner(getApplicationContext(), new File(path), null);

		}
	}

	/**
	 * Runs after imageLoader has fetched a picked file and branches on pendingRequest. The
	 * background code replaces the edited photo, and the foreground code builds the square behind
	 * it.
	 */
	class ImageReadyListener implements ImageLoader.Listener {

		@Override
		public void onLoaded() {

			// Decode size for the picked file, from ScreenUtils with a 600 default; it is
			// independent of the MAX_SIZE extra used in onCreate.
			int maxSize = ScreenUtils.getMaxSize(context, 1, 600.0f);

			String imagePath = imageLoader.imagePath;

			if (pendingRequest == pickBackgroundRequestCode) {

				Bitmap sourceImg = ImageUtils.decodeFile(imagePath, maxSize);

				// A failed decode leaves the current photo in place and clears the pending
				// request.
				if (sourceImg == null) {
					pendingRequest = -1;
					return;
				}

				if (originalBitmap != null) {
					originalBitmap.recycle();
				}

				originalBitmap = sourceImg;

				if (editBitmap != null) {
					editBitmap.recycle();
				}

				// Any effect or blur result belonged to the old photo, so it is dropped and the
				// new photo is drawn unmodified.
				editBitmap = null;

				if (pipView != null) {
					// As after a crop, the view takes the new photo's size; resetLayout then
					// redraws the guides from it.
					pipView.imageWidth = originalBitmap.getWidth();
					pipView.imageHeight = originalBitmap.getHeight();
					pipView.contentRect.set(0, 0, pipView.imageWidth, pipView.imageHeight);
					pipView.resetLayout();
					pipView.invalidate();
				}

				pendingRequest = -1;
			}

			if (pendingRequest == pickForegroundRequestCode) {

				// Builds sourceBitmap from the picked file; the relayout below then sizes
				// sourceMatrix from the new square.
				loadImage(imagePath, maxSize);

			}

			if (pipView != null) {
				pipView.resetLayout();
				pipView.invalidate();
			}

			// Cleared on every path so a later load is not mistaken for this request.
			pendingRequest = -1;

		}
	}

	/**
	 * Decodes at half of size, crops to a centred square and passes it with a radius to
	 * a.a.a.a.a_2.a; the result becomes sourceBitmap. An already square image is kept without
	 * cropping.
	 */
	private void loadImage(String imagePath, int size) {

		// Before the first pick sourceBitmap is the photo, which must stay.
		if (sourceBitmap != null && sourceBitmap != originalBitmap) {
			sourceBitmap.recycle();
		}
		
		Bitmap img = ImageUtils.decodeFile(imagePath, size / 2);

		if (img != null) {
			// crop the bitmap image to a centered square
			sourceBitmap = img;
			Bitmap cropimg = null;
			if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
				// Landscape: the square is the full height, starting half the excess width in. For
				// 800x600 the crop starts at x = 400 - 300 = 100.
				cropimg = cropBitmap(sourceBitmap, sourceBitmap.getWidth() / 2 - sourceBitmap.getHeight() / 2, 0, sourceBitmap.getHeight(), sourceBitmap.getHeight(), false);

			} else if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
				cropimg = cropBitmap(sourceBitmap, 0, sourceBitmap.getHeight() / 2 - sourceBitmap.getWidth() / 2, sourceBitmap.getWidth(), sourceBitmap.getWidth(), false);
			}

			// A new square replaces the decoded image, which is recycled so that only one copy
			// stays in memory.
			if (cropimg != null && sourceBitmap != cropimg) {
				if (sourceBitmap != null) {
					sourceBitmap.recycle();
				}
				sourceBitmap = cropimg;
			}

			if (tempBitmap != null) {
				tempBitmap.recycle();
			}

			tempBitmap = null;

			// Calc Blur Radius 
			int radius = Math.round(9 * (float) Math.sqrt((sourceBitmap.getWidth()) * (sourceBitmap.getWidth()) / 160000.0f));
			// The radius grows linearly with width: 400 px gives 9, 800 px gives 18 and 300 px
			// gives round(6.75) = 7. Widths below about 90 px are held at 2.
			radius = radius < 2 ? 2 : radius;

			if (context != null) {
				// The options carry the square's width, height and the radius computed above.
				a.a.a.a.b options = new a.a.a.a.b();
				options.a = sourceBitmap.getWidth();
				options.b = sourceBitmap.getHeight();
				options.c = radius;
				sourceBitmap = a.a.a.a.a_2.a(context, sourceBitmap, options);
			}
		}
	}

	/**
	 * Returns a new opaque black bitmap of the same size and recycles the decoded one, so only the
	 * mask's dimensions survive. With SRC_IN in drawCanvas, the photo then shows across that whole
	 * rectangle.
	 */
	private Bitmap fillWithBlack(Bitmap frameBitmap) {
		Bitmap output = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		canvas.drawColor(Color.BLACK);

		frameBitmap.recycle();

		return output;
	}

	/**
	 * Buttons are looked up on the first call. The previously selected button gets the footer
	 * background and pink icon back, the new one gets the red background and white icon, and -1
	 * deselects all of them.
	 */
	private void selectTab(int index) {
		if (toolbarButtons == null) {
			toolbarButtons = new Button[4];

			toolbarButtons[0] = findViewById(R.id.button_pip);
			toolbarButtons[1] = findViewById(R.id.button_pip_layout);
			toolbarButtons[2] = findViewById(R.id.button_pip_blender);
			toolbarButtons[3] = findViewById(R.id.button_pip_blur);
		}

		if (selectedTab >= 0) {
			Button btn = toolbarButtons[selectedTab];

			btn.setBackgroundResource(R.drawable.collage_footer_button);
			btn.setCompoundDrawablesWithIntrinsicBounds(null,
					android.support.v4.content.ContextCompat.getDrawable(this, pinkIcons[selectedTab]), null, null);
			btn.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.black_30));
		}

		if (index >= 0) {
			toolbarButtons[index].setBackgroundResource(R.color.red_main);
			toolbarButtons[index].setCompoundDrawablesWithIntrinsicBounds(null,
					android.support.v4.content.ContextCompat.getDrawable(this, whiteIcons[index]), null, null);
			toolbarButtons[index].setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
		}

		selectedTab = index;
	}

	/**
	 * Negative positions become 0. Positions beyond the list are clamped to the last frame: with
	 * 10 frames, 15 becomes 9. Frame 0 keeps the old overlay and mask in memory, because
	 * drawCanvas ignores them.
	 */
	private void setFrame(int position) {

		position = position < 0 ? 0 : position;

		if (position == 0) {

			currentFrame = position;

			if (pipView != null) {
				pipView.resetLayout();
				pipView.invalidate();
			}

		} else {

			// Both overlay and mask are decoded from the chosen FrameItem, and the old bitmaps are
			// recycled first to limit memory.
			position = position > frameItems.size() - 1 ? frameItems.size() - 1 : position;

			currentFrame = position;

			if (overlayBitmap != null) {
				overlayBitmap.recycle();
			}

			overlayBitmap = BitmapFactory.decodeResource(getResources(), frameItems.get(currentFrame).frameResId);
			
			if (frameBitmap != null) {
				frameBitmap.recycle();
			}
			
			frameBitmap = decodeFrame(frameItems.get(currentFrame).maskResId);
			
			// pipView is null during onCreate's first call; the CollageView constructor lays
			// itself out later.
			if (pipView != null) {
				pipView.resetLayout();
				pipView.invalidate();
			}			

			ScreenUtils.registerAction(context);
		}
	}
	
	Bitmap decodeFrame(int resId) {
		Bitmap frame = BitmapFactory.decodeResource(getResources(), resId);
		frame = fillWithBlack(frame);

		return frame;
	}
	
	/**
	 * Copies the static frame table into this activity's list, which the adapter shows and
	 * setFrame indexes.
	 */
	private void loadFrames() {
		for (FrameItem item : FrameData.frames) {
			frameItems.add(item);
		}
	}

	/**
	 * Yes saves with saveMode, and that save finishes the activity on success. The neutral button
	 * finishes without saving, and the negative button only closes the dialog.
	 */
	private void showExitDialog() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

		builder.setMessage(getString(R.string.save_image_lib_save_image_message))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new SaveImageTask().execute(saveMode);
							}
						})
				.setNegativeButton(getString(R.string.negative_dialog_button),
						new NoOpClickListener())
				.setNeutralButton(getString(R.string.save_image_lib_save_no),
						new FinishClickListener());
		dialog = builder.create();

		dialog.show();
	}

	class FrameSelectListener implements FrameAdapter.FrameSelectListener {

		@Override
		public void onFrameSelected(int position, boolean force) {
			// A repeated tap on the current frame is ignored unless force asks for a reload.
			if (currentFrame != position || force) {
				setFrame(position);
			}
		}
	}

	private CropFragment cropFragment;

	/**
	 * Each call creates a fresh loader that reports to the shared imageLoadListener.
	 */
	void initImageLoader() {

		imageLoader = new ImageLoader(this);
		imageLoader.setListener(imageLoadListener);

	}
	
    /**
     * Gives the effect screen the unmodified photo and the last applied selection, then shows it.
     */
    public void refreshEffect() {

        effectFragment.setData(originalBitmap, squareArtSelection);

        toggleEffectFragment(true);
    }

	/**
	 * Shared scratch matrices; getTransformMatrix returns tempMatrix1 itself, so the next call
	 * overwrites the value a caller holds.
	 */
	Matrix tempMatrix1 = new Matrix(), tempMatrix2 = new Matrix();

	/**
	 * Returns a copy of baseMatrix, because tempMatrix2 is reset to identity before the concat.
	 * Stickers and text follow the photo through this matrix.
	 */
	Matrix getTransformMatrix() {
		tempMatrix1.reset();
		tempMatrix2.reset();

		tempMatrix1.set(baseMatrix);
		tempMatrix1.postConcat(tempMatrix2);

		return tempMatrix1;
	}

	/**
	 * For every decoration that has a saved matrix, its own canvas matrix is followed by
	 * tempMatrix1, the value getTransformMatrix returns. Each caller here passes that matrix.
	 * Children are cast to DecorateView, so the container must hold only that type.
	 */
	void applyMatrix(Matrix transform) {

		if (transform != null && stickerContainer != null) {
			if (stickerContainer.getChildCount() > 0) {
				int len = stickerContainer.getChildCount();

				for (int i = 0; i < len; i++) {
					DecorateView view = (DecorateView) stickerContainer.getChildAt(i);

					BaseData data = view.getData();

					CanvasMatrix snapshotMatrix = data.getSavedMatrix();

					if (snapshotMatrix != null) {
						view.setMatrix(snapshotMatrix);

						CanvasMatrix stickerMatrixCopy = new CanvasMatrix(data.getCanvasMatrix());
						stickerMatrixCopy.postConcat(tempMatrix1);

						view.setMatrix(stickerMatrixCopy);

						view.postInvalidate();
					}

				}

			}
		}
	}

	/**
	 * Attaches a touch-up listener to each decoration added to stickerContainer. When a touch
	 * ends, the photo's current transform is stored in the decoration's data.
	 */
	class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

		class DecorateTouchListener implements DecorateView.OnTouchUpListener {

			@Override
			public void onTouchUp(BaseData data) {
				data.setTransformMatrix(getTransformMatrix());
			}

		}

		@Override
		public void onChildViewAdded(View parent, View child) {
			DecorateView view = (DecorateView) child;
			view.setOnDecorateViewTouchUp(new DecorateTouchListener());

		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}

	}

	/**
	 * The custom view that draws and edits the collage. It keeps the layout derived from the
	 * screen and frame (offsets, fitScale, the matrices), turns touch, pinch and rotation gestures
	 * into changes to baseMatrix, and renders the same picture for saving.
	 */
	class CollageView extends View {
		float offsetX, offsetY;
		int maxOutputSize = 1280;
		RectF imageBounds = new RectF(), originalBounds = new RectF();

		/**
		 * Pointer id whose movement drags the photo; -1 means no drag.
		 */
		private int activePointer = -1;

		float lastX;
		float lastY;
		float imageWidth, imageHeight;
		RectF imageRect = new RectF();
		/**
		 * The smallest photo scale a pinch may reach.
		 */
		float minScale = 0.05f;

		public CollageView(Context context) {
			super(context);

			float maskSize, strockSize, dashSize;
			maskSize = 5;

			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			// The layout must run before imageWidth is set. resetLayout reads its own sizes from
			// originalBitmap, and the guides are rebuilt at the end once the size is known.
			targetX = screenWidth;

			updateSize();
			resetLayout();

			scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

			imageWidth = originalBitmap.getWidth();
			imageHeight = originalBitmap.getHeight();

			rotationDetector = new RotationGestureDetector(rotationListener);

			contentRect.set(0, 0, imageWidth, imageHeight);

			// Dashes scale with the screen: 1080 px gives 27 px dashes and a 4.5 px stroke, with
			// fixed fallbacks when the width is 0.
			dashSize = screenWidth / 40f;
			dashSize = dashSize <= 0 ? 5 : dashSize;

			strockSize = dashSize / 6f;
			strockSize = strockSize <= 0 ? maskSize : strockSize;
			guidePaint.setStrokeWidth(strockSize);
			guidePaint.setPathEffect(new DashPathEffect(
					new float[] { dashSize, dashSize }, 0));
			guidePaint.setStyle(Paint.Style.STROKE);

			resetGuides();
		}

		/**
		 * Frame 0 draws the photo unmasked. Otherwise the mask and photo are composed in an offscreen
		 * layer, and the overlay is drawn after the layer is restored so the mask does not clip
		 * it.
		 */
		private void drawCanvas(Canvas canvas) {
			// The blurred square from the dialog's background item lies under everything. Until one
			// is picked, sourceBitmap is the photo itself and is not drawn.
			if (sourceBitmap != null && sourceBitmap != originalBitmap && !sourceBitmap.isRecycled()) {
				// sourceMatrix scales the square to screen width and places it at the overlay's
				// top-left corner.
				canvas.drawBitmap(sourceBitmap, sourceMatrix, bitmapPaint);
			}

			if (currentFrame == 0) {
				if (originalBitmap != null && !originalBitmap.isRecycled()) {
					// cropMode is compared, like in setupCropFragment, so the crop screen edits
					// the same bitmap that is drawn here.
					if (editBitmap != null
							&& !editBitmap.isRecycled()
							&& (cropMode == 0 || cropMode == 2)) {

						canvas.drawBitmap(editBitmap, baseMatrix, bitmapPaint);
					} else {
						canvas.drawBitmap(originalBitmap, baseMatrix, bitmapPaint);
					}
				}

			} else {

				// The layer isolates the mask. SRC_IN then keeps the photo only where the mask has
				// pixels, and not where sourceBitmap lies below.
				layerRect.set(0, 0, screenWidth, screenHeight);
				int restoreCount = 0;
				
				if (frameBitmap != null && !frameBitmap.isRecycled()) {
					restoreCount = canvas.saveLayer(layerRect, null, Canvas.ALL_SAVE_FLAG);
					
					// stickerMatrix places the mask at the frame's offset, scaled by fitScale, and
					// maskPaint draws the photo with baseMatrix inside it.
					canvas.drawBitmap(frameBitmap, stickerMatrix, framePaint);
									
					if (originalBitmap != null && !originalBitmap.isRecycled()) {
						if (editBitmap != null && !editBitmap.isRecycled()
								&& (cropMode == 0 || cropMode == 2)) {

							canvas.drawBitmap(editBitmap, baseMatrix, maskPaint);

						} else {
							canvas.drawBitmap(originalBitmap, baseMatrix, maskPaint);
						}
					}
					
					canvas.restoreToCount(restoreCount);
				}

				if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
					canvas.drawBitmap(overlayBitmap, previewMatrix, bitmapPaint);
				}

			}

			if (guideVisible) {
				// The guides are stored in image coordinates, so mapping them through baseMatrix
				// keeps the cross on the photo as it moves and rotates.
				verticalGuide.transform(baseMatrix, transformedVerticalGuide);
				horizontalGuide.transform(baseMatrix, transformedHorizontalGuide);

				canvas.drawPath(transformedVerticalGuide, guidePaint);
				canvas.drawPath(transformedHorizontalGuide, guidePaint);
			}
		}

		float availableWidth;
		float availableHeight;
		private float bitmapAreaHeight;
		private float fitScale;

		RectF layerRect = new RectF();

		boolean touchOutside = true;

		/**
		 * Builds a cross through the image centre that reaches one fifth past each edge. For
		 * 500x400 the vertical line runs from (250, -80) to (250, 480).
		 */
		private void resetGuides() {
			verticalGuide.reset();
			horizontalGuide.reset();

			verticalGuide.moveTo(imageWidth / 2, -imageHeight / 5f);
			verticalGuide.lineTo(imageWidth / 2, imageHeight * 6f / 5f);

			horizontalGuide.moveTo(-imageWidth / 5f, imageHeight / 2);
			horizontalGuide.lineTo(imageWidth * 6f / 5f, imageHeight / 2);
		}

		/**
		 * Renders the on-screen composition into a bitmap whose longer side is outputSize, then
		 * writes it to external storage. Returns the path, or null when writing failed.
		 */
		private String saveCollage() {
			boolean transparent = false;
			// Frame 0 exports the screen rectangle where the photo was fitted; otherwise the
			// overlay's rectangle. Either is translated to the origin and scaled so its longer
			// side equals outputSize. With a 1080x1350 region and outputSize 1280, scale is about
			// 0.948 and the output is 1024x1280.
			int outputSize = ScreenUtils.getOutputSize(context, maxOutputSize);

			float left, top, scale;
			Bitmap output;
			Canvas canvas;

			if (currentFrame == 0) {
				float width = originalBitmap.getWidth();
				float height = originalBitmap.getHeight();
				float fit = Math.min(availableWidth / width, availableHeight / height);

				left = (availableWidth - width * fit) / 2;
				top = topOffset + (availableHeight - height * fit) / 2;

				int scaledWidth = (int) (width * fit);
				int scaledHeight = (int) (height * fit);
				scale = (float) outputSize / Math.max(scaledHeight, scaledWidth);

				int outWidth = (int) (scaledWidth * scale);
				int outHeight = (int) (scaledHeight * scale);
				// A rounding result of zero falls back to the on-screen size, so createBitmap
				// never gets a zero dimension from this step.
				output = Bitmap.createBitmap(outWidth > 0 ? outWidth : scaledWidth,
						outHeight > 0 ? outHeight : scaledHeight, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(output);

				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.postTranslate(-left, -top);
				matrix.postScale(scale, scale);
				canvas.setMatrix(matrix);
			} else {
				left = offsetX;
				top = offsetY;

				float width = overlayBitmap.getWidth();
				float height = overlayBitmap.getHeight();
				float fit;
				if (isFitWidth()) {
					fit = Math.min(availableWidth / width, availableHeight / height);
				} else {
					// In the height-fitted case, fitScale from resetLayout is the scale the
					// overlay was drawn at.
					fit = fitScale;
				}

				int scaledWidth = (int) (width * fit);
				int scaledHeight = (int) (fit * height);
				scale = (float) outputSize / Math.max(scaledHeight, scaledWidth);

				int outWidth = (int) (scaledWidth * scale);
				int outHeight = (int) (scaledHeight * scale);
				output = Bitmap.createBitmap(outWidth > 0 ? outWidth : scaledWidth,
						outHeight > 0 ? outHeight : scaledHeight, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(output);

				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.postTranslate(-left, -top);
				matrix.postScale(scale, scale);
				canvas.setMatrix(matrix);
			}

			// The same drawing as on screen, seen through the export matrix, so what is saved
			// matches the preview.
			drawCanvas(canvas);

			// draw stickers and texts on top of the collage
			for (int i = 0; i < stickerContainer.getChildCount(); i++) {
				Matrix matrix = new Matrix();
				View child = stickerContainer.getChildAt(i);

				if (child instanceof StickerView) {
					StickerView stickerView = (StickerView) child;
					StickerData stickerData = stickerView.getStickerData();

					// Each sticker keeps its on-screen matrix and gets the same translate and
					// scale, so it lands at the same place relative to the frame.
					matrix.set(stickerData.getCanvasMatrix());
					matrix.postTranslate(-left, -top);
					matrix.postScale(scale, scale);
					canvas.setMatrix(matrix);

					if (stickerView.stickerBitmap != null && !stickerView.stickerBitmap.isRecycled()) {
						canvas.drawBitmap(stickerView.stickerBitmap, stickerData.xPos, stickerData.yPos,
								stickerView.stickerPaint);
					}
				} else if (child instanceof CanvasTextView) {
					TextData textData = ((CanvasTextView) child).getTextData();

					// Text that was never moved keeps the identity matrix.
					if (!textData.hasDefaultMatrix()) {
						matrix.set(textData.getCanvasMatrix());
					}
					matrix.postTranslate(-left, -top);
					matrix.postScale(scale, scale);
					canvas.setMatrix(matrix);

					TextController.drawText(canvas, textData, screenWidth);
				}
			}

			// keep transparency when one of the layers is not opaque
			if (pipView.bitmapPaint.getAlpha() < 255 || pipView.framePaint.getAlpha() < 255) {
				transparent = true;
			}

			// The file name is the current time in milliseconds under the directory string from
			// resources; PNG keeps transparency, and JPEG at quality 90 is used otherwise.
			String path = Environment.getExternalStorageDirectory().toString()
					+ getString(R.string.directory)
					+ String.valueOf(System.currentTimeMillis())
					+ (transparent ? ".png" : ".jpg");

			new File(path).getParentFile().mkdirs();

			try (OutputStream stream = new FileOutputStream(path)) {

				if (transparent) {
					output.compress(Bitmap.CompressFormat.PNG, 100, stream);
				} else {
					output.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				}

				stream.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Any write failure yields null, which SaveImageTask reports as a saving error.
				path = null;
			} catch (IOException e) {
				e.printStackTrace();
				path = null;
			}

			output.recycle();

			return path;
		}

		/**
		 * Cover scaling: the larger of the two ratios, so the sx by sy area fills the available
		 * area and is centred in it. For a 500x500 area in 1080x1400 the scale is 2.8, and the
		 * 1400-wide result is shifted 160 px left.
		 */
		void fitMatrix(Matrix matrix, float sx, float sy) {
			matrix.reset();

			float fitScale = Math.max(availableWidth / sx, availableHeight / sy);

			float postScaleX = offsetX + (availableWidth - sx * fitScale) / 2;
			float postScaleY = offsetY + (availableHeight - sy * fitScale) / 2;

			matrix.postScale(fitScale, fitScale);
			matrix.postTranslate(postScaleX, postScaleY);
		}

		/**
		 * right and bottom are clamped to the image size, and an empty or inverted rectangle does
		 * nothing. For an 800x600 image, (100, 50, 900, 700) becomes a 700x550 crop.
		 */
		public void cropTo(int left, int top, int right, int bottom) {
			Bitmap src = originalBitmap;

			right = right > imageWidth ? (int) imageWidth : right;
			bottom = bottom > imageHeight ? (int) imageHeight : bottom;

			if (right - left > 0 && bottom - top > 0) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
					originalBitmap = SquareArtUtils.cropBitmap(src, left, top, right - left, bottom
											- top, false);

				} else {
					originalBitmap = Bitmap.createBitmap(src,
							left, top, right - left, bottom - top);
				}

				// createBitmap may return the source itself, so the source is recycled only when a
				// new bitmap was made.
				if (src != originalBitmap) {
					src.recycle();
				}

				// The blurred or effect copy is drawn in the photo's place, so it takes the same crop.
				if (editBitmap != null && !editBitmap.isRecycled()) {
					editBitmap = Bitmap.createBitmap(editBitmap, left, top, right - left, bottom - top);
				}

				imageHeight = originalBitmap.getHeight();
				imageWidth = originalBitmap.getWidth();

				contentRect.set(0, 0, imageWidth, imageHeight);

				updateSize();

				resetGuides();

				// Mode 0 recomputes the whole layout for the new photo size.
				applyTransform(0);
			}
		}

		void setSquareArt(SquareArtSelection selection) {
			squareArtSelection = new SquareArtSelection(selection);
		}

		void updateSize() {
			availableWidth = screenWidth;

			availableHeight = screenHeight - bottomOffset;

			resetGuides();
		}

		// 0: reset, 1: fit, 2: rotate right, 3: rotate left, 4: flip horizontally, 5: flip vertically
		public void applyTransform(int transformMode) {
			PointF center = getCenterPoint();

			if (transformMode == 0) {
				resetLayout();

			} else if (transformMode == 1) {
				fitMatrix(baseMatrix, frameBitmap.getWidth(), frameBitmap.getHeight());
			}

			else if (transformMode == 3) {
				rotationDegrees -= 90;
				baseMatrix.postRotate(-90, center.x, center.y);
			} else if (transformMode == 2) {
				rotationDegrees += 90;
				baseMatrix.postRotate(90, center.x, center.y);
			} else if (transformMode == 4) {
				baseMatrix.postScale(-1, 1, center.x, center.y);
			} else if (transformMode == 5) {
				baseMatrix.postScale(1, -1, center.x, center.y);
			}

			applyMatrix(getTransformMatrix());
			postInvalidate();
		}

		/**
		 * True when scaling the overlay to targetX still fits within bitmapAreaHeight. For a 1080
		 * target, a 500x600 overlay needs 1296 px of height.
		 */
		public boolean isFitWidth() {
			float ratio = targetX / overlayBitmap.getWidth();

			return bitmapAreaHeight >= ratio * overlayBitmap.getHeight();
		}

		float targetX;

		float[] matrixValues = new float[9];

		/**
		 * Does nothing until the mask, photo and source bitmaps all exist. It rebuilds four
		 * matrices: previewMatrix for the overlay, sourceMatrix for the square, stickerMatrix for
		 * the mask at the frame offset, and baseMatrix for the photo.
		 */
		public void resetLayout() {
			if (frameBitmap != null && originalBitmap != null && sourceBitmap != null) {
				updateSize();

				rotationDegrees = 0;
				targetX = screenWidth;

				float frameWidth = frameBitmap.getWidth();
				float frameHeight = frameBitmap.getHeight();

				float imageWidth = originalBitmap.getWidth();
				float imageHeight = originalBitmap.getHeight();

				// The photo's scale into mask pixels: the larger ratio, so it covers the mask. A
				// 1000x500 photo on a 500x500 mask gives 1, with 250 px overhanging on each side.
				float fitMode = Math.max(frameWidth / imageWidth, frameHeight
						/ imageHeight);

				// Until the footer's first layout has been measured, the header height stands in
				// for it.
				float footerHeightTmp = footerHeight == 0 ? getResources()
						.getDimension(R.dimen.header_height) : footerHeight;

				bitmapAreaHeight = screenHeight
						- getResources()
								.getDimension(
										R.dimen.frame_editor_padding_bitmap)
						- statusBarHeight
						- getResources().getDimension(R.dimen.header_height)
						- footerHeightTmp;

				// Width fit fills targetX and places the overlay at the left edge. Height fit
				// scales to bitmapAreaHeight and centres horizontally.
				if (isFitWidth()) {
					fitScale = targetX / overlayBitmap.getWidth();
					offsetX = (int) ((screenWidth - availableWidth) / 2);

				} else {
					fitScale = bitmapAreaHeight
							/ overlayBitmap.getHeight();

					offsetX = screenWidth / 2f - overlayBitmap.getWidth()
							* fitScale / 2;
				}

				// The overlay is centred vertically on the screen height plus statusBarHeight.
				offsetY = (screenHeight + statusBarHeight) / 2
						- overlayBitmap.getHeight() * fitScale / 2;

				if (currentFrame == 0) {
					// Without a frame the photo is fitted inside the available area, below
					// topOffset, and is not covered by a mask.
					float fitScale = Math.min(availableWidth / imageWidth, availableHeight / imageHeight);

					if (baseMatrix == null) {
						baseMatrix = new Matrix();
					}

					baseMatrix.reset();
					baseMatrix.postScale(fitScale, fitScale);
					baseMatrix.postTranslate((availableWidth - imageWidth * fitScale) / 2, topOffset + (availableHeight - imageHeight * fitScale) / 2);
				} else {

					if (baseMatrix == null) {
						baseMatrix = new Matrix();
					}

					baseMatrix.reset();
					baseMatrix.postScale(fitMode, fitMode);
				}

				// These centre the cover-scaled photo on the mask. They are in mask pixels, so they
				// are scaled by fitScale like the mask when added below.
				float deltaX = -(fitMode * imageWidth - frameWidth) / 2;
				float deltaY = -(fitMode * imageHeight - frameHeight) / 2;

				previewMatrix = new Matrix();
				previewMatrix.reset();
				previewMatrix.postScale(fitScale, fitScale);
				previewMatrix.postTranslate(offsetX, offsetY);

				// scale editor bitmap
				float targetScale = targetX
						/ sourceBitmap.getWidth();

				sourceMatrix = new Matrix();
				sourceMatrix.reset();
				sourceMatrix.postScale(targetScale, targetScale);
				sourceMatrix.postTranslate(offsetX, offsetY);

				stickerMatrix = new Matrix();
				stickerMatrix.reset();
				stickerMatrix.postScale(fitScale, fitScale);

				if (currentFrame != 0) {
					baseMatrix.postScale(fitScale, fitScale);
				}

				float transX = offsetX
						+ frameItems.get(currentFrame).offsetX
						* fitScale;
				float transY = offsetY
						+ frameItems.get(currentFrame).offsetY
						* fitScale;

				stickerMatrix.postTranslate(transX, transY);

				if (currentFrame != 0) {
					// The photo goes through the cover scale, then fitScale, then the frame
					// position plus the centring delta. In the 1000x500 example with fitScale 2,
					// it starts 500 screen px left of the mask.
					baseMatrix.postTranslate(transX + deltaX * fitScale, transY + deltaY * fitScale);
				}

				// imageRect becomes the mask's screen rectangle; onTouchEvent uses it to decide
				// whether a drag starts on the photo.
				imageRect.set(0, 0, frameBitmap
						.getWidth(), frameBitmap.getHeight());

				stickerMatrix.mapRect(imageRect);

				applyMatrix(getTransformMatrix());

				baseMatrix.getValues(matrixValues);

			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			drawCanvas(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Both detectors see every event, so pinch and rotation work alongside the
			// single-finger drag handled below.
			scaleDetector.onTouchEvent(event);
			rotationDetector.onTouchEvent(event);

			final int action = event.getAction();
			boolean selfHandle = true;

			// Returning false without a frame lets the touch reach whatever lies beneath this
			// view.
			if (currentFrame == 0) {
				// without a frame the touch is not consumed here
				selfHandle = false;

			} else {
				// Get the pointer ID
				int pointerIndex;

				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					final float x = event.getX();
					final float y = event.getY();

					// Save the ID of this pointer
					lastX = x;
					lastY = y;

					activePointer = event.getPointerId(0);

					// A touch that starts outside the mask is ignored for the whole gesture,
					// because every later move checks touchOutside.
					if (x < imageRect.left || x > imageRect.right
							|| y < imageRect.top || y > imageRect.bottom) {

						touchOutside = true;
					} else {
						touchOutside = false;
					}

					break;

				case MotionEvent.ACTION_MOVE:
					if (!touchOutside) {
						// Find the index of the active pointer and fetch its
						// position
						pointerIndex = event
								.findPointerIndex(activePointer);

						final float dx = event.getX(pointerIndex);
						final float dy = event.getY(pointerIndex);

						// The drag is applied in screen space, so it moves the photo by exactly
						// the finger's travel.
						baseMatrix.postTranslate(dx - lastX, dy - lastY);

						updateBounds();

						// Remember this touch position for the next move
						// event
						lastX = dx;
						lastY = dy;

						// Invalidate to request a redraw
						invalidate();

					} else {
						selfHandle = false;
					}

					break;

				case MotionEvent.ACTION_UP:

					activePointer = -1;
					guideVisible = false;

					break;

				case MotionEvent.ACTION_POINTER_UP:
					rotationAngle = 0;
					guideVisible = false;
					// Extract the index of the pointer that left the touch
					// sensor
					pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId2 = event.getPointerId(pointerIndex);
					if (pointerId2 == activePointer) {
						// This was our active pointer going up. Choose a
						// new
						// active pointer and adjust accordingly.
						final int newPointerIndex = pointerIndex == 0 ? 1
								: 0;
						lastX = event.getX(newPointerIndex);
						lastY = event.getY(newPointerIndex);
						activePointer = event
								.getPointerId(newPointerIndex);
					}

					break;

				case MotionEvent.ACTION_CANCEL:
					activePointer = -1;
					guideVisible = false;

					break;
				}

				if (selfHandle) {

					// The decorations are re-synced with the photo after every handled event.
					applyMatrix(getTransformMatrix());
					postInvalidate();

				}

			}

			return selfHandle;
		}

		private ScaleGestureDetector scaleDetector;
		public int blurRadius = 0;

		private class ScaleListener extends
				ScaleGestureDetector.SimpleOnScaleGestureListener {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = detector.getScaleFactor();

				float[] center = null;
				if (detector.isInProgress()) {
					center = getCenterPoints();

					// Each event's factor is limited to 0.1..5. The pivot is the mask's centre on
					// screen, not the finger midpoint.
					scale = Math.max(0.1f, Math.min(scale, 5.0f));
					baseMatrix.postScale(scale, scale, center[0], center[1]);

				} else {
					center = getCenterPoints();

					scale = Math.max(0.1f, Math.min(scale, 5.0f));
					baseMatrix.postScale(scale, scale, center[0], center[1]);
				}

				// If the scale drops below minScale (0.05), it is pushed back up to minScale.
				// The scale is the length of the matrix's first column, so rotations and flips keep
				// it positive.
				baseMatrix.getValues(matrixValues);
				float currentScale = (float) Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);

				if (currentScale < minScale) {
					// Example: a scale of 0.04 gets a further 1.25 about the same pivot, landing
					// exactly on 0.05.
					baseMatrix.postScale(minScale / currentScale, minScale / currentScale, center[0], center[1]);

				}

				updateBounds();
				invalidate();

				return true;
			}

		}

		private void updateBounds() {
			imageBounds.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
			baseMatrix.mapRect(imageBounds);

			originalBounds.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());

			applyMatrix(getTransformMatrix());
		}

		Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG),
				maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		float[] centerPoints = new float[2];

		/**
		 * Maps the mask's centre through stickerMatrix into screen space; the pinch pivot. The
		 * returned array is shared and overwritten on each call.
		 */
		float[] getCenterPoints() {
			centerPoints[0] = frameBitmap.getWidth() / 2f;
			centerPoints[1] = frameBitmap.getHeight() / 2f;

			stickerMatrix.mapPoints(centerPoints);

			return centerPoints;
		}

		boolean guideVisible = false;

		/**
		 * Negative radii become 0. Only a changed radius calls a.a.a.a.a_2.a, with originalBitmap,
		 * its size and the radius; the result goes to editBitmap, which drawCanvas shows in the
		 * photo's place.
		 */
		public void setBlurRadius(int radius) {
			radius = radius < 0 ? 0 : radius;

			if (blurRadius != radius) {
				a.a.a.a.b options = new a.a.a.a.b();
				options.a = originalBitmap.getWidth();
				options.b = originalBitmap.getHeight();
				options.c = radius;
				editBitmap = a.a.a.a.a_2.a(context, originalBitmap, options);

				blurRadius = radius;

				postInvalidate();
			}

		}

		/**
		 * Degrees within which a rotation gesture snaps to 0, 90, -90 or 180 degrees.
		 */
		float snapThreshold = 4.0f;
		float rotationAngle = 0f;

		PointF centerPoint = new PointF();
		float[] pointBuffer = new float[2];

		Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG), guidePaint = new Paint();

		RotationGestureDetector.OnRotationListener rotationListener = new RotationGestureDetector.OnRotationListener() {
			@Override
			public void onRotation(RotationGestureDetector rotationDetector) {
				// getRotation reports the negative of postRotate's angle, so after
				// postRotate(rotationAngle - angle) the photo reads imageRotation - rotationAngle
				// + angle. Each test below checks whether that value lands near an axis.
				float angle = rotationDetector.getAngle();

				float imageRotation = getRotation(baseMatrix);

				// snap to 90 degree
				if (imageRotation != 0 && imageRotation != 90
						&& imageRotation != 180 && imageRotation != -180
						&& imageRotation != -90
						|| !(Math.abs(rotationAngle - angle) < snapThreshold)) {

					// Near 0 the gesture angle is adjusted so the result is exactly 0. For
					// imageRotation 2, rotationAngle 10 and angle 11, the predicted 3 is under 4,
					// angle becomes 8 and the photo turns by 2 to read 0.
					if (Math.abs(imageRotation - rotationAngle + angle) < snapThreshold) {

						angle = rotationAngle - imageRotation;

						guideVisible = true;

					} else if (Math.abs(90 - (imageRotation
							- rotationAngle
							+ angle)) < snapThreshold) {

						angle = rotationAngle + 90 - imageRotation;

						guideVisible = true;

					} else if (Math.abs(180 - (imageRotation
							- rotationAngle
							+ angle)) < snapThreshold) {

						angle = rotationAngle + 180 - imageRotation;

						guideVisible = true;

					} else if (Math.abs(-180 - (imageRotation
							- rotationAngle
							+ angle)) < snapThreshold) {

						angle = rotationAngle - 180 - imageRotation;

						guideVisible = true;

					} else if (Math.abs(-90 - (imageRotation
							- rotationAngle
							+ angle)) < snapThreshold) {
						angle = rotationAngle - 90 - imageRotation;

						guideVisible = true;

					} else {
						guideVisible = false;
					}

					PointF center = getCenterPoint();

					baseMatrix.postRotate(rotationAngle - angle, center.x, center.y);

					// rotationAngle holds the gesture's last applied angle, so each event rotates
					// only by the change since the previous one; a second finger lifting resets it
					// to 0.
					rotationAngle = angle;

					invalidate();

				} else {
					// already aligned to an axis: only show the guides
					guideVisible = true;
				}

			}
		};

		Path verticalGuide = new Path();
		Path horizontalGuide = new Path();

		Path transformedVerticalGuide = new Path();
		Path transformedHorizontalGuide = new Path();

		/**
		 * Maps the photo's centre in image coordinates through baseMatrix; the pivot for rotation,
		 * flips and button rotations.
		 */
		PointF getCenterPoint() {
			if (centerPoint == null) {
				centerPoint = new PointF();
			}

			if (pointBuffer == null) {
				pointBuffer = new float[2];
			}

			pointBuffer[0] = imageWidth / 2;
			pointBuffer[1] = imageHeight / 2;

			baseMatrix.mapPoints(pointBuffer);

			centerPoint.set(pointBuffer[0], pointBuffer[1]);

			return centerPoint;
		}

		private RotationGestureDetector rotationDetector;

		private int rotationDegrees = 0;

		/**
		 * Reads the angle from the matrix's first row and rounds it to whole degrees, so the exact
		 * comparisons in the snapping code can match. A scale does not change the result, but a
		 * flip can.
		 */
		float getRotation(Matrix matrix) {
			float[] values = new float[9];

			matrix.getValues(values);

			float rotation = (float) Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));

			return rotation;
		}

		private RectF contentRect = new RectF();

	}

	/**
	 * Dispatches every toolbar and panel button by view id. Ids not listed here go to the effect
	 * fragment while it is visible.
	 */
	public void myClickHandler(View view) {

		if (view.getId() == R.id.button_pip_replace) {
			// Item 2 has no case in PickImageClickListener, so choosing it only closes the dialog.
			CharSequence colors[] = new CharSequence[] {
					getString(R.string.pip_lib_foreground),
					getString(R.string.pip_lib_background), "Cancel"
			};

			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
					this);
			builder.setTitle(getString(R.string.pip_lib_select_image));
			builder.setItems(colors, new PickImageClickListener());
			builder.create().show();

		}

		else if (view.getId() == R.id.button_pip_sticker) {

			// Panel 4 is the tool screen with no tab highlighted; stickers, text and effects open
			// from it.
			showPanel(4);

			// add sticker set to Container
			if (stickerController != null) {
				stickerController.showStickerFragment(self, stickerContainer, stickerContainerId);
			}

		} else if (view.getId() == R.id.button_pip_text) {

			showPanel(4);

			// add text set to Container
			if (textController != null) {

				textController.showTextFragment(self, stickerContainer, textContainerId);
			}

		}

		else if (view.getId() == R.id.button_pip_adj) {

			showPanel(4);

			refreshEffect();

		}

		else if (view.getId() == R.id.button_pip) {

			// back to frame layout
			showPanel(0);
		}

		else if (view.getId() == R.id.button_save_pip_image) {

			new SaveImageTask().execute(shareMode);
		}

		else if (view.getId() == R.id.button_cancel_pip_image) {

			showExitDialog();
		}

		else if (view.getId() == R.id.button_pip_layout) {

			showPanel(1);
		}

		else if (view.getId() == R.id.button_straighten_rotate_left) {
			// The button-to-mode mapping follows applyTransform's list: 3 left, 2 right, 4 and 5
			// flips, 0 reset.
			pipView.applyTransform(3);
		}

		else if (view.getId() == R.id.button_straighten_rotate_right) {
			pipView.applyTransform(2);

		} else if (view.getId() == R.id.button_straighten_flip_horizontal) {
			pipView.applyTransform(4);

		} else if (view.getId() == R.id.button_straighten_flip_vertical) {
			pipView.applyTransform(5);

		}

		else if (view.getId() == R.id.nocrop_center) {
			pipView.applyTransform(0);

		}

		// Crop Fragment
		else if (view.getId() == R.id.button_pip_crop) {

			setupCropFragment();

		}

		// Blur panel
		else if (view.getId() == R.id.button_pip_blur) {

			showPanel(3);

		}

		else if (view.getId() == R.id.button_pip_blender) {

			showPanel(2);

		}

		else 
		if (effectFragment != null && effectFragment.isVisible()) {

			effectFragment.myClickHandler(view);
		}

	}

	/**
	 * The fragment is found by tag when it already exists, so repeated taps reuse it. Either way
	 * it gets the current callback and the bitmap drawCanvas is showing.
	 */
	void setupCropFragment() {

		FrameLayout container = findViewById(R.id.crop_fragment_container);
		container.bringToFront();

		cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag(
				"crop_fragment");

		if (cropFragment == null) {
			cropFragment = new CropFragment();
			cropFragment.setCallback(cropListener);

			if (editBitmap != null && !editBitmap.isRecycled() && (cropMode == 0 || cropMode == 2))
				cropFragment.setBitmap(editBitmap);
			else

				cropFragment.setBitmap(originalBitmap);

			// The activity's extras are handed on as the fragment's arguments.
			cropFragment.setArguments(getIntent()
					.getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container,
					cropFragment, "crop_fragment").commit();

		} else {
			cropFragment.setCallback(cropListener);

			if (editBitmap != null && !editBitmap.isRecycled() && (cropMode == 0 || cropMode == 2))
				cropFragment.setBitmap(editBitmap);
			else {
				cropFragment.setBitmap(originalBitmap);
			}
		}
	}

	CropFragment.Callback cropListener = new CropFragment.Callback() {

		@Override
		public void onCancel() {

			getSupportFragmentManager().beginTransaction().remove(cropFragment).commitAllowingStateLoss();

		}

		@Override
		public void onCrop(int offsetX, int offsetY, int right, int bottom) {

			// The crop applies to originalBitmap and to editBitmap, whichever the fragment showed.
			pipView.cropTo(offsetX, offsetY, right, bottom);

			// The fragment's reference is cleared before removal; cropTo may already have recycled
			// that bitmap.
			cropFragment.setBitmap(null);

			getSupportFragmentManager().beginTransaction().remove(cropFragment).commitAllowingStateLoss();

		}

	};

	// Media Scaner Class
	final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		private String mimeType;
		private String filePath;
		private MediaScannerConnection connection;

		public MediaScanner(Context context, File file, String filetype) {
			filePath = file.getAbsolutePath();
			connection = new MediaScannerConnection(context, this);
			connection.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			connection.scanFile(filePath, mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			connection.disconnect();
		}

	}

	/** Starts the gallery picker for the chosen image */
	class PickImageClickListener implements DialogInterface.OnClickListener {
		/**
		 * Item 0 starts the pick with pickBackgroundRequestCode, which replaces the edited photo.
		 * Item 1 uses pickForegroundRequestCode, which builds the square beneath it.
		 */
		@Override
		public void onClick(DialogInterface dialog, int item) {
			// Pick photo from gallery
			switch (item) {
			case 0:
				Intent intent = new Intent();
				// call android default gallery
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				initImageLoader();

				startActivityForResult(Intent.createChooser(intent,
						"Select Picture"), pickBackgroundRequestCode);

				break;
			case 1:
				Intent i2 = new Intent();
				// call android default gallery
				i2.setType("image/*");
				i2.setAction(Intent.ACTION_GET_CONTENT);

				initImageLoader();

				startActivityForResult(Intent.createChooser(i2, "Select Picture"), pickForegroundRequestCode);
				break;
			}
		}
	}

	class FinishClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	class NoOpClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * The interstitial is shown on return from the save screen for users without the ad-free
	 * option, whatever the result code. Picks are only handled on RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		// Back from the save screen
		if (requestCode == saveRequestCode && !AdsUtils.isAdFree(context)) {
			ImageUtils.showInterstitial(interstitialAd, FrameActivity.this, "FRAME_ACT");
		}

		if (resultCode == RESULT_OK) {
			if (imageLoader == null) {
				initImageLoader();
			}

			if (requestCode == pickBackgroundRequestCode) {
				pendingRequest = pickBackgroundRequestCode;
				// pendingRequest must be set before the load, because the listener reads it to
				// choose the branch.
				imageLoader.loadFromIntent(resultData);
			}

			if (requestCode == pickForegroundRequestCode) {
				pendingRequest = pickForegroundRequestCode;
				imageLoader.loadFromIntent(resultData);
			}
		}

	}

	/**
	 * Back is offered to each open layer in turn: crop, text, sticker, text selection, effects.
	 * Otherwise it returns to the tool panel, and from there it asks whether to save before
	 * leaving.
	 */
	@Override
	public void onBackPressed() {
		// STICKER BACK HANDLER
		if (stickerController == null) {
			stickerController = new StickerController();
		}

		if (textController == null) {
			textController = new TextController();
		}

		if (cropFragment != null && cropFragment.isVisible()) {

			cropFragment.cancel();
			return;

		} else if (textController != null && textController.consumeBackPress(self)) {
			return;

		} else if (textController != null && textController.consumeFragmentBackPress(self)) {
			return;

		} else if (stickerController != null && stickerController.onBackPressed()) {
			return;

		} else if (textController != null && stickerContainer != null && TextController.clearSelection(stickerContainer)) {
			return;
			
		} else if (effectFragment != null && effectFragment.isVisible()) {
            // The effect fragment may consume back itself; only when it does not is it hidden.
            if (!effectFragment.onBackPressed()) {
                toggleEffectFragment(false);
            }
			
			return;
		}

		// RETURN TO FRAME SCREEN from OTHER SCREENS
		else if (viewFlipper.getDisplayedChild() != 4) {
			showPanel(4);
			return;
		}

		showExitDialog();
	}

	/**
	 * Shows or hides the effect fragment only when that changes its state, and raises its
	 * container above the other overlays.
	 */
	void toggleEffectFragment(boolean set) {

		if (set && effectFragment.isHidden()) {
			getSupportFragmentManager().beginTransaction().show(effectFragment).commit();

		}

		if (!set && effectFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().hide(effectFragment).commit();

		}

		// Bring filter controls to front
		findViewById(R.id.pip_effect_fragment_container).bringToFront();
	}

	/**
	 * Switches the view flipper to one of its five children (0 to 4). The tab highlight is updated
	 * even when that child is already shown. Animations slide according to the side the panel
	 * comes from.
	 */
	void showPanel(int panel) {

		if (viewFlipper != null) {
			int displayedChild = viewFlipper.getDisplayedChild();

			if (panel == 0) {
				selectTab(0);

				if (displayedChild == 0) {
					return;
				}

				viewFlipper.setInAnimation(slideInLeft);
				viewFlipper.setOutAnimation(slideOutRight);
				viewFlipper.setDisplayedChild(0);

			}

			if (panel == 1) {
				selectTab(1);

				if (displayedChild == 1)
					return;

				if (displayedChild == 0) {
					viewFlipper.setInAnimation(slideInRight);
					viewFlipper.setOutAnimation(slideOutLeft);
				} else {
					viewFlipper.setInAnimation(slideInLeft);
					viewFlipper.setOutAnimation(slideOutRight);
				}

				viewFlipper.setDisplayedChild(1);

			}

			if (panel == 2) {
				selectTab(2);

				if (displayedChild == 2)
					return;

				// coming from tools screen
				if (displayedChild == 4) {
					viewFlipper.setInAnimation(slideInLeft);
					viewFlipper.setOutAnimation(slideOutRight);
				}

				// from other appBar to blender appBar
				else {
					viewFlipper.setInAnimation(slideInRight);
					viewFlipper.setOutAnimation(slideOutLeft);
				}

				viewFlipper.setDisplayedChild(2);

			}

			if (panel == 3) {
				selectTab(3);

				if (displayedChild == 3)
					return;

				// coming from tools screen
				if (displayedChild == 4) {
					viewFlipper.setInAnimation(slideInLeft);
					viewFlipper.setOutAnimation(slideOutRight);
				}

				// from other appBar to blur appBar
				else {
					viewFlipper.setInAnimation(slideInRight);
					viewFlipper.setOutAnimation(slideOutLeft);
				}

				viewFlipper.setDisplayedChild(3);

			}

			if (panel == 4) {
				selectTab(-1);

				if (displayedChild == 4)
					return;

				viewFlipper.setInAnimation(slideInRight);
				viewFlipper.setOutAnimation(slideOutLeft);

				viewFlipper.setDisplayedChild(4);

			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both window settings precede setContentView, as the platform requires for
		// requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_frame);

		DisplayMetrics displaymetrics = this.getResources()
				.getDisplayMetrics();
		topOffset = 92 * displaymetrics.density;
		bottomOffset = 140 * displaymetrics.density;

		// Receive the path of the image to edit
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry selectedImagePath and MAX_SIZE; the photo is decoded at
		// that size.
		String path = extras.getString("selectedImagePath");

		maxSize = extras.getInt("MAX_SIZE");
		
		// ********** LOAD MAIN BITMAP
		originalBitmap = ImageUtils.decodeFile(path, maxSize);

		// ******************** DECODE BITMAP ERROR **************************
		if (originalBitmap == null) {
			Toast message = Toast.makeText(context,
					getString(R.string.save_image_lib_loading_error_message),
					Toast.LENGTH_LONG);
			message.setGravity(Gravity.CENTER, message.getXOffset() / 2, message.getYOffset() / 2);
			message.show();
			finish();
		} else {

			// Until a square is picked, sourceBitmap is the photo itself, and drawCanvas skips
			// drawing it in that case.
			setSourceBitmap(originalBitmap);

			// Get Screen Width
			WindowManager w = getWindowManager();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				w.getDefaultDisplay().getSize(size);
				screenWidth = size.x;
				screenHeight = size.y;
			} else {
				Display d = w.getDefaultDisplay();
				screenWidth = d.getWidth();
				screenHeight = d.getHeight();
			}


			// Init Recycler view
			recyclerView = findViewById(R.id.pip_recyler);
			recyclerView.setHasFixedSize(true);
			layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
			recyclerView.setLayoutManager(layoutManager);

			// Init ArrayList
			frameItems = new ArrayList<FrameItem>();

			// Load templates
			loadFrames();

			// Create Adapter with pre-defined items
			frameAdapter = new FrameAdapter(frameItems);
			frameAdapter.setListener(new FrameSelectListener());

			// Loads the mask and overlay for frame 1 before the view exists, because CollageView's
			// layout needs them. pipView is still null, so setFrame only decodes.
			setFrame(currentFrame);

			// Attach Adapter to RecyclerView

			recyclerView.setAdapter(frameAdapter);

			// currentFrame is already 1, so if this reports a selection, onFrameSelected skips the
			// reload.
			frameAdapter.selectFrame(1, false);

			mainLayout = findViewById(R.id.layout_pip_main);

			// Get Status Bar
			statusBarHeight = AdSize.SMART_BANNER.getHeightInPixels(this);

			// Init View
			pipView = new CollageView(this);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

			mainLayout.addView(pipView, params);

			// Shortcut the Panels
			viewFlipper = findViewById(R.id.pip_view_flipper);

			slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

			slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
			slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

			// Show frame panel
			showPanel(0);

			// Load ads
			if (AdsUtils.isAdFree(context)) {
				adView = findViewById(R.id.pip_editor_id);
				adView.setVisibility(View.GONE);

			} else {
				adView = findViewById(R.id.pip_editor_id);
				adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

				interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
				interstitialAd
						.setAdUnitId(getString(R.string.interstital_ad_id));
				interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
			}

			// setup sticker view
			stickerContainer = findViewById(R.id.sticker_view_container);

			// Bring sticker to front
			stickerContainer.bringToFront();

			// Every decoration added later gets a touch-up listener that stores the photo's
			// transform.
			stickerContainer.setOnHierarchyChangeListener(new HierarchyChangeListener());

			// Bring flippper to front
			viewFlipper.bringToFront();

			// Bring decoration to front
			findViewById(R.id.rlt_pip_decoration_line).bringToFront();

			// Bring Footer - Header to front
			final View footer = findViewById(R.id.pip_footer);

			// get Footer Height for init collage view
			ViewTreeObserver vto = footer.getViewTreeObserver();
			// Fires once: it records the footer's measured height and then removes itself, so
			// later layouts do not repeat it.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						footer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						footer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

					footerHeight = footer.getHeight();
				}
			});

			footer.bringToFront();

			findViewById(R.id.pip_header).bringToFront();
			findViewById(R.id.rlt_collage_decoration).bringToFront();

			// Bring text view to front
			findViewById(textContainerId).bringToFront();
			textController = new TextController();

			// Bring sticker view to front
			findViewById(stickerContainerId).bringToFront();
			stickerController = new StickerController();

			// Load Sticker - Text on Instance state
			if (savedInstanceState != null) {
				if (textController != null)
					textController.restoreTextViews(self, stickerContainer, textContainerId);

				if (stickerController != null)
					stickerController.restoreStickers(self, stickerContainer);
			}

			// seek bars for foreground/background alpha and blur
			SeekBar sbForeground = findViewById(R.id.skb_pip_foreground);
			sbForeground.setOnSeekBarChangeListener(seekListener);

			SeekBar sbBackground = findViewById(R.id.skb_pip_background);
			sbBackground.setOnSeekBarChangeListener(seekListener);

			SeekBar sbBlur = findViewById(R.id.pip_blur_seek_bar);
			sbBlur.setOnSeekBarChangeListener(seekListener);

			blurTextView = findViewById(R.id.pip_blur_text_view);

			squareArtSelection = new SquareArtSelection();

			setupEffectFragment();
		}
	}

	/**
	 * Reuses a fragment found under the tag FULL_FRAGMENT or adds a new one, hides it until an
	 * effect button asks for it, and sets callbacks. onApply stores the result as editBitmap,
	 * which is drawn in the photo's place.
	 */
	void setupEffectFragment() {

		if (effectFragment == null) {
			effectFragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag(
					"FULL_FRAGMENT");

			if (effectFragment == null) {
				effectFragment = new EffectFragment();

				effectFragment.setArguments(getIntent().getExtras());

				try {
					getSupportFragmentManager().beginTransaction()
							.add(
									R.id.pip_effect_fragment_container,
									effectFragment, "FULL_FRAGMENT").commit();
				} catch (Exception e) {
				}

			} else {
				effectFragment.setData(originalBitmap, squareArtSelection);
			}

			try {
				getSupportFragmentManager().beginTransaction().hide(effectFragment).commit();
			} catch (Exception e) {
			}

			effectFragment.setCallback(new EffectFragment.Callback() {

				@Override
				public void onCancel() {
					toggleEffectFragment(false);

					pipView.postInvalidate();
				}

				@Override
				public void onApply(Bitmap bitmap, SquareArtSelection selection) {

					editBitmap = bitmap;
					pipView.setSquareArt(selection);
					pipView.postInvalidate();

					getSupportFragmentManager().beginTransaction().hide(effectFragment).commit();

					pipView.postInvalidate();

				}

			});

			findViewById(R.id.pip_effect_fragment_container).bringToFront();
		}

	}

	/**
	 * Only the release of a seek bar applies its value: background sets the mask layer's alpha,
	 * foreground the photo and overlay alpha. Either below 255 makes saveCollage write PNG.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			float min = 0;

			int id = seekBar.getId();
			int value = seekBar.getProgress();

			if (id == R.id.skb_pip_background) {

				pipView.framePaint.setAlpha(value);
				pipView.postInvalidate();

			} else if (id == R.id.skb_pip_foreground) {
				pipView.bitmapPaint.setAlpha(value);
				pipView.postInvalidate();

			} else if (id == R.id.pip_blur_seek_bar) {
				float maxBlur = 25;

				// The blur bar is divided by 4 and capped at 25: progress 60 gives 15, progress
				// 120 gives 25.
				value = (float) value / 4f > maxBlur ? (int) maxBlur : value / 4;
				value = (float) value < min ? (int) min : value;

				blurTextView.setText(value + "");

				pipView.setBlurRadius(value);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};

	CollageView pipView;

	/**
	 * Used by onCreate to start with the photo as the source, which drawCanvas recognises and
	 * skips.
	 */
	public void setSourceBitmap(Bitmap originalBitmap) {
		this.sourceBitmap = originalBitmap;
	}

	@Override
	public void onDestroy() {
		// The activity owns these bitmaps and recycles them when it is destroyed.
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
		}
		sourceBitmap = null;

		if (this.frameBitmap != null) {
			this.frameBitmap.recycle();
		}
		this.frameBitmap = null;

		if (this.overlayBitmap != null) {
			this.overlayBitmap.recycle();
		}
		this.overlayBitmap = null;

		if (this.originalBitmap != null) {
			this.originalBitmap.recycle();
		}
		this.originalBitmap = null;

		super.onDestroy();
	}

	/**
	 * The controllers and container are rebuilt first when null, because text restoration needs
	 * them.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		if (textController == null) {
			textController = new TextController();
		}

		if (stickerController == null) {
			stickerController = new StickerController();
		}

		if (stickerContainer == null) {

			stickerContainer = findViewById(R.id.sticker_view_container);
			stickerContainer.bringToFront();

		}

		if (textController != null) {
			textController.restoreInstanceState(self, savedInstanceState,
					stickerContainer, textContainerId, null);
		}

	}

	/**
	 * Text state is written into the bundle before the superclass saves the views.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (textController != null) {
			textController.saveInstanceState(outState,
					stickerContainer, null);
		}

		super.onSaveInstanceState(outState);
	}
	

	/**
	 * Nothing opens for a null path. The save screen gets the file, folder, hashtag and ad flags,
	 * and its return is caught by saveRequestCode in onActivityResult.
	 */
	void openSaveScreen(String path) {
		Intent intent = new Intent(this, SaveActivity.class);

		if (path != null) {
			intent.putExtra("imagePath", path);

			intent.putExtra("folder", getString(R.string.directory));
			intent.putExtra("twitter_message",
					getString(R.string.hashtag_twitter) + " ");

			boolean showAds = false;

			if (!AdsUtils.isAdFree(context)) {
				showAds = true;
			}

			intent.putExtra("should_show_ads", showAds);
			intent.putExtra("show_inter_ad", true);

			startActivityForResult(intent, saveRequestCode);
		}
	}

}
