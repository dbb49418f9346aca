/*
 * Displays a list of SelectableButton items as rows with an icon, a display name, the device id
 * and a checkbox. The selected flags in the shared items list are the state the checkboxes show.
 * Toggling a box writes the flag back into the item and then calls the SelectionListener. Icons
 * load asynchronously through BitmapCache and are applied on the UI thread only if the row still
 * shows the same button.
 */
package io.selrera.ui.ui.activities.main.copy;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.selrera.service.cache.buttons.Button;
import io.selrera.ui.R;
import io.selrera.ui.ButtonNames;
import io.selrera.ui.ui.activities.main.buttons.BitmapCache;

import java.util.ArrayList;

class CopyActionsAdapter extends RecyclerView.Adapter<CopyActionsAdapter.CopyActionViewHolder> {

    private final Context mContext;
    private final SelectionListener listener;
    /**
     * The caller's list is kept by reference, not copied, so entries its owner adds appear here
     * once it calls a notify method.
     */
    private final ArrayList<SelectableButton> items;

    public CopyActionsAdapter(Context context, SelectionListener selectionListener,
        ArrayList<SelectableButton> items) {
        mContext = context;
        listener = selectionListener;
        this.items = items;
    }

    @Override
    public CopyActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.fragment_copy_actions_list_item, parent, false);
        return new CopyActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CopyActionViewHolder holder, final int position) {

        final SelectableButton item = items.get(position);
        final Button button = item.button;
        holder.boundButton = button;

        // The callback can fire after this holder has been recycled for another position, so it
        // captures the button bound now. mContext must be an Activity for the runOnUiThread cast
        // to succeed.
        BitmapCache.getInstance().loadIcon(mContext, button, new BitmapCache.DrawableCallback() {
                @Override
                public void onDrawableReady(final Drawable drawable) {
                    ((Activity)mContext).runOnUiThread(() -> {
                        setImage(holder, drawable);
                    });
                }

                private void setImage(CopyActionViewHolder holder, Drawable drawable) {
                    // This compares references: if the holder was rebound to a different Button
                    // since the load started, the late drawable is dropped instead of showing the
                    // wrong icon.
                    if (holder.boundButton == button) {
                        holder.buttonImage.setImageDrawable(drawable);
                    }
                }
            }
        );

        // The description line shows the device id, and the name line shows the display name built
        // from the name and spu.
        holder.descriptionView.setText(button.getDeviceId());
        holder.nameView.setText(ButtonNames.getDisplayName(button.getName(), button.getSpu()));

        // A recycled holder still carries the listener of its previous item.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.selected);
        // The new listener stores the toggle in the item, so the state survives scrolling and
        // rebinding, and then reports the position this row was bound at.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                item.selected = checked;
                listener.onItemChecked(position, checked);
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    class CopyActionViewHolder extends RecyclerView.ViewHolder {

        ImageView buttonImage;
        CheckBox checkBox;
        TextView nameView;
        TextView descriptionView;
        /**
         * This is the Button last bound to this holder. onBindViewHolder writes it, and icon
         * callbacks read it to detect recycling.
         */
        Button boundButton;

        public CopyActionViewHolder(View itemView) {
            super(itemView);

            buttonImage = (ImageView) itemView.findViewById(R.id.button_image);
            nameView = (TextView) itemView.findViewById(R.id.button_name);
            descriptionView = (TextView) itemView.findViewById(R.id.button_description);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

        }
    }


    /**
     * The listener is called after the item's selected flag has already been updated to the new
     * value.
     */
    interface SelectionListener {
        void onItemChecked(int position, boolean checked);
    }

}
