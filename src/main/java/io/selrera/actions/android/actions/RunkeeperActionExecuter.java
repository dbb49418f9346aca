/*
 * Records a GPS track between two runs of the action and hands it to the
 * RunkeeperProviderExecuter. The first run plays a get-ready sound and subscribes to high-accuracy
 * location updates every 2 seconds; fixes that qualify are appended to RunkeeperState.points on a
 * worker thread. The second run unsubscribes, then either plays an aborted sound for an empty
 * track or shows a distance and time notification and passes the path to the provider, uploading
 * it if the setting asks. terminate ends an active track with the aborted sound.
 */
package io.selrera.actions.android.actions;

import static io.selrera.actions.android.actions.Sounds.playSound;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;

import io.selrera.actions.android.providers.RunkeeperProvider;
import io.selrera.actions.android.providers.RunkeeperProviderExecuter;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.settings.java.fields.SelectField;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import rx.Subscription;
import rx.functions.Action1;

public class RunkeeperActionExecuter implements ActionExecuter<RunkeeperAction, RunkeeperActionExecuter.RunkeeperState> {
    @Override
    public RunkeeperState newState(RunkeeperAction action) {
        // All fields start null. The start branch of execute fills them, and a null subscription
        // is what selects that branch.
        return new RunkeeperState(null, null, null);
    }

    @Override
    public RunkeeperState execute(final RunkeeperAction action, final RunkeeperState state, Executor.Environment environment) {
        LocationRequest request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(2000L);
        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(Android.getInstance().getApplication());

        // A missing or finished subscription means no track is running, so this run starts one;
        // otherwise this run stops the current one.
        if (state.subscription == null || state.subscription.isUnsubscribed()) {
            playSound(io.selrera.actions.android.R.raw.activity_tracker_get_ready);
            state.points = new ArrayList<>();
            // startTime is set 5 seconds ahead. Fixes received before it are skipped, and the
            // notification's elapsed time is measured from it.
            state.startTime = System.currentTimeMillis()+5*1000;
            state.subscription = locationProvider.getUpdatedLocation(request)
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onLocation ((Location) o);
                        }

                        public void onLocation(final Location location) {
                            // A fix is kept only when it is present, its accuracy radius is under
                            // 25 m, and the 5-second lead-in has passed.
                            if (location != null && location.getAccuracy() < 25f && System.currentTimeMillis() > state.startTime) {
                                // The list is appended on the Threads pool. The null check drops
                                // fixes that arrive after terminate or routeFinished cleared the
                                // list.
                                Threads.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (state.points != null) {
                                            state.points.add(location);
                                        }
                                    }
                                });
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Location updates failed; tracking stops and the next press starts anew.
                        }
                    });
        } else {
            // Unsubscribing marks the subscription finished, so the next run starts a new track.
            state.subscription.unsubscribe();
            if (state.points.isEmpty()) {
                playSound(io.selrera.actions.android.R.raw.activity_tracker_aborted);
            } else {
                playSound(io.selrera.actions.android.R.raw.activity_tracker_completed);
                // Passes the upload flag from the runkeeper field and unwraps the chosen tracking
                // mode from the select field. The casts require those value types.
                routeFinished(action.getSettings().runkeeperField().getValue().value, ((TrackActivityModeField.MODE) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getSettings().trackActivityField().getValue()).value).value), state);
            }
        }
        return state;
    }

    @Override
    public void terminate(RunkeeperState state) {
        // Only an active track gets the aborted sound; a finished or never-started one ends
        // silently.
        if (state.subscription != null && !state.subscription.isUnsubscribed()) {
            playSound(io.selrera.actions.android.R.raw.activity_tracker_aborted);
        }
        state.points = null;
        if (state.subscription != null) {
            state.subscription.unsubscribe();
        }
    }

    @Override
    public Manager.Entity.Kind getType() {
        return RunkeeperAction.Type.RUNKEEPER;
    }

    /**
     * Runs only for a non-empty track. It shows the summary notification, wraps the points in a
     * RunkeeperPath with a random UUID id, the mode and startTime, and adds the path to the
     * provider. When upload is true it also uploads the path, and both upload callbacks do
     * nothing.
     */
    private void routeFinished(boolean upload, TrackActivityModeField.MODE mode, RunkeeperState state) {
        showNotification(state);

        RunkeeperProvider. RunkeeperPath path = new RunkeeperProvider.RunkeeperPath(UUID.randomUUID().toString(), mode, state.points, state.startTime, false);
        RunkeeperProviderExecuter provider = (RunkeeperProviderExecuter) Executor.getInstance().getProviderExecuter(RunkeeperProvider.Type.RUNKEEPER);
        provider.addPath(path);
        if (upload) {
            provider.upload(path, new RunkeeperProviderExecuter.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }
            });
        }
        // The state drops its list reference; the next start creates a new list.
        state.points = null;
    }

    private void showNotification(RunkeeperState state) {
        // distanceTo returns float metres, and += narrows each sum back to int. Legs of 400.4 m
        // and 700.6 m give 400, then 1100.
        int distance = 0;
        for (int i = 1; i < state.points.size(); i++) {
            distance += state.points.get(i - 1).distanceTo(state.points.get(i));
        }
        // Below 1000 m the text shows metres; otherwise it shows whole kilometres by integer
        // division. 850 gives "850m" and 1100 gives "1km".
        String distanceString = distance < 1000 ? (distance + "m") : (distance / 1000 + "km");
        // Elapsed time runs from startTime to the last fix, which needs a non-empty list. It is
        // split into hours, minutes less the whole hours, and seconds less the whole minutes, so
        // 3,725,000 ms gives 01:02:05.
        String timeString = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(state.points.get(state.points.size() - 1).getTime() - state.startTime),
                TimeUnit.MILLISECONDS.toMinutes(state.points.get(state.points.size() - 1).getTime() - state.startTime) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(state.points.get(state.points.size() - 1).getTime() - state.startTime)),
                TimeUnit.MILLISECONDS.toSeconds(state.points.get(state.points.size() - 1).getTime() - state.startTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(state.points.get(state.points.size() - 1).getTime() - state.startTime))
        );

        Notification notification = Android.getInstance().getWorkerCallback().setSmallIcon(io.selrera.actions.android.R.drawable.provider_runkeeper_icon)
                .setContentTitle("Runkeeper")
                .setContentText("Distance: " + distanceString + ", Time: " + timeString)
                .build();
        NotificationManager notificationManager = (NotificationManager) Android.getInstance().getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is epoch seconds cast to int. A second track finishing within the same second
        // reuses the id and replaces the earlier notification.
        state.notificationId = (int) (System.currentTimeMillis()/1000);
        notificationManager.notify(state.notificationId, notification);
    }

    @Override
    public RunkeeperState update(RunkeeperAction action, RunkeeperState state) {
        return state;
    }

    /**
     * Per-action tracking state, shared by execute, the location callback and terminate; the
     * worker thread also writes points.
     */
    public static class RunkeeperState {
        /**
         * Epoch milliseconds; fixes received before this time are not recorded.
         */
        public Long startTime;
        public ArrayList<Location> points;
        Integer notificationId;
        private Subscription subscription;

        public RunkeeperState(Long startTime, ArrayList<Location> points, Subscription subscription) {
            this.startTime = startTime;
            this.points = points;
            this.subscription = subscription;
        }
    }
}
