/*
 * Shows each preset's name in a spinner, using one single-TextView row layout for both the closed
 * spinner and its drop-down list. Both view callbacks go through initView, which reuses a recycled
 * row when one is given and inflates a new one otherwise.
 */
package ca.telvovel.celebrightlights;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PresetSpinnerAdapter extends ArrayAdapter<PresetMenuObj> {

    public PresetSpinnerAdapter(Context context, ArrayList<PresetMenuObj> presets) {
        // The resource id is 0 because both view methods are overridden and inflate their own
        // layout.
        super(context, 0, presets);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);

    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);

    }

    private View initView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.spinner_item, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.textView);

        PresetMenuObj item = getItem(position);

        // When the item is null, a recycled row keeps the name it showed before.
        if (item!= null) {
            // My layout has only one TextView
            tv.setText(item.getName());
        }

        return convertView;
    }
}
