/*
 * Shows a full-screen dialog that copies one button's action configuration onto other buttons the
 * user ticks. onCreate reads the source button's name and spu synchronously for the title.
 * onCreateView then starts a background load of every button, which fills the targets list on the
 * UI thread with all buttons but the source and refreshes the adapter that shares that list.
 * Saving is ignored until that load has set buttons; after confirmation the source config, with
 * fresh action UUIDs, is sent to each selected target on an RPC thread.
 */
package io.selrera.ui.ui.activities.main.copy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.buttons.ButtonList;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.buttons.Button;
import io.selrera.service.cache.buttons.Field;
import io.selrera.service.cache.buttons.ButtonCodec.ButtonFields;
import io.selrera.service.mirrors.actions.ActionSnapshot;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.ManagerMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.ui.R;
import io.selrera.ui.ButtonNames;
import io.selrera.ui.ui.activities.main.ConfirmDialogFragment;
import io.selrera.ui.utils.HelpFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment acts as the adapter's SelectionListener so the Select All/None label follows the
 * checkboxes.
 */
public class CopyConfigDialogFragment extends DialogFragment implements CopyActionsAdapter.SelectionListener {

    Logger logger = LoggerFactory.getLogger(CopyConfigDialogFragment.class);
    /**
     * The adapter shares this list by reference. Entries are added to it only on the UI thread,
     * and the adapter and the select handlers change the entries' selected flags.
     */
    ArrayList<SelectableButton> targets = new ArrayList<>();
    /**
     * This stays null until fetchButtonData succeeds, and saveConfig returns early while it is
     * null.
     */
    ButtonList buttons;
    String deviceId;
    String buttonName;
    CopyActionsAdapter adapter;
    TextView selectAllView;
    TextView noButtonsInfoView;
    ProgressBar progressBar;

