/*
 * Base activity that picks a theme from the Bluetooth hub connection, keeps one screen orientation
 * across all its subclasses, and drives a load/unload lifecycle against the Flic service mirror.
 * onResume posts to the RPC thread, calls the subclass's load() at most once per instance, and
 * then, on the UI thread, replays activity results buffered until then and calls onLoaded(); a
 * failed load finishes the activity. If the mirror is not yet initialized, the same steps wait for
 * its onStop callback. onDestroy undoes this: onBeforeUnload() runs on the UI thread, then
 * unload() runs on the RPC thread. The hub connection state is saved across recreation, so a
 * recreated screen whose hub has disconnected returns to MainActivity.
 */
package io.selrera.ui.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.FlicServiceMirror;
import io.selrera.service.mirrors.services.ServiceMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.ui.R;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.ui.activities.main.MainActivity;
import io.selrera.ui.utils.HelpFunctions;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends FragmentActivity {
    private static final Logger logger = LoggerFactory.getLogger(BaseActivity.class);

    /**
     * Static, so every BaseActivity shares it; -1 means unknown until the first onResume or
     * configuration change records a value.
     */
    private static int currentOrientation = -1;
    private ProgressDialog progressDialog;

    /**
     * Invoked from onPause; package-private so sibling screens can install and clear it.
     */
    PauseListener pauseListener;

    /**
     * Results that arrive before loading completes; they are replayed in arrival order and then
     * cleared.
     */
    private ArrayList<ActivityResult> pendingResults = new ArrayList<>();

    /**
     * Set before load() runs, so load is never retried on a later resume, even after a failure.
     * onDestroy clears it before unloading.
     */
    private boolean loaded = false;
    /**
     * False until the first successful load, and onActivityResult buffers results while it is
     * false.
     */
    private boolean resultsDispatched = false;

    /**
     * Updated by the service listener's onStop and written into the saved-instance bundle.
     */
    private boolean wasHub = false;

    void setPauseListener(PauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    void clearPauseListener() {
        if (pauseListener != null) {
            pauseListener = null;
        }
    }

    /**
     * Example: the saved state says true but isBleConnected() is now false, so this screen
     * finishes and MainActivity starts as a fresh task. With false saved, nothing happens.
     */
    private void finishIfNotHub(boolean wasHub) {
        if (wasHub && !MirrorConnector.getInstance().isBleConnected()) {
            finish();
            startMainActivity();
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(BaseActivity.this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing back stack, so MainActivity
        // becomes the only activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and before any layout is inflated, or
        // views would use the default theme.
        setTheme(MirrorConnector.getInstance().isBleConnected() ? R.style.AppThemeHub : R.style.AppTheme);
        logger.info("onCreate: " + getClass().getName());
        super.onCreate(savedInstanceState);
        // Login is always portrait. Other screens lock to the last orientation recorded by any
        // instance, and request nothing while it is still -1.
        if (this instanceof LoginActivity) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A bundle exists only when the activity is being recreated, so a first launch never runs
        // the hub check.
        if (savedInstanceState != null) {
            finishIfNotHub(savedInstanceState.getBoolean("bundle_key_was_hub", false));
        }
        setupFlicServiceListener();
    }

    /**
     * Does nothing when no view has focus, because there is no window token to hide the keyboard
     * from.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recording the orientation here lets activities created later lock to the same
        // orientation in onCreate.
        currentOrientation = newConfig.orientation;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font handling to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before loading has completed are queued, so subclasses never handle
        // one before load() has run.
        if (resultsDispatched) {
            handleActivityResult(requestCode, resultCode, data);
        } else {
            pendingResults.add(new ActivityResult(requestCode, resultCode, data));
        }
    }

    @Override
    public void onResume() {
        logger.info("onResume:" + getClass().getName());
        // Every screen except login registers itself with the connector as the current activity.
        if (!(this instanceof LoginActivity)) {
            MirrorConnector.getInstance().setActivity(this);
        }
        if (findViewById(R.id.activity_bluetooth_indicator) != null) {
            HelpFunctions.setBluetoothIndicator(this);
        }
        if (findViewById(R.id.activity_update_indicator) != null) {
            HelpFunctions.setUpdateIndicator(this);
        }
        // Only the first resume that finds the value unset records the current orientation; after
        // that, onConfigurationChanged keeps it updated.
        if (currentOrientation == -1) {
            currentOrientation = getResources().getConfiguration().orientation;
        }
        super.onResume();
        // load() runs on the RPC thread, not the UI thread, so overrides must not touch views
        // directly.
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (FlicServiceMirror.getInstance().isInitialized()) {
                    boolean loadOk = true;
                    if (!loaded) {
                        loaded = true;
                        try {
                            // A ServiceException is logged and treated like a failed load, so
                            // the activity finishes.
                            loadOk = load();
                        } catch (ServiceException e) {
                            logger.error("", e);
                            loadOk = false;
                        }
                    }
                    if (loadOk) {
                        // resultsDispatched is set before the replay, so any result that arrives
                        // later goes straight to handleActivityResult instead of the queue.
                        runOnUiThread(new Android.ServiceTask() {
                            @Override
                            public void run() {
                                resultsDispatched = true;
                                for (ActivityResult r : pendingResults) handleActivityResult(r.requestCode, r.resultCode, r.data);
                                pendingResults.clear();
                                onLoaded();
                            }
                        });
                    } else {
                        finish();
                    }
                } else {
                    // The service is not ready yet, so the same load-then-dispatch steps are
                    // deferred until the mirror's onStop. onDestroy removes this key, so a
                    // destroyed screen does not load later.
                    FlicServiceMirror.getInstance().addListener("FlicActivity.onResume", new ServiceMirror.Lifecycle() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onStop() {
                            FlicServiceMirror.getInstance().removeListener("FlicActivity.onResume");
                            // On this path a ServiceException is only logged: the activity neither
                            // finishes nor receives onLoaded.
                            try {
                                boolean loadOk = true;
                                if (!loaded) {
                                    loaded = true;
                                    loadOk = load();
                                }
                                if (loadOk) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            resultsDispatched = true;
                                            for (ActivityResult r : pendingResults) handleActivityResult(r.requestCode, r.resultCode, r.data);
                                            pendingResults.clear();
                                            onLoaded();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                }
                            } catch (ServiceException e) {
                                logger.error("FlicActivity.onResume", e);
                            }
                        }

                        @Override
                        public void onProgress(int percent) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Hook called on the UI thread after a successful load() and after the buffered results have
     * been replayed.
     */
    public void onLoaded() {
    }

    /**
     * Hook called on the UI thread during destruction, before unload() runs on the RPC thread.
     */
    public void onBeforeUnload() {
    }

    /**
     * Called on the RPC thread at most once per instance. Returning false or throwing
     * ServiceException finishes the activity; the default succeeds.
     */
    public boolean load() throws ServiceException {
        return true;
    }

    /**
     * Called on the RPC thread only when load() was started and the service is initialized at
     * destroy time; a ServiceException is logged.
     */
    public void unload() throws ServiceException {
    }

    @Override
    public void onPause() {
        logger.info("onPause: " + getClass().getName());
        // Passing zero for both animations turns off the transition when this screen is paused.
        overridePendingTransition(0, 0);
        hideKeyboard();
        // The indicators are removed on pause and added again in onResume when their views exist.
        HelpFunctions.removeBluetoothIndicator();
        HelpFunctions.removeUpdateIndicator();
        if (pauseListener != null) {
            pauseListener.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The recreated instance reads this flag in onCreate to decide whether to go back to
        // MainActivity.
        outState.putBoolean("bundle_key_was_hub", wasHub);
        super.onSaveInstanceState(outState);
    }

    private void setupFlicServiceListener() {
        FlicServiceMirror.getInstance().addListener("FlicActivity.setupFlicServiceListener", new ServiceMirror.Lifecycle() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                // Captures the hub connection state each time the mirror reports onStop.
                wasHub = MirrorConnector.getInstance().isBleConnected();
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the permission outcome as a broadcast carrying the request code, permissions
        // and grant results, so any registered receiver can react.
        Intent i = new Intent("permissions_intent");
        i.putExtra("request_code", requestCode);
        i.putExtra("permissions", permissions);
        i.putExtra("grant_results", grantResults);
        sendBroadcast(i);
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy: " + getClass().getName());
        // The deferred onResume listener is removed first, so a destroyed screen cannot start
        // loading afterwards. loaded is cleared before unloading so the teardown happens only
        // once.
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                FlicServiceMirror.getInstance().removeListener("FlicActivity.onResume");
                if (FlicServiceMirror.getInstance().isInitialized() && loaded) {
                    loaded = false;
                    runOnUiThread(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            onBeforeUnload();
                            RPCThreads.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        unload();
                                    } catch (ServiceException e) {
                                        logger.error("", e);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        super.onDestroy();
    }

    /**
     * Shows the dialog only while a hub is connected, and reuses one dialog until it is hidden. It
     * is transparent, does not dim the screen behind it, and cannot be cancelled.
     */
    protected void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MirrorConnector.getInstance().isBleConnected()) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(BaseActivity.this);
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        progressDialog.getWindow()
                                .clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        progressDialog.setCancelable(false);
                    }
                    progressDialog.show();

                    // The layout is set after show() because the dialog builds its default content
                    // when it is first shown, which would replace a layout set earlier.
                    progressDialog.setContentView(R.layout.progress_dialog);
                }
            }
        });
    }

    /**
     * Does nothing when no dialog exists. Clearing the reference makes the next show create a new
     * dialog.
     */
    protected void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Default ignores results. It is called either directly or during the post-load replay, always
     * on the UI thread.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    interface PauseListener {
        void onPause();
    }

    /**
     * Holds one onActivityResult call so it can be replayed after loading.
     */
    private static class ActivityResult {
        int requestCode;
        int resultCode;
        Intent data;

        public ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
