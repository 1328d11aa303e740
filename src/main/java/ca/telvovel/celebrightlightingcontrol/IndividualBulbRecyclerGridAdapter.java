/*
 * Binds each IndividualBulbObj in the list it is given to a grid cell that shows the bulb's number
 * and colour, and lets taps paint bulbs. A tap sets the bulb to
 * IndividualBulbActivity.active_color, or to "000000" if the bulb already has that colour. It then
 * redraws that cell and, when the context is an IndividualBulbActivity, passes the whole list to
 * setIndividualBulbs. A long press passes the bulb's colour to the listener that the constructor
 * cast from the context. Only the list reference is stored, so colour changes made here are seen
 * by whoever holds that list.
 */
package ca.telvovel.celebrightlightingcontrol;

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

public class IndividualBulbRecyclerGridAdapter
        extends RecyclerView.Adapter<IndividualBulbRecyclerGridAdapter.ViewHolder>{

    // Class Variables
    private static final String TAG = "BulbRecyclerAdapter";

    // Class Objects
    private ArrayList<IndividualBulbObj> mIndividualBulbs;
    private Context mContext;

    public IndividualBulbRecyclerGridAdapter(Context context, ArrayList<IndividualBulbObj> individualBulbIn) {
        mIndividualBulbs = individualBulbIn;
        mContext = context;
        // This try-catch statement is here to ensure that the parent Activity has implemented
        // the colorListener2 interface in order to avoid errors.
        try {
            mColorListener2 = ((colorListener2) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");

        }
    }

    // Create the color listener interface
    public interface colorListener2 {
        /**
         * Receives a colour string without a leading '#', since binding prepends '#' before
         * Color.parseColor.
         */
        void sendColor(String color);
    }

    // Initialize the color listener
    public colorListener2 mColorListener2;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.individual_bulb_grid_item_view, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull  ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");

        // Both listeners are replaced on every bind, so a recycled holder never keeps handlers for
        // an earlier position.
        IndividualBulbObj currentBulb = mIndividualBulbs.get(position);

        holder.bulb_id.setText(String.valueOf(currentBulb.getId()));

        // Set the color block background to the bulb color
        holder.color_block.setCardBackgroundColor(Color.parseColor("#"+currentBulb.getColor()));

        // Set an onClickView
        holder.parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: clicked on item " + position + ".");
                // Toggle Behavior
                if (TextUtils.equals(mIndividualBulbs.get(position).getColor(), IndividualBulbActivity.active_color)){
                    // Example: with active_color "ff0000", a bulb at "ff0000" becomes "000000"
                    // here, while a bulb at "00ff00" takes "ff0000" in the else branch. The match
                    // is exact, so "FF0000" and "ff0000" count as different colours.
                    mIndividualBulbs.get(position).setColor("000000");
                }
                else {
                    mIndividualBulbs.get(position).setColor(IndividualBulbActivity.active_color);
                }
                // Update item
                notifyItemChanged(position);

                // update the activity bulb list array
                if (mContext instanceof IndividualBulbActivity){
                    ((IndividualBulbActivity)mContext).setIndividualBulbs(mIndividualBulbs);
                }

            }
        });

        // add a longClickView
        holder.parent_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                Log.d(TAG, "onLongClick: fired.");
                // Sets the IndividualBulbActivity.active_color value to the bulb that was clicked.
                String pasted_color = mIndividualBulbs.get(position).getColor();
                // Set the preset color
                mColorListener2.sendColor(pasted_color);

                // Returning true consumes the long press, so the click listener does not also
                // toggle the bulb.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The grid size follows the list, which the activity fills with num_leds entries.
        return mIndividualBulbs.size();
    }

    // ViewHolder class
    public class ViewHolder extends RecyclerView.ViewHolder {

        // Parent Layout
        ConstraintLayout parent_layout;

        // UI Elements
        TextView bulb_id;
        CardView color_block;

        public ViewHolder(View itemView){
            super(itemView);
            bulb_id = itemView.findViewById(R.id.bulb_id);
            // This lookup searches only inside the item view, so it finds the cell's own colour
            // block.
            color_block = itemView.findViewById(R.id.active_color);
            parent_layout = itemView.findViewById(R.id.parent_layout);
        }
    }
}
