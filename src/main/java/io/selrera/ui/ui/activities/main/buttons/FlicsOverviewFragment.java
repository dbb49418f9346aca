/*
 * Shows the user's buttons in a two-column grid split into "Connected" and "Standby" sections,
 * with an empty-state view when there are none. The hosting MainActivity pushes each new
 * ButtonList into updateButtons, which rebuilds the shared items list that both the adapter and
 * the grid's span lookup read. Taps go to the activity's ButtonListener, and long presses go there
 * only after a delete confirmation. When BLE is not connected, a grabber session listener is
 * registered on the RPC thread and refreshes the grid on the UI thread. onDestroyView removes both
 * listeners.
 */
package io.selrera.ui.ui.activities.main.buttons;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.selrera.core.android.services.Grabber;
import io.selrera.service.ServiceException;
import io.selrera.service.android.mirrors.services.GrabberMirror;
import io.selrera.service.cache.buttons.Button;
import io.selrera.service.cache.buttons.ButtonList;
import io.selrera.service.mirrors.services.FlicManagerMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.ui.R;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.ui.activities.main.ConfirmDialogFragment;
import io.selrera.ui.ui.activities.main.MainActivity;
import io.selrera.ui.utils.HelpFunctions;

import java.util.ArrayList;
import java.util.List;

public class FlicsOverviewFragment extends Fragment implements FlicButtonAdapter.ButtonActionListener {

    /**
     * Adding the identity hash gives each fragment instance its own listener key on the activity,
     * so onDestroyView removes only this instance's listener.
     */
    private final String buttonObserverKey = "FlicsOverviewFragment_ButtonDataObserver" + System.identityHashCode(this);
    private final String grabberObserverKey = "FlicsOverviewFragment_GrabberDataObserver";
    private final int requestCode = 1337;

    MainActivity activity;
    FlicButtonAdapter adapter;
    ButtonListener actionListener;
    Context mContext;
    View rootView;
    ArrayList<FlicButtonAdapter.Item> items = new ArrayList<>();

    private boolean grabberObserving;

