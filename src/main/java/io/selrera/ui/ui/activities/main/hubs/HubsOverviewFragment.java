/*
 * Shows the hubs held by the Hubs singleton in a two-column grid, or a placeholder with an add-hub
 * link when there are none. onCreateView passes its own list reference to HubsAdapter, so edits
 * made here are what the adapter draws after a notify call. Between onResume and onPause the
 * fragment is registered with Hubs under listenerTag and patches that list as hubs are added,
 * updated or removed. Taps go to the hosting activity through HubSelectionListener, and long
 * presses open a confirmation dialog whose Delete button asks Hubs to remove the hub.
 */
package io.selrera.ui.ui.activities.main.hubs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.selrera.ui.R;
import io.selrera.ui.services.Hubs;
import io.selrera.ui.utils.HelpFunctions;

import java.util.List;
import java.util.ListIterator;

public class HubsOverviewFragment extends Fragment implements HubsAdapter.ItemClickListener {
    /**
     * Set in onAttach and cleared in onDetach, so it may only be used while the fragment is
     * attached.
     */
    HubSelectionListener listener;
    View rootView;
    List<Hubs.Hub2> hubs;
    HubsAdapter adapter;
    View noHubsLayout;
    View hubsContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement HubSelectionListener; anything else fails here at
        // attach time rather than at the first click.
        if (context instanceof HubSelectionListener) {
            listener = (HubSelectionListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement HubsOverView.HubListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater
                .inflate(R.layout.main_tab_hubs_overview_new, container, false);

        noHubsLayout = rootView.findViewById(R.id.no_hubs_layout);
        hubsContainer = rootView.findViewById(R.id.recycler_view_container);

        TextView noHubsLinkView = (TextView) rootView.findViewById(R.id.activity_main_no_hubs_link);
        // Html.fromHtml turns the markup in the string resource into styled text, and
        // LinkMovementMethod makes any links in it clickable.
        noHubsLinkView.setText(Html.fromHtml(getString(R.string.activity_main_no_hubs_buy_more)));
        noHubsLinkView.setMovementMethod(LinkMovementMethod.getInstance());

        rootView.findViewById(R.id.add_new_hub).setOnClickListener(this::onAddHubClicked);

        RecyclerView view = (RecyclerView) rootView.findViewById(R.id.hubs_grid_view);
        view.setLayoutManager(new GridLayoutManager(getContext(), 2));
        view.setHasFixedSize(true);

        //RecyclerView Settings
        view.setHasFixedSize(true);

        // 16dp is converted to pixels for the current screen density and added below every cell,
        // which spaces the grid rows apart.
        final int bottomMargin = (int) HelpFunctions.dpToPx(16.0F);
        view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = bottomMargin;
            }
        });

        hubs = Hubs.getInstance().getHubs();
        adapter = new HubsAdapter(this, hubs);
        view.setAdapter(adapter);

        return rootView;
    }

    private void onAddHubClicked(View v) {
        listener.onAddHubRequested();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Visibility is set from the list as it stands at resume: an empty list hides the grid
        // container and shows noHubsLayout, a non-empty one does the reverse.
        if(hubs.size() > 0){
            noHubsLayout.setVisibility(View.GONE);
            hubsContainer.setVisibility(View.VISIBLE);
        }  else {
            hubsContainer.setVisibility(View.GONE);
            noHubsLayout.setVisibility(View.VISIBLE);
        }

        // This registration is paired with removeListener in onPause under the same tag, so hub
        // changes reach this list only while the fragment is resumed.
        Hubs.getInstance().addListener(listenerTag, new Hubs.HubListener() {
            @Override
            public void onHubAdded(Hubs.Hub2 hub) {
                if(hubs.size() == 0){
                    noHubsLayout.setVisibility(View.GONE);
                    hubsContainer.setVisibility(View.VISIBLE);
                }
                hubs.add(hub);
                updateEmptyState();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onHubUpdated(Hubs.Hub2 hub) {
                ListIterator<Hubs.Hub2> iterator = hubs.listIterator();
                while (iterator.hasNext()){
                    // Hubs are matched by getAddress rather than by object identity, and every
                    // entry with that address is replaced.
                    if(iterator.next().getAddress().equals(hub.getAddress())){
                        iterator.set(hub);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onHubRemoved(Hubs.Hub2 hub) {
                ListIterator<Hubs.Hub2> iterator = hubs.listIterator();
                while (iterator.hasNext()){
                    if(iterator.next().getAddress().equals(hub.getAddress())){
                        // Removal goes through the iterator so the list can shrink during the loop
                        // without a ConcurrentModificationException.
                        iterator.remove();
                    }
                }
                updateEmptyState();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Keeps exactly one of the placeholder and the grid container visible, chosen by whether the
     * list is empty.
     */
    private void updateEmptyState(){
        if (hubs.size() == 0) {
            noHubsLayout.setVisibility(View.VISIBLE);
            hubsContainer.setVisibility(View.GONE);
        } else {
            noHubsLayout.setVisibility(View.GONE);
            hubsContainer.setVisibility(View.VISIBLE);
        }
    }

    String listenerTag = "HubsOverviewFragment";

    @Override
    public void onPause() {
        super.onPause();
        Hubs.getInstance().removeListener(listenerTag);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemClick(View view, int position) {
        // NO_POSITION arrives when a cell is tapped while its item is being removed; returning
        // early avoids indexing the list with -1.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        listener.onHubSelected(hubs.get(position));
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The hub object is captured now, so the dialog acts on that hub even if positions shift
        // before the user confirms.
        showDeleteDialog(hubs.get(position));
    }

    private void showDeleteDialog(Hubs.Hub2 hub) {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("Delete Hub ?")
                .setMessage("Pressing Delete will remove the Hub from this device.")
                .setPositiveButton("Delete", (dialog1, which) -> deleteHub(hub, dialog1, which))
                .setNegativeButton("Cancel", (dialog1, which) -> cancelDelete(dialog1, which))
                .setCancelable(true)
                .create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Removal is by address; the grid changes only when Hubs calls back onHubRemoved while this
     * fragment is resumed, since this method does not touch the list.
     */
    private static void deleteHub(Hubs.Hub2 hub, DialogInterface dialogInterface, int i){
        Hubs.getInstance().removeHub(hub.getAddress());
    }

    private static void cancelDelete(DialogInterface dialogInterface, int i){
        //No Implementation
    }

    /**
     * Implemented by the hosting activity, as checked in onAttach, to handle add requests and hub
     * selection.
     */
    public interface HubSelectionListener {
        void onAddHubRequested();

        void onHubSelected(Hubs.Hub2 hub);
    }
}
