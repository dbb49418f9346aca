package io.selrera.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;

import io.selrera.service.aidl.service.FlicService;
import io.selrera.services.java.TrustedAccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric, its host here: the manifest's Application boots, the account server's stand-in
 * comes up at the address the app's settings name, FlicService is served to the screens' bind, the launcher activity
 * (or the activity named by -Dactivity=...) opens, and what its screen shows is printed. Not a test: it asserts
 * nothing, and the test run leaves it out by its name; `mvn -B test -Dtest=StartProgram` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
            name = launcher.activityInfo.name;
        } else {
            intent = new Intent();
        }
        try (TrustedAccountServer accountServer = startAccountServer()) {
            Activity activity = open(Class.forName(name).asSubclass(Activity.class), intent);
            System.out.println("== " + name + " shows:");
            print(activity.getWindow().getDecorView(), "");
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("== it opened " + next.getComponent().getClassName());
            }
        }
    }

    /**
     * The host's part: the manifest's content providers run, the app's own FlicService is served to the screens' bind,
     * as Android would, then the activity opens and the host waits while the app's worker threads load it and post
     * back to the main thread.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // Android runs the manifest's content providers, the Facebook SDK's init among them, before the app starts.
        // The SDK's background work (first of all a request to Facebook's servers for the app's settings) is held unrun.
        FacebookSdk.setExecutor(command -> { });
        ProviderInfo init = RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider("io.selrera.app.FacebookInitProvider", 0);
        Robolectric.buildContentProvider(FacebookInitProvider.class).create(init);
        Intent bind = new Intent().setClassName(RuntimeEnvironment.getApplication(), FlicService.class.getName());
        FlicService service = Robolectric.buildService(FlicService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
        T activity = Robolectric.buildActivity(type, intent.setClassName(RuntimeEnvironment.getApplication(), type.getName())).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * The host's part for the account server: its stand-in (stubs/) at the host name and port of the app's settings
     * (api_hostname, api_port), answering the app's id, while HTTPS connections trust its certificate, as a device
     * trusts the real server's. Closing it stops the stand-in and that trust.
     */
    static TrustedAccountServer startAccountServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return new TrustedAccountServer(app.getString(R.string.api_app_id), app.getString(R.string.api_hostname),
                app.getResources().getInteger(R.integer.api_port));
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
