package io.selrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.service.aidl.service.FlicService;
import io.selrera.ui.ui.activities.EditActionsActivity;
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
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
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

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void mainScreenWithNoUserOpensLogin() throws Exception {
        StartProgram.open(MainActivity.class, new Intent());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settingsScreenShowsTheAppVersion() throws Exception {
        SettingsActivity settings = StartProgram.open(SettingsActivity.class, new Intent());
        String version = settings.getString(R.string.global_app_version) + ": ";
        assertTrue(texts(settings).toString(), texts(settings).stream().anyMatch(text -> text.startsWith(version)));
    }

    @Test
    public void pickActionScreenListsTheActionKinds() throws Exception {
        Manager.getInstance().dropButton(new Manager.Button("80:e4:da:70:00:01", null, "Desk", new Manager.Properties(), Color.FLIC_COLOR_BLACK, SPU.FLIC, null));
        Intent intent = new Intent().putExtra("device_type", HelpFunctions.DEVICE_TYPE_BUTTON).putExtra("trigger_type", Executor.FlicButton.TriggerType.ON_CLICK)
                .putExtra("color", Color.FLIC_COLOR_BLACK).putExtra("device_id", "80:e4:da:70:00:01");
        List<String> shown = texts(StartProgram.open(PickActionActivity.class, intent));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Flashlight", "Phone call", "Philips hue")));
    }

    @Test
    public void editActionsScreenShowsTheButtonAndAnAddForEachTrigger() throws Exception {
        Manager.getInstance().dropButton(new Manager.Button("80:e4:da:70:00:01", null, "Desk", new Manager.Properties(), Color.FLIC_COLOR_BLACK, SPU.FLIC, null));
        Intent intent = new Intent().putExtra("device_id", "80:e4:da:70:00:01").putExtra("spu", SPU.FLIC).putExtra("color", Color.FLIC_COLOR_BLACK).putExtra("name", "Desk");
        List<String> shown = texts(StartProgram.open(EditActionsActivity.class, intent));
        assertTrue(shown.toString(), shown.contains("Desk"));
        assertEquals(shown.toString(), 3, shown.stream().filter("Add"::equals).count());
    }

    @Test
    public void searchWizardWithBluetoothOffAsksToEnableIt() throws Exception {
        List<String> shown = texts(StartProgram.open(SearchWizardActivity.class, new Intent()));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Your Bluetooth is turned off", "Click to enable Bluetooth\nand start a Flic scan")));
    }

    @Test
    public void tasksScreenListsTheTasks() throws Exception {
        Manager.getInstance().addTask(new Manager.Task("task-1", "Bedtime", new Manager.Properties(), Manager.Task.Icon.HOME, Manager.Task.Color.TEAL, true, false));
        List<String> shown = texts(StartProgram.open(TasksContainerActivity.class, new Intent()));
        assertTrue(shown.toString(), shown.contains("Bedtime"));
    }

    @Test
    public void editTaskScreenShowsTheTask() throws Exception {
        Manager.getInstance().addTask(new Manager.Task("task-1", "Bedtime", new Manager.Properties(), Manager.Task.Icon.HOME, Manager.Task.Color.TEAL, true, false));
        Intent intent = new Intent().putExtra("identifier", "task-1").putExtra("color", Manager.Task.Color.TEAL).putExtra("name", "Bedtime");
        List<String> shown = texts(StartProgram.open(EditTasksActivity.class, intent));
        assertTrue(shown.toString(), shown.contains("Bedtime"));
    }

    @Test
    public void newHubWizardShowsItIsSearching() throws Exception {
        NewHubWizardActivity wizard = StartProgram.open(NewHubWizardActivity.class, new Intent());
        assertTrue(texts(wizard).contains(wizard.getString(R.string.activity_new_hub_wizard_searching)));
    }
}
