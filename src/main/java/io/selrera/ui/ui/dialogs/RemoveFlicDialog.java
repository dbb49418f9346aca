/*
 * Confirmation dialog for removing a config, a button or a task, chosen by the "device_type"
 * argument and applied to the "id" argument. onCreate reads both arguments before onCreateDialog
 * builds the view, which picks its texts from the type. Confirming starts the matching removal on
 * an RPC thread. A config is deleted through the remote ButtonConfigProvider taken from the
 * provider cache, a button through ManagerMirror.forgetTask and a task through
 * ManagerMirror.removeTask. Each path finishes the host activity: config and task do so right
 * away, and button only after forgetTask returns.
 */
package io.selrera.ui.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.ButtonProviders;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.ManagerMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.ui.R;
import io.selrera.ui.utils.HelpFunctions;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveFlicDialog extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger(RemoveFlicDialog.class);

    /**
     * Compared against the HelpFunctions DEVICE_TYPE_* constants; a value that matches none of
     * them leaves the apply button doing nothing.
     */
    private int deviceType;
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read here because onCreateDialog and the click handler both depend on
        // these fields.
        this.deviceType = getArguments().getInt("device_type");
        this.id = getArguments().getString("id");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), 0);
        // requestFeature has to come before setContentView, or the window refuses it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(io.selrera.ui.R.layout.popup_flic_remove);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView title = (TextView)dialog.findViewById(R.id.popup_remove_title);
        TextView text = (TextView)dialog.findViewById(R.id.popup_remove_text);
        TextView apply = (TextView)dialog.findViewById(R.id.popup_remove_apply);

        // Only DEVICE_TYPE_CONFIG and DEVICE_TYPE_TASK replace the title, text and button label. Any
        // other type keeps the layout's own text.
        if(deviceType == HelpFunctions.DEVICE_TYPE_CONFIG) {
            title.setText(Android.getInstance().getApplication().getResources().getString(io.selrera.ui.R.string.popup_remove_config_title));
            text.setText(Android.getInstance().getApplication().getResources().getString(io.selrera.ui.R.string.popup_remove_config_text));
            apply.setText(Android.getInstance().getApplication().getResources().getString(io.selrera.ui.R.string.popup_remove_config_apply));
        }
        else if(deviceType == HelpFunctions.DEVICE_TYPE_TASK) {
            title.setText(Android.getInstance().getApplication().getResources().getString(io.selrera.ui.R.string.popup_remove_clic_title));
            text.setText(Android.getInstance().getApplication().getResources().getString(io.selrera.ui.R.string.popup_remove_clic_text));
            apply.setText(Android.getInstance().getApplication().getResources().getString(io.selrera.ui.R.string.popup_remove_clic_apply));
        }

        title.setTypeface(io.selrera.ui.services.UiService.Fonts.fontRegular);

        TextView cancel = (TextView)dialog.findViewById(R.id.popup_remove_cancel);

        //Set click listeners
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one of the branches below runs, because they are chained with else-if in
                // the order config, button, task.
                final boolean config = deviceType == HelpFunctions.DEVICE_TYPE_CONFIG;
                final boolean flic = deviceType == HelpFunctions.DEVICE_TYPE_BUTTON;
                final boolean task = deviceType == HelpFunctions.DEVICE_TYPE_TASK;

                // Only the button path shows this progress dialog, and it is made non-cancelable
                // so that it stays up until forgetTask returns.
                final ProgressDialog progress = new ProgressDialog(getActivity());

                // In the task path the progress dialog gets its texts but show() is not called.
                if(!config) {
                    if(flic) {
                        progress.setCancelable(false);
                        progress.setTitle(getResources().getString(io.selrera.ui.R.string.popup_actionbar_menu_spinner_remove_flic_text));
                        progress.setMessage(getResources().getString(io.selrera.ui.R.string.popup_actionbar_menu_spinner_remove_flic_progress));
                        progress.show();
                    }
                    else if(task) {
                        progress.setCancelable(false);
                        progress.setTitle(getResources().getString(io.selrera.ui.R.string.popup_actionbar_menu_spinner_remove_task_text));
                        progress.setMessage(getResources().getString(io.selrera.ui.R.string.popup_actionbar_menu_spinner_remove_task_progress));
                    }
                }

                if(config) {
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The temporary store selects only the REMOTE field of the CONFIG
                                // provider, which is enough to reach the remote object.
                                ProviderCache.ProviderDataStore store = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
                                            put(ConfigProvider.Type.CONFIG.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                                                        put(Field.REMOTE, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                                                    }}));
                                        }})), new ProviderCache.ProviderCacheValue() {
                                    @Override
                                    public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                                                         Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) { }
                                });
                                // Fills the store from the cache; the store is read right after
                                // and then unsubscribed, so it lives only for this one lookup.
                                CacheMirror.getInstance().getProviders().update(store, true);
                                // The REMOTE field holds the provider's remote object, which is
                                // cast to ButtonConfigProvider so that deleteConfig can be called
                                // on it.
                                ProviderCacheEntry field = new ProviderCacheEntry<>(ConfigProvider.Type.CONFIG.toString(), store.getData().items.get(ConfigProvider.Type.CONFIG.toString()));
                                CacheMirror.getInstance().getProviders().unsubscribe(store);
                                ((ButtonProviders.ButtonConfigProvider)field.getRemote()).deleteConfig(id);
                            } catch (ServiceException e) {
                                // A failure is only logged; the dialog and the activity have
                                // already been closed by then.
                                logger.error("onCreateDialog", e);
                            }
                        }
                    });

                    // Runs without waiting for the deletion posted above, so the activity closes
                    // while the RPC work may still be running.
                    dismiss();
                    getActivity().finish();
                }
                else if(flic) {
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Here, unlike the other paths, the progress dialog, this fragment
                                // and the activity are closed only after forgetTask returns; these
                                // calls run on the RPC thread.
                                ManagerMirror.getInstance().forgetTask(id);
                                progress.dismiss();
                                dismiss();
                                getActivity().finish();
                            } catch (ServiceException e) {
                                logger.error("onCreateDialog", e);
                            }
                        }
                    });
                }
                else if(task) {
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Fire-and-forget like the config path: the dialog and the
                                // activity are closed right after the post and do not wait for the
                                // result.
                                ManagerMirror.getInstance().removeTask(id);
                            } catch (ServiceException e) {
                                logger.error("onCreateDialog", e);
                            }
                        }
                    });

                    dismiss();
                    getActivity().finish();
                }
            }
        });

        // Showing here and then returning the dialog makes the fragment manager handle a dialog
        // that is already visible.
        dialog.show();

        return dialog;
    }
}
