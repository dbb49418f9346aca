/*
 * Manages the list of VLCProvider server hosts. A form takes an ip, port and password and posts a
 * scan to the remote provider, and a list of rows is rebuilt from the provider's servers on every
 * refreshContent. Touching a row's edit area opens RemoveDeviceDialog at the touch point. Its
 * remove item leads to a confirmation whose continue action posts a remote call on RPCThreads and
 * drops the row locally. RemoveDeviceDialog gets its position and listener through static fields
 * set in create, so create must run before the dialog is shown.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.VLCProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.VLCProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.VLCProviderWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VLCView extends ProviderActivity<VLCProvider.VLCServerList, VLCProvider.RemoteProvider, VLCProviderSettings, VLCProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(VLCView.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_vlc);
        // The container is looked up before super.onCreate, so it is set before anything the base
        // class's creation triggers, including refreshContent, which needs it.
        this.devicesLayout = (LinearLayout) findViewById(R.id.provider_vlc_devices);
        super.onCreate(savedInstanceState);
    }

    private VLCView.RemoveDeviceDialog removeDialog = null;

    int deviceCount = 0;

    private boolean initialized = false;

    @Override
    public void onLoaded() {
        super.onLoaded();
        // The flag is set first, so the form listener is wired and the list filled only on the
        // first onLoaded.
        if (!initialized) {
            initialized = true;

            final EditText ipField = (EditText) findViewById(R.id.provider_vlc_ip);
            final EditText portField = (EditText) findViewById(R.id.provider_vlc_port);
            final EditText passwordField = (EditText) findViewById(R.id.provider_vlc_password);

            final Button addButton = (Button) findViewById(R.id.provider_vlc_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field values are read at click time, so each click scans with whatever
                    // is typed then.
                    final String ip = ipField.getText().toString();
                    final String port = portField.getText().toString();
                    final String password = passwordField.getText().toString();

                    final VLCProvider.RemoteProvider remoteProvider = getProvider().getRemoteProvider();
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The port text must be a decimal integer for Integer.valueOf. The
                                // scan callbacks do nothing here.
                                remoteProvider.startScan(ip, Integer.valueOf(port), password, new VLCProvider.RemoteProvider.ScanCallback() {
                                    @Override
                                    public void onError(Error error) throws ServiceException {
                                    }

                                    @Override
                                    public void onSuccess() throws ServiceException {
                                    }
                                });
                            } catch (ServiceException e) {
                                logger.error("onFlicResume", e);
                            }
                        }
                    });

                    // post returns at once, so the toast appears as soon as the scan is queued,
                    // before the scan finishes.
                    Toast.makeText(VLCView.this, "Scanning... Should only take a few seconds", Toast.LENGTH_SHORT).show();
                }
            });
            refreshContent();
        }
    }

    private LinearLayout devicesLayout;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void refreshContent() {
        // Clears and rebuilds, so the rows always mirror the provider's current server list. An
        // empty list leaves the container empty.
        devicesLayout.removeAllViews();

        // Maps host to row for later removal. Two servers with the same host share one key, so
        // only the later row can be removed through the map.
        final Map<String, View> viewsByHost = new HashMap<String, View>();

        final List<? extends VLCProvider.VLCServer> servers = getProvider().getData().getServers();

        for (final VLCProvider.VLCServer server : servers) {
            // Reuses the generic item layout and inflates it without a parent; addView below
            // attaches it.
            View view = LayoutInflater.from(this).inflate(R.layout.provider_chrome_cast_item, null);
            viewsByHost.put(server.getHost(), view);

            final TextView status = (TextView) view.findViewById(R.id.provider_chrome_cast_text);
            final TextView name = (TextView) view.findViewById(R.id.provider_chrome_cast_title);
            final ImageView icon = (ImageView) view.findViewById(R.id.provider_chrome_cast_icon);
            final LinearLayout editLayout = (LinearLayout) view.findViewById(R.id.provider_chrome_cast_edit);

            name.setText(server.getHost());
            icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_vlc_icon_small));
            status.setText("VLC Host");

            editLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN opens the popup. Returning true for every event keeps the
                    // following move and up events here, where they are ignored.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Each touch replaces removeDialog, and the remove listener dismisses
                        // whichever dialog is current.
                        removeDialog = VLCView.RemoveDeviceDialog.create(event.getRawX(), event.getRawY(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeDialog.dismiss();
                                UiService.getInstance().showDialog(getResources().getString(R.string.global_provider_device_list_remove_device_title), getResources().getString(R.string.global_provider_device_list_remove_device_text), new Pair2<CharSequence, Runnable>(getResources().getString(R.string.popup_disable_continue), new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        final VLCProvider.RemoteProvider remoteProvider = getProvider().getRemoteProvider();
                                        RPCThreads.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    remoteProvider.connect(server.getHost(), server.getPort());
                                                } catch (ServiceException e) {
                                                    logger.error("providerUpdated", e);
                                                }
                                            }
                                        });

                                        VLCView.this.deviceCount = servers.size();
                                        // Removes only the view. The provider's server list is not
                                        // edited here, so the next refreshContent rebuilds rows
                                        // from whatever the provider then holds.
                                        devicesLayout.removeView(viewsByHost.get(server.getHost()));
                                        viewsByHost.remove(server.getHost());
                                    }
                                }), new Pair2<CharSequence, Runnable>("CANCEL", new Android.ServiceTask() {
                                    @Override
                                    public void run() {

                                    }
                                }), true);
                            }
                        });
                        removeDialog.show(getSupportFragmentManager(), "myDialogFragment");
                    }
                    return true;
                }
            });

            devicesLayout.addView(view);
        }
    }

    /**
     * A borderless popup menu with a remove item, placed at the touch point.
     */
    public static class RemoveDeviceDialog extends DialogFragment {
        // Touch position and listener are kept statically so onCreateDialog can place the popup at the touch point
        static float touchX;
        static float touchY;

        static View.OnClickListener removeClickListener;

        /**
         * Stores the position and listener in static fields rather than in the arguments bundle. A
         * second create before onCreateDialog runs overwrites the first one's values.
         */
        public static VLCView.RemoveDeviceDialog create(float touchX, float touchY, View.OnClickListener removeClickListener) {
            VLCView.RemoveDeviceDialog frag = new VLCView.RemoveDeviceDialog();
            Bundle args = new Bundle();
            args.putString("title", "My Fragment");
            frag.setArguments(args);
            VLCView.RemoveDeviceDialog.touchX = touchX;
            VLCView.RemoveDeviceDialog.touchY = touchY;
            VLCView.RemoveDeviceDialog.removeClickListener = removeClickListener;
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Theme 0 selects the default dialog theme. The title is removed before
            // setContentView, as requestFeature requires.
            Dialog dialog = new Dialog(getActivity(), 0);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_sonos_menu);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // LEFT|TOP gravity makes lp.x and lp.y offsets from the screen's top-left, so x places
            // the popup's left edge at the touch.
            dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.x = (int) touchX;
            // Raises the popup by whatever HelpFunctions.pxToDp(400f) returns. For example, a
            // touch at y 900 with a returned 200 gives lp.y 700, so the menu sits above the
            // finger.
            lp.y = (int) touchY - (int) HelpFunctions.pxToDp(400f);

            TextView remove = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_remove);

            remove.setOnClickListener(removeClickListener);

            dialog.getWindow().setAttributes(lp);

            // Context.getDrawable(int) exists only from API 21, so the ripple is applied only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remove.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            }

            dialog.show();

            return dialog;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Clears the static listener so it no longer holds the view's anonymous listener after
            // this dialog is gone. The next create sets it again.
            removeClickListener = null;
        }

        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The dim flag is set with a zero amount, so the screen behind is not darkened. This
            // is applied in onStart, once the dialog's window exists.
            params.dimAmount = 0.0f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }

    }
}
