/*
 * Installs the process-wide singletons that the action executers look up, built over Robolectric's
 * application and main looper, and records what they produce so tests can assert on it. install
 * must run before each test: it clears notifications, replaces the Android, Threads and Notify
 * instances, and returns the application. Delayed and posted work goes to a Handler on the main
 * looper and runs only when a test idles or advances it, while submitted and executed work runs at
 * once on the calling thread. provide replaces the Executor instance with one that serves only
 * provider executers, and walkNorth feeds two GPS fixes through the location shadow.
 */
package io.selrera.actions.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.providers.ProviderExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.core.service.Service2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.robolectric.RuntimeEnvironment;

/** The process services the actions reach through getInstance, over Robolectric's application. */
public final class PhoneServices {
    /**
     * Every Notify call appends one "title: text" string here; since the list is static, only the
     * clear in install keeps entries from carrying over between tests.
     */
    public static final List<String> notifications = new ArrayList<>();

    private PhoneServices() {
    }

    public static Application install() {
        final Application application = RuntimeEnvironment.getApplication();
        // One Handler on the main looper backs both Android.post and Threads.schedule, so all
        // delayed work shares the looper's paused clock.
        final Handler handler = new Handler(Looper.getMainLooper());
        notifications.clear();
        Android.setInstance(new Android() {
            // Builders for the notification channel "actions"; the main callback returns the same
            // kind of builder as the worker callback.
            @Override public NotificationCompat.Builder getWorkerCallback() { return new NotificationCompat.Builder(application, "actions"); }
            @Override public NotificationCompat.Builder getMainCallback() { return getWorkerCallback(); }
            @Override public void post(ServiceTask task) { handler.post(task); }
            @Override public void postDelayed(ServiceTask task, long delayMs) { handler.postDelayed(task, delayMs); }
            @Override public Application getApplication() { return application; }
            @Override public Handler getHandler() { return handler; }
            // Null dependencies and a no-op initialize mean these instances need no service
            // wiring; the other two replacements below do the same.
            @Override public Set<? extends ServiceType> getDependencies() { return null; }
            @Override public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
        });
        Threads.setInstance(new Threads() {
            // The FutureTask itself is what gets posted, so cancelling the returned Future before
            // the delay elapses makes the later run do nothing.
            @Override public Future<?> schedule(Runnable r, long ms) { FutureTask<Void> task = new FutureTask<>(r, null); handler.postDelayed(task, ms); return task; }
            @Override public void postDelayed(Runnable r, long ms) { handler.postDelayed(r, ms); }
            // Runs inline and returns an already completed future, so the work is finished before
            // submit returns and callers that wait on it never block.
            @Override public Future<?> submit(Runnable r) { r.run(); return CompletableFuture.completedFuture(null); }
            @Override public void execute(Runnable r) { r.run(); }
            // UI and background posts also run inline on the caller's thread, unlike postDelayed,
            // which waits for the looper.
            @Override public void postToUi(Runnable r) { r.run(); }
            @Override public void postToBackground(Runnable r) { r.run(); }
            @Override public Set<? extends ServiceType> getDependencies() { return null; }
            @Override public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
        });
        Notify.setInstance(new Notify() {
            // Example: title "Hotspot" with text "Couldn't toggle hotspot..." becomes the single
            // entry "Hotspot: Couldn't toggle hotspot..."; notify2 records in the same way.
            @Override public void showNotification(String title, String text) { notifications.add(title + ": " + text); }
            @Override public void notify2(String title, String text) { showNotification(title, text); }
            @Override public Set<? extends ServiceType> getDependencies() { return null; }
            @Override public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
        });
        return application;
    }

    /** An Executor that hands out the given provider executers by type; the actions need no more of it. */
    public static void provide(ProviderExecuter<?, ?, ?>... executers) {
        // Keyed by each executer's own type; when two executers share a type, only the later one
        // is kept.
        final Map<Executor.Provider.ProviderType, ProviderExecuter<?, ?, ?>> byType = new HashMap<>();
        for (ProviderExecuter<?, ?, ?> executer : executers) {
            byType.put(executer.getType(), executer);
        }
        Executor.setInstance(new Executor() {
            @SuppressWarnings("unchecked")
            @Override public <T extends ProviderExecuter<?, ?, ?>> T getProviderExecuter(Provider.ProviderType type) { return (T) byType.get(type); }
            // Returns a copy of the values in HashMap order, so callers cannot change the map.
            @Override public List<ProviderExecuter<?, ?, ?>> getProviders() { return new ArrayList<>(byType.values()); }
            // This and the button calls below throw, so an action that reaches them fails its test
            // at once instead of working on empty data.
            @Override public void addListener(ExecutorListener listener) { throw new UnsupportedOperationException(); }
            @Override public void addButtonListener(ButtonListener listener) { throw new UnsupportedOperationException(); }
            @Override public void addProviderListener(ProviderListener listener) { throw new UnsupportedOperationException(); }
            @Override public void addButton(ButtonEntry entry) { throw new UnsupportedOperationException(); }
            @Override public void addButtonEventListener(String uuid, ButtonEventListener listener) { throw new UnsupportedOperationException(); }
            @Override public List<FlicButton> getButtons() { throw new UnsupportedOperationException(); }
            @Override public void updateButton(FlicButton button) { throw new UnsupportedOperationException(); }
            @Override public void removeButton(String uuid) { throw new UnsupportedOperationException(); }
            @Override public FlicButton getButton(String uuid) { throw new UnsupportedOperationException(); }
            @Override public void removeProvider(String uuid) { throw new UnsupportedOperationException(); }
            @Override public ButtonEntry getButtonEntry(String uuid) { throw new UnsupportedOperationException(); }
            @Override public void connectButton(String uuid) { throw new UnsupportedOperationException(); }
            @Override public void disconnectButton(String uuid) { throw new UnsupportedOperationException(); }
            @Override public void verifyButton(String uuid) { throw new UnsupportedOperationException(); }
            @Override public Set<? extends ServiceType> getDependencies() { return null; }
            @Override public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
        });
    }

    /** Two GPS fixes, {@code step} degrees of latitude apart and 2 s apart, each followed by 2 s of the main looper. */
    public static void walkNorth(LocationManager locations, double step) {
        // Example with step 0.01: latitude 59.33 and then 59.34, both at longitude 18.06 with 5 m
        // accuracy.
        for (int i = 0; i < 2; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(59.33 + i * step);
            fix.setLongitude(18.06);
            fix.setAccuracy(5);
            // Wall time is set two seconds apart explicitly, while elapsed realtime is read fresh
            // on each pass and has moved two seconds, because idleFor advances the shadow system
            // clock.
            fix.setTime(System.currentTimeMillis() + i * 2000L);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            // The two-second advance also runs anything the fix triggered that falls due within
            // it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }
}