    /**
     * The device id is passed in the arguments bundle under "device_id", which onCreate reads
     * back.
     */
    public static CopyConfigDialogFragment newInstance(String deviceId) {
        CopyConfigDialogFragment f = new CopyConfigDialogFragment();
        Bundle args = new Bundle();
        args.putString("device_id", deviceId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        deviceId = getArguments().getString("device_id");

        // The request covers only the NAME and SPU fields, and only for the source device id,
        // which is enough to build the dialog title.
        ButtonsCache.Provider provider =  new ButtonsCache.Provider(new ButtonSelector(new ButtonSelector.FieldsMapSelector(new HashMap<String, ButtonSelector.ButtonFieldSelector>() {{
            put(deviceId, new ButtonSelector.ButtonFieldSelector(new HashMap<Field,ButtonSelector.ButtonFieldSelector.FlagField>() {{
                put(Field.NAME, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                put(Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));

            }}));

        }})), null);

        try {
            // The update runs on the calling thread, so buttonName is set before onCreateView puts
            // it into the title.
            CacheMirror.getInstance().getButtons().update(provider, false);
            ButtonList list = new ButtonList((Data) provider.getData());
            Button button = list.getById(deviceId);
            buttonName = ButtonNames.getDisplayName(button.getName(), button.getSpu());

        } catch (ServiceException e) {
            logger.error("CopyConfigDialogFragment", e);
            Toast.makeText(getContext(), "Something bad happened while loading the data :'(", Toast.LENGTH_SHORT).show();
            dismiss();
        } finally {
            // The provider is unsubscribed whether or not the read succeeded, because only a
            // one-time snapshot is needed.
            try {
                CacheMirror.getInstance().getButtons().unsubscribe(provider);
            } catch (ServiceException e) {
                logger.error("CopyConfigDialogFragment", e);
            }
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // This stretches the dialog window to fill the screen in both directions.
            dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_copy_config_dialog, container,
            false);

        noButtonsInfoView = (TextView) v.findViewById(R.id.no_other_buttons_info);
        noButtonsInfoView.setVisibility(View.GONE);

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        selectAllView = (TextView) v.findViewById(R.id.select_all);
        ((TextView) v.findViewById(R.id.title)).setText("Copy " + buttonName + "'s config to");

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.buttons_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter receives the same targets instance, so entries added later by buildTargets
        // show up after notifyDataSetChanged.
        adapter = new CopyActionsAdapter(getContext(), this, targets);
        recyclerView.setAdapter(adapter);

        showSelectAll();

        // This call comes after every view field is assigned, because the background load later
        // touches progressBar, noButtonsInfoView and adapter.
        loadButtons();

        v.findViewById(R.id.save).setOnClickListener(this::saveConfig);

        return v;
    }


    private void saveConfig(View view) {

        // A press on save before loading completes does nothing, because the source config is read
        // from buttons.
        if (buttons == null) {
            return;
        }

        final Context appContext = getContext().getApplicationContext();
        // The source button's stored config is converted into the action sets that will be sent to
        // each target.
        final ManagerMirror.ActionSets actions = HelpFunctions
            .toMirrorButton(buttons.getById(deviceId).getConfig());

        // Each press, hold and double action gets a fresh random UUID. The same ActionSets object,
        // carrying these ids, is then sent to every selected target.
        for (ActionSnapshot a : actions.getPressActions().getActions()) {
            a.setUuid(UUID.randomUUID().toString());
        }
        for (ActionSnapshot a : actions.getHoldActions().getActions()) {
            a.setUuid(UUID.randomUUID().toString());
        }
        for (ActionSnapshot a : actions.getDoubleActions().getActions()) {
            a.setUuid(UUID.randomUUID().toString());
        }

        ConfirmDialogFragment
            .newInstance("Copy " + buttonName + "'s config",
                "Are you sure? This will replace all previous configurations from selected buttons.",
                "Yes, Copy", "Cancel",
                new ConfirmDialogFragment.Listener() {
                    @Override
                    public void onConfirmed(DialogFragment dialog) {
                        // The remote calls run on an RPC thread, and the dialog is dismissed at
                        // once without waiting for them to finish.
                        RPCThreads.getInstance().post(() -> applyToSelected(actions));
                        dismiss();
                    }

                    @Override
                    public void onCancelled(DialogFragment dialog) {

                    }

                    // Selected flags are read when this runs. If one target fails, the error is
                    // logged and a toast is posted with the application context, since the dialog
                    // may already be gone, and the loop goes on to the next target.
                    private void applyToSelected(ManagerMirror.ActionSets actions) {
                        for (SelectableButton b : targets) {
                            if (b.selected) {
                                try {
                                    ManagerMirror.getInstance().setButtonActions(b.button.getDeviceId(), actions);

                                } catch (ServiceException e) {
                                    Android.getInstance().post(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(appContext, "Something bad happened while saving the new configs :'( Please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    logger.error("CopyConfigDialogFragment", e);
                                }
                            }
                        }
                    }
                }).show(getChildFragmentManager(), "copyConfigConfirmDialog");
    }


    private void loadButtons() {
        // Unlike the request in onCreate, this selector asks for the listed fields of every
        // button. That includes CONFIG, which saveConfig copies.
        ButtonsCache.Provider provider =  new ButtonsCache.Provider(new ButtonSelector(new ButtonSelector.FieldsSelector(new ButtonSelector.ButtonFieldSelector(new HashMap<Field,ButtonSelector.ButtonFieldSelector.FlagField>() {{
            put(Field.NAME, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(Field.READY, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(Field.CONFIG, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(Field.COLOR, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(Field.UUID, new ButtonSelector.ButtonFieldSelector.FlagField(true));

          }}))),
          new ButtonsCache.Spec() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>> data,
                Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>> patch) {
            }
        });


        // The load runs off the UI thread, and its results reach the views through runOnUiThread.
        RPCThreads.getInstance().post(() -> {
            fetchButtonData(provider);
        });
    }

    private void fetchButtonData(ButtonsCache.Provider provider) {
        try {
            CacheMirror.getInstance().getButtons().update(provider, false);
            buttons = new ButtonList((Data) provider.getData());
            buildTargets();

        } catch (ServiceException e) {
            logger.error("CopyConfigDialogFragment", e);
            // The fragment may have been detached while loading, so the progress bar and toast are
            // skipped when there is no activity.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, "Something bad happened while loading the data :'(", Toast.LENGTH_SHORT).show();
                });
            }
        }

        // The unsubscribe runs after both a successful and a failed update.
        try {
            CacheMirror.getInstance().getButtons().unsubscribe(provider);
        } catch (ServiceException e) {
            logger.error("CopyConfigDialogFragment", e);
        }
    }


    private void buildTargets() {
        // Targets are collected into a local list on the background thread, with the source device
        // left out, so four buttons give three targets. Every target starts unselected.
        final ArrayList<SelectableButton> loaded = new ArrayList<>();
        for (Button b : buttons.getAll()) {
            if (!deviceId.equals(b.getDeviceId())) {
                loaded.add(new SelectableButton(b, false));
            }
        }

        // updateView touches views and the list shared with the adapter, so both are posted to
        // the UI thread.
        Activity activity = getActivity();
        if (activity != null) {
            // If the activity is gone by now, the loaded targets are discarded.
            activity.runOnUiThread(() -> {
                targets.addAll(loaded);
                updateView();
            });
        }
    }


    private void updateView() {

        progressBar.setVisibility(View.GONE);

        // The info text appears only when no buttons other than the source exist.
        if (targets.isEmpty()) {
            noButtonsInfoView.setVisibility(View.VISIBLE);
        } else {
            noButtonsInfoView.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }


    private void showSelectAll() {
        selectAllView.setText("Select All");
        // The label and its click handler are swapped together, so one view alternates between
        // selecting all and selecting none.
        selectAllView.setOnClickListener(this::selectAll);
    }


    private void selectAll(View view) {
        for (SelectableButton b : targets) {
            b.selected = true;
        }

        // Rebinding redraws the checkboxes from the updated flags. Binding removes each row's
        // listener before setChecked, so this does not trigger onItemChecked.
        adapter.notifyDataSetChanged();
        showSelectNone();
    }


    private void showSelectNone() {
        selectAllView.setText("Select None");
        selectAllView.setOnClickListener(this::selectNone);
    }


    private void selectNone(View view) {
        for (SelectableButton b : targets) {
            b.selected = false;
        }

        adapter.notifyDataSetChanged();
        showSelectAll();
    }


    @Override
    public void onItemChecked(int position, boolean checked) {
        // The first unselected target sets the label to Select All and stops the loop. If every
        // target is selected, the label becomes Select None. With an empty list the label is left
        // unchanged.
        for (SelectableButton b : targets) {
            if (!b.selected) {
                showSelectAll();
                return;
            }

            showSelectNone();
        }
    }

}
