package io.selrera.actions.android;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.core.service.Service2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.robolectric.RuntimeEnvironment;

/** The process services the actions reach through getInstance, over Robolectric's application. */
final class PhoneServices {
    static final List<String> notifications = new ArrayList<>();

    private PhoneServices() {
    }

    static Application install() {
        final Application application = RuntimeEnvironment.getApplication();
        final Handler handler = new Handler(Looper.getMainLooper());
        notifications.clear();
        Android.setInstance(new Android() {
            @Override public NotificationCompat.Builder getWorkerCallback() { return new NotificationCompat.Builder(application, "actions"); }
            @Override public NotificationCompat.Builder getMainCallback() { return getWorkerCallback(); }
            @Override public void post(ServiceTask task) { handler.post(task); }
            @Override public void postDelayed(ServiceTask task, long delayMs) { handler.postDelayed(task, delayMs); }
            @Override public Application getApplication() { return application; }
            @Override public Handler getHandler() { return handler; }
            @Override public Set<? extends ServiceType> getDependencies() { return null; }
            @Override public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
        });
        Threads.setInstance(new Threads() {
            @Override public Future<?> schedule(Runnable r, long ms) { handler.postDelayed(r, ms); return new CompletableFuture<Void>(); }
            @Override public void postDelayed(Runnable r, long ms) { handler.postDelayed(r, ms); }
            @Override public Future<?> submit(Runnable r) { r.run(); return CompletableFuture.completedFuture(null); }
            @Override public void execute(Runnable r) { r.run(); }
            @Override public void postToUi(Runnable r) { r.run(); }
            @Override public void postToBackground(Runnable r) { r.run(); }
            @Override public Set<? extends ServiceType> getDependencies() { return null; }
            @Override public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
        });
        Notify.setInstance(new Notify() {
            @Override public void showNotification(String title, String text) { notifications.add(title + ": " + text); }
            @Override public void notify2(String title, String text) { showNotification(title, text); }
            @Override public Set<? extends ServiceType> getDependencies() { return null; }
            @Override public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
        });
        return application;
    }
}
