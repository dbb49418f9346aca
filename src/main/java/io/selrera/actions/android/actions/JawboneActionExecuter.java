/*
 * Records an activity track from high-accuracy location updates, started and stopped by alternate
 * runs of the action. The first execute subscribes to updates and collects accurate fixes into a
 * list. The next execute, while that subscription is live, unsubscribes. If nothing was recorded
 * it plays an aborted sound; otherwise it shows a distance-and-time notification and hands the
 * track to the provider executer. The list, start time and subscription are fields of the executer
 * instance rather than of JawboneState, and terminate clears them.
 */
package io.selrera.actions.android.actions;

import static io.selrera.actions.android.actions.Sounds.playSound;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;

import io.selrera.actions.android.R;
import io.selrera.actions.android.providers.JawboneProvider;
import io.selrera.actions.android.providers.JawboneProviderExecuter;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.settings.java.fields.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import rx.Subscription;
import rx.functions.Action1;

public class JawboneActionExecuter implements ActionExecuter<JawboneAction, JawboneActionExecuter.JawboneState> {
    /**
     * Holds the fixes of the current recording. It is set to a new list on start and to null by
     * terminate, after which late fixes are dropped.
     */
    private List<Location> locations;
    /**
     * Wall-clock milliseconds at which recording begins, five seconds after start. Fixes that
     * arrive before it are ignored, and the displayed elapsed time is measured from it.
     */
    private long startTime;
    private Subscription subscription;
    private Logger logger = LoggerFactory.getLogger(JawboneActionExecuter.class);

    @Override
    public JawboneActionExecuter.JawboneState newState(JawboneAction entity) {
        return new JawboneState();
    }

    @Override
    public JawboneActionExecuter.JawboneState execute(JawboneAction action, final JawboneState state, Executor.Environment env) {
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(2 * 1000);
        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(Android.getInstance().getApplication());

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            if (locations.isEmpty()) {
                playSound(R.raw.activity_tracker_aborted);
            } else {
                playSound(R.raw.activity_tracker_completed);
                // The notification id is the current time in seconds, so each finished track gets
                // its own notification; for example, a time of 1,234,567 ms gives id 1234.
                state.notificationId = (int) (System.currentTimeMillis() / 1000);
                showNotification(state.notificationId);

                routeFinished(action);
            }
        } else {
            playSound(R.raw.activity_tracker_get_ready);
            locations = new ArrayList<>();
            startTime = System.currentTimeMillis() + 5 * 1000;
            subscription = locationProvider.getUpdatedLocation(request).subscribe(new Action1<Location>() {
                @Override
                public void call(Location location) {
                    // A fix is kept only if it is non-null, its accuracy is under 25, and it
                    // arrives after startTime. Adding it to the list is handed to a Threads task
                    // rather than done in the callback.
                    if (location != null && location.getAccuracy() < 25 && System.currentTimeMillis() > startTime) {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                newLocationFound(location);
                            }
                        });
                        logger.debug("gotLocation: " + location.toString());
                    } else {
                        logger.debug("no location");
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Location updates failed; tracking stops and the next press starts anew.
                }
            });
        }
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return JawboneAction.Type.JAWBONE;
    }

    @Override
    public void terminate(JawboneActionExecuter.JawboneState state) {
        // The aborted sound plays only while a recording is still running. The list is dropped
        // before unsubscribing, so any fix task still queued finds null and adds nothing.
        if (subscription != null && !subscription.isUnsubscribed()) {
            playSound(R.raw.activity_tracker_aborted);
        }
        locations = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void routeFinished(JawboneAction action) {
        JawboneProvider.JawbonePath path = new JawboneProvider.JawbonePath(
                UUID.randomUUID().toString(),
                (TrackActivityModeField.MODE) ((ScalarValue) ((SelectField.SelectFieldValue) action.getService().getTrackActivityModeField().getValue()).value).value,
                locations,
                startTime,
                false
        );

        JawboneProviderExecuter executer = (JawboneProviderExecuter) Executor.getInstance().getProviderExecuter(JawboneProvider.Type.JAWBONE);
        // The path is always stored with the provider executer, but it is uploaded only when the
        // settings' flag field is true; an upload error shows a notification.
        executer.addPath(path);

        if(action.getService().getFlagField().getValue().value) {
            executer.upload(path, new JawboneProviderExecuter.UploadCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Notify.getInstance().showNotification("Jawbone/UP", "Unable to upload track to Jawbone");
                }
            });
        }
    }

    private void newLocationFound(Location location) {
        // Reads the field once into a local, so a terminate that nulls the field between the check
        // and the add cannot cause a null dereference.
        List<Location> current = locations;
        if (current != null) {
            current.add(location);
        }
    }

    private void showNotification(int id) {
        // Sums the straight-line distances between consecutive fixes, truncating the running total
        // to int at each step. Below 1000 m it shows metres, otherwise whole kilometres; for
        // example, 2,750 m shows as 2km.
        int totalDistance = 0;
        for (int i = 1; i < locations.size(); i++) {
            totalDistance += locations.get(i - 1).distanceTo(locations.get(i));
        }
        String distanceString = totalDistance < 1000 ? (totalDistance + "m") : (totalDistance / 1000 + "km");
        // Elapsed time is the last fix's timestamp minus startTime, split into hours, minutes
        // within the hour, and seconds within the minute; for example, 3,725,000 ms gives
        // 01:02:05.
        String timeString = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours((locations.get(locations.size() - 1).getTime() - startTime)),
                TimeUnit.MILLISECONDS.toMinutes((locations.get(locations.size() - 1).getTime() - startTime)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((locations.get(locations.size() - 1).getTime() - startTime))),
                TimeUnit.MILLISECONDS.toSeconds((locations.get(locations.size() - 1).getTime() - startTime)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((locations.get(locations.size() - 1).getTime() - startTime)))
        );

        android.app.Notification not = Android.getInstance().getWorkerCallback()
                .setSmallIcon(R.drawable.provider_jawbone_icon)
                .setContentTitle("Jawbone")
                .setContentText("Distance: " + distanceString + ", Time: " + timeString)
                .build();

        ((NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, not);

    }

    @Override
    public JawboneActionExecuter.JawboneState update(JawboneAction entity, JawboneActionExecuter.JawboneState state) {
        return state;
    }

    public static class JawboneState {
        /**
         * Holds the id of the last summary notification; it stays null until a track finishes.
         */
        Integer notificationId;
    }
}
