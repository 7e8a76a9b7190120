/*
 * Lets the user pick up to 12 stickers from grouped grids, with a side drawer that lists the
 * groups. Drawer entries are built once by loadNavItems, and sticker groups are built lazily from
 * FrameHelper point rows followed by StickerIdGroups rows. Tapping a drawer entry swaps the grid
 * adapter's array, and tapping a grid cell toggles that item's selectedCount and its membership in
 * selectedItems. The OK button resets every count, hands the chosen items to the SelectionListener
 * (or hides the fragment when there is none) and empties the list. The toggle button follows the
 * drawer's slide, using a right-edge position measured after layout.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.frame.FrameHelper;

import frames.wildfile.photo.stickers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Also registered as the grid's item click listener in initGridView.
 */
public class StickerGalleryFragment extends Fragment implements OnItemClickListener {

    DrawerLayout drawerLayout;

    ImageView toggleButton;
    /**
     * Static, so every instance shares it, and it takes effect only if set before the views are
     * built. It is the 0-based group shown first; the drawer row checked for it is one higher
     * because of the header row.
     */
    public static int initialTab = 0;
    /**
     * Holds a drawer list position, not a group index. For example, initialTab 0 gives 1, so
     * clicking the first real row again does not reload the grid.
     */
    int currentGroup = initialTab + 1;

    TextView header;
    StickerItem[][] stickerGroups;
    GridView gridView;
    ListView drawerList;
    StickerGridAdapter gridAdapter;
    Context context;
    Activity activity;
    private LinearLayout gridContent;

    /**
     * Maximum for preselected plus newly chosen stickers together.
     */
    final int limit = 12;
    /**
     * Items chosen in this session, in tap order. Removal compares by identity, and the list is
     * emptied on OK and in clearSelection.
     */
    List<StickerItem> selectedItems;

    Sticker[] navItems;
    float drawerOffset = 0;
    /**
     * Screen x of the toggle button's right edge; it stays 0 until measured, and a value of 0 or
     * less makes onDrawerSlide measure again.
     */
    int toggleEndX = 0;
    Animation slideInAnimation;
    Animation slideOutAnimation;

    View progressView;
    /**
     * Must be zero or less for OK to deliver the selection to the listener; when it is positive,
     * the delayed runnable hides the fragment instead.
     */
    int pendingCount = 0;
    /**
     * Stickers already placed elsewhere. They count toward the limit and appear in the header, and
     * are set through setPreselectedCount.
     */
    int preselectedCount = 0;

    /**
     * Lets inner classes pass this fragment to FragmentTransaction.hide.
     */
    StickerGalleryFragment self = this;
    
    View.OnClickListener clickListener = new ButtonClickListener();

    /**
     * Receives the OK result as an array in selection order, or a notice that clearSelection reset
     * everything.
     */
    public interface SelectionListener {
        void onSelectionChanged(StickerItem[] items);

        void onSelectionCleared();
    }

    /**
     * When null, OK only hides the fragment.
     */
    SelectionListener listener;

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public StickerGalleryFragment() {
        selectedItems = new ArrayList<StickerItem>();
    }

