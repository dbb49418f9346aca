/*
 * Shows the WeMo provider's devices as a list of rows and lets the user scan for new ones, refresh
 * a device or remove it. onCreate sets the layout and finds the list container. onLoaded, the
 * first time it runs, wires the search button and then calls refreshContent. refreshContent
 * empties the list and rebuilds one row per light switch, switch and bridge, in that order.
 * Provider calls run on the RPCThreads queue so they stay off the UI thread, and the only view
 * change made from there, dropping a removed row, is handed back with runOnUiThread.
 * ServiceExceptions are logged and the result callbacks are empty, so failures are not shown to
 * the user.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.WeMoProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.WeMoSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.WeMoProviderWrapper;

import android.support.v4.content.ContextCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type arguments bind the shared provider screen to the WeMo hub data, remote provider,
 * settings and wrapper; getWrapper() is where both the device data and the remote provider are
 * read.
 */
public class WeMoView extends ProviderActivity<WeMoProvider.WeMoHub,WeMoProvider.RemoteProvider,WeMoSettings,WeMoProviderWrapper>{
    private static final Logger logger = LoggerFactory.getLogger(WeMoView.class);
    /**
     * Becomes true after the first onLoaded, so the search button is wired and the list first
     * built only once per activity instance, even if onLoaded runs again.
     */
    private boolean searchStarted = false;
    /**
     * Parent of every device row: refreshContent clears and refills it, and each remove action
     * drops a single row from it.
     */
    private LinearLayout switchList;
    // Offset added to the ids of generated device icons so text rows can be placed after them
    int id = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before findViewById below can find the switch list.
        setContentView(R.layout.provider_wemo);
        super.onCreate(savedInstanceState);
        switchList = (LinearLayout) findViewById(R.id.provider_wemo_switches);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        if(!searchStarted) {

            FrameLayout refreshButton = (FrameLayout) findViewById(R.id.provider_wemo_search);

            // Read once here, so every scan started from this button uses the provider the wrapper
            // held when onLoaded first ran, while refreshContent fetches the provider again on
            // each rebuild.
            WeMoProvider.RemoteProvider provider = getWrapper().getRemoteProvider();

            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // startScan runs on an RPC thread, not the UI thread. Of its callbacks only
                    // onSwitchFound acts; errors, bridges, light switches and stop are ignored.
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                provider.startScan(new WeMoProvider.RemoteProvider.ScanCallback() {
                                    @Override
                                    public void onError(Error error) throws ServiceException {

                                    }

                                    @Override
                                    public void onBridgeFound(String bridgeId) throws ServiceException {

                                    }

                                    @Override
                                    public void onLightSwitchFound(String lightSwitchId) throws ServiceException {
                                    }

                                    @Override
                                    public void onSwitchFound(final String switchId) throws ServiceException {
                                        // Each switch found gets its own refresh call for that id,
                                        // queued on the RPC queue instead of being run inside the
                                        // scan callback.
                                        RPCThreads.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    provider.refresh(switchId, new WeMoProvider.RemoteProvider.RefreshCallback() {
                                                        @Override
                                                        public void onError(Error error) {
                                                        }

                                                        @Override
                                                        public void onSuccess() {

                                                        }
                                                    });
                                                } catch (ServiceException e) {
                                                    logger.error("providerUpdated", e);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onStop() throws ServiceException {

                                    }
                                });
                            } catch (ServiceException e) {
                                logger.error("onFlicResume", e);
                            }
                        }
                    });

                    // The spinner only shows that a scan was requested: it is cancelled after a
                    // fixed 5000 ms whether or not the scan has ended.
                    final Animation spinner = HelpFunctions.createSpinnerAnimation();
                    HelpFunctions.startAnimation(WeMoView.this, spinner, R.id.global_refresh_button_arrow, 1);

                    Android.getInstance().getHandler().postDelayed(new Android.ServiceTask() {
                        public void run() {
                            HelpFunctions.cancelAnimation(spinner);
                        }
                    }, 5000);
                }
            });

            searchStarted=true;
            // First build of the list, done after the button is wired.
            refreshContent();
        }

    }


    /**
     * Rebuilds the whole list from the wrapper's current data. Every row is inflated from the
     * shared provider_global_item layout. Each row's handlers capture its device through final
     * loop variables, so tapping or removing acts on that device's id even after the loop has
     * moved on. An empty collection adds no rows, and if all three are empty the list stays blank.
     */
    @Override
    protected void refreshContent() {
        // Clearing first keeps a rebuild from showing rows twice.
        switchList.removeAllViews();
        final WeMoProvider.RemoteProvider provider = getWrapper().getRemoteProvider();
        for(final WeMoProvider.WeMoLightSwitch ls : getWrapper().getData().getLightSwitches()) {

            // Inflated with a null parent, so the root's XML layout parameters are dropped and the
            // row takes the list's default parameters when it is added.
            final View view = LayoutInflater.from(this).inflate(R.layout.provider_global_item,null);

            TextView textView = (TextView)view.findViewById(R.id.provider_global_text);
            TextView title = (TextView)view.findViewById(R.id.provider_global_title);
            ImageView icon = (ImageView)view.findViewById(R.id.provider_global_icon);

            LinearLayout remove = (LinearLayout)view.findViewById(R.id.provider_global_remove);

            title.setText(ls.getName());

            // Light-switch rows always show the connected icon and text; no connection state is
            // read for them, unlike switches and bridges.
            icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_wemo_connected));

            textView.setText(getResources().getString(R.string.global_provider_device_list_connected));


            // A tap asks the provider to refresh this light switch by id on an RPC thread. Both
            // result hooks are empty, so the row's text and icon only change on a later rebuild.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                provider.refreshSwitch(ls.getId(), new WeMoProvider.RemoteProvider.RefreshCallback() {
                                    @Override
                                    public void onError(Error error) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                            } catch (ServiceException e) {
                                logger.error("providerUpdated", e);
                            }
                        }
                    });

                }
            });


            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal needs confirmation. CANCEL does nothing, and continue queues
                    // removeSwitch, and the row is dropped once that returns.
                    UiService.getInstance().showDialog(getResources().getString(R.string.global_provider_device_list_remove_device_title),
                            getResources().getString(R.string.global_provider_device_list_remove_device_text),
                            new Pair2<>((CharSequence)getResources().getString(R.string.popup_disable_continue), (Runnable)new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    RPCThreads.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                provider.removeSwitch(ls.getId());
                                                // The row is removed once removeSwitch returns. If the call
                                                // fails the error is logged and the row stays.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        switchList.removeView(view);
                                                    }
                                                });
                                            } catch (ServiceException e) {
                                                logger.error("providerUpdated", e);
                                            }
                                        }
                                    });

                                }
                            }),
                            new Pair2<>((CharSequence)"CANCEL", (Runnable) new Runnable() {
                                @Override
                                public void run() {
                                }
                            }),
                            true);
                }
            });


            switchList.addView(view);
        }



        // Switch rows follow the light-switch pattern, but pick their icon and status text from
        // isConnected.
        for(final WeMoProvider.WeMoSwitch ws : getWrapper().getData().getSwitches()) {

                    final View itemView = LayoutInflater.from(this).inflate(R.layout.provider_global_item, null);

                    TextView textView = (TextView) itemView.findViewById(R.id.provider_global_text);
                    TextView title = (TextView) itemView.findViewById(R.id.provider_global_title);
                    ImageView icon = (ImageView) itemView.findViewById(R.id.provider_global_icon);

                    LinearLayout remove = (LinearLayout) itemView.findViewById(R.id.provider_global_remove);

                    title.setText(ws.getName());

                    // For example, a switch whose isConnected is false gets the disconnected icon
                    // and the disconnected string, and is still tappable for a refresh.
                    if (ws.isConnected()) {
                        icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_wemo_light_switch_connected));
                        textView.setText(getResources().getString(R.string.global_provider_device_list_connected));
                    } else {
                        icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_wemo_light_switch_disconnected));
                        textView.setText(getResources().getString(R.string.global_provider_device_list_disconnected));
                    }



                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RPCThreads.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Same per-row refresh as light switches, keyed by this
                                        // switch's id.
                                        provider.refreshSwitch(ws.getId(), new WeMoProvider.RemoteProvider.RefreshCallback() {
                                            @Override
                                            public void onError(Error error) {

                                            }

                                            @Override
                                            public void onSuccess() {

                                            }
                                        });
                                    } catch (ServiceException e) {
                                        logger.error("providerUpdated", e);
                                    }
                                }
                            });

                        }
                    });



                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirmation comes first; only the continue action queues
                            // removeSwitch, and CANCEL does nothing.
                            UiService.getInstance().showDialog(getResources().getString(R.string.global_provider_device_list_remove_device_title),
                                    getResources().getString(R.string.global_provider_device_list_remove_device_text),
                                    new Pair2<>((CharSequence)getResources().getString(R.string.popup_disable_continue), (Runnable)new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            RPCThreads.getInstance().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        provider.removeSwitch(ws.getId());
                                                        // View changes must happen on the UI thread, and
                                                        // this code runs on an RPC thread. The row goes only
                                                        // after removeSwitch returns without a
                                                        // ServiceException.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                switchList.removeView(itemView);
                                                            }
                                                        });
                                                    } catch (ServiceException e) {
                                                        logger.error("providerUpdated", e);
                                                    }
                                                }
                                            });

                                        }
                                    }),
                                    new Pair2<>((CharSequence)"CANCEL", (Runnable) new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    }),
                                    true);
                        }
                    });




                    switchList.addView(itemView);

        }

        // Bridge rows also fill a nested list with one line per device behind the bridge.
        for( final WeMoProvider.WeMoBridge bridge : getWrapper().getData().getBridges()) {

            final View view = LayoutInflater.from(this).inflate(R.layout.provider_global_item,null);

            TextView textView = (TextView)view.findViewById(R.id.provider_global_text);
            TextView title = (TextView)view.findViewById(R.id.provider_global_title);
            LinearLayout lightsList = (LinearLayout)view.findViewById(R.id.connected_lights);
            ImageView icon = (ImageView)view.findViewById(R.id.provider_global_icon);

            LinearLayout remove = (LinearLayout)view.findViewById(R.id.provider_global_remove);

            title.setText(bridge.getName());

            // A connected bridge reads as connected, and a disconnected one asks to be tapped to
            // connect.
            if(bridge.isConnected()) {
                icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_wemo_link_connected));
                textView.setText(getResources().getString(R.string.global_provider_device_list_connected));
                view.setOnClickListener(null);
            }
            else{
                icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_wemo_link_disconnected));
                textView.setText(getResources().getString(R.string.global_provider_device_list_tap_to_connect));
            }


            // Set for both states, so a tap on any bridge row, connected or not, calls refresh
            // with the bridge's id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                provider.refresh(bridge.getId(), new WeMoProvider.RemoteProvider.RefreshCallback() {
                                    @Override
                                    public void onError(Error error) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                            } catch (ServiceException e) {
                                logger.error("providerUpdated", e);
                            }
                        }
                    });

                }
            });

            // Each device adds a RelativeLayout line, holding an icon and the device name,
            // followed by a 1 dp divider. With two devices, lightsList gets four children: line,
            // divider, line, divider. With none, the nested list stays empty.
            for(final WeMoProvider.WeMoDevice device : bridge.getDevices()){

                RelativeLayout relativeLayoutList = new RelativeLayout(this);


                    // The icon is 20 x 20 dp, vertically centred and indented 50 dp from the left
                    // of the line.
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int) HelpFunctions.dpToPx(20),(int) HelpFunctions.dpToPx(20));
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.leftMargin = (int)HelpFunctions.dpToPx(50);

                    ImageView imageView = new ImageView(this);
                    // A new view's id is View.NO_ID (-1), so with id at 2 the first icon gets id
                    // 1, the next 2, and so on. The text below needs that positive id to anchor to
                    // the icon.
                    imageView.setId(imageView.getId()+id);
                    id++;

                        imageView.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_philips_hue_lightbulb_on_blue));


                    imageView.setLayoutParams(params);
                    relativeLayoutList.addView(imageView);


                RelativeLayout.LayoutParams textParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                TextView textView1 = new TextView(this);
                textParams.setMarginStart((int)HelpFunctions.dpToPx(20));
                // The start and left margins are both 20 dp, with 10 dp above and below the name.
                textParams.setMargins((int)HelpFunctions.dpToPx(20),(int)HelpFunctions.dpToPx(10),0,(int)HelpFunctions.dpToPx(10));
                // END_OF refers to the id just given to the icon, so the name is laid out after
                // the icon rather than on top of it.
                textParams.addRule(RelativeLayout.END_OF, imageView.getId());
                textView1.setLayoutParams(textParams);
                textView1.setText(device.getName());
                textView1.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                textView1.setTextSize(15f);
                relativeLayoutList.addView(textView1);


                View viewDivider = new View(this);
                viewDivider.setBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray4));
                RelativeLayout.LayoutParams paramsDivider = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)HelpFunctions.dpToPx(1));
                viewDivider.setLayoutParams(paramsDivider);

                // The divider is added after its line, so it separates one device from the next.
                lightsList.addView(relativeLayoutList);
                lightsList.addView(viewDivider);
            }



            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Bridge removal is confirmed the same way; continue queues removeBridge with
                    // this bridge's id.
                    UiService.getInstance().showDialog(getResources().getString(R.string.global_provider_device_list_remove_device_title),
                            getResources().getString(R.string.global_provider_device_list_remove_device_text),
                            new Pair2<>((CharSequence)getResources().getString(R.string.popup_disable_continue), (Runnable) new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    RPCThreads.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                provider.removeBridge(bridge.getId());
                                                // Once removeBridge returns, removing the bridge row also
                                                // removes its device lines, since they live inside it.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        switchList.removeView(view);
                                                    }
                                                });
                                            } catch (ServiceException e) {
                                                logger.error("providerUpdated", e);
                                            }
                                        }
                                    });

                                }
                            }),
                            new Pair2<>((CharSequence)"CANCEL", (Runnable) new Runnable() {
                                @Override
                                public void run() {
                                }
                            }),
                            true);
                }
            });

            // Added only after its device lines are built, so the nested list is complete when the
            // row appears.
            switchList.addView(view);
        }

    }
}
