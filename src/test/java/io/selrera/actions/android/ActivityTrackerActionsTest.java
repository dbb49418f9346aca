/*
 * Drives the GPS activity-tracker executers end to end. track() presses an action twice, with a
 * real delay and a simulated walk between the presses; summary() reads the first posted
 * notification; and the loopback host's recorded requests show what was uploaded. setUp must run
 * before each test: it installs PhoneServices, grants fine location, enables the GPS provider,
 * makes each media player report one second, and routes WebApis to the loopback host. tearDown
 * clears that routing before it closes the host. Provider executers are authorized and registered
 * with PhoneServices.provide before tracking. The sync test calls the provider service directly
 * against a closed host to reach its error path.
 */
package io.selrera.actions.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import io.selrera.actions.android.actions.JawboneAction;
import io.selrera.actions.android.actions.JawboneActionExecuter;
import io.selrera.actions.android.actions.StravaAction;
import io.selrera.actions.android.actions.StravaActionExecuter;
import io.selrera.actions.android.providers.JawboneProviderExecuter;
import io.selrera.actions.android.providers.StravaProvider;
import io.selrera.actions.android.providers.StravaProviderExecuter;
import io.selrera.actions.java.LoopbackHost;
import io.selrera.actions.java.WebApis;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Manager;
import io.selrera.service.android.actions.cache.providers.StravaProviderService;
import io.selrera.service.android.cache.providers.RecordProviders;
import io.selrera.settings.android.actions.TrackActivityAction;
import io.selrera.settings.android.actions.TrackActivityRequirement;
import io.selrera.settings.android.fields.TrackActivityModeField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The activity trackers record the GPS path between two presses, show its summary and upload it to
 * the user's account; a loopback stand-in takes the place of the service's host.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerActionsTest {
    /**
     * One Manager.Duration, shared as the third constructor argument of every action built here.
     */
    private static final Manager.Duration NOW = new Manager.Duration();

    private Application application;
    private LoopbackHost host;

    @Before
    public void setUp() throws Exception {
        application = PhoneServices.install();
        // Every MediaPlayer created during a test reports a duration of 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1_000, 0));
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host = new LoopbackHost("{}");
        // From here on, web API calls made by the executers are recorded in host.requests, which
        // the tests read by index.
        WebApis.standIn(host);
    }

    @After
    public void tearDown() {
        // WebApis is reset first because its routing is static; doing this before close means it
        // never points at a host that has already been closed.
        WebApis.standIn(null);
        host.close();
    }

    /** Starts the tracker, lets two fixes 0.005 degrees of latitude apart come in after its get-ready time, and stops it. */
    private <A extends Manager.Entity<?, ?>, S> void track(ActionExecuter<A, S> executer, A action) throws InterruptedException {
        // One state object spans both presses: the first execute starts tracking and the second,
        // with the same state, stops it.
        S state = executer.newState(action);
        executer.execute(action, state, null);
        // 5100 ms is the trackers' 5 s get-ready time plus a 100 ms margin; fixes that arrive
        // earlier are not kept.
        Thread.sleep(5100);
        LocationManager locations = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // 0.005 degrees of latitude is about 557 m (0.005 × roughly 111.2 km per degree), the
        // distance the summaries assert.
        PhoneServices.walkNorth(locations, 0.005);
        executer.execute(action, state, null);
    }

    private String summary() {
        // Only the first posted notification is read; its title and text are joined as "title:
        // text".
        Notification shown = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        return shown.extras.getString(Notification.EXTRA_TITLE) + ": " + shown.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void stravaUploadsTheRunAsGpxAndShowsItsDistance() throws Exception {
        StravaProviderExecuter strava = new StravaProviderExecuter();
        strava.authorize("id", "secret", "tok");
        PhoneServices.provide(strava);
        TrackActivityAction settings = new TrackActivityAction();
        // The mode is set to RUN and the tracking flag is switched on, by writing into the
        // settings' value holders.
        settings.getTrackActivityMode().getValue().value = new Equatable.ScalarValue<>(TrackActivityModeField.MODE.RUN);
        settings.getTrackingFlag().getValue().value = true;

        track(new StravaActionExecuter(), new StravaAction("s", settings, NOW, null));

        // The time's seconds are left open because the run spans real sleep time.
        assertTrue(summary(), summary().startsWith("Strava: Distance: 557m, Time: 00:00:"));
        LoopbackHost.Request upload = host.requests.get(0);
        // The upload goes to the uploads path with a Bearer header carrying the token given to
        // authorize.
        assertEquals("/api/v3/uploads", upload.uri);
        assertEquals("Bearer tok", upload.authorization);
        // (?s) lets .* span lines, since the multipart body puts the activity_type part's header
        // and the value "run" on separate lines. The GPX payload must also contain a trkpt at
        // latitude 59.335, longitude 18.06.
        assertTrue(upload.body, upload.body.matches("(?s).*name=\"activity_type\"\\s+content-transfer-encoding: binary\\s+run\\s.*") && upload.body.contains("<trkpt lat=\"59.335\" lon=\"18.06\">"));
        // No activity remains stored after the upload succeeds.
        assertEquals(0, strava.getProvider().getData().activities.size());
    }

    @Test
    public void stravaSyncOfARunThatFailsToUploadReportsTheError() throws Exception {
        StravaProviderExecuter strava = new StravaProviderExecuter();
        strava.authorize("id", "secret", "tok");
        // A stored activity with an empty path, under the id that is synced below.
        strava.addPath(new StravaProvider.StravaActivity("run-1", TrackActivityModeField.MODE.RUN, new ArrayList<Location>(), 0, false));
        // Closing the host before the sync makes the upload fail.
        host.close();
        final List<String> told = new ArrayList<>();

        new StravaProviderService().getRemoteProvider(strava).syncProfile("run-1", new RecordProviders.ProfileSyncService.SyncCallback() {
            public void onSuccess() { told.add("success"); }
            public void onError() { told.add("error"); }
        });

        // The callback reports the failure once, through onError only.
        assertEquals(Collections.singletonList("error"), told);
        // The activity whose upload failed stays stored.
        assertEquals(1, strava.getProvider().getData().activities.size());
    }

    @Test
    public void jawboneUploadsTheWalkAsAWorkout() throws Exception {
        JawboneProviderExecuter jawbone = new JawboneProviderExecuter();
        jawbone.authorize("tok", "refresh", "id", "secret");
        PhoneServices.provide(jawbone);
        TrackActivityRequirement settings = new TrackActivityRequirement();
        // WALK is chosen here, and the tracking flag is enabled the same way as in the RUN test.
        settings.getTrackActivityModeField().getValue().value = new Equatable.ScalarValue<>(TrackActivityModeField.MODE.WALK);
        settings.getFlagField().getValue().value = true;

        track(new JawboneActionExecuter(), new JawboneAction("j", settings, NOW, null));

        // Only the distance part of the summary is checked here.
        assertTrue(summary(), summary().contains("Distance: 557m"));
        LoopbackHost.Request upload = host.requests.get(0);
        assertEquals("/nudge/api/v.1.1/users/@me/workouts", upload.uri);
        assertEquals("Bearer tok", upload.authorization);
        // distance=0.557 is the same 557 m in kilometres; sub_type=1 is what is sent for the WALK
        // mode chosen above.
        assertTrue(upload.body, upload.body.contains("sub_type=1") && upload.body.contains("distance=0.557"));
        // No stored paths remain after the upload.
        assertEquals(0, jawbone.getProvider().getData().paths.size());
    }
}
