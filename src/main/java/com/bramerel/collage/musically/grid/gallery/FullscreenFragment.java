/*
 * Shows a list of MediaItems in a swipeable full-screen pager that opens at a given position, with
 * a back button that removes the fragment. newInstance stores the list and the start position in
 * the arguments bundle. onCreateView reads them back to build a FullscreenPagerAdapter and select
 * the starting page. close is called by the back button and by CollectionFragment's back handling.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import frames.wildfile.photo.stickers.R;

import java.util.ArrayList;

/**
 * Fullscreen viewer
 */
public class FullscreenFragment extends Fragment {
    public static FullscreenFragment newInstance(ArrayList<MediaItem> items, int position) {
        Bundle arguments = new Bundle();
        // The keys "data" and "position" must match the ones read in onCreateView. Storing the
        // list this way requires MediaItem to be Parcelable.
        arguments.putParcelableArrayList("data", items);
        arguments.putInt("position", position);
        FullscreenFragment fullscreenFragment = new FullscreenFragment();
        fullscreenFragment.setArguments(arguments);
        return fullscreenFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fullscreen_image, container, false);
        ViewPager viewPager = v.findViewById(R.id.vpg_fullscreen_img);
        ImageButton backButton = v.findViewById(R.id.imb_fullscreen_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        Bundle fragmentArgument = getArguments();
        // Without arguments, the pager gets no adapter and stays empty.
        if (fragmentArgument != null) {
            int selectedItem = fragmentArgument.getInt("position");
            ArrayList<MediaItem> items = fragmentArgument.getParcelableArrayList("data");
            viewPager.setAdapter(new FullscreenPagerAdapter(getActivity(), items));
            viewPager.setCurrentItem(selectedItem);
        }
        // Set background
        RelativeLayout onFullscreenLayout = v.findViewById(R.id.rlt_fullscreen_root);
        // The root background and the back button's tint come from colour resources, with the tint
        // applied by MULTIPLY blending.
        onFullscreenLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.background_main));
        backButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.black_30), PorterDuff.Mode.MULTIPLY);
        return v;
    }

    public void close() {
        // Removes this fragment through the activity's support fragment manager. commit schedules
        // the removal rather than running it at once.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
