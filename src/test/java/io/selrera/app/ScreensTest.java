/*
 * Opens each of the app's screens with the intent extras it needs and checks the texts it shows.
 * Also holds view helpers the other screen tests share. texts collects visible texts depth first,
 * and withText finds a view by its exact text. textsOnce repeats texts while pumping the main
 * thread until an expected text shows, because the service delivers data on its own threads. Tests
 * set up their data first through User, Manager or an executer, then open the screen with
 * StartProgram.open and read it. addDesk and configureIntent supply the button and the new-action
 * intent that several tests build on.
 */
package io.selrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.webkit.WebView;

import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.actions.android.actions.UberActionExecuter;
import io.selrera.actions.java.actions.InternetRequestAction;
import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.aidl.cache.actions.ActionParcel;
import io.selrera.service.cache.entries.Action;
import io.selrera.settings.android.actions.CameraSettings;
import io.selrera.settings.android.fields.CameraFlashModeField;
import io.selrera.settings.android.fields.CameraModeField;
import io.selrera.settings.android.fields.CameraSwitchModeField;
import io.selrera.settings.android.fields.CameraUsageModeField;
import io.selrera.ui.actions.CameraAction;
import io.selrera.ui.actions.CameraActionExecuter;
import io.selrera.ui.ui.activities.ButtonGrabberActivity;
import io.selrera.ui.ui.activities.ConfigureActionActivity;
import io.selrera.ui.ui.activities.HelpAndFeedbackActivity;
import io.selrera.ui.wrappers.action_wrappers.ActionWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.actions.java.providers.ConfigProviderExecuter;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.User;
import io.selrera.service.aidl.service.FlicService;
import io.selrera.ui.ui.activities.EditActionsActivity;
import io.selrera.ui.ui.activities.EditConfigsActivity;
import io.selrera.ui.ui.activities.ListProvidersActivity;
import io.selrera.ui.ui.activities.EditTasksActivity;
import io.selrera.ui.ui.activities.LoginActivity;
import io.selrera.ui.ui.activities.NewHubWizardActivity;
import io.selrera.ui.ui.activities.PickActionActivity;
import io.selrera.ui.ui.activities.SearchWizardActivity;
import io.selrera.ui.ui.activities.settings.SettingsActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.ui.activities.main.MainActivity;
import io.selrera.ui.ui.activities.main.TasksContainerActivity;

