/*
 * Binds a list of Hubs.Hub2 objects to grid cells that show each hub's name, and reports taps and
 * long presses to one ItemClickListener. onCreateViewHolder inflates a cell and wraps it in a
 * HubViewHolder, which registers itself as that cell's click and long-click handler, and
 * onBindViewHolder writes the name for a position. The list is read on every bind and count, so
 * changes its owner makes show up after a notify call.
 */
package io.selrera.ui.ui.activities.main.hubs;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.selrera.ui.R;
import io.selrera.ui.services.Hubs;
import io.selrera.ui.services.UiService;

import java.util.List;

class HubsAdapter extends RecyclerView.Adapter{
    private List<Hubs.Hub2> hubs;

    private ItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns HubViewHolder instances.
        bindHub((HubViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHubViewHolder(parent, viewType);
    }


    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Creates a HubsAdapter.
     *
     * @param context The listener notified of clicks on the hubs
     */
    public HubsAdapter(ItemClickListener context, List<Hubs.Hub2> hubs) {
        // A null listener is rejected at construction, so the holders' click handlers can call
        // clickListener without a null check.
        if (context == null) {
            throw new ClassCastException("must implement HubsRecyclerViewItemAdapter.RecyclerViewClickListener");
        }
        this.clickListener = context;
        this.hubs = hubs;
    }

    public HubViewHolder createHubViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_hubs_overview_grid_item, null);

        return new HubViewHolder(itemView);
    }

    public void bindHub(HubViewHolder holder, int position) {
        holder.nameView.setText(hubs.get(position).getName());
        holder.nameView.setTypeface(UiService.Fonts.fontLight);
    }

    @Override
    public int getItemCount() {
        return hubs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    public class HubViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView nameView;

        public HubViewHolder(View view) {
            super(view);
            nameView = ((TextView) view.findViewById(R.id.hub_name));

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION, for example while the item
            // is being removed, so the listener must check for it, as HubsOverviewFragment does.
            clickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(v, getAdapterPosition());
            // Returning true marks the long press as consumed, so no ordinary click follows it.
            return true;
        }
    }
}
