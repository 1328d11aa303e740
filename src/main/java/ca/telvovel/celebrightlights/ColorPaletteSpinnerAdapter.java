/*
 * Adapts a list of ColorPaletteObj entries for a Spinner, showing each entry's name in a single
 * text row. The closed spinner and its drop-down list both build rows through initView, so the two
 * look the same.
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

public class ColorPaletteSpinnerAdapter extends ArrayAdapter<ColorPaletteObj> {

    /**
     * The layout resource passed up is 0 because getView and getDropDownView do not use the base
     * class's layout and inflate their own row.
     */
    public ColorPaletteSpinnerAdapter(Context context, ArrayList<ColorPaletteObj> colorPaletteList) {
        super(context, 0, colorPaletteList);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    /**
     * Reuses the recycled row when one is given and inflates spinner_item only otherwise. A null
     * item leaves the row's text as it was, which for a recycled row is the previous entry's name.
     */
    private View initView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.spinner_item, parent, false
            );
        }

        TextView textViewName = convertView.findViewById(R.id.textView);
        ColorPaletteObj currentItem = getItem(position);

        if(currentItem != null) {
            textViewName.setText(currentItem.getName());
        }

        return convertView;
    }


}