    /**
     * The host must be both a MainActivity and a ButtonListener. Otherwise attaching fails fast
     * with a ClassCastException before any view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        } else {
            throw new ClassCastException("FlicsOverview Fragment needs to be in MainActivity");
        }

        if (context instanceof ButtonListener) {
            actionListener = (ButtonListener) context;
        } else {
            throw new ClassCastException("Activity must implement FlicButtonActionListener ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_flic_buttons, container, false);

        TextView tv = (TextView) rootView.findViewById(R.id.no_buttons_link);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(getString(R.string.activity_main_no_buttons_buy_more)));


        TextView statusText = (TextView) rootView.findViewById(R.id.flics_overview_start_scan_textview);

        // The prompt wording depends on whether BLE is connected when the view is created; it is
        // not updated if that changes later.
        if (MirrorConnector.getInstance().isBleConnected()) {
            statusText.setText(getString(R.string.flics_overview_add_new_flic_to_hub_label));
        } else {
            statusText.setText(getString(R.string.flics_overview_add_new_flic_label));
        }

        rootView.findViewById(R.id.start_scan_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onButtonsReloaded();
            }
        });

        final RecyclerView buttonsRecyclerView = (RecyclerView) rootView.findViewById(R.id.buttons_recycler_view);
        buttonsRecyclerView.setHasFixedSize(true);

        // Rows with view type 1 (button rows) get a 16dp bottom gap; other rows, such as section
        // headers, get no extra spacing.
        final int offsetPx = (int) HelpFunctions.dpToPx(16);
        buttonsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (parent.getAdapter().getItemViewType(position) == 1) {
                    outRect.bottom = offsetPx;
                }
            }
        });

        // Type 0 headers span both columns and buttons take one each. For example, items [header,
        // A, B, C] lay out as a full-width header, then A|B, then C alone. The lookup reads items
        // directly, so items must always match what the adapter was last notified about.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items.get(position).type == 0) {
                    return 2;
                }
                return 1;
            }
        });

        buttonsRecyclerView.setLayoutManager(layoutManager);

        // The grabber listener is only registered when BLE is not connected. The flag lets
        // stopGrabberObserver skip the disconnect when nothing was registered.
        if (!MirrorConnector.getInstance().isBleConnected()) {
            startGrabberObserver();
            grabberObserving = true;
        }

        adapter = new FlicButtonAdapter(items, this);
        buttonsRecyclerView.setAdapter(adapter);
        // From here on, every ButtonList the activity publishes is pushed into updateButtons until
        // onDestroyView removes the listener under the same key.
        activity.addUpdateListener(buttonObserverKey, buttonList -> updateButtons(buttonList));

        return rootView;
    }

    /**
     * An empty list shows the no-buttons view and hides the grid; otherwise the reverse. In both
     * cases items is rebuilt and the adapter is told to redraw everything.
     */
    private void updateButtons(ButtonList buttonList) {
        List<Button> buttons = buttonList.getAll();
        if (buttons.size() > 0) {
            rootView.findViewById(R.id.no_buttons_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.buttons_container_view).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_buttons_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.buttons_container_view).setVisibility(View.GONE);
        }
        updateItems(buttons);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.removeUpdateListener(buttonObserverKey);
        stopGrabberObserver();
        // The row animations that FlicButtonAdapter subscribed for its buttons are released under
        // the same key.
        final List<FlicButtonAdapter.Item> shown = new ArrayList<>(items);
        // The loop runs later on the RPC thread, so it walks the copy made above rather than
        // items, which updateItems may clear and refill on the UI thread.
        RPCThreads.getInstance().post(() -> {
            for (FlicButtonAdapter.Item item : shown) {
                if (item.type == 1) {
                    try {
                        FlicManagerMirror.getInstance().renameButton("FlicButtonRecyclerAdapter", ((Button) item.data).getDeviceId());
                    } catch (ServiceException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onButtonTapped(Button button2) {
        actionListener.onButtonAdded(button2);
    }

    /**
     * Only a confirmed dialog notifies the listener and closes the dialog. Cancelling leaves the
     * button untouched.
     */
    @Override
    public void onButtonLongPressed(Button button) {
        ConfirmDialogFragment.newInstance("Delete Button?",
                "Pressing Delete will remove the button and all its configurations from this device",
                "Delete", "Cancel", new ConfirmDialogFragment.Listener() {
                    @Override
                    public void onConfirmed(DialogFragment dialog) {
                        actionListener.onButtonRemoved(button);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelled(DialogFragment dialog) {

                    }
                }).show(getFragmentManager(), "DeleteButtonFragment");
    }

    /**
     * Registration happens on the RPC thread and only if the grabber mirror is initialized;
     * otherwise no listener exists and the grid is never refreshed by sessions. Registration
     * failures are only printed.
     */
    private void startGrabberObserver() {
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final GrabberMirror mirror = GrabberMirror.getInstance();
                if (mirror.isInitialized()) {
                    try {

                        mirror.registerListener(grabberObserverKey, new Grabber.SessionCallback() {
                            @Override
                            public void onSession(String message, Grabber.Session session) {
                                // Any session event simply redraws the whole grid, hopping to the
                                // UI thread first because the adapter must be touched there.
                                FlicsOverviewFragment.this.activity.runOnUiThread(() -> refreshAdapter());
                            }

                            private void refreshAdapter() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (ServiceException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Disconnects using the same fixed key that startGrabberObserver registered under, also on the
     * RPC thread and also only when the mirror is initialized.
     */
    private void stopGrabberObserver() {
        if (!grabberObserving) return;
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final GrabberMirror mirror = GrabberMirror.getInstance();
                if (mirror.isInitialized()) {
                    try {
                        mirror.disconnect(grabberObserverKey);
                    } catch (ServiceException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the flat adapter list: a "Connected" header followed by its buttons, then a "Standby"
     * header followed by its buttons. A section with no buttons gets no header. For example, A
     * ready, B ready but actively disconnected, C not ready gives [Connected, A, Standby, B, C].
     * Within each section, buttons keep the order of the input list.
     */
    private void updateItems(List<Button> buttons) {
        items.clear();

        List<Button> connectedButtons = (List<Button>) org.apache.commons.collections.CollectionUtils.select(buttons, FlicsOverviewFragment::isConnected);
        List<Button> standbyButtons = (List<Button>) org.apache.commons.collections.CollectionUtils.select(buttons, FlicsOverviewFragment::isStandby);

        if (connectedButtons.size() > 0) {
            items.add(new FlicButtonAdapter.Item(0, "Connected"));
            for (Button button2 : connectedButtons) {
                items.add(new FlicButtonAdapter.Item(1, button2));
            }
        }

        if (standbyButtons.size() > 0) {
            items.add(new FlicButtonAdapter.Item(0, "Standby"));
            for (Button button2 : standbyButtons) {
                items.add(new FlicButtonAdapter.Item(1, button2));
            }
        }
    }

    /**
     * isConnected and isStandby are exact opposites, so every button lands in exactly one section.
     */
    private static boolean isConnected(Object o) {
        Button button = (Button) o;
        return button.isReady() && !button.isActiveDisconnect();
    }

    private static boolean isStandby(Object o) {
        Button button = (Button) o;
        return !button.isReady() || button.isActiveDisconnect();
    }
}
