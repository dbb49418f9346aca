/*
 * Controls a music app, identified by a hard-coded package name, by sending it media button
 * broadcasts. The configured navigation choice is mapped to a key code. If launching is enabled,
 * the app is started when none of its services are running. Fast forward and rewind act as
 * toggles: one trigger starts a task that repeats the key every 500 ms, and the next trigger stops
 * it. Every other key is sent once.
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
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.fields.MusicNavigateField;

import java.util.List;
import java.util.concurrent.Future;

public class DeezerMusicActionExecuter implements ActionExecuter<DeezerMusicAction, DeezerMusicActionExecuter.DeezerMusicState> {
	/**
	 * The repeating seek task. It is shared by every action this executer instance runs, and it is
	 * guarded by the executer's own lock.
	 */
	private Future<?> seeker;

	@Override
	public DeezerMusicState newState(DeezerMusicAction data) {
		return new DeezerMusicState();
	}

	@Override
	public DeezerMusicState update(DeezerMusicAction data, DeezerMusicState state) {
		return state;
	}

	@Override
	public DeezerMusicState execute(final DeezerMusicAction data, final DeezerMusicState state, Executor.Environment environment) {
		MusicNavigateField.NAVIGATE navigate = data.getService().getMusicNavigate().getValue().value.value;
		final int key;
		switch (navigate) {
			case PLAY:
				key = KeyEvent.KEYCODE_MEDIA_PLAY;
				break;
			case PAUSE:
				key = KeyEvent.KEYCODE_MEDIA_PAUSE;
				break;
			case NEXT:
				key = KeyEvent.KEYCODE_MEDIA_NEXT;
				break;
			case PREVIOUS:
				key = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
				break;
			case FORWARD:
				key = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
				break;
			case REWIND:
				key = KeyEvent.KEYCODE_MEDIA_REWIND;
				break;
			// Any other navigation value falls back to the play/pause toggle key.
			default:
				key = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
				break;
		}

		// The flag value of the settings decides whether the app gets launched before the key is
		// sent.
		if (data.getService().getFlagValue().getValue().value) {
			// Check if Deezer is running.
			ActivityManager manager = (ActivityManager) Android.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager packageManager = Android.getInstance().getApplication().getPackageManager();

			List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
			boolean appRunning = false;
			// Running service entries are checked by process name. A process name that is not a
			// package name throws NameNotFoundException, and that entry is skipped.
			for (ActivityManager.RunningServiceInfo service : services) {
				try {
					ApplicationInfo i = packageManager.getApplicationInfo(service.process, PackageManager.GET_META_DATA);
					if (i.packageName.equals("deezer.android.app")) {
						appRunning = true;
						break;
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}

			if (!appRunning) {
				Intent launchIntent = Android.getInstance().getApplication().getPackageManager().getLaunchIntentForPackage("deezer.android.app");
				if (launchIntent != null) {
					// The flag is needed because the activity is started from the application
					// context, not from an activity.
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Android.getInstance().getApplication().startActivity(launchIntent);
				}
			}
		}
		// A running seeker means this trigger is the stop press, so it is cancelled. Otherwise a
		// task is submitted that sends the key and then schedules itself again.
		if (key == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || key == KeyEvent.KEYCODE_MEDIA_REWIND) {
			synchronized (this) {
			if (seeker != null) {
				seeker.cancel(true);
				seeker = null;
			} else {
				seeker = Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						sendToApplication(key);
						// The seeker is checked under the lock, so once a stop press has set it to
						// null the loop ends instead of scheduling again.
						synchronized (DeezerMusicActionExecuter.this) {
							if (seeker != null) {
								seeker = Threads.getInstance().schedule(this, 500);
							}
						}
					}
				});
			}
			}
		} else {
			sendToApplication(key);
		}
		return state;
	}

    private void sendToApplication(int key) {
        sendMediaButton(key, new ComponentName("deezer.android.app", "com.deezer.core.jukebox.receivers.JukeboxMediaButtonReceiver"));
    }


    /**
     * A press is sent as an ACTION_DOWN event followed by an ACTION_UP event. Each goes as an
     * ordered broadcast addressed straight to the given receiver component.
     */
    private void sendMediaButton(int key, ComponentName cn) {
		KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, key);
		Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
		downIntent.setComponent(cn);
		Android.getInstance().getApplication().sendOrderedBroadcast(downIntent, null);

		KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, key);
		Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
		upIntent.setComponent(cn);
		Android.getInstance().getApplication().sendOrderedBroadcast(upIntent, null);
	}

	@Override
	public void terminate(DeezerMusicState state) {
		synchronized (this) {
			if (seeker != null) {
				seeker.cancel(true);
				seeker = null;
			}
		}
	}

	@Override
	public Manager.Entity.Kind getType() {
		return DeezerMusicAction.Type.DEEZER;
	}

	public static class DeezerMusicState {
	}
}
