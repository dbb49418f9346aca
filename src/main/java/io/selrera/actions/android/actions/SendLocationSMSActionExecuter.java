/*
 * Runs the send-location action: it checks whether the GPS provider is enabled, may start a
 * looping alarm at full alarm volume, and then, on a worker thread, waits for a GPS fix and texts
 * it to the configured receivers. The alarm's player, audio manager, saved volume and auto-stop
 * task live in instance fields shared by execute, terminate and turnOffAlarm. The alarm stops on
 * whichever comes first: the scheduled task, a volume key press, or terminate. When GPS is off or
 * no fix arrives, a short cancel sound plays and no text is sent. sendSMS builds the text and
 * reports the API result as a notification.
 */
package io.selrera.actions.android.actions;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import io.selrera.actions.android.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.VolumeKeys;
import io.selrera.core.util.Pair2;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.GPS;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.fields.SendLocationSMSModeField;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

public class SendLocationSMSActionExecuter implements ActionExecuter<SendLocationSMSAction, SendLocationSMSActionExecuter.State> {


    /**
     * Carries nothing, so the alarm state that one run needs is kept in the executer's own fields
     * instead.
     */
    public static class State {
    }


    @Override
    public State newState(SendLocationSMSAction action) {
        return new State();
    }


    /**
     * The looping alarm player; it is non-null only between its creation in execute and its
     * release in turnOffAlarm.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The delayed auto-stop task from execute; turnOffAlarm cancels it so the stop does not fire
     * again later.
     */
    private Future<?> future;
    /**
     * The alarm stream volume read just before it is forced to maximum; turnOffAlarm writes it
     * back.
     */
    private int volume = 0;
    /**
     * Stays null until the alarm path runs once, so turnOffAlarm touches the volume only after it
     * has been changed.
     */
    private AudioManager audio;
    @Override
    public State execute(final SendLocationSMSAction action, State state, Executor.Environment environment) {
        LocationManager service = (LocationManager) io.selrera.core.android.services.Android.getInstance().getApplication().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;

        // Any exception from the provider check leaves enabled false, which leads to the cancel
        // sound and no location request.
        try {
            enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch (Exception ignored) {
        }

        if (action.getService().getAlarmField().getValue().value) {
            // Clears any alarm left over from an earlier run first, because the shared fields are
            // about to be overwritten and the old player, timer and listener would otherwise stay
            // live.
            turnOffAlarm();

            // Whichever stop path runs first does the work; later calls to turnOffAlarm find the
            // player already null.
            future = Threads.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    turnOffAlarm();
                }
            }, 90000);

            audio = (AudioManager) Android.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
            // The current level must be saved before the stream is raised to its maximum, or there
            // is nothing to restore.
            volume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
            audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

            mediaPlayer = new MediaPlayer();

            Uri alarmUri = Uri.parse("android.resource://io.selrera.app/" + R.raw.alarm);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            try {
                mediaPlayer.setDataSource(Android.getInstance().getApplication(), alarmUri);
                // prepare loads the raw resource synchronously, so start below can begin playback
                // at once.
                mediaPlayer.prepare();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setLooping(true);
            mediaPlayer.start();

            // Registers under the key "SendLocation", which turnOffAlarm uses to remove it again,
            // so any volume key change silences the alarm.
            VolumeKeys.getInstance().addListener(new VolumeKeys.Listener() {
                @Override
                public void onVolumeChanged() {
                    // The stop is handed to the Threads pool rather than run inside the volume
                    // callback.
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            turnOffAlarm();
                        }
                    });
                }

