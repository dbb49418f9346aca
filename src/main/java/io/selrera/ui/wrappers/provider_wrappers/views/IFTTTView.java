/*
 * Manages the tags of a remote tag provider: it lists the stored tags, creates a new one from a
 * single-line text field, and deletes one through a small popup menu. onLoaded runs its setup once
 * per activity: it asks the remote provider to refresh its tags, wires the add button and builds
 * the text field. refreshContent rebuilds the tag rows from the provider wrapper's data. Deletion
 * goes from a touch on a row's edit area to MenuDialogFragment, then to a confirmation dialog, and
 * finally to deleteTag on the RPC thread.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.IFTTTProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.providers.IFTTTProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;
import io.selrera.ui.wrappers.provider_wrappers.IFTTTProviderWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IFTTTView extends ProviderActivity<IFTTTProvider.TagSet, IFTTTProvider.RemoteProvider, IFTTTProviderSettings, IFTTTProviderWrapper> {

    private static final Logger logger = LoggerFactory.getLogger(IFTTTView.class);
    private LinearLayout tagsLayout;
    private LinearLayout createTagLayout;
    /**
     * Holds the most recently created popup so that its remove listener can dismiss it before
     * opening the confirmation dialog.
     */
    private MenuDialogFragment menuDialog = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.provider_ifttt);
        super.onCreate(savedInstanceState);

        tagsLayout = (LinearLayout) findViewById(R.id.provider_ifttt_tags);
        createTagLayout = (LinearLayout) findViewById(R.id.provider_ifttt_create_tag);
    }

    @Override
    public void onDestroy() {
        // The popup's listeners are static, so they are cleared here to stop the fragment class
        // from keeping callbacks that belong to this destroyed activity.
        MenuDialogFragment.editListener = null;
        MenuDialogFragment.removeListener = null;
        super.onDestroy();
    }
    private boolean initialized = false;

    @Override
    public void onLoaded() {

        super.onLoaded();

        if (!initialized) {
            final ClickableCardView addTagButton = (ClickableCardView) findViewById(R.id.provider_ifttt_create_tag_add);
            final IFTTTProvider.RemoteProvider remoteProvider = getProviderWrapper().getRemoteProvider();
            // The tag refresh runs on the RPC thread. Both callback outcomes are ignored here, and
            // only a thrown ServiceException is logged.
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        remoteProvider.refreshTags(new IFTTTProvider.RemoteProvider.RefreshTagsCallback() {
                            @Override
                            public void onError(Error error) {
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    } catch (ServiceException e) {
                        logger.error("onFlicResume", e);
                    }
                }
            });

            // tagField holds the typed value, and tagFieldWrapper renders it as a labelled
            // single-line input and can reset its text.
            final PlainStringField tagField = new PlainStringField();
            final SingleLineTextFieldWrapper tagFieldWrapper = new SingleLineTextFieldWrapper(tagField, Android.getInstance().getApplication().getResources().getString(R.string.provider_ifttt_tag_label), null);
            addTagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null outer value means nothing has been entered yet, so the click does
                    // nothing.
                    if (tagField.getValue().value != null) {
                        final String tagName = tagField.getValue().value.value;
                        // Tag names must be between 1 and 32 characters long
                        if (tagName != null && tagName.length() > 0) {
                            // A name longer than 32 characters is dropped with no message: a
                            // 33-character name leaves the button enabled and sends nothing.
                            if (tagName.length() <= 32) {
                                // The button stays disabled while the request is in flight.
                                // Success, a reported error, and a thrown ServiceException each
                                // re-enable it on the UI thread, and success also clears the
                                // field.
                                addTagButton.setEnabled(false);
                                RPCThreads.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            remoteProvider.addTag(tagName, new IFTTTProvider.RemoteProvider.AddTagCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    runOnUiThread(new Android.ServiceTask() {
                                                        @Override
                                                        public void run() {
                                                            tagFieldWrapper.setText("");
                                                            addTagButton.setEnabled(true);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(final Error error) {
                                                    runOnUiThread(new Android.ServiceTask() {
                                                        @Override
                                                        public void run() {
                                                            // The toast uses the error value's string form, so
                                                            // the user sees the enum constant's name.
                                                            Toast.makeText(Android.getInstance().getApplication(), "Couldn't add tag: " + error, Toast.LENGTH_SHORT).show();
                                                            addTagButton.setEnabled(true);
                                                        }
                                                    });
                                                }
                                            });
                                        } catch (ServiceException e) {
                                            logger.error("onFlicResume", e);
                                            runOnUiThread(new Android.ServiceTask() {
                                                @Override
                                                public void run() {
                                                    addTagButton.setEnabled(true);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
            // The wrapper builds its view and hands it back through the callback, which attaches
            // it to the create-tag area.
            tagFieldWrapper.createView(this, createTagLayout, new FieldWrapper.ViewCallback() {
                @Override
                public void onViewCreated(View view) {
                    createTagLayout.addView(view);
                }
            });
            initialized = true;
            refreshContent();
        }
    }

    @Override
    protected void refreshContent() {
        // The rows are rebuilt from scratch on each call, so the list always mirrors the wrapper's
        // current tags without duplicates.
        tagsLayout.removeAllViews();
        final IFTTTProvider.RemoteProvider remoteProvider = getProviderWrapper().getRemoteProvider();
        for (final IFTTTProvider.Tag tag : getProviderWrapper().getData().getTags()) {
            // Each tag reuses the generic item layout, and its edit area becomes the touch target
            // that opens the popup menu.
            View v = LayoutInflater.from(this).inflate(R.layout.provider_sonos_item, null);

            TextView text = (TextView) v.findViewById(R.id.provider_sonos_text);
            TextView title = (TextView) v.findViewById(R.id.provider_sonos_title);
            final ImageView icon = (ImageView) v.findViewById(R.id.provider_sonos_icon);
            final LinearLayout removeLayout = (LinearLayout) v.findViewById(R.id.provider_sonos_edit);
            title.setText(tag.getName());

            text.setText(Android.getInstance().getApplication().getResources().getText(R.string.action_ifttt_tag_info_title));
            icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_ifttt_tag_icon));

            // A touch listener is used instead of a click listener so the raw screen coordinates
            // of ACTION_DOWN are available to place the popup. Returning true consumes every event
            // of the gesture.
            removeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The first listener (edit) does nothing; only the second, for remove, has
                        // behaviour.
                        menuDialog = MenuDialogFragment.newInstance(event.getRawX(), event.getRawY(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The popup is closed before the confirmation dialog opens.
                                    // Continue posts deleteTag to the RPC thread, cancel does
                                    // nothing, and deleteTag's callbacks are ignored here.
                                    menuDialog.dismiss();
                                    UiService.getInstance().showDialog(
                                            getResources().getString(R.string.global_provider_device_list_remove_tag_title),
                                            getResources().getString(R.string.global_provider_device_list_remove_tag_text),
                                            new Pair2<CharSequence, Runnable>(getResources().getString(R.string.popup_disable_continue), new Android.ServiceTask() {
                                                @Override
                                                public void run() {
                                                    RPCThreads.getInstance().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                remoteProvider.deleteTag(tag.getId(), new IFTTTProvider.RemoteProvider.DeleteTagCallback() {
                                                                    @Override
                                                                    public void onSuccess() {

                                                                    }

                                                                    @Override
                                                                    public void onError(Error error) {

                                                                    }
                                                                });
                                                            } catch (ServiceException e) {
                                                                logger.error("providerUpdated", e);
                                                            }
                                                        }
                                                    });
                                                }
                                            }), new Pair2<CharSequence, Runnable>("CANCEL", new Runnable() {
                                                @Override
                                                public void run() {

                                                }
                                            }), true);
                                }
                            });
                        menuDialog.show(getSupportFragmentManager(), "myDialogFragment");
                    }
                    return true;
                }
            });

            tagsLayout.addView(v);
        }
    }

    public static class MenuDialogFragment extends DialogFragment {
            /**
             * The position and listeners are static, so only one popup's values exist at a time
             * and each newInstance call overwrites the previous ones.
             */
            static float x,y;
            static View.OnClickListener editListener, removeListener;

            /**
             * The coordinates and listeners go into static fields rather than the arguments
             * bundle; the bundle carries only a fixed title string.
             */
            public static MenuDialogFragment newInstance(float x, float y, View.OnClickListener editListener, View.OnClickListener removeListener) {
                MenuDialogFragment f = new MenuDialogFragment();
                Bundle args = new Bundle();
                args.putString("title", "My Fragment");
                f.setArguments(args);
                MenuDialogFragment.x = x;
                MenuDialogFragment.y = y;
                MenuDialogFragment.editListener = editListener;
                MenuDialogFragment.removeListener = removeListener;
                return f;
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {

                // A theme id of 0 makes the Dialog use the context's default dialog theme.
                Dialog dialog = new Dialog(getActivity(), 0);
                // requestFeature must come before setContentView; Android throws if a window
                // feature is requested after content is set.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_sonos_menu);
                // The transparent background leaves only the menu layout visible, with no default
                // dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                // TOP|LEFT gravity turns wmlp.x and wmlp.y into offsets from the screen's top-left
                // corner. The popup starts at the touch X and is shifted up from the touch Y by
                // the helper's result. For example, if pxToDp(400) returned 150, a touch at raw Y
                // 900 would put the popup's top at 750.
                dialog.getWindow().setGravity(Gravity.TOP| Gravity.LEFT);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.x = (int)x;
                wmlp.y = (int)y - (int)HelpFunctions.pxToDp(400);

                TextView remove = (TextView)dialog.findViewById(R.id.popup_edit_actions_menu_remove);
                remove.setOnClickListener(removeListener);
                dialog.getWindow().setAttributes(wmlp);
                // Context.getDrawable(int) needs API 21, so older devices keep whatever background
                // the layout gives the remove item.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    remove.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
                }
                dialog.show();
                return dialog;
            }

            @Override
            public void onStart() {
                super.onStart();
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // With dimAmount at 0 the dim-behind flag is set but nothing behind the popup is
                // visibly darkened.
                wlp.dimAmount = 0f;
                wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
            }
        }
}
