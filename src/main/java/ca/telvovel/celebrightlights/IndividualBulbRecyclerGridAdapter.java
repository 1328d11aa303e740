/*
 * Shows a grid of bulb cells, each with its number and a colored block, and turns touches into
 * bulb color changes. The host passes in the bulb list and must implement colorListener2.
 * onBindViewHolder fills each cell from the list and wires its listeners. In
 * IndividualBulbActivity, a tap flips that bulb between the activity's active color and "000000",
 * writes the color into the list, sends it to the activity and redraws the cell. A long press
 * hands the bulb's current color to the listener.
 */
package ca.telvovel.celebrightlights;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class IndividualBulbRecyclerGridAdapter extends RecyclerView.Adapter<IndividualBulbRecyclerGridAdapter.ViewHolder> {
    private static final String TAG = "BulbRecyclerAdapter";

    /**
     * Caches the three views of one grid cell so that binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView bulb_id;
        CardView color_block;
        ConstraintLayout parent_layout;

        public ViewHolder(View itemView){
            super(itemView);
            bulb_id = itemView.findViewById(R.id.bulb_id);
            color_block = itemView.findViewById(R.id.active_color);
            parent_layout = itemView.findViewById(R.id.parent_layout);
        }
    }

    /**
     * Receives a bulb's color on a long press; the constructor takes it from the context.
     */
    public colorListener2 mColorListener2;
    public interface colorListener2 {
        void sendColor(String color);
    }

    private Context mContext;
    /**
     * This is the caller's own list, not a copy, so colors set by taps are visible to whoever else
     * holds it.
     */
    private ArrayList<IndividualBulbObj> mIndividualBulbs;

    public IndividualBulbRecyclerGridAdapter(Context context, ArrayList<IndividualBulbObj> list){
        mContext = context;
        mIndividualBulbs = list;
        try
        {
            // The context doubles as the listener, so any context that does not implement
            // colorListener2 makes construction throw.
            mColorListener2 = (colorListener2) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.individual_bulb_grid_item_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");

        IndividualBulbObj individualBulbObj = mIndividualBulbs.get(position);

        viewHolder.bulb_id.setText(String.valueOf(individualBulbObj.getId()));
        // Colors are stored as hex digits without a leading '#', so "FF8000" becomes "#FF8000";
        // Color.parseColor throws IllegalArgumentException on a malformed value.
        viewHolder.color_block.setCardBackgroundColor(Color.parseColor("#" + individualBulbObj.getColor()));
        viewHolder.parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: clicked on item " + (position+1) + ".");

                if (mContext instanceof IndividualBulbActivity){
                    // Toggle the bulb between the active color and off
                    if(TextUtils.equals(mIndividualBulbs.get(position).getColor(), IndividualBulbActivity.active_color)) {
                        // The list is updated before sending, so the rebind below shows the new
                        // color. Bulbs are sent with 1-based numbers, so position 0 goes out as
                        // bulb 1.
                        mIndividualBulbs.get(position).setColor("000000");
                        ((IndividualBulbActivity) mContext).sendBulb(position + 1, "000000");
                    }
                    else {
                        mIndividualBulbs.get(position).setColor(IndividualBulbActivity.active_color);
                        ((IndividualBulbActivity) mContext).sendBulb(position + 1, IndividualBulbActivity.active_color);
                    }

                    // Rebinds only this cell so that its color block redraws with the updated
                    // color.
                    notifyItemChanged(position);
                }
            }
        });

        viewHolder.parent_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d(TAG, "onLongClick: fired.");
                String current_color = mIndividualBulbs.get(position).getColor();
                mColorListener2.sendColor(current_color);
                // Returning true consumes the long press, so the tap handler does not also run.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mIndividualBulbs.size();
    }
}