/** Each screen opens as the program joins it: FlicService is served to its bind, and it shows its content. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The texts of the visible views under view. */
    static List<String> texts(View view) {
        // Texts are gathered in pre-order: a parent before its children, children in index order.
        List<String> found = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so the children of an invisible
        // parent are not listed even when they are VISIBLE themselves.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                found.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    found.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return found;
    }

    /** A black Flic named Desk, as the Manager holds a button once it is added. */
    static void addDesk() {
        // The address 80:e4:da:70:00:01 is the device_id that configureIntent and the tests'
        // intents pass, so screens reach Desk through it.
        Manager.getInstance().dropButton(new Manager.Button("80:e4:da:70:00:01", null, "Desk", new Manager.Properties(), Color.FLIC_COLOR_BLACK, SPU.FLIC, null));
    }

    /** What the configure screen is opened with for a new action of type on Desk's click (see addDesk). */
    static Intent configureIntent(String type) {
        // The wrapper registered for the type supplies the action's default settings.
        ActionWrapper<?> wrapper = ActionWrapper.ActionWrapperRegistry.findByType(type, SPU.FLIC);
        // The action gets the id action-1 and an empty Duration. The extras name Desk's address,
        // the click trigger, the button device type, black and SPU.FLIC.
        return new Intent().putExtra("action", new ActionParcel(new Action<>(type, "action-1", wrapper.defaultSettings(), new Manager.Duration())))
                .putExtra("trigger_type", Executor.FlicButton.TriggerType.ON_CLICK).putExtra("device_id", "80:e4:da:70:00:01")
                .putExtra("device_type", HelpFunctions.DEVICE_TYPE_BUTTON).putExtra("color", Color.FLIC_COLOR_BLACK).putExtra("spu", SPU.FLIC);
    }

    /** The first view under root that shows text, or null. */
    static View withText(View root, String text) {
        // Unlike texts, visibility is not checked, so hidden views match too.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth first: the first match inside a child's subtree wins over later siblings.
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(Activity activity) {
        // The decor view holds all of the window's views.
        return texts(activity.getWindow().getDecorView());
    }

    /** What the view shows once {@code expected} is among it, or after 20 s: the service's data comes on its own threads. */
    static List<String> textsOnce(View view, String expected) throws InterruptedException {
        // Up to 200 further reads, 100 ms apart, so about 20 s in all.
        List<String> shown = texts(view);
        for (int i = 0; i < 200 && !shown.contains(expected); i++) {
            Thread.sleep(100);
            // Idling the main looper runs what the service's threads have posted since the last
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            shown = texts(view);
        }
        // The last snapshot is returned whether or not expected is in it; callers assert on it.
        return shown;
    }

    @Test
    public void mainScreenWithNoUserOpensLogin() throws Exception {
        // With no user signed in, the main screen sends the app to login; the started activity is
        // read from the application's shadow.
        StartProgram.open(MainActivity.class, new Intent());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainScreenOpenedByAnAppLinkWithNoPathOpensLogin() throws Exception {
        // "flic:tasks" has the app's scheme but no path: Uri.getPath() is null.
        StartProgram.open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("flic:tasks")));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settingsScreenShowsTheAppVersion() throws Exception {
        SettingsActivity settings = StartProgram.open(SettingsActivity.class, new Intent());
        // the manifest's versionName
        String version = settings.getString(R.string.global_app_version) + ": 1.0";
        assertTrue(texts(settings).toString(), texts(settings).contains(version));
    }

    @Test
    public void mainScreenWithAUserSignedInListsTheButtons() throws Exception {
        // The user is signed in and Desk added before the main screen opens.
        User.getInstance().updateProfile("ann@example.com", "Ann", "Lee", "user-1", "token-1");
        addDesk();
        List<String> shown = textsOnce(StartProgram.open(MainActivity.class, new Intent()).getWindow().getDecorView(), "Desk");
        assertTrue(shown.toString(), shown.contains("Desk"));
    }

    @Test
    public void providerListListsTheProviders() throws Exception {
        // Waits for one provider name, then checks that both are listed.
        List<String> shown = textsOnce(StartProgram.open(ListProvidersActivity.class, new Intent()).getWindow().getDecorView(), "Slack");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Sonos", "Slack")));
    }

    @Test
    public void configEditorShowsTheConfig() throws Exception {
        ((ConfigProviderExecuter) Executor.getInstance().getProviderExecuter(ConfigProvider.Type.CONFIG))
                .saveConfig(new ConfigProvider.Config2("config-1", "Evening", new Manager.Properties()), false);
        // config_id matches the id of the config saved just above.
        Intent intent = new Intent().putExtra("config_id", "config-1").putExtra("name", "Evening");
        List<String> shown = textsOnce(StartProgram.open(EditConfigsActivity.class, intent).getWindow().getDecorView(), "Evening");
        assertTrue(shown.toString(), shown.contains("Evening"));
    }

    @Test
    public void pickActionScreenListsTheActionKinds() throws Exception {
        addDesk();
        // Desk's address, the button device type, the click trigger and black; the pick list is
        // built for these.
        Intent intent = new Intent().putExtra("device_type", HelpFunctions.DEVICE_TYPE_BUTTON).putExtra("trigger_type", Executor.FlicButton.TriggerType.ON_CLICK)
                .putExtra("color", Color.FLIC_COLOR_BLACK).putExtra("device_id", "80:e4:da:70:00:01");
        // Waits for the last of the three action names the test checks.
        List<String> shown = textsOnce(StartProgram.open(PickActionActivity.class, intent).getWindow().getDecorView(), "Philips hue");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Flashlight", "Phone call", "Philips hue")));
    }

    @Test
    public void editActionsScreenShowsTheButtonAndAnAddForEachTrigger() throws Exception {
        addDesk();
        Intent intent = new Intent().putExtra("device_id", "80:e4:da:70:00:01").putExtra("spu", SPU.FLIC).putExtra("color", Color.FLIC_COLOR_BLACK).putExtra("name", "Desk");
        List<String> shown = textsOnce(StartProgram.open(EditActionsActivity.class, intent).getWindow().getDecorView(), "Desk");
        assertTrue(shown.toString(), shown.contains("Desk"));
        // The screen must show exactly three Add texts.
        assertEquals(shown.toString(), 3, shown.stream().filter("Add"::equals).count());
    }

    @Test
    public void searchWizardWithBluetoothOffAsksToEnableIt() throws Exception {
        // No wait: the Bluetooth-off texts are expected as soon as the screen is open.
        List<String> shown = texts(StartProgram.open(SearchWizardActivity.class, new Intent()));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Your Bluetooth is turned off", "Click to enable Bluetooth\nand start a Flic scan")));
    }

    @Test
    public void tasksScreenListsTheTasks() throws Exception {
        // The task is added before the screen opens, so the screen's first load can find it.
        Manager.getInstance().addTask(new Manager.Task("task-1", "Bedtime", new Manager.Properties(), Manager.Task.Icon.HOME, Manager.Task.Color.TEAL, true, false));
        List<String> shown = textsOnce(StartProgram.open(TasksContainerActivity.class, new Intent()).getWindow().getDecorView(), "Bedtime");
        assertTrue(shown.toString(), shown.contains("Bedtime"));
    }

    @Test
    public void editTaskScreenShowsTheTask() throws Exception {
        Manager.getInstance().addTask(new Manager.Task("task-1", "Bedtime", new Manager.Properties(), Manager.Task.Icon.HOME, Manager.Task.Color.TEAL, true, false));
        // identifier matches the added task's id.
        Intent intent = new Intent().putExtra("identifier", "task-1").putExtra("color", Manager.Task.Color.TEAL).putExtra("name", "Bedtime");
        List<String> shown = textsOnce(StartProgram.open(EditTasksActivity.class, intent).getWindow().getDecorView(), "Bedtime");
        assertTrue(shown.toString(), shown.contains("Bedtime"));
    }

    @Test
    public void newHubWizardShowsItIsSearching() throws Exception {
        NewHubWizardActivity wizard = StartProgram.open(NewHubWizardActivity.class, new Intent());
        // Read without waiting: the searching text is expected right after opening.
        assertTrue(texts(wizard).contains(wizard.getString(R.string.activity_new_hub_wizard_searching)));
    }

    @Test
    public void loginScreenReportsAnEmptyEmail() throws Exception {
        LoginActivity login = StartProgram.open(LoginActivity.class, new Intent());
        // Switches to the sign-in form, then taps the button with the email field left empty.
        login.findViewById(R.id.activity_login_category_login).performClick();
        login.findViewById(R.id.activity_login_button).performClick();
        // String.valueOf turns a missing error into "null", so a screen that sets no error fails
        // the comparison instead of throwing.
        assertEquals(login.getString(R.string.activity_login_sign_in_bad_formatted_email_error),
                String.valueOf(((MaterialEditText) login.findViewById(R.id.activity_login_email)).getError()));
    }

    @Test
    public void buttonGrabberOpenedByAnotherAppShowsBluetoothIsOff() throws Exception {
        // Extras as another app passes them: a 32-byte token, an interface id and an app id.
        Intent intent = new Intent().putExtra("token", new byte[32]).putExtra("intfId", 7L).putExtra("appId", "org.example.app");
        ButtonGrabberActivity grabber = StartProgram.open(ButtonGrabberActivity.class, intent);
        // The screen must stay open for these extras.
        assertFalse(grabber.isFinishing());
        List<String> shown = texts(grabber);
        assertTrue(shown.toString(), shown.contains(grabber.getString(R.string.activity_button_grabber_title)));
        // The Bluetooth indicator must be shown.
        assertEquals(View.VISIBLE, grabber.findViewById(R.id.activity_bluetooth_indicator).getVisibility());
    }

    @Test
    public void configureActionScreenShowsTheAction() throws Exception {
        addDesk();
        List<String> shown = textsOnce(StartProgram.open(ConfigureActionActivity.class, configureIntent(InternetRequestAction.Type.INTERNET_REQUEST.toString()))
                .getWindow().getDecorView(), "Internet request");
        assertTrue(shown.toString(), shown.contains("Internet request"));
    }

    @Test
    public void helpScreenOffersTheButtonsForABluetoothLog() throws Exception {
        addDesk();
        HelpAndFeedbackActivity help = StartProgram.open(HelpAndFeedbackActivity.class, new Intent());
        // The send-log tap leads to a dialog on the main thread.
        help.findViewById(R.id.activity_help_and_feedback_send_log).performClick();
        // Twenty rounds of 100 ms, about 2 s, pump the main thread so the dialog is shown before
        // it is read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView());
        // The dialog must list Desk, added above, along with its title text.
        assertTrue(shown.toString(), shown.contains("Send Bluetooth debug log") && shown.contains("Desk"));
    }

    private static CameraSettings photoWithoutFlash(CameraModeField.CAMERA_MODE mode, CameraSwitchModeField.CAMERA_SWITCH_MODE camera) {
        // Only these four fields are set. The caller picks the mode and the camera; usage is
        // always photo, with the flash off.
        CameraSettings settings = new CameraSettings();
        // Each field holds its value wrapped in Equatable.ScalarValue.
        settings.getCameraMode().getValue().value = new Equatable.ScalarValue<>(mode);
        settings.getCameraSwitch().getValue().value = new Equatable.ScalarValue<>(camera);
        settings.getCameraUsage().getValue().value = new Equatable.ScalarValue<>(CameraUsageModeField.CAMERA_USAGE_MODE.PHOTO);
        settings.getCameraFlash().getValue().value = new Equatable.ScalarValue<>(CameraFlashModeField.CAMERA_FLASH_MODE.OFF);
        return settings;
    }

    @Test
    public void cameraScreenStartedByTheCameraActionOffersItsSettingsWithTheActionsDelay() throws Exception {
        addDesk();
        CameraSettings settings = photoWithoutFlash(CameraModeField.CAMERA_MODE.PREVIEW, CameraSwitchModeField.CAMERA_SWITCH_MODE.BACK);
        // Duration(1, 2, 3, true) is read back by the last assertion as 1 hour, 2 minutes, 3
        // seconds, activated.
        CameraAction action = new CameraAction("camera-1", settings, new Manager.Duration(1, 2, 3, true), null);
        // Executed as Desk's click; in PREVIEW mode the test expects the camera screen to be
        // started.
        new CameraActionExecuter().execute(action, new CameraActionExecuter.CameraActionState(), Executor.Environment.ofFlic(
                new Executor.Environment.FlicInfo("80:e4:da:70:00:01", null, Executor.FlicButton.TriggerType.ON_CLICK, SPU.FLIC, null)));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraActionExecuter.FlicCameraActivity.class.getName(), started.getComponent().getClassName());

        // The phone has a back camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back facing before the camera screen opens.
        ShadowCamera.addCameraInfo(0, back);
        CameraActionExecuter.FlicCameraActivity camera = StartProgram.open(CameraActionExecuter.FlicCameraActivity.class, started);
        // The settings tap starts the configure screen with the action.
        camera.findViewById(R.id.flic_camera_preview_settings_wrapper).performClick();
        Intent configure = shadowOf(camera).getNextStartedActivity();
        assertEquals(ConfigureActionActivity.class.getName(), configure.getComponent().getClassName());
        // getParams returns the action's Duration, read back from the action extra.
        Manager.Duration delay = ((ActionParcel) configure.getParcelableExtra("action")).action.getParams();
        // With the values above this compares [1, 2, 3, true].
        assertEquals(Arrays.asList(1, 2, 3, true), Arrays.asList(delay.hours, delay.minutes, delay.seconds, delay.activated));
    }

    @Test
    public void aBackgroundPictureWithTheFrontCameraOnAPhoneWithoutOneReportsTheCameraError() throws Exception {
        addDesk();
        // INSTANT mode with the front camera is asked for.
        CameraSettings settings = photoWithoutFlash(CameraModeField.CAMERA_MODE.INSTANT, CameraSwitchModeField.CAMERA_SWITCH_MODE.FRONT);
        // The phone has a back camera only.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Only camera id 0, facing back, exists.
        ShadowCamera.addCameraInfo(0, back);
        new CameraActionExecuter().execute(new CameraAction("camera-1", settings, new Manager.Duration(), null), new CameraActionExecuter.CameraActionState(),
                Executor.Environment.ofFlic(new Executor.Environment.FlicInfo("80:e4:da:70:00:01", null, Executor.FlicButton.TriggerType.ON_CLICK, SPU.FLIC, null)));
        // The error is expected once the main thread has run.
        shadowOf(Looper.getMainLooper()).idle();

        // The error is looked up under notification id 123.
        Notification error = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
        assertNotNull("no camera error was reported", error);
        assertEquals("Something went really wrong with the Camera", shadowOf(error).getContentText().toString());
    }

    @Test
    public void surgeConfirmationScreenShowsTheSurgePage() throws Exception {
        // Start coordinates, product and surge ids, and the page address the screen is expected to
        // load.
        Intent intent = new Intent().putExtra("start_latitude", 59.33).putExtra("start_longitude", 18.06).putExtra("product_id", "uberx-1")
                .putExtra("surge_confirmation_id", "surge-1").putExtra("url", "https://127.0.0.1:9/surge-confirmations/surge-1");
        UberActionExecuter.SurgeConfirmationActivity surge = StartProgram.open(UberActionExecuter.SurgeConfirmationActivity.class, intent);
        // The WebView is the content view's first child.
        WebView page = (WebView) ((ViewGroup) surge.findViewById(android.R.id.content)).getChildAt(0);
        // The screen must load the given url unchanged.
        assertEquals("https://127.0.0.1:9/surge-confirmations/surge-1", shadowOf(page).getLastLoadedUrl());
    }
}
