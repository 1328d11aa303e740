/*
 * Spinner adapter that shows each ColorPaletteObj by its name. The closed spinner and its
 * drop-down list both use the same spinner_item layout through initView.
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

/*
    Custom ArrayAdapter that shows the name of each color palette in a TextView
 */

public class ColorPaletteSpinnerAdapter extends ArrayAdapter<ColorPaletteObj> {

    public ColorPaletteSpinnerAdapter(Context context, ArrayList<ColorPaletteObj> colorPaletteList) {
        // Resource 0 is passed because ArrayAdapter's own view building is never used, since both
        // view methods go through initView.
        super(context, 0, colorPaletteList);
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent){
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent){
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.spinner_item, parent, false
            );
        }
        TextView textViewName = convertView.findViewById(R.id.textView);
        ColorPaletteObj currentItem = getItem(position);

        // For a null item the TextView keeps whatever text the recycled row already had.
        if (currentItem != null) {
            textViewName.setText(currentItem.getName());
        }

        return convertView;
    }
}
