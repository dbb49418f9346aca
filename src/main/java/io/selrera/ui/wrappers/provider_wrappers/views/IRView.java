/*
 * Records infrared signals through a remote provider, saves them under user-given names, and lists
 * the saved ones with play, rename and delete actions. The screen switches between three panels
 * (initial, recording and signal-detected) through showInitView, showRecordingView and
 * showSignalDetectedView. Each of these posts its work to the UI thread, so worker tasks and
 * remote callbacks can call them directly. Every call on the remote provider is posted to
 * RPCThreads, never made on the UI thread. The volatile recording flag is shared by the UI thread,
 * those tasks and onPause, so leaving the screen mid-recording still ends the recording. onLoaded
 * must run before any button works, because it fetches remoteProvider and attaches all listeners;
 * refreshContent rebuilds the list from the provider's cached commands.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.IRProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.IRProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.IRProviderWrapper;

import java.util.List;
import java.util.UUID;

public class IRView extends ProviderActivity<IRProvider.IrDevice, IRProvider.RemoteProvider, IRProviderSettings, IRProviderWrapper> {
    /**
     * Assigned once in onLoaded and null before that. onPause checks for null, while the click
     * handlers do not, because their listeners are only attached after this field is set.
     */
    IRProvider.RemoteProvider remoteProvider;
    LinearLayout signalListLayout;
    /**
     * Last signal delivered by onRecorded and read by the save button. It stays null until the
     * first successful recording, and save refuses to run while it is null.
     */
    int[] recordedSignal;

    /**
     * Keeps onLoaded's one-time setup from running twice, which would stack a second set of
     * listeners. refreshSignalList also reads it to decide whether to clear the list first.
     */
    private boolean initialized = false;
    /**
     * Volatile because it is written from the UI thread, from RPC tasks and from recording
     * callbacks that may arrive on other threads, and it is read in onPause.
     */
    private volatile boolean recording;

    @Override
    protected void refreshContent() {
        refreshSignalList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_ir);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        if (!initialized) {
            // Cached here so later handlers and posted tasks reuse the same remote instead of
            // asking the provider each time.
            remoteProvider = getProvider().getRemote();
            signalListLayout = (LinearLayout) findViewById(R.id.provider_ir_list);
            // The buttons are wired before the list is built and before the record button is
            // enabled, so every control a user can reach already has its handler.
            setupCancelButton();
            setupDetectedViews();
            refreshSignalList();
            setupRecordButton();
        }
        // Set after the first refreshSignalList call, which therefore sees false and appends rows
        // without clearing.
        initialized = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the screen pauses while a recording is open, refreshRecordings is sent on the RPC
        // thread, the same call the cancel button uses to end a recording. The flag is cleared
        // right away, so a second pause does not send the call again.
        if (recording) {
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Guards the case where onPause runs before onLoaded has set the remote.
                        if(remoteProvider != null) {
                            remoteProvider.refreshRecordings();
                        }
                    } catch (ServiceException e) {
                        e.printStackTrace();
                    }
                }
            });
            recording = false;
        }
    }

    private void refreshSignalList() {
        // refreshContent can be reached before onLoaded has looked up the layout; returning early
        // then avoids a null dereference, and onLoaded builds the list itself later.
        if (signalListLayout == null) {
            return;
        }

        List<? extends IRProvider.IrCommand> commands =  getProvider().getData().getCommands();

        // The first call comes from onLoaded before the flag is true, so it only appends. Every
        // later call clears the old rows first, so refreshes do not duplicate entries.
        if(initialized) {
            signalListLayout.removeAllViews();
        }

        // The heading is shown only when there is at least one command. With an empty list it is
        // hidden and no rows are added.
        if(commands.size() > 0) {
            findViewById(R.id.ir_signal_list_label).setVisibility(View.VISIBLE);
            for (final IRProvider.IrCommand command : commands) {
                signalListLayout.addView(createSignalItemView(command));
            }
        } else {
            findViewById(R.id.ir_signal_list_label).setVisibility(View.GONE);
        }
    }


    private void setupRecordButton() {
        View newRecording = findViewById(R.id.record_new);
        newRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showRecordingView only posts its change, so the panel switch may land after the
                // flag below is already set.
                showRecordingView();
                recording = true;

                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The flag is set on the UI thread before this task is posted, so a
                            // pause before or during the call still sends refreshRecordings.
                            // These callbacks may arrive off the UI thread. The show*View helpers
                            // post to the UI thread themselves, and the Toast is posted
                            // explicitly.
                            remoteProvider.startRecording(new IRProvider.RemoteProvider.IRRecordCallback() {
                                @Override
                                public void onRecorded(int[] signal) throws ServiceException {
                                    // The flag is cleared before the panel changes, so a pause
                                    // that follows does not cancel a recording that has already
                                    // finished.
                                    recording = false;
                                    recordedSignal = signal;
                                    showSignalDetectedView();
                                }

                                @Override
                                public void onError(Error error) throws ServiceException {
                                    // Every error returns the screen to the initial panel; only
                                    // ALREADY_RECORDING also shows a message, and any other error
                                    // value falls through silently.
                                    showInitView();
                                    recording = false;

                                    switch (error) {
                                        case ALREADY_RECORDING:
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(IRView.this, "We are already recording. Point your remote to the IR receiver.", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            break;
                                    }
                                }
                            });
                        } catch (ServiceException e) {
                            e.printStackTrace();
                            // A failed start clears the flag, so a later pause does not send
                            // refreshRecordings for a recording that never began.
                            recording = false;
                            showInitView();
                        }
                    }
                });
            }
        });
    }

    private void setupCancelButton() {
        final View cancelRecording = findViewById(R.id.cancel_recording);
        cancelRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel request runs in the background, and the panel switches back at once
                // without waiting for it. The recording flag is not cleared here, so a pause after
                // cancelling still posts refreshRecordings.
                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            remoteProvider.refreshRecordings();
                        } catch (ServiceException e) {
                            e.printStackTrace();
                        }
                    }
                });

                showInitView();
            }
        });
    }

    private void setupDetectedViews() {
        View saveButton = findViewById(R.id.detected_view_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses to save until a signal has been captured.
                if(recordedSignal == null) {
                    Toast.makeText(IRView.this, "Please record a signal first", Toast.LENGTH_SHORT).show();
                    return;
                }

                MaterialEditText nameInput = (MaterialEditText) findViewById(R.id.detected_view_signal_name_input);
                final String name = nameInput.getText().toString();
                // An empty name stops the save and shows a prompt instead. Whitespace-only names
                // pass this check.
                if(!name.isEmpty()) {
                    // Short random id for the new signal
                    final String signalId = UUID.randomUUID().toString().substring(0,13);
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The id is the first 13 characters of a random UUID, upper-cased.
                                // Because a UUID prints in 8-4-4-4-12 hex groups, that prefix is
                                // always 8 hex digits, a dash and 4 more, for example
                                // "1B4E28BA-2FA1".
                                remoteProvider.saveRecording(signalId.toUpperCase(), name, recordedSignal);
                            } catch (ServiceException e) {
                                e.printStackTrace();
                                // If the save fails, this brings back the detected panel, undoing
                                // the showInitView the click handler already ran, so the user can
                                // retry with the same signal.
                                showSignalDetectedView();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(IRView.this, "Could not save the signal", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });

                    // The form resets as soon as the save is posted, without waiting for the
                    // result; the failure path above restores the detected panel.
                    showInitView();
                    nameInput.setText("");
                    hideKeyboard();
                } else {
                    Toast.makeText(IRView.this, "Please enter a name for the signal", Toast.LENGTH_SHORT).show();
                }
            }
        });

        View cancelButton = findViewById(R.id.detected_view_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only hides the panel and clears the name. recordedSignal keeps its
                // value.
                showInitView();
                MaterialEditText nameInput = (MaterialEditText) findViewById(R.id.detected_view_signal_name_input);
                nameInput.setText("");
                hideKeyboard();
            }
        });
    }

    private void showInitView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IRView.this.findViewById(R.id.init_view).setVisibility(View.VISIBLE);
                IRView.this.findViewById(R.id.signal_detected_view).setVisibility(View.GONE);
                IRView.this.findViewById(R.id.recording_view).setVisibility(View.GONE);
            }
        });
    }

    private void showSignalDetectedView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IRView.this.findViewById(R.id.init_view).setVisibility(View.GONE);
                IRView.this.findViewById(R.id.signal_detected_view).setVisibility(View.VISIBLE);
                IRView.this.findViewById(R.id.recording_view).setVisibility(View.GONE);
            }
        });
    }

    private void showRecordingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IRView.this.findViewById(R.id.init_view).setVisibility(View.GONE);
                IRView.this.findViewById(R.id.signal_detected_view).setVisibility(View.GONE);
                IRView.this.findViewById(R.id.recording_view).setVisibility(View.VISIBLE);
            }
        });
    }

    private View createSignalItemView(final IRProvider.IrCommand command) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with a null parent means the root's layout_ attributes are not applied; the
        // row then gets default params when added to the list.
        final View view = inflater.inflate(R.layout.provider_ir_signal_list_item, null);
        TextView signalName = (TextView) view.findViewById(R.id.signal_name);
        TextView signalId = (TextView) view.findViewById(R.id.signal_id);

        signalName.setText(command.getName());
        signalId.setText(command.getId());

        final IRView context = this;
        final ImageView menuButton = (ImageView) view.findViewById(R.id.menu);
        // The menu button is optional in the row layout; without it the row shows only its name
        // and id.
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new popup is built on each click, anchored to the row's menu button.
                    final PopupMenu popupMenu = new PopupMenu(context, menuButton);

                    MenuInflater inflater = popupMenu.getMenuInflater();
                    inflater.inflate(R.menu.provider_ir_signal_list_item_menu, popupMenu.getMenu());

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each handled item returns true to mark the click as consumed, and
                            // the remote call runs on the RPC thread.
                            if(item.getItemId() == R.id.play) {
                                RPCThreads.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            remoteProvider.play(command.getId(), new IRProvider.RemoteProvider.PlayCallback() {
                                                @Override
                                                public void onSuccess() throws ServiceException {

                                                }

                                                @Override
                                                public void onError(Error error) throws ServiceException {

                                                }
                                            });
                                        } catch (ServiceException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                return true;
                            }

                            if(item.getItemId() == R.id.rename) {
                                // Rename sends the command's existing id and codes back through
                                // saveRecording with the new name, so no new recording or id is
                                // created.
                                HelpFunctions.showInputDialog(IRView.this, "Rename this signal", "Rename", false, new HelpFunctions.InputCallback() {
                                    @Override
                                    public void onInput(final String input) {
                                        // An empty name is ignored and nothing is sent.
                                        if(!input.isEmpty()) {
                                            RPCThreads.getInstance().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        remoteProvider.saveRecording(command.getId(), input, command.getCodes());
                                                    } catch (ServiceException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });

                                return true;
                            }

                            if(item.getItemId() == R.id.delete) {
                                RPCThreads.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            remoteProvider.removeRecording(command.getId());
                                        } catch (ServiceException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                return true;
                            }

                            // Items the handler does not recognise return false so the popup
                            // menu's default handling applies.
                            return false;
                        }
                    });

                    popupMenu.show();
                }
            });
        }

        return view;
    }
}
