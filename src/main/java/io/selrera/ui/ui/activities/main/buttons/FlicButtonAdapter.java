/*
 * Feeds a RecyclerView from a flat list that mixes section headers (type 0, String data) and Flic
 * buttons (type 1, Button data), choosing the layout and view holder by type. Binding a button row
 * starts two asynchronous jobs: an icon load through BitmapCache and a battery query on an RPC
 * thread. Their results reach the views through the host Activity's UI thread, and the row's
 * status icons are set from the Button's flags. ButtonViewHolder.bind wires each status icon to a
 * dialog, forwards icon taps and long presses to the shared listener, and subscribes to scan
 * events so the row shakes when a result reports invalidDate.
 */
package io.selrera.ui.ui.activities.main.buttons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.Grabber;
import io.selrera.core.buttons.SPU;
import io.selrera.service.ServiceException;
import io.selrera.service.android.mirrors.services.GrabberMirror;
import io.selrera.service.cache.buttons.Button;
import io.selrera.service.mirrors.services.FlicManagerMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.ui.ButtonNames;
import io.selrera.ui.R;
import io.selrera.ui.UiConstants;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.dialogs.ExclusivePauseDialog;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Items of type 0 are headers whose data is a String. Items of type 1 are buttons whose data is a
 * Button. List order is display order.
 */
class FlicButtonAdapter extends RecyclerView.Adapter {
    Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Result sink for the battery query; both defaults do nothing. It is called on an RPC thread,
     * so overrides switch to the UI thread before touching views.
     */
    static class BatteryCallback {
        void onBatteryLevel(int level) { }
        void onError() { }
    }

    /**
     * Looks up the row's views once per inflated item. bind must run on every rebind so that the
     * listeners capture the Button the row now shows.
     */
    static class ButtonViewHolder extends RecyclerView.ViewHolder {
        ImageView buttonImage;
        TextView buttonName;
        ImageView thirdPartyStatus;
        ImageView pauseStatus;
        ImageView exclusivePauseStatus;
        ImageView disconnectStatus;
        ImageView syncStatus;
        ImageView batteryStatus;
        /**
         * The item view's context. The dialog helpers cast it to FragmentActivity, so the hosting
         * screen must be one.
         */
        private Context mContext;

        ButtonViewHolder(View itemView) {
            super(itemView);
            buttonImage = itemView.findViewById(R.id.button_image);
            buttonName = itemView.findViewById(R.id.button_name);
            thirdPartyStatus = itemView.findViewById(R.id.third_party_apps_status);
            pauseStatus = itemView.findViewById(R.id.pause_status);
            exclusivePauseStatus = itemView.findViewById(R.id.exclusively_pause_status);
            disconnectStatus = itemView.findViewById(R.id.disconnect_status);
            syncStatus = itemView.findViewById(R.id.sync_status);
            batteryStatus = itemView.findViewById(R.id.battery_status);
            mContext = itemView.getContext();
        }


