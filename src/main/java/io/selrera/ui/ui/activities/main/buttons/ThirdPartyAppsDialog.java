/*
 * Dialog listing the third-party apps that currently hold one button, each with a release action.
 * load subscribes to the button cache for that button's device id and keeps buttonCache current.
 * onDataLoaded then builds the window, title and text from that cache. populateApps fetches the
 * grabber extras on the RPC thread and builds the rows on the main handler. A release sends a
 * message to the grabber, removes the row and shows a toast. The subscription is dropped in
 * onDestroy, and dismissal is forwarded to the host activity if it listens for it.
 */
package io.selrera.ui.ui.activities.main.buttons;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.set.Data;
import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.android.mirrors.services.GrabberMirror;
import io.selrera.service.cache.buttons.ButtonList;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.buttons.Field;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.ui.R;
import io.selrera.ui.ButtonNames;
import io.selrera.ui.ui.dialogs.AsyncLoadDialog;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.services.UiService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThirdPartyAppsDialog extends AsyncLoadDialog {

    private static final Logger logger = LoggerFactory.getLogger(ThirdPartyAppsDialog.class);

    /**
     * Replaced wholesale on each cache update rather than patched, so readers always see the most
     * recent full snapshot for this device.
     */
    private ButtonList buttonCache;
    private String deviceId;
    private LinearLayout appsContainer;
    private ButtonsCache.Provider buttonSubscription;

    /**
     * The selector asks only for the listed fields of the one button keyed by deviceId, so
     * deviceId must already be set. After registering the subscription, the current data is read
     * once so buttonCache is usable immediately, before any update arrives.
     */
    @Override
    public boolean load() throws ServiceException {
        buttonSubscription = new ButtonsCache.Provider(new ButtonSelector(new ButtonSelector.FieldsMapSelector(new HashMap<String, ButtonSelector.ButtonFieldSelector>() {{
            put(deviceId, new ButtonSelector.ButtonFieldSelector(new HashMap<Field, ButtonSelector.ButtonFieldSelector.FlagField>() {{
                put(Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                put(Field.COLOR, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                put(Field.NAME, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                put(Field.USER_PAUSED, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                put(Field.EXCLUSIVELY_PAUSED, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                put(Field.CONFIG, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                put(Field.ACTIVE_DISCONNECT, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                put(Field.HAS_KEY, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            }}));
        }})), new ButtonsCache.Spec() {
            @Override
            public void onUpdate(Mergeable provided, Changes changes) {
                onDataUpdate((Data) provided, (Data.Patch) changes);
            }

            public void onDataUpdate(Data buttonDataSet, Data.Patch dataSetPatch) {
                buttonCache = new ButtonList(buttonDataSet);
            }
        });
        CacheMirror.getInstance().getButtons().update(buttonSubscription, true);
        buttonCache = new ButtonList((Data) buttonSubscription.getData());
        return true;
    }

    @Override
    public void onDataLoaded(Bundle savedInstanceState) {
        dialog.setContentView(R.layout.popup_flic_third_party_apps);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        appsContainer = (LinearLayout) dialog.findViewById(R.id.popup_third_party_app_apps);

        //Set sizes
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layout.copyFrom(window.getAttributes());
        layout.width = WindowManager.LayoutParams.MATCH_PARENT;
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // horizontalMargin is a fraction of screen width, not pixels. For example, 20dp at density
        // 2 is 40px, and 40 / 1080 is about 0.037 of a 1080px-wide screen.
        layout.horizontalMargin = HelpFunctions.dpToPx(20) / window.getContext().getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(layout);

        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView title = (TextView) dialog.findViewById(R.id.popup_third_party_app_title);
        title.setTypeface(UiService.Fonts.fontRegular);
        // Both texts assume buttonCache holds an entry for deviceId. The prefix is the button's
        // display name, built from its name and SPU.
        title.setText(ButtonNames.getDisplayName(buttonCache.getById(deviceId).getName(), buttonCache.getById(deviceId).getSpu()) + " " + Android.getInstance().getApplication().getString(R.string.activity_main_status_third_party_apps_title));

        ((TextView) dialog.findViewById(R.id.popup_third_party_app_text)).setText(ButtonNames.getDisplayName(buttonCache.getById(deviceId).getName(), buttonCache.getById(deviceId).getSpu()) + " " + Android.getInstance().getApplication().getResources().getString(R.string.activity_main_status_third_party_apps_text));

        populateApps();

        TextView apply = (TextView) dialog.findViewById(R.id.popup_third_party_app_apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        dialog.show();
    }

    /**
     * deviceId comes from the "device_id" argument and is read before super.onCreate, so it is set
     * if the base class starts loading from there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        deviceId = getArguments().getString("device_id");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription that load() made ends with the dialog.
        if (buttonSubscription != null) {
            try {
                CacheMirror.getInstance().getButtons().unsubscribe(buttonSubscription);
            } catch (ServiceException e) {
                logger.error("onDestroy", e);
            }
        }
    }

    /**
     * Lets the host activity react to the dialog closing. This works for any close, including the
     * apply button and releasing the only app.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof DialogInterface.OnDismissListener) {
            DialogInterface.OnDismissListener dismissListener = (DialogInterface.OnDismissListener) activity;
            dismissListener.onDismiss(dialogInterface);
        }
    }

    /**
     * The container is cleared on the calling thread before the fetch. Rows are added later on the
     * main handler, once the RPC call returns.
     */
    private void populateApps() {
        appsContainer.removeAllViewsInLayout();

        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each extras entry maps a key, which is sent back to the grabber on release,
                    // to a display label. count records how many apps there were at fetch time.
                    final Iterator<Map.Entry<String, String>> entries = GrabberMirror.getInstance().getGrabber(buttonCache.getById(deviceId).getDeviceId()).extras.entrySet().iterator();
                    final int count = GrabberMirror.getInstance().getGrabber(buttonCache.getById(deviceId).getDeviceId()).extras.size();
                    Android.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            FragmentActivity activity = getActivity();
                            // If the fragment was detached while the RPC call ran, no rows are
                            // built.
                            if (activity == null) {
                                return;
                            }
                            View lastItem = null;
                            while (entries.hasNext()) {
                                final Map.Entry<String, String> entry = entries.next();

                                View wrapperView = activity.getLayoutInflater().inflate(R.layout.flic_third_party_apps_item, null);

                                TextView name = (TextView) wrapperView.findViewById(R.id.flic_third_party_apps_name);
                                ClickableCardView release = (ClickableCardView) wrapperView.findViewById(R.id.flic_third_party_apps_release);

                                // A missing or empty label is shown as "UNKNOWN APP". Releasing
                                // that row still uses the entry's key.
                                String extra = entry.getValue();
                                if (extra == null || extra.isEmpty()) {
                                    extra = "UNKNOWN APP";
                                }

                                name.setText(extra);

                                release.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        RPCThreads.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    GrabberMirror.getInstance().sendMessage(buttonCache.getById(deviceId).getDeviceId(), entry.getKey());
                                                    Android.getInstance().getHandler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // When the list started with exactly one app,
                                                            // releasing it also closes the dialog. With more
                                                            // apps, only the row is removed.
                                                            if (count == 1) {
                                                                dismiss();
                                                            }
                                                            appsContainer.removeView(wrapperView);
                                                            Toast.makeText(Android.getInstance().getApplication(), "Released", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                } catch (ServiceException e) {
                                                    logger.error("buildView", e);
                                                }
                                            }
                                        });
                                    }
                                });

                                final View divider = wrapperView.findViewById(R.id.flic_third_party_apps_divider);

                                appsContainer.addView(wrapperView);
                                // lastItem ends up as the divider of the final row. Hiding it
                                // after the loop avoids a trailing separator; with no entries
                                // nothing is hidden.
                                lastItem = divider;
                            }

                            if (lastItem != null) {
                                lastItem.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    // A failed grabber lookup is rethrown unchecked on the RPC thread, and no rows
                    // are added.
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
