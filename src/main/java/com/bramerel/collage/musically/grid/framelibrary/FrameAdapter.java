/*
 * Shows a row of frame images in a RecyclerView and keeps one of them highlighted as the selected
 * frame. A click on an item view finds its position through the attached RecyclerView and calls
 * selectFrame. selectFrame moves the highlight, rebinds the old and new rows and reports the
 * choice to the FrameSelectListener. Binding sets each row's image from its FrameItem and marks
 * the view selected only when its position equals selectedPosition.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import frames.wildfile.photo.stickers.R;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter {
    /**
     * Set in onAttachedToRecyclerView. The click handler needs it to turn a clicked view into an
     * adapter position.
     */
    RecyclerView recyclerView;
    private ArrayList<FrameItem> frames;
    FrameSelectListener listener;
    /**
     * Starts at 0, so the first frame is highlighted before any click.
     */
    private int selectedPosition = 0;

    public FrameAdapter(ArrayList<FrameItem> frames) {
        this.frames = frames;
    }

    @Override
    public int getItemCount() {
        return this.frames.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createViewHolder(parent, viewType);
    }

    public void selectFrame(int position, final boolean bypass) {
        // Rebinding the old position first clears its selected state, and the second notify sets
        // it on the new row. Example: moving from 2 to 5 rebinds rows 2 and 5, and only row 5 is
        // then selected.
        notifyItemChanged(this.selectedPosition);
        this.selectedPosition = position;
        notifyItemChanged(this.selectedPosition);
        // The listener is called without a null check, so setListener must run before any click or
        // programmatic selection. bypass is passed through as given, and clicks always send false.
        this.listener.onFrameSelected(this.selectedPosition, bypass);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((FrameViewHolder) holder, position);
    }

    public void setListener(FrameSelectListener listener) {
        this.listener = listener;
    }

    public void bindViewHolder(FrameViewHolder holder, final int position) {
        holder.imageView.setImageResource(this.frames.get(position).imageResId);
        if (position == this.selectedPosition) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    public FrameViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.frame_recycler_view_item, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectFrame(recyclerView.getChildAdapterPosition(v), false);
            }
        });
        FrameViewHolder viewHolder = new FrameViewHolder(view);
        return viewHolder;
    }

    public interface FrameSelectListener {
        void onFrameSelected(int position, boolean bypass);
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.frame_recycle_image_view);
        }
    }
}
