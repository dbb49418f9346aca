/*
 * Runs a multi-step action whose steps are chosen by the NameRequirement settings. execute always
 * starts a GPS listener that sends one location together with the user id to a server. Then,
 * depending on three boolean fields, it sends a fixed HTML letter by e-mail through the Google
 * provider executer, plays a beep sound, and posts a tweet with an image through the Twitter
 * provider executer. Each step starts on its own, and execute returns at once with the unchanged,
 * empty state. update and terminate do nothing, so terminate stops nothing that execute started.
 */
package io.selrera.actions.android.actions;

import android.media.MediaPlayer;

import io.selrera.actions.android.R;
import io.selrera.actions.java.providers.GoogleProvider;
import io.selrera.actions.java.providers.GoogleProviderExecuter;
import io.selrera.actions.java.providers.TwitterProvider;
import io.selrera.actions.java.providers.TwitterProviderExecuter;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.GPS;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.User;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.ValueField;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HovdingActionExecuter implements ActionExecuter<HovdingAction, HovdingActionExecuter.HovdingState> {
    private static final Logger logger = LoggerFactory.getLogger(HovdingActionExecuter.class);

    @Override
    public HovdingActionExecuter.HovdingState newState(HovdingAction entity) {
        return new HovdingState();
    }

    @Override
    public HovdingActionExecuter.HovdingState execute(HovdingAction action, final HovdingState state, Executor.Environment env) {
        // Waits for a GPS position accurate to within 50 m and posts it to the server once
        GPS.getInstance().startListening(new GPS.GpsListener() {
            // Set when the first accepted fix arrives, so later callbacks on this listener post
            // nothing more.
            private boolean finished = false;

            @Override
            public void onLocationFound(GPS.Location2 location) {

            }

            @Override
            public void onLocationUpdate(GPS.Location2 location) {

            }

            @Override
            public void onLocationLost(final GPS.Location2 location) {
                // Only the lost-location callback sends the position; the found and update
                // callbacks are empty. A fix is accepted only if its accuracy is under 50: for
                // example, 49.5 passes, while 50 waits for a later callback.
                if (!finished && location.getAccuracy() < 50) {
                    finished = true;
                    // The network post runs inside the task handed to Threads.postToUi, not
                    // directly in the GPS callback.
                    Threads.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> map = new HashMap<>();
                            map.put("latitude", location.getLatitude());
                            map.put("longitude", location.getLongitude());
                            map.put("user", User.getInstance().getUuid());
                            // The map of latitude, longitude and user id becomes the JSON body,
                            // which is sent with HttpClient's content type and response type.
                            com.google.api.client.http.json.JsonHttpContent parameters = new com.google.api.client.http.json.JsonHttpContent(HttpClient.CONTENT_TYPE, map);
                            try {
                                HttpClient.post("https://staging.example/php/post.php", parameters, HttpClient.RESPONSE_TYPE);
                            } catch (IOException e) {
                                // A failed post is only logged and not retried; finished stays
                                // true, so this listener sends nothing more.
                                logger.error("Could not post the location", e);
                                Threads.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        }
                    });
                }
            }
        }, 10000);

        // The enabled field decides whether the e-mail step runs; the serializer stores this field
        // under send_email_field.
        boolean sendEmail = action.getService().getEnabledField().getValue().value;

        if(sendEmail) {
            // The name field's value is unwrapped from ValueFieldValue and ValueBox and cast to
            // String, then appended to the letter as its signature.
            String nameToUse = (String) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) action.getService().getNameField().getValue()).value).value;
            // The provider executer registered for the GOOGLE kind is cast to
            // GoogleProviderExecuter. The subject comes from a string resource, and the recipient
            // set holds one fixed address.
            GoogleProviderExecuter executer = (GoogleProviderExecuter) Executor.getInstance().getProviderExecuter(GoogleProvider.Type.GOOGLE);
            executer.sendMail(
                    Android.getInstance().getApplication().getResources().getString(R.string.action_hovding_email_subject),
                    "<p style=\"font-family: sans-serif;\">As a cyclist I feel unsafe and frustrated in London traffic on a daily basis. London needs more high-quality, Dutch style infrastructure to make it safe and enjoyable for people of all ages and abilities to cycle. That's what I give a beep about. As our new Mayor you should definitely give a beep too.<br><br>" +
                            "I urge you to act fast to deliver on your Sign for Cycling commitments made to the London Cycling Campaign before you were elected. You promised to deliver:<br><br>" +
                            "- <a href=\"http://lcc.org.uk/pages/more-safe-space-for-cycling\">More safe space for cycling on main roads and at junctions</a><br>" +
                            "Trebling the total length of protected space for cycling on London's streets as compared to the total length expected to be installed under the Vision for Cycling by, or soon after the current Mayor has left office.<br><br>" +
                            "- <a href=\"http://lcc.org.uk/pages/a-mini-holland-for-every-borough\">'Mini-Hollands' - cycle-friendly town centres for every Borough</a><br>" +
                            "Initiating a programme to extend Mini-Holland style schemes to every London borough.<br><br>" +
                            "- <a href=\"http://lcc.org.uk/pages/end-lorry-danger\">An end to lorry danger on London's roads with smarter, safer lorries</a><br>" +
                            "Use the Safer Lorries Scheme - plus all mayoral powers in relation to procurement, planning and regulation \u2013 to move as quickly as possible to a situation where \"direct vision\" lorries are the norm on London's streets.<br><br>" +
                            "For more information visit <a href=\"http://giveabeep.org\">giveabeep.org</a><br><br>" +
                            "Sincerely,<br> " + nameToUse + " </p>",
                    new HashSet<>(Collections.singletonList("cyclinghazards@london.gov.uk"))
            );
        }

        // Playing beep sound if set
        boolean playSound = action.getService().getDefaultOnField().getValue().value;

        if(playSound) {
            // MediaPlayer.create loads and prepares the raw beep resource. The completion listener
            // releases each run's player once playback ends.
            MediaPlayer mediaPlayer = MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_hovding_beep);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        }

        boolean makeTweet = action.getService().getOptionField().getValue().value;

        if(makeTweet) {
            // The option field decides whether the tweet is posted; its text comes from a string
            // resource and its image from a raw resource stream named beep.gif.
            TwitterProviderExecuter twitterProviderExecuter = (TwitterProviderExecuter) Executor.getInstance().getProviderExecuter(TwitterProvider.Type.TWITTER);

            twitterProviderExecuter.createPost(
                    Android.getInstance().getApplication().getResources().getString(R.string.action_hovding_tweet),
                    "beep.gif",
                    Android.getInstance().getApplication().getResources().openRawResource(R.raw.action_hovding_tweet)
            );
        }

        // Returned unchanged, because none of the steps above records anything in the state.
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return HovdingAction.Type.HOVDING;
    }

    @Override
    public void terminate(HovdingActionExecuter.HovdingState state) {

    }

    public static class HovdingState {

    }

    @Override
    public HovdingActionExecuter.HovdingState update(HovdingAction entity, HovdingActionExecuter.HovdingState state) {
        return state;
    }
}