        /**
         * Replaces every click listener, so a recycled holder never acts on the Button it showed
         * before. Each call also starts a new scan subscription for this button's device.
         */
        void bind(Button button) {
            thirdPartyStatus.setOnClickListener(view -> showThirdPartyApps(button, view));

            pauseStatus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UiService.getInstance().showDialog(ButtonNames.getDisplayName(button.getName(), button.getSpu()) + " " + mContext.getResources().getString(R.string.activity_main_status_paused_title), mContext.getResources().getString(R.string.activity_main_status_paused_text), null, null, true);
                }
            });
            exclusivePauseStatus.setOnClickListener(view -> showPauseDialog(button, view));

            syncStatus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UiService.getInstance().showDialog(ButtonNames.getDisplayName(button.getName(), button.getSpu()) + " " + mContext.getResources().getText(R.string.activity_main_status_unsynced_title), mContext.getText(R.string.activity_main_status_unsynced_text));
                }
            });

            disconnectStatus.setOnClickListener(view -> showDisconnectedStatus(button, view));
            buttonImage.setOnClickListener(view -> onIconTapped(button, view));
            buttonImage.setOnLongClickListener(view -> onIconLongPressed(button, view));
            batteryStatus.setOnClickListener(view -> onBatteryTapped(button, view));

            animateOnUpdate(mContext, itemView, button.getDeviceId());
        }

        private void showThirdPartyApps(Button button, View view) {
            ThirdPartyAppsDialog dialog = new ThirdPartyAppsDialog();
            Bundle bundle = new Bundle();
            // The dialog receives only the device id, under the key device_id.
            bundle.putString("device_id", button.getDeviceId());
            dialog.setArguments(bundle);
            dialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), "thirdPartyAppsPopup");
        }

        private void showPauseDialog(Button button, View view) {
            ExclusivePauseDialog dialog = new ExclusivePauseDialog();
            Bundle bundle = new Bundle();
            bundle.putString("device_id", button.getDeviceId());
            dialog.setArguments(bundle);
            dialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), "thirdPartyAppsPopup");
        }

        private void showDisconnectedStatus(Button button, View view) {
            UiService.getInstance().showDialog(ButtonNames.getDisplayName(button.getName(), button.getSpu()) + " " + mContext.getResources().getString(R.string.activity_main_status_disconnected_title), mContext.getResources().getString(R.string.activity_main_status_disconnected_text), null, null, true);
        }

        private void onIconTapped(Button button, View view) {
            // Ignores the tap unless this holder is currently bound as a button row (type 1).
            if (getItemViewType() != 1) {
                return;
            }
            listener.onButtonTapped(button);
        }

        /**
         * Returning true consumes the long press; false lets the event go on to other handlers.
         */
        private boolean onIconLongPressed(Button button, View view) {
            if (getItemViewType() != 1) {
                return false;
            }
            listener.onButtonLongPressed(button);
            return true;
        }

        /**
         * The battery icon is visible only for levels 0 to 30, so this dialog is reached from
         * low-battery rows alone.
         */
        private void onBatteryTapped(Button button, View view) {
            showLowBatteryDialog(mContext, button);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView toggleIcon;

        HeaderViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
            toggleIcon = itemView.findViewById(R.id.toggle_icon);
        }
    }

    /**
     * One list entry. type selects the view holder and tells how data is cast: 0 to String, 1 to
     * Button.
     */
    public static class Item {
        int type;
        Object data;

        Item(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    public interface ButtonActionListener {
        void onButtonTapped(Button button);

        void onButtonLongPressed(Button button);
    }

    /**
     * Static, so the latest constructor call decides which listener every ButtonViewHolder reports
     * to.
     */
    private static ButtonActionListener listener;
    /**
     * Kept by reference, not copied, so changes the caller makes to the list show up here on the
     * next bind.
     */
    private ArrayList<Item> items;

    FlicButtonAdapter(ArrayList<Item> items, ButtonActionListener listener) {
        this.items = items;

        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                View headerView = inflater.inflate(R.layout.fragment_flic_buttons_header_item, parent, false);
                return new HeaderViewHolder(headerView);
            case 1:
                View itemView = inflater.inflate(R.layout.fragment_flic_buttons_grid_item, parent, false);
                return new ButtonViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        switch (items.get(position).type) {
            case 0:
                ((HeaderViewHolder) holder).label.setText((String) items.get(position).data);
                break;
            case 1:
                Button button = (Button) items.get(position).data;
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;

                // Records which Button this holder shows now; the icon callback compares against
                // it by reference.
                buttonViewHolder.buttonImage.setTag(button);
                BitmapCache.getInstance().loadIcon(
                        context,
                        button,
                        new BitmapCache.DrawableCallback() {
                            // May run off the UI thread and, on a cache miss, twice; each call is
                            // forwarded to the UI thread.
                            @Override
                            public void onDrawableReady(Drawable drawable) {
                                ((Activity) context).runOnUiThread(() -> setIcon(buttonViewHolder, drawable));
                            }

                            private void setIcon(ButtonViewHolder buttonViewHolder, Drawable drawable) {
                                // The holder may have been recycled to another button before the
                                // icon arrived. For example, a late download for row A is dropped
                                // if the holder now shows button B.
                                if (buttonViewHolder.buttonImage.getTag() != button) {
                                    return;
                                }
                                buttonViewHolder.buttonImage.setImageDrawable(drawable);
                            }
                        });

                fetchBatteryLevel(button.getDeviceId(), new BatteryCallback() {
                    @Override
                    void onBatteryLevel(int level) {
                        ((Activity) context).runOnUiThread(() -> showBatteryStatus(level, buttonViewHolder));
                    }

                    private void showBatteryStatus(int level, ButtonViewHolder buttonViewHolder) {
                        // Shown only for 0 to 30 inclusive: 25 shows it, while 31 or any negative
                        // value hides it.
                        if (level < 0 || level > 30) {
                            buttonViewHolder.batteryStatus.setVisibility(View.GONE);
                        }
                        else {
                            buttonViewHolder.batteryStatus.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    void onError() {
                        ((Activity) context).runOnUiThread(() -> hideBatteryStatus(buttonViewHolder));
                    }

                    // Hiding on error keeps a holder reused from a low-battery row from keeping a
                    // stale icon.
                    private void hideBatteryStatus(ButtonViewHolder buttonViewHolder) {
                        buttonViewHolder.batteryStatus.setVisibility(View.GONE);
                    }
                });

                buttonViewHolder.buttonName.setText(ButtonNames.getDisplayName(button.getName(), button.getSpu()));
                buttonViewHolder.buttonName.setTypeface(UiService.Fonts.fontLight);

                // Paused and exclusively paused shows only the exclusive icon, paused alone shows
                // only the plain pause icon, and not paused hides both. INVISIBLE keeps each
                // icon's space, so the row layout does not shift.
                if (button.isPaused()) {
                    if (button.isExclusivelyPaused()) {
                        buttonViewHolder.exclusivePauseStatus.setVisibility(View.VISIBLE);
                        buttonViewHolder.pauseStatus.setVisibility(View.INVISIBLE);
                    }
                    else {
                        buttonViewHolder.exclusivePauseStatus.setVisibility(View.INVISIBLE);
                        buttonViewHolder.pauseStatus.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    buttonViewHolder.pauseStatus.setVisibility(View.INVISIBLE);
                    buttonViewHolder.exclusivePauseStatus.setVisibility(View.INVISIBLE);
                }

                // The sync icon appears only when the button has no key.
                if (button.hasKey()) {
                    buttonViewHolder.syncStatus.setVisibility(View.INVISIBLE);
                }
                else {
                    buttonViewHolder.syncStatus.setVisibility(View.VISIBLE);
                }

                if (hasGrabbedDevice(button)) {
                    buttonViewHolder.thirdPartyStatus.setVisibility(View.VISIBLE);
                }
                else {
                    buttonViewHolder.thirdPartyStatus.setVisibility(View.INVISIBLE);
                }

                if (button.isActiveDisconnect()) {
                    buttonViewHolder.disconnectStatus.setVisibility(View.VISIBLE);
                }
                else {
                    buttonViewHolder.disconnectStatus.setVisibility(View.INVISIBLE);
                }

                // A button that is not ready or is actively disconnected is dimmed, with gray3
                // text and the whole row at half opacity; otherwise it gets gray2 and full
                // opacity. Both branches set both values, so a recycled row never keeps the dim
                // look.
                if (!button.isReady() || button.isActiveDisconnect()) {
                    buttonViewHolder.buttonName.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray3));
                    buttonViewHolder.itemView.setAlpha(0.5f);
                }
                else {
                    buttonViewHolder.buttonName.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                    buttonViewHolder.itemView.setAlpha(1.0f);
                }

                // Runs after all visuals are set; it replaces the listeners and starts the scan
                // subscription.
                buttonViewHolder.bind(button);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns false when the mirror is not initialized, the session is null, its extras are empty,
     * or the lookup throws. It returns true only for a session with non-empty extras.
     */
    private boolean hasGrabbedDevice(Button button) {
        GrabberMirror grabberMirror = GrabberMirror.getInstance();
        if (!grabberMirror.isInitialized()) {
            return false;
        }

        try {
            Grabber.Session grabbedDevicesByDevice = grabberMirror.getGrabber(button.getDeviceId());

            return grabbedDevicesByDevice != null && !grabbedDevicesByDevice.extras.isEmpty();
        }
        catch (ServiceException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the cases in onCreateViewHolder and the casts in onBindViewHolder.
        return items.get(position).type;
    }

    private static void animateOnUpdate(Context context, View view, String deviceId) {
        // Moves the subscription off the caller's thread onto an RPC thread.
        RPCThreads.getInstance().post(() -> subscribeAndAnimate(deviceId, context, view));
    }

    private static void subscribeAndAnimate(String deviceId, Context context, View view) {
        try {
            // Every listener method is empty except onScanResult, which shakes the row on the UI
            // thread when invalidDate is true.
            FlicManagerMirror.getInstance().runScanWizard("FlicButtonRecyclerAdapter", deviceId, false, true, false, false, false, new FlicManagerMirror.ScanListener() {
                @Override
                public void onScanTimeout(int errorCode) {

                }

                @Override
                public void onScanProgress(int percentComplete) {
                }

                @Override
                public void onScanComplete(boolean alreadyVerifiedOnClassicBluetooth, int errorCode, boolean verified, boolean invalidDate, boolean bluetoothIssue) {
                }

                @Override
                public void onButtonFound(String deviceId) {

                }

                @Override
                public void onDisconnect() {

                }

                @Override
                public void onScanResult(boolean alreadyVerifiedOnClassicBluetooth, int errorCode, boolean verified, boolean invalidDate) {
                    if (invalidDate) {
                        ((Activity) context).runOnUiThread(() -> playRubberBand(view));
                    }
                }

                private void playRubberBand(View view) {
                    // The animation lasts UiConstants.rubberBandDurationMs.
                    YoYo.with(Techniques.RubberBand).duration(UiConstants.rubberBandDurationMs).playOn(view);
                }

                @Override
                public void onPairing(boolean alreadyVerifiedOnClassicBluetooth, int errorCode, boolean verified, boolean invalidDate) {
                }

                @Override
                public void onConnect(boolean alreadyVerifiedOnClassicBluetooth, int errorCode, boolean verified, boolean invalidDate) {
                }
            });
        }
        catch (ServiceException e) {
            // A failed subscription is only printed, and the row then never shakes.
            e.printStackTrace();
        }
    }

    /**
     * The result comes back on an RPC thread through callback; a ServiceException goes to onError
     * instead.
     */
    private void fetchBatteryLevel(String deviceId, BatteryCallback callback) {
        RPCThreads.getInstance().post(() -> queryBatteryLevel(deviceId, callback));
    }

    private static void queryBatteryLevel(String deviceId, BatteryCallback callback) {
        try {
            // Passes on whatever getScanCount returns for this device as the level.
            callback.onBatteryLevel(FlicManagerMirror.getInstance().getScanCount(deviceId));
        }
        catch (ServiceException e) {
            callback.onError();
            e.printStackTrace();
        }
    }

    private static void showLowBatteryDialog(Context context, Button button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(Html.fromHtml("<b>Low Battery</b>"));

        String name = button.getName();

        // With no name, the filler is a single space ("This Flic button is running..."). With the
        // name Kitchen, it reads "This Flic button, Kitchen, is running...".
        String string = (name == null || name.isEmpty()) ? " " : ", " + name + ", ";

        String message;
        // FLIC and UNKNOWN hardware get the longer text with battery advice; every other SPU value
        // gets the short sentence.
        switch (SPU.getSPUEnum(button.getSpu())) {
            case FLIC:
            case UNKNOWN:
                message = "This Flic button" +
                        string +
                        "is running low on battery. \n\n" +
                        "It will probably work for a while longer but you might want to replace the battery soon. The battery is called CR2016.";
                break;
            default:
                message = "Your Flic button" + string + "is running low on battery.";
                break;
        }
        builder.setMessage(message);

        // The only button just closes the dialog; nothing else happens on confirm.
        builder.setPositiveButton("OK", FlicButtonAdapter::dismissDialog);

        builder.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
