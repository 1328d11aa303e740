/*
 * Feeds a list of PatternObj into a spinner and shows each pattern by its name. The closed spinner
 * and its drop-down share one row layout through initView.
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

public class PatternSpinnerAdapter extends ArrayAdapter<PatternObj> {

    public PatternSpinnerAdapter(Context context, ArrayList<PatternObj> patterns){
        // Resource id 0 is passed because both view methods are overridden and inflate
        // spinner_item themselves.
        super(context, 0, patterns);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent){
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent){
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent){
        // A recycled row is reused as it is; only a null convertView leads to inflation.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.spinner_item, parent, false
            );
        }

        TextView tv = convertView.findViewById(R.id.textView);

        PatternObj currentItem = getItem(position);

        // When getItem returns null, the row's text is left unchanged.
        if(currentItem != null){
            tv.setText(currentItem.getName());
        }

        return convertView;
    }
}
