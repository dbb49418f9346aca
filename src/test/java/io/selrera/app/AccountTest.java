package io.selrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.User;
import io.selrera.poiclib.StandInButton;
import io.selrera.services.java.TrustedAccountServer;
import io.selrera.standin.AccountServer;
import io.selrera.ui.ui.activities.HelpAndFeedbackActivity;
import io.selrera.ui.ui.activities.LoginActivity;
import io.selrera.ui.ui.activities.main.MainActivity;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts from the program's start: LoginActivity's sign-up, login and password reset, and the sync of a user's
 * buttons, against the account server's stand-in that the start brings up.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String BUTTON_UUID = "00112233445566778899aabbccddeeff";
    private TrustedAccountServer host;

    /** The start's account server, as the README's start brings it up. */
    @Before
    public void startAccountServer() throws Exception {
        host = StartProgram.startAccountServer();
    }

    @After
    public void stopAccountServer() {
        host.close();
    }

    private static boolean until(BooleanSupplier done) throws InterruptedException {
        return StandInButton.pumpUntil(done, null);
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private static String error(Activity activity, int id) {
        return String.valueOf(((MaterialEditText) activity.findViewById(id)).getError());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Whether the form's request opens MainActivity, as a sign-up or login that the server accepts does; else waits
     * until the form shows why it was refused.
     */
    private static boolean opensMain(LoginActivity login) throws InterruptedException {
        boolean[] opened = {false};
        until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            opened[0] |= next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
            return opened[0] || !text(login, R.id.activity_login_sign_in_error_text).isEmpty();
        });
        return opened[0];
    }

    private static void fillSignUp(LoginActivity login, String email, String name, String password) {
        login.onBackPressed();
        login.findViewById(R.id.activity_login_category_signup).performClick();
        type(login, R.id.activity_signup_email, email);
        type(login, R.id.activity_login_firstname, name);
        type(login, R.id.activity_signup_password, password);
        login.findViewById(R.id.activity_signup_button).performClick();
    }

    private static boolean signUp(LoginActivity login, String email, String name, String password) throws InterruptedException {
        fillSignUp(login, email, name, password);
        return opensMain(login);
    }

    private static boolean logIn(LoginActivity login, String email, String password) throws InterruptedException {
        login.onBackPressed();
        login.findViewById(R.id.activity_login_category_login).performClick();
        type(login, R.id.activity_login_email, email);
        type(login, R.id.activity_login_password, password);
        login.findViewById(R.id.activity_login_button).performClick();
        return opensMain(login);
    }

    private static String user() {
        return User.getInstance().getEmail() + " " + User.getInstance().getFirstName() + " " + User.getInstance().getLastName();
    }

    @Test
    public void signUpStoresTheAccountAsTypedAndEachLogsInWithItsPassword() throws Exception {
        LoginActivity login = StartProgram.open(LoginActivity.class, new Intent());

        // an empty name is refused on the form, and no account is made
        fillSignUp(login, "eve@example.net", "", "nightshade4");
        assertEquals(login.getString(R.string.activity_login_sign_in_bad_formatted_name_error), error(login, R.id.activity_login_firstname));
        assertFalse(logIn(login, "eve@example.net", "nightshade4"));

        assertTrue(signUp(login, "cy@example.net", "Cyrus", "meadowlark9"));
        assertTrue(signUp(login, "dee@example.net", "Dee", "juniper2020"));
        assertTrue(logIn(login, "cy@example.net", "meadowlark9"));
        assertEquals("cy@example.net Cyrus unknown", user());
        assertTrue(logIn(login, "dee@example.net", "juniper2020"));
        assertEquals("dee@example.net Dee unknown", user());

        assertFalse(logIn(login, "cy@example.net", "juniper2020"));
        assertEquals(login.getString(R.string.activity_login_sign_in_no_match_error), text(login, R.id.activity_login_sign_in_error_text));

        // Facebook's sign-in runs in the SDK's own activity
        login.onBackPressed();
        login.findViewById(R.id.activity_login_sign_in_facebook_button).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        assertNotNull(facebook);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }

    @Test
    public void aPasswordResetMailsANewPasswordThatLoginThenAccepts() throws Exception {
        AccountServer server = host.server;
        LoginActivity login = StartProgram.open(LoginActivity.class, new Intent());
        assertTrue(signUp(login, "ed@example.net", "Ed", "bluebell77"));

        login.onBackPressed();
        login.findViewById(R.id.activity_login_category_login).performClick();
        type(login, R.id.activity_login_email, "ed@example.net");
        login.findViewById(R.id.activity_login_sign_in_forgot_password).performClick();
        assertTrue(until(() -> login.getString(R.string.activity_login_reset_password_reset_success).equals(ShadowToast.getTextOfLatestToast())));
        List<JsonObject> mails = server.getSentMails();
        JsonObject mail = mails.get(mails.size() - 1);
        assertEquals("ed@example.net", mail.get("to").getAsString());
        String text = mail.get("text").getAsString();
        String password = text.substring(text.lastIndexOf(": ") + 2);

        type(login, R.id.activity_login_email, "nobody@example.net");
        login.findViewById(R.id.activity_login_sign_in_forgot_password).performClick();
        assertTrue(until(() -> !text(login, R.id.activity_login_sign_in_error_text).isEmpty()));
        assertEquals(login.getString(R.string.activity_login_reset_unknown_email_error), text(login, R.id.activity_login_sign_in_error_text));
        assertEquals(mails.size(), server.getSentMails().size());

        assertFalse(logIn(login, "ed@example.net", "bluebell77"));
        assertTrue(logIn(login, "ed@example.net", password));
        assertEquals("ed@example.net", User.getInstance().getEmail());
    }

    @Test
    public void aButtonsNewNameReachesTheServerAndFromItAStartWithoutTheButton() throws Exception {
        AccountServer server = host.server;
        String address = StandInButton.ADDRESS.toLowerCase();
        // the vendor knows each button it made
        server.makeButton(BUTTON_UUID, address, "AA0001", "white");
        LoginActivity login = StartProgram.open(LoginActivity.class, new Intent());
        assertTrue(signUp(login, "fay@example.net", "Fay", "primrose33"));

        try (StandInButton button = new StandInButton()) {
            // The search wizard's step: the started FlicManager scans, connects and pairs the button.
            assertTrue("the button was not paired", button.pairThroughScanWizard());
            // The edit screen's step: the button gets a name.
            onService(() -> Manager.getInstance().dropButton(Manager.getInstance().findButton(address).withName("Hallway")));
            assertTrue("the name did not reach the account", until(() -> server.getButtons("fay@example.net").size() == 1
                    && "Hallway".equals(server.getButtons("fay@example.net").get(0).getAsJsonObject().get("name").getAsString())));
            JsonArray held = server.getButtons("fay@example.net");
            assertEquals(BUTTON_UUID + " " + address, held.get(0).getAsJsonObject().get("uuid").getAsString() + " " + held.get(0).getAsJsonObject().get("mac_address").getAsString());

            // The help screen's log upload reaches the server with the user's description.
            HelpAndFeedbackActivity help = StartProgram.open(HelpAndFeedbackActivity.class, new Intent());
            help.findViewById(R.id.activity_help_and_feedback_send_log).performClick();
            until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.popup_send_bt_log_apply) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            editText(dialog.getWindow().getDecorView()).setText("The hallway button misses presses");
            dialog.findViewById(R.id.popup_send_bt_log_apply).performClick();
            assertTrue(until(() -> !server.getUploadedLogs().isEmpty()));
            JsonObject log = server.getUploadedLogs().get(server.getUploadedLogs().size() - 1);
            assertEquals("The hallway button misses presses fay@example.net", log.get("message").getAsString() + " " + log.get("email").getAsString());
            assertTrue(log.get("file_size").getAsInt() > 0);

            // A start that holds neither the user nor the button gets both from the server once the user logs in.
            onService(() -> {
                User.getInstance().logout(() -> { });
                Manager.getInstance().removeButton(address);
            });
            assertNull(Manager.getInstance().findButton(address));
            assertTrue(logIn(login, "fay@example.net", "primrose33"));
            List<String> shown = ScreensTest.textsOnce(StartProgram.open(MainActivity.class, new Intent()).getWindow().getDecorView(), "Hallway");
            assertTrue(shown.toString(), shown.contains("Hallway"));
        } finally {
            onService(() -> {
                User.getInstance().logout(() -> { });
                Manager.getInstance().removeButton(address);
            });
        }
    }

    /** Runs a step on the service's thread (flic-main), where the service's own callers run, and waits for it. */
    private static void onService(Runnable step) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Threads.getInstance().submit(() -> {
            step.run();
            done.countDown();
        });
        assertTrue(until(() -> done.getCount() == 0));
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