    // Custom sticker groups come first, followed by the 11 built-in groups.
    void loadNavItems() {
        // Built only once; later calls keep the existing array, and with it any isNew flags.
        if (navItems == null) {
            Sticker[] customItems = FrameHelper.loadStickers(context);
            int navIdx = 0;
            if (customItems != null) {
                navIdx = customItems.length;
                // Custom entries fill indices 0..n-1 and the built-in ones n..n+10. For example, 3
                // custom stickers give a 14-slot array with the accessory entry at index 3.
                navItems = new Sticker[customItems.length + 11];
                for (int i = 0; i < customItems.length; i++) {
                    navItems[i] = customItems[i];
                }
            }
            else {
                navItems = new Sticker[11];
            }
            navItems[navIdx + 0] = new Sticker(
                    context.getString(R.string.sticker_navigation_name_list_accessory),
                    R.drawable.list_accessory, 101);
            navItems[navIdx + 1] = new Sticker(
                    context.getString(R.string.sticker_navigation_name_list_cat_face),
                    R.drawable.list_cat_face_44, 102);
            navItems[navIdx + 2] = new Sticker(
                    context.getString(R.string.sticker_navigation_name_list_dog_face),
                    R.drawable.list_dog_face, 103);
            navItems[navIdx + 3] = new Sticker(
                    context.getString(R.string.sticker_navigation_name_list_emoji),
                    R.drawable.list_emoji, 104);
            navItems[navIdx + 4] = new Sticker(
                    context.getString(R.string.sticker_navigation_name_list_monster),
                    R.drawable.list_monster, 105);
            navItems[navIdx + 5] = new Sticker(
                    context.getString(R.string.sticker_navigation_name_list_glasses),
                    R.drawable.list_glasses, 106);
            navItems[navIdx + 6] = new Sticker(
                    context.getString(R.string.sticker_navigation_name_list_hat),
                    R.drawable.list_hat_18, 107);
            navItems[navIdx + 7] = new Sticker(
                    context.getString(R.string.sticker_navigation_name_list_flower_crown),
                    R.drawable.list_flower_crown_17, 108);
            navItems[navIdx + 8] = new Sticker(
                    context.getString(R.string.sticker_navigation_name_list_rainbow),
                    R.drawable.list_rainbow_05, 109);
            navItems[navIdx + 9] = new Sticker(
                    context.getString(R.string.sticker_navigation_name_list_text),
                    R.drawable.list_text_04, 110);
            navItems[navIdx + 10] = new Sticker(
                    context.getString(R.string.sticker_navigation_name_list_others),
                    R.drawable.list_other_48, 111);
            // Without custom entries the built-in ones sit at 0..10, so indices 3, 4 and 9 are the
            // emoji, monster and text entries; with custom entries, none is flagged.
            if (customItems == null) {
                navItems[9].isNew = true;
                navItems[4].isNew = true;
                navItems[3].isNew = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState) {
        // This local root view shadows the gridView field, which initGridView sets later.
        View gridView = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
        progressView = gridView.findViewById(R.id.progress_download);
        // The progress view may be absent from the layout, hence the null check.
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
        header = gridView.findViewById(R.id.textView_header);
        // The header starts with the zero-selection text, with the limit (12) filled in.
        header.setText(String.format(getString(R.string.sticker_items_selected_zero), limit));
        ImageButton btnOpenMenu = gridView.findViewById(R.id.imb_fragment_sticker_menu);
        btnOpenMenu.setOnClickListener(clickListener);
        gridContent = gridView.findViewById(R.id.grid_content_layout);
        if ("WildlifePhotoFrames".equals("FontStudioOverlay")) {
            gridContent.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.sticker_bar_background_font_studio_project));
        }
        ImageButton btnOk = gridView.findViewById(R.id.sticker_gallery_ok);
        btnOk.setOnClickListener(clickListener);

        toggleButton = gridView.findViewById(R.id.toggle_button);

        slideInAnimation =  AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_galler_toggle);
        slideOutAnimation =  AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
        // fillAfter keeps each animation's end state once it finishes.
        slideInAnimation.setFillAfter(true);
        slideOutAnimation.setFillAfter(true);
        toggleButton.setOnTouchListener(new OpenDrawerTouchListener());
        // Posting defers the measurement until the button has been laid out and has a width and a
        // screen position.
        toggleButton.post(new MeasureToggleRunnable());

        // Nav items must exist before the adapter is built from them.
        loadNavItems();
        StickerNavAdapter navAdapter = new StickerNavAdapter(getActivity(), navItems);
        drawerLayout = gridView.findViewById(R.id.
                layout_gallery_fragment_drawer);
        drawerList = gridView.findViewById(R.id.sticker_nav_drawer);
        // Adds a non-selectable header row at position 0, which shifts every nav entry's list
        // position up by one.
        drawerList.addHeaderView(inflater.inflate(R.layout.layout_sticker_header, null, false), null, false);
        drawerList.setAdapter(navAdapter);
        
