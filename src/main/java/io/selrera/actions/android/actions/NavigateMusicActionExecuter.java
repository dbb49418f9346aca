/*
 * Controls a chosen music app by sending it media button key events. execute maps the selected
 * command to a key code and, if enabled, launches the target app when none of its services is
 * running. It then sends the key to the target's broadcast receiver. Fast forward and rewind are
 * toggles: the first run starts a task that repeats the key, and the next run or terminate cancels
 * it. That task lives in seeker, which every action run through this executer instance shares and
 * which is only touched while holding the executer's monitor.
 */
package io.selrera.actions.android.actions;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.android.fields.ReceiverField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SelectField;

import java.util.List;
import java.util.concurrent.Future;

public class NavigateMusicActionExecuter implements ActionExecuter<NavigateMusicAction, NavigateMusicActionExecuter.NavigateMusicState> {
    static public class NavigateMusicState {}

    /**
     * Non-null exactly while a repeating seek is active; it is cleared on cancel so the running
     * task stops rescheduling itself.
     */
    private Future<?> seeker;

    @Override
    public NavigateMusicState newState(NavigateMusicAction action) {
        return new NavigateMusicState();
    }

    @Override
    public NavigateMusicState execute(final NavigateMusicAction action, final NavigateMusicState state, Executor.Environment environment) {
        final int keyCode;
        switch ((MusicNavigateField.NAVIGATE)((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getService().getMusicNavigateField().getValue()).value).value) {
            case PLAY:
                keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
                break;
            case PAUSE:
                keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
                break;
            case NEXT:
                keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                break;
            case PREVIOUS:
                keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                break;
            case FORWARD:
                keyCode = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
                break;
            case REWIND:
                keyCode = KeyEvent.KEYCODE_MEDIA_REWIND;
                break;
            // Any command not listed above sends PLAY_PAUSE.
            default:
                keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                break;
        }

        // When the enabled field is set, the target app is started first if it does not appear to
        // be running.
        if (action.getService().getEnabledField().getValue().value) {
            ReceiverField.ReceiverValue target = (ReceiverField.ReceiverValue)((SelectField.SelectFieldValue) action.getService().getTargetField().getValue()).value;
            ActivityManager m = (ActivityManager)Android.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            boolean found = false;
            // Integer.MAX_VALUE asks for every running service. Each service's process name is
            // looked up as a package name, and names that are not installed packages throw
            // NameNotFoundException and are skipped.
            List<ActivityManager.RunningServiceInfo> services = m.getRunningServices(Integer.MAX_VALUE);
            PackageManager pm = Android.getInstance().getApplication().getPackageManager();
            for (ActivityManager.RunningServiceInfo s : services) {
                try {
                    ApplicationInfo app = pm.getApplicationInfo(s.process, PackageManager.GET_META_DATA);
                    if (app.packageName.equals(target.packageName)) {
                        found = true;
                        break;
                    }
                } catch (PackageManager.NameNotFoundException e) {}
            }

            // The launch intent is null when the package has no launcher activity; in that case
            // nothing is started, but the key is still sent.
            if (!found) {
                Intent launchIntent = Android.getInstance().getApplication().getPackageManager().getLaunchIntentForPackage(target.packageName);
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Android.getInstance().getApplication().startActivity(launchIntent);
                }
            }
        }

        // Seek keys toggle: with no active seeker this run starts one, and with one active this
        // run only cancels it and sends nothing.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            synchronized (this) {
            if (seeker != null) {
                seeker.cancel(true);
                seeker = null;
            } else {
                // Repeats the seek key every 500 ms until the action is triggered again
                seeker = Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        sendToApplication(keyCode, action);
                        // The submitting thread holds this monitor while storing the future, so
                        // this check waits until seeker is set and cannot miss the first
                        // assignment. Each pass replaces seeker with the next scheduled future,
                        // and once cancel clears it the chain ends after the current send.
                        synchronized (NavigateMusicActionExecuter.this) {
                            if (seeker != null) {
                                seeker = Threads.getInstance().schedule(this, 500);
                            }
                        }
                    }
                });
            }
            }
        } else {
            // Every other command sends its key once.
            sendToApplication(keyCode, action);
        }
        return state;
    }

    /**
     * The receiver component is read from the settings on each call, so every repeat of a seek
     * addresses the current target.
     */
    private void sendToApplication(int keyCode, NavigateMusicAction action) {
        ReceiverField.ReceiverValue target = (ReceiverField.ReceiverValue)((SelectField.SelectFieldValue) action.getService().getTargetField().getValue()).value;

        ComponentName c = new ComponentName(target.packageName, target.receiverName);
        sendMediaButton(keyCode, c);
    }

    /**
     * A full key press is a DOWN event followed by an UP event, each sent as an ordered broadcast
     * addressed to the component with no receiver permission.
     */
    private void sendMediaButton(int keyCode, ComponentName cn) {
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        Intent intentDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intentDown.putExtra(Intent.EXTRA_KEY_EVENT, keyEventDown);
        intentDown.setComponent(cn);
        Android.getInstance().getApplication().sendOrderedBroadcast(intentDown, null);

        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        Intent intentUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intentUp.putExtra(Intent.EXTRA_KEY_EVENT, keyEventUp);
        intentUp.setComponent(cn);
        Android.getInstance().getApplication().sendOrderedBroadcast(intentUp, null);
    }

    @Override
    public NavigateMusicState update(NavigateMusicAction action, NavigateMusicState state) {
        return state;
    }

    @Override
    public void terminate(NavigateMusicState state) {
        // Stops a repeating seek when the action ends; cancel(true) also interrupts a send that is
        // in progress.
        synchronized (this) {
            if (seeker != null) {
                seeker.cancel(true);
                seeker = null;
            }
        }
    }

    @Override
    public Manager.Entity.Kind getType() {
        return NavigateMusicAction.Type.NAVIGATE_MUSIC;
    }
}
