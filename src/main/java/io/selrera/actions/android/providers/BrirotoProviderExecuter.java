package io.selrera.actions.android.providers;

import android.app.Application;
import android.content.Intent;

import com.briroto.android.hal.BrirotoService;

import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.core.android.services.Android;
import io.selrera.settings.android.alarm.BrirotoSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the Briroto location-sharing provider over the in-app sharing service. The vendor's sign-in
 * cloud is not rebuilt: signing in is kept on this device, and the tickets and trackings are those
 * this process holds. The data's enabled flag follows the signed-in state.
 */
public class BrirotoProviderExecuter extends ProviderExecuterAdapter<BrirotoSettings, BrirotoProvider, BrirotoProvider.BrirotoData> {
    private final List<BrirotoProvider.Ticket> tickets = new ArrayList<>();
    private final List<Tracking> trackings = new ArrayList<>();

    public BrirotoProviderExecuter() {
        super(new BrirotoProvider(new BrirotoSettings(), new BrirotoProvider.BrirotoData(false), false));
    }

    public void login(LoginCallback callback) {
        setEnabled(true);
    }

    public void logout(LogoutCallback callback) {
        tickets.clear();
        trackings.clear();
        setEnabled(false);
    }

    public boolean loggedIn() {
        return provider.getData().enabled;
    }

    public List<BrirotoProvider.Ticket> getTickets() {
        return new ArrayList<>(tickets);
    }

    public void expireTicket(String id) {
        for (Iterator<BrirotoProvider.Ticket> it = tickets.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(id)) {
                it.remove();
            }
        }
    }

    public List<Tracking> getTrackings() {
        return new ArrayList<>(trackings);
    }

    public void stopTracking(String trackingId) {
        for (Iterator<Tracking> it = trackings.iterator(); it.hasNext(); ) {
            if (it.next().trackingId.equals(trackingId)) {
                it.remove();
            }
        }
    }

    /** Opens the sharing service on the tracking's map. */
    public void showTracking(String trackingId) {
        Application application = Android.getInstance().getApplication();
        application.startService(BrirotoService.createMainIntent(application).putExtra(BrirotoService.EXTRA_TICKET_ID, trackingId));
    }

    /** Sharing needs the in-app sharing service; where this install lacks it, the account is signed out. */
    public void checkInstalled() {
        Application application = Android.getInstance().getApplication();
        Intent intent = BrirotoService.createMainIntent(application);
        if (application.getPackageManager().resolveService(intent, 0) == null && loggedIn()) {
            logout(null);
        }
    }

    private void setEnabled(boolean enabled) {
        if (provider.getData().enabled != enabled) {
            provider = (BrirotoProvider) provider.withData(new BrirotoProvider.BrirotoData(enabled));
            notifyUpdated();
        }
    }

    public static class Tracking {
        public final String userId;
        public final String trackingId;

        public Tracking(String userId, String trackingId) {
            this.userId = userId;
            this.trackingId = trackingId;
        }
    }

    public interface LoginCallback {
    }

    public interface LogoutCallback {
    }
}