        // Highlights the initial group's row, offset by the header.
        drawerList.setItemChecked(initialTab+1, true);
        drawerList.setOnItemClickListener(new NavItemClickListener());
        // setDrawerListener replaces any earlier listener rather than adding another.
        drawerLayout.setDrawerListener(new DrawerCallback());
        return gridView;
    }

    class MeasureToggleRunnable implements Runnable {
        @Override
        public void run() {
            measureToggle();
        }
    }
    
    class NavItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The drawer closes on every click, even when the current group is clicked again.
            drawerLayout.closeDrawer(drawerList);
            if ("WildlifePhotoFrames".equals("FontStudioOverlay")) {
                if (position == 1) {
                    gridContent.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sticker_bar_background_font_studio_project));
                }
                else {
                    gridContent.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sticker_bar_background));
                }
            }
            // Clicking the current position again changes nothing, so the grid keeps its scroll
            // position.
            if (currentGroup != position) {
                if (stickerGroups == null) {
                    loadStickerGroups();
                }
                // The list has a header row, so group indices are shifted by one.
                gridAdapter.setItems(stickerGroups[position - 1]);
                // Returns to the top of the grid for the new group.
                gridView.smoothScrollToPosition(0);
                // Needed because setItems only swaps the array reference.
                gridAdapter.notifyDataSetChanged();
            }
            currentGroup = position;
        }
    }
    
    class ButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The menu button clears the selection only while the drawer is open; otherwise
            // clearSelection opens the drawer.
            if (id == R.id.imb_fragment_sticker_menu) {
                clearSelection();
            }
            if (id == R.id.sticker_gallery_ok) {
                // A Handler created with no argument uses the current thread's looper, which for a
                // click is the main thread. It runs the 30-second fallback.
                Handler handler = new Handler();
                handler.postDelayed(new HideProgressRunnable(), 30000);
                // Counts are reset in every group before delivery, so no badges show when the grid
                // is next displayed (see onHiddenChanged).
                for (StickerItem[] iss : stickerGroups) {
                    for (StickerItem is : iss) {
                        is.selectedCount = 0;
                    }
                }
                // Copied first because the list is cleared right after.
                StickerItem[] items = new StickerItem[selectedItems.size()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = selectedItems.get(i);
                }
                selectedItems.clear();
                if (listener == null) {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(self).commit();
                }
                else {
                    for (int i=0; i<items.length; i++) {
                        if (items[i].loaded) {

                        }
                    }
                    // With nothing pending, the progress view is hidden and the listener gets the
                    // copied items.
                    if (pendingCount <= 0) {
                        if (progressView != null) {
                            progressView.setVisibility(View.INVISIBLE);
                        }
                        if (listener != null) {
                            listener.onSelectionChanged(items);
                        }
                        else {
                            getActivity().getSupportFragmentManager().beginTransaction().hide(self).commit();
                        }
                    }
                }
            }
        }
        
        /**
         * Fallback that runs 30 seconds after OK. It acts only if loads are still pending, hiding
         * the progress view and, while the fragment is still attached, the fragment itself.
         */
        class HideProgressRunnable implements Runnable {
            @Override
            public void run() {
                if (pendingCount > 0) {
                    if (progressView != null) {
                        progressView.setVisibility(View.INVISIBLE);
                    }
                    // getActivity returns null once the fragment is detached, so the commit is
                    // skipped in that case.
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(self).commit();
                    }
                }
            }
        }
    }
    
    /**
     * The right edge is the left screen x plus the width; for example, left 0 and width 96 give
     * 96.
     */
    void measureToggle() {
        int[] location = new int[2];
        toggleButton.getLocationOnScreen(location);
        int width = toggleButton.getWidth();
        toggleEndX = location[0] + width;
    }

    // Fills stickerGroups[from..to) from the given resource id rows.
    private void fillGroups(int from, int to, int[][] defaultPoints) {
        // With null input the target slots are left null.
        if (defaultPoints != null) {
            // i walks the destination slots from the from index, while k walks the source rows
            // from 0, so the source needs at least to - from rows.
            for (int i = from, k = 0; i < to; i++, k++) {
                int length = defaultPoints[k].length;
                stickerGroups[i] = new StickerItem[length];
                for (int j = 0; j < length; j++) {
                    stickerGroups[i][j] = new StickerItem(defaultPoints[k][j]);
                }
            }
        }
    }

    private void loadStickerGroups() {
        // FrameHelper rows come first, then the StickerIdGroups rows. For example, 2 FrameHelper
        // rows and 11 groups give 13 slots, at indices 0-1 and 2-12, each int wrapped in its own
        // StickerItem.
        int[][] defaultPoints = FrameHelper.defaultPoints();
        int polygonCount = defaultPoints == null ? 0 : defaultPoints.length;
        stickerGroups = new StickerItem[StickerIdGroups.groups.length + polygonCount][];
        fillGroups(0, polygonCount, defaultPoints);
        fillGroups(polygonCount, polygonCount + StickerIdGroups.groups.length,
                StickerIdGroups.groups);
    }
    
    /**
     * Needs getView, so it runs from onActivityCreated, after onCreateView has returned the root
     * view.
     */
    private void initGridView() {
        gridView = getView().findViewById(R.id.gridView);
        if (stickerGroups == null) {
            loadStickerGroups();
        }
        // Shows the initialTab group directly, which matches currentGroup being initialTab + 1 in
        // drawer positions.
        gridAdapter = new StickerGridAdapter(context, stickerGroups[initialTab], gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields hold the attached activity, which is used for strings, colors, dialogs and
        // adapters.
        this.context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    void prepareViews() {
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initGridView();
        prepareViews();
        if (drawerLayout != null) {
            // Opens the drawer automatically 600 ms after creation, but only when the layout
            // supplied a DrawerLayout.
            drawerLayout.postDelayed(new OpenDrawerRunnable(), 600);
        }
    }
    
    class OpenDrawerRunnable implements Runnable {
        @Override
        public void run() {
            drawerLayout.openDrawer(drawerList);
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, redraws the cells so the badges match the counts reset
        // by OK or clearSelection.
        if (gridView != null && !hidden) {
            gridAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Blocks only new selections. With preselectedCount 3 and 9 chosen, 3 + 9 = 12 >= 12, so
        // tapping an unselected item shows the dialog while tapping a chosen one still deselects
        // it.
        if (preselectedCount + selectedItems.size() >= limit 
                && gridAdapter.items[position].selectedCount == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(String.format(getString(R.string.sticker_choose_limit), limit));
            builder.setPositiveButton("OK", new DialogOkListener());
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            // selectedCount only toggles between 0 and 1.
            if (gridAdapter.items[position].selectedCount == 0) {
                gridAdapter.items[position].selectedCount++;
            }
            else { // equals 1
                gridAdapter.items[position].selectedCount = 0;
            }
            // The badge is updated on the tapped cell directly rather than through
            // notifyDataSetChanged.
            ImageView sBadge = view.findViewById(R.id.image_view_item_selected);
            if (sBadge.getVisibility() == View.INVISIBLE
                    && gridAdapter.items[position].selectedCount == 1) {
                sBadge.setVisibility(View.VISIBLE);
            }
            if (sBadge.getVisibility() == View.VISIBLE 
                    && gridAdapter.items[position].selectedCount == 0) {
                sBadge.setVisibility(View.INVISIBLE);
            }

            StickerItem item = gridAdapter.items[position];
            // Removal matches by reference and removes at most one entry.
            if (gridAdapter.items[position].selectedCount != 1) {
                for (int i=0; i<selectedItems.size(); i++) {
                    if (selectedItems.get(i) == item) {
                        selectedItems.remove(i);
                        break;
                    }
                }
            }
            else {
                selectedItems.add(gridAdapter.items[position]);
            }
            // The header is the count followed by the formatted suffix; for example, 3 preselected
            // and 2 chosen give 5 followed by the text with 12 filled in.
            header.setText(preselectedCount + selectedItems.size() 
                    + String.format(getString(R.string.sticker_items_selected), limit));
        }
    }
    
    /**
     * OK on the limit dialog only dismisses it.
     */
    class DialogOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }
    
    class DrawerCallback extends DrawerLayout.SimpleDrawerListener {
    
            @SuppressLint("NewApi")
            @Override
            public void onDrawerOpened(View view) {
            }
    
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == 2) {
                    if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    }
                }
            }
    
            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Measures lazily if the posted measurement has not yet produced a width.
                if (toggleEndX <= 0)
                    measureToggle();
                // Slide the toggle button out together with the drawer.
                drawerOffset = -slideOffset * toggleEndX;
                // slideOffset runs from 0 (closed) to 1 (open). With toggleEndX 96, half open
                // gives -48 and fully open gives -96, pushing the button past the left edge. setX
                // exists only from API 11, so older devices leave the button in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    toggleButton.setX(drawerOffset);
            }
    
            @SuppressLint("NewApi")
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
    
        }

    /**
     * Public, and also used by the menu button. With the drawer open it zeroes every count in
     * every group, empties the selection and notifies the listener; with the drawer closed it only
     * opens it.
     */
    public void clearSelection() {
        // 3 is the left drawer gravity.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            // stickerGroups must already be built whenever this runs with the drawer open.
            for (StickerItem[] iss : stickerGroups) {
                for (StickerItem is : iss) {
                    is.selectedCount = 0;
                }
            }
            selectedItems.clear();
            if (listener != null) {
                listener.onSelectionCleared();
            }
        }
        else {
            drawerLayout.openDrawer(drawerList);
        }
    }

    class OpenDrawerTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch event opens the drawer, and returning true consumes the event, so no click
            // follows.
            drawerLayout.openDrawer(drawerList);
            return true;
        }
    }

    /**
     * Stores the count used in the limit check; the header is refreshed only once onCreateView has
     * created it.
     */
    public void setPreselectedCount(int preselectedCount) {
        this.preselectedCount = preselectedCount;
        if (header != null) {
            header.setText(this.preselectedCount + selectedItems.size() 
                    + String.format(getString(R.string.sticker_items_selected), limit));
        }
    }

}
