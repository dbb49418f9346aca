/*
 * Dialog that tells the user a button is held exclusively by one source and lets them release it.
 * Through AsyncLoadDialog, load() first runs on an RPC thread: it subscribes a cache provider to
 * the SPU and COLOR fields of the device passed in the "device_id" argument and builds the Button
 * from the cached data. onDataLoaded then lays out the window and sets the title. A worker thread
 * looks up the Grabber session to find the holding source, and then posts back to the handler to
 * set the text and attach the RELEASE action. RELEASE pairs the device with the session URL on an
 * RPC thread and then closes the dialog.
 */
package io.selrera.ui.ui.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import io.selrera.ui.R;
import io.selrera.ui.ButtonNames;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.Grabber;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.android.mirrors.services.GrabberMirror;
import io.selrera.service.cache.buttons.ButtonCodec;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.buttons.Button;
import io.selrera.service.cache.buttons.Field;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.ui.ui.views.ClickableCardView;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExclusivePauseDialog extends AsyncLoadDialog {
    private static final Logger logger = LoggerFactory.getLogger(ExclusivePauseDialog.class);
    /**
     * Built in load() and possibly replaced later by the provider's onUpdate callback;
     * onDataLoaded and the release handler read it.
     */
    private Button button;
    /**
     * Kept in a field so that the subscription and its data stay reachable while the dialog lives.
     */
    private ButtonsCache.Provider provider;

    @Override
    public boolean load() throws ServiceException {
        final String deviceId = getArguments().getString("device_id");

        // The selector asks for only two fields of this one device, SPU and COLOR, each flagged
        // true.
        provider = new ButtonsCache.Provider(new ButtonSelector(new ButtonSelector.FieldsMapSelector(new HashMap<String, ButtonSelector.ButtonFieldSelector>() {{
            put(deviceId, new ButtonSelector.ButtonFieldSelector(new HashMap<Field, ButtonSelector.ButtonFieldSelector.FlagField>() {{
                put(Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                put(Field.COLOR, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            }}));
        }})), new ButtonsCache.Spec() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> data,
                                 Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> patch) {
                // Rebuilds the Button on each cache update that still holds this device, and
                // ignores updates that no longer have it.
                if (data.items.get(deviceId) != null) {
                    button = new Button(deviceId, data.items.get(deviceId));
                }
            }
        });

        // The update call comes before getData(), so the provider's data is already filled when
        // the next line reads it.
        CacheMirror.getInstance().getButtons().update(provider, true);

        button = new Button(deviceId, provider.getData().items.get(deviceId));

        return true;
    }

    @Override
    public void onDataLoaded(Bundle savedInstanceState) {
        dialog.setContentView(io.selrera.ui.R.layout.popup_flic_exclusively_pause);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Custom width
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // horizontalMargin is a fraction of the screen width, so the 20 dp margin is divided by
        // the display width in pixels.
        lp.horizontalMargin = HelpFunctions.dpToPx(20) / window.getContext().getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView title = (TextView)dialog.findViewById(R.id.popup_exclusively_pause_title);
        title.setTypeface(io.selrera.ui.services.UiService.Fonts.fontRegular);
        // The title is the button's display name, built from its name and SPU, followed by the
        // localized "exclusively paused" string.
        title.setText(ButtonNames.getDisplayName(button.getName(), button.getSpu()) + " "+ Android.getInstance().getApplication().getString(R.string.activity_main_status_exclusively_paused_title));

        final TextView textView = (TextView)dialog.findViewById(R.id.popup_exclusively_pause_text);

        // The Grabber session is looked up on a worker thread rather than the UI thread, and the
        // views are updated only after the result is posted back.
        Threads.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                final Grabber.Session session = Grabber.getInstance().getSession(button.getDeviceId());

                final String source;
                // The holder's name comes from session.extras keyed by the session URL; without a
                // URL or a matching entry, the localized "unknown" string is used.
                if (session.url != null && session.extras.get(session.url) != null)
                    source = session.extras.get(session.url);
                else
                    source = Android.getInstance().getApplication().getResources().getString(R.string.activity_main_status_exclusively_by_unkown);

                Android.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(
                                ButtonNames.getDisplayName(button.getName(), button.getSpu()) + " is currently locked by " + source + " and no click events will be triggered either in this app or in any other third party app except " + source + ".\n\n" +
                                        "To resume the Flic and let it speak with everything - Press RELEASE."
                        );

                        // The RELEASE listener is attached only after the session is known,
                        // because the pair call needs session.url; until then a click on RELEASE
                        // does nothing.
                        ClickableCardView release = (ClickableCardView)dialog.findViewById(R.id.popup_exclusively_pause_release);
                        release.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RPCThreads.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Pairing runs on an RPC thread; a ServiceException
                                            // here is only logged, and the toast and dismiss below
                                            // still happen at once.
                                            GrabberMirror.getInstance().pair(button.getDeviceId(), session.url);
                                        } catch (ServiceException e) {
                                            logger.error("onCreateDialog", e);
                                        }
                                    }
                                });

                                // The application context is used for the toast so that it
                                // outlives the dismissed dialog.
                                Toast.makeText(Android.getInstance().getApplication(), Android.getInstance().getApplication().getResources().getString(R.string.activity_main_status_exclusively_released), Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        });
                    }
                });
            }
        });

        // This button only closes the dialog and leaves the exclusive state unchanged.
        TextView apply = (TextView)dialog.findViewById(R.id.popup_exclusively_pause_apply);

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Passes the dismissal on to the host activity when it implements
     * DialogInterface.OnDismissListener, so the activity can react to the close.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener)
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
    }
}
