/*
 * Shows each ZoneCount as a row with a label and an icon, and uses the same row builder for both
 * the closed spinner and its drop-down list.
 */
package com.midatix.android.parkingmanijak.huvignette;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatix.android.parkingmanijak.R;
import com.midatix.android.parkingmanijak.model.ZoneCount;

import java.util.List;

public class LocationAdapter extends ArrayAdapter<ZoneCount> {
    private final LayoutInflater inflater;
    private final List<ZoneCount> items;

    public LocationAdapter(Context context, int resource, List<ZoneCount> objects) {
        // Both view methods are overridden, so the resource and text view id passed here are not
        // used to render rows.
        super(context, resource, 0, objects);
        inflater = LayoutInflater.from(context);
        items = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no row is reused. The
        // fragment passes a list with a single entry.
        View view = inflater.inflate(R.layout.list_item_location, parent, false);
        TextView labelText = view.findViewById(R.id.location_name);
        ImageView icon = view.findViewById(R.id.flag);
        ZoneCount item = items.get(position);
        labelText.setText(item.getLabel());
        // The value from getIconResId goes to setImageResource, so it must be a drawable resource id,
        // like the flag HuVignetteFragment passes in.
        icon.setImageResource(item.getIconResId());

        return view;
    }
}
