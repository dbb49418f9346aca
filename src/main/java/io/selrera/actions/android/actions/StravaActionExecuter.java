/*
 * Records a GPS route as a toggle. The first execute subscribes to location updates and collects
 * accurate fixes into the state. The next execute stops the subscription, then either reports an
 * abort for an empty route or shows a distance and time summary and hands the route to the Strava
 * provider. Worker tasks and the stop path share the route list, so both touch it only under the
 * state's monitor. terminate cancels a running recording without saving it.
 */
package io.selrera.actions.android.actions;

import static io.selrera.actions.android.actions.Sounds.playSound;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;

import io.selrera.actions.android.R;
import io.selrera.actions.android.providers.StravaProvider;
import io.selrera.actions.android.providers.StravaProviderExecuter;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import rx.Subscription;
import rx.functions.Action1;

public class StravaActionExecuter implements ActionExecuter<StravaAction, StravaActionExecuter.StravaState> {

    @Override
    public StravaState newState(StravaAction action) {
        // All fields start null, so the first execute always takes the start branch.
        return new StravaState(null, null, null);
    }

    @Override
    public StravaState execute(StravaAction action, final StravaState state, Executor.Environment environment) {
        LocationRequest request = LocationRequest.create()
                .setPriority(100)
                .setInterval(2000L);
        final ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(Android.getInstance().getApplication());
        // A null or unsubscribed subscription means nothing is recording, so this call starts a
        // recording; otherwise it stops the current one.
        if (state.subscription == null || state.subscription.isUnsubscribed()) {
            playSound(R.raw.activity_tracker_get_ready);
            // locations from the first five seconds are ignored
            state.startTime = System.currentTimeMillis() + 5000L;
            state.route = new ArrayList<>();
            state.subscription = locationProvider.getUpdatedLocation(request)
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onLocation((Location) o);
                        }

                        public void onLocation(Location location) {
                            // Location.getAccuracy is in meters, so only fixes with an accuracy
                            // radius under 25 m that arrive after the warm-up are kept.
                            if (location != null && location.getAccuracy() < 25 && System.currentTimeMillis() > state.startTime) {
                                // The append runs later on the Threads pool, so it can land after
                                // a stop; the null check below drops such fixes once routeFinished
                                // has cleared the route.
                                Threads.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (state) {
                                            if (state.route != null) {
                                                state.route.add(location);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        } else {
            state.subscription.unsubscribe();
            state.subscription = null;
            synchronized (state) {
                if (state.route.isEmpty()) {
                    playSound(R.raw.activity_tracker_aborted);
                } else {
                    playSound(R.raw.activity_tracker_completed);
                    // routeFinished runs while the monitor is held, so no worker can append while
                    // the route is measured, stored and cleared.
                    routeFinished(action, state);
                }
            }
        }

        return state;
    }

    @Override
    public void terminate(StravaState state) {
        // Only an active recording is cancelled and announced; the collected route stays in the
        // state and is not stored.
        if (state.subscription != null && !state.subscription.isUnsubscribed()) {
            state.subscription.unsubscribe();
            playSound(R.raw.activity_tracker_aborted);
        }
    }

    @Override
    public Manager.Entity.Kind getType() {
        return StravaAction.Type.STRAVA;
    }

    /**
     * Shows the summary, wraps the route in a StravaActivity with a random UUID and the configured
     * mode, and stores it through addPath. It uploads the activity only when the tracking flag is
     * true, then nulls route so late location tasks skip it.
     */
    private void routeFinished(StravaAction action, StravaState state) {
        showNotification(state);
        StravaProvider.StravaActivity activity = new StravaProvider.StravaActivity(UUID.randomUUID().toString(), action.getService().getTrackActivityMode().getValue().value.value, state.route, state.startTime, false);
        StravaProviderExecuter executer = (StravaProviderExecuter) Executor.getInstance().getProviderExecuter(StravaProvider.Type.STRAVA);
        executer.addPath(activity);
        if (action.getService().getTrackingFlag().getValue().value) {
            executer.upload(activity, new StravaProviderExecuter.UploadCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {

                }
            });
        }
        state.route = null;
    }

    private void showNotification(StravaState state) {
        int distance = 0;
        // Each += truncates the float segment length to int, so fractions of a meter are lost per
        // segment.
        for (int i = 1; i < state.route.size(); i++) {
            distance += state.route.get(i - 1).distanceTo(state.route.get(i));
        }
        String distanceString;
        // Integer division shows whole kilometers: 1999 m shows as "1km", and 999 m as "999m".
        if (distance < 1000) {
            distanceString = distance + "m";
        } else {
            distanceString = (distance / 1000) + "km";
        }

        // Elapsed time runs from startTime to the last fix's timestamp and is split into hours,
        // remaining minutes and remaining seconds, so 3,725,000 ms shows as 01:02:05. The caller
        // only gets here with a non-empty route.
        String timeString = String.format(Locale.ENGLISH, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(state.route.get(state.route.size() - 1).getTime() - state.startTime), TimeUnit.MILLISECONDS.toMinutes(state.route.get(state.route.size() - 1).getTime() - state.startTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(state.route.get(state.route.size() - 1).getTime() - state.startTime)), TimeUnit.MILLISECONDS.toSeconds(state.route.get(state.route.size() - 1).getTime() - state.startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(state.route.get(state.route.size() - 1).getTime() - state.startTime)));

        // The id is the current time in whole seconds, so two summaries within the same second
        // share an id.
        state.notificationId = (int) (System.currentTimeMillis() / 1000);
        Notification notification = Android.getInstance().getWorkerCallback()
                .setSmallIcon(R.drawable.action_strava_icon)
                .setContentTitle("Strava")
                .setContentText("Distance: " + distanceString + ", Time: " + timeString)
                .build();
        NotificationManager notificationManager = (NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(state.notificationId, notification);
    }

    @Override
    public StravaState update(StravaAction action, StravaState state) {
        return state;
    }

    public static class StravaState {
        Integer notificationId;
        public Long startTime;
        public ArrayList<Location> route;
        private Subscription subscription;

        public StravaState(Long startTime, ArrayList<Location> route, Subscription subscription) {
            this.startTime = startTime;
            this.route = route;
            this.subscription = subscription;
        }
    }
}