                @Override
                public String getKey() {
                    return "SendLocation";
                }
            });
        }

        if (!enabled) {
            // GPS is off: plays the cancel sound, and the completion listener releases that
            // one-shot player once it finishes.
            final MediaPlayer mp = MediaPlayer.create(Android.getInstance().getApplication(), R.raw.cancel);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }

        else {
            // The GPS request starts from a pooled thread, so execute returns without waiting for
            // a fix.
            Threads.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    GPS.GpsListener listener = new GPS.GpsListener() {
                        @Override
                        public void onLocationFound(final GPS.Location2 location2) {
                            // A null location means no fix was found, which gets the same cancel
                            // sound as disabled GPS.
                            if (location2 != null) {
                                // sendSMS blocks on the geocoder and on the API call, so it runs
                                // as its own pooled task, not inside the GPS callback.
                                Threads.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendSMS(action, location2);
                                    }
                                });
                            }
                            else {
                                final MediaPlayer mp = MediaPlayer.create(Android.getInstance().getApplication(), R.raw.cancel);
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        player.release();
                                    }
                                });
                                mp.start();
                            }
                        }

                        // Only onLocationFound acts; updates and losses are ignored.
                        @Override
                        public void onLocationUpdate(GPS.Location2 location2) {

                        }

                        @Override
                        public void onLocationLost(GPS.Location2 location2) {

                        }
                    };

                    GPS.getInstance().startListening(listener, 10000);
                }
            });
        }


        // Returns the state it was given unchanged, before any text has been sent.
        return state;
    }

    @Override
    public void terminate(State state) {
        // Touches only the alarm; a GPS request already under way is left alone.
        turnOffAlarm();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SendLocationSMSAction.Type.SEND_LOCATION_SMS;
    }

    /**
     * Synchronized because the timer, the volume-key task and terminate can call it at the same
     * time. Every step checks its own field, so a repeat call only writes the saved volume again
     * and cancels the same future again.
     */
    private synchronized void turnOffAlarm() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audio != null) {
            audio.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
        }
        if (future != null) {
            future.cancel(true);
        }
        VolumeKeys.getInstance().removeListener("SendLocation");
    }

    /**
     * Builds the text in a fixed order: link, address, body, timestamp. With mode BOTH, address "1
     * Main St" and body "Help", it is the link, "1 Main St", "Help" and the date, separated by
     * blank lines.
     */
    private void sendSMS(SendLocationSMSAction action, GPS.Location2 location2) {
        String message = "";

        SendLocationSMSModeField.LOCATION_SMS_MODE mode = action.getService().getModeField().getValue().value.value;

        if (mode == SendLocationSMSModeField.LOCATION_SMS_MODE.LINK || mode == SendLocationSMSModeField.LOCATION_SMS_MODE.BOTH) {
            // LINK and BOTH start the message with the map link.
            message = getLink(location2) + "\n\n";
        }
        if (mode == SendLocationSMSModeField.LOCATION_SMS_MODE.ADDRESS || mode == SendLocationSMSModeField.LOCATION_SMS_MODE.BOTH) {
            String address = getAddress(action, location2);
            // A failed or empty geocode drops the address without any notice.
            if (address != null) {
                message = message + address + "\n\n";
            }
        }

        if (action.getService().getBodyField().getValue().value != null) {
            message = message + action.getService().getBodyField().getValue().value.value + "\n\n";
        }

        // The timestamp comes last and uses the default locale's date-time format.
        message = message + DateFormat.getDateTimeInstance().format(new Date());

        List<String> numbers = new ArrayList<>();
        // Each receiver pair stores the phone number as its second element.
        for (Pair2<String, String> number : action.getService().getReceiversField().getValue().phoneNumbers) {
            numbers.add(number.getSecond());
        }

        // Text longer than 320 characters is cut to its first 319, for example 400 down to 319.
        // The timestamp at the end is what gets lost first.
        if (message.length() > 320) {
            message = message.substring(0, 319);
        }
        // With no receivers the API is not called; only an "Invalid settings" notification is
        // shown.
        if (numbers.size() > 0) {
            API.UserSendSMSResponse result = API.getInstance().sendSms(message, numbers);

            if (result.status != API.UserSendSMSResponse.UserSendSMSStatus.USER_SEND_SMS_SUCCESS) {
                String errorDescription = "Could not deliver message.";
                // Any status not listed keeps the generic "Could not deliver message." text.
                switch (result.status) {
                    case USER_SEND_SMS_EMPTY_NUMBERS_LIST:
                        errorDescription = "Number missing from action setting";
                        break;
                    case USER_SEND_SMS_TOO_MANY_NUMBERS:
                        errorDescription = "Too many numbers, limit 5";
                        break;
                    case USER_SEND_SMS_INVALID_NUMBER:
                        errorDescription = "Invalid phone number. Please update action settings.";
                        break;
                    case USER_SEND_SMS_TOO_LONG_SMS:
                        errorDescription = "Message is too long.";
                        break;
                    case USER_SEND_SMS_INSUFFICIENT_SMS_CREDITS:
                        errorDescription = "Not enough SMS credits.";
                        break;
                    case USER_SEND_SMS_BAD_NUMBER_FORMATTING:
                        errorDescription = "Please update number to international format.";
                        break;
                    case USER_SEND_SMS_HTTP_ERROR:
                        errorDescription = "Network issues";
                        break;
                    default:
                        break;
                }
                Notify.getInstance().showNotification("Send Text Error", errorDescription);
            }
            else if (action.getService().getNotificationField().getValue().value) {
                Notify.getInstance().notify2("Send Text Success", "Location message delivered");
            }
        }
        else {
            Notify.getInstance().showNotification("Send Text Error", "Invalid settings");
        }
    }

    /**
     * Asks the Geocoder for at most one result and returns its first address line. It returns null
     * when there is no result, when the address has no lines (max index -1), or on IOException.
     */
    private String getAddress(SendLocationSMSAction action, GPS.Location2 location2) {
        Geocoder geocoder = new Geocoder(io.selrera.core.android.services.Android.getInstance().getApplication());
        double latitude = location2.getLatitude();
        double longitude = location2.getLongitude();

        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                String addressText = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;

                if (addressText != null) {
                    return addressText.toString();
                }
            }

        }
        catch (IOException ignored) {
        }

        return null;
    }

    private String getLink(GPS.Location2 location2) {
        // Coordinates are joined as Java prints doubles; for example, 51.5 and -0.12 give
        // "...q=loc:51.5,-0.12".
        String link = "http://maps.google.com/maps?q=loc:" + location2.getLatitude() + "," + location2.getLongitude();
        return link;
    }

    @Override
    public State update(SendLocationSMSAction action, State state) {
        return state;
    }


}
