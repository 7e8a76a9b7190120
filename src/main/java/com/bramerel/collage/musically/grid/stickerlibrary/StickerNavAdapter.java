/*
 * Adapter for the drawer's group list. Each row shows a Sticker's name and icon, plus a badge when
 * its isNew flag is set, and rows are reused through a NavViewHolder kept in the view's tag.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import frames.wildfile.photo.stickers.R;

public class StickerNavAdapter extends BaseAdapter {

    /**
     * Keeps the array passed in rather than a copy of it, so flag changes show on the next redraw.
     */
    Sticker[] items;
    Context context;

    public StickerNavAdapter(Context ctxt, Sticker[] navItems) {
        this.context = ctxt;
        this.items = navItems;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavViewHolder holder;
        if (convertView == null) {
            // The context must be an Activity; the fragment passes getActivity().
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.layout_sticker_nav_list, parent, false);
            holder = new NavViewHolder();
            holder.title = convertView.findViewById(R.id.nav_list_text);
            holder.icon = convertView.findViewById(R.id.nav_list_image);
            holder.badge = convertView.findViewById(R.id.nav_list_new_badge);
            convertView.setTag(holder);
        }
        else {
            holder = (NavViewHolder) convertView.getTag();
        }
        holder.title.setText(items[position].name);
        holder.icon.setImageResource(items[position].iconRes);
        if ("WildlifePhotoFrames".equals("FontStudioOverlay") && position == 0) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.black_30), PorterDuff.Mode.MULTIPLY);
        }
        if (items[position].isNew) {
            holder.badge.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the badge's space, so rows stay aligned. The badge
            // is reset on each bind because rows are reused.
            holder.badge.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class NavViewHolder {
        ImageView icon;
        TextView  title;
        ImageView badge;
    }

}
