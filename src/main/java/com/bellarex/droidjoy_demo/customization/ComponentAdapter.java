/*
 * Turns each gamepad component model into a list row showing the model's icon and "<availability>
 * x". Rows are inflated once and then reused: the ViewHolder stored as the row's tag keeps its
 * icon and label, so recycled rows skip the view lookups.
 */
package com.bellarex.droidjoy_demo.customization;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.model.GamepadComponentModel;

import java.text.MessageFormat;
import java.util.List;

/**
 * Adapter listing gamepad components with their icon and remaining availability.
 */
public class ComponentAdapter extends ArrayAdapter<GamepadComponentModel> {
    /**
     * The same list is handed to ArrayAdapter, so changes made through getComponents are what
     * getView reads.
     */
    private final List<GamepadComponentModel> components;
    private final Context context;

    private static class ViewHolder {
        ImageView icon;
        TextView countLabel;
    }

    public List<GamepadComponentModel> getComponents() {
        return this.components;
    }

    public ComponentAdapter(Context context, int componentResourceId, List<GamepadComponentModel> components) {
        super(context, componentResourceId, components);
        this.context = context;
        this.components = components;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View rowView;
        // A null convertView means there is no row to recycle; a recycled row must carry the
        // ViewHolder tag set here.
        if (convertView == null) {
            rowView = LayoutInflater.from(this.context).inflate(R.layout.component_row, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = rowView.findViewById(R.id.component_icon);
            viewHolder.countLabel = rowView.findViewById(R.id.component_count);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GamepadComponentModel gamepadComponentModel = this.components.get(index);
        // The count is made a String first so MessageFormat applies no number grouping: in a
        // locale that groups digits, 1500 shows as "1500 x", not "1,500 x".
        viewHolder.countLabel.setText(MessageFormat.format("{0} x", Integer.toString(gamepadComponentModel.getComponentAvailability())));
        try {
            // A missing resource or a null drawable leaves the icon as it was, so a recycled row
            // keeps the icon of its earlier item.
            Drawable drawable = ResourcesCompat.getDrawable(this.context.getResources(), gamepadComponentModel.getResourceId(), null);
            if (drawable != null) {
                viewHolder.icon.setImageDrawable(drawable);
            }
        } catch (Exception e) {
        }
        return rowView;
    }
}
