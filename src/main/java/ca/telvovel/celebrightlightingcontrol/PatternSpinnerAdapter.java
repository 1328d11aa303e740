/*
 * Adapts a list of PatternObj to a spinner, showing each pattern's name in the same spinner_item
 * row for both the closed spinner and its drop-down list.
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

public class PatternSpinnerAdapter extends ArrayAdapter<PatternObj> {
    public PatternSpinnerAdapter(Context context, ArrayList<PatternObj> patternList) {
        // Resource 0 is passed because ArrayAdapter's own row building is bypassed: both view
        // methods below go through initView.
        super(context, 0, patternList);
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
        // A recycled row is reused as it is; only when none is given is spinner_item inflated,
        // without attaching it to the parent, so the spinner can add it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.spinner_item, parent, false
            );
        }

        TextView textView = convertView.findViewById(R.id.textView);

        PatternObj currentPattern = getItem(position);

        // A null item leaves whatever text a recycled row already had.
        if (currentPattern != null) {
            textView.setText(currentPattern.getName());
        }

        return convertView;
    }
}
