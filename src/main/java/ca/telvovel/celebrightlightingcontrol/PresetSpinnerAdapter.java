/*
 * Adapts a list of PresetMenuObj to a spinner so a preset can be picked by name; the closed
 * spinner and its drop-down share one row layout, spinner_item.
 */
package ca.telvovel.celebrightlightingcontrol;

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
    public PresetSpinnerAdapter(Context context, ArrayList<PresetMenuObj> presetMenuObjList) {
        // The 0 row resource goes unused, since getView and getDropDownView both build their rows
        // through initView.
        super(context, 0, presetMenuObjList);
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
        // Reuses the recycled row when one is given, otherwise inflates spinner_item without
        // attaching it to the parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.spinner_item, parent, false
            );
        }

        TextView textView = convertView.findViewById(R.id.textView);

        PresetMenuObj currentPreset = getItem(position);

        // With a null item the row keeps the text of the view it was recycled from.
        if (currentPreset != null) {
            textView.setText(currentPreset.getName());

        }

        return convertView;
    }

}
