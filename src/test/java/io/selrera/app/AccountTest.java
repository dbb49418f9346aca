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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.sun.net.httpserver.HttpServer;

import io.selrera.ble.BleLinkManager;
import io.selrera.ble.StandInHub;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.User;
import io.selrera.poiclib.StandInButton;
import io.selrera.services.java.TrustedAccountServer;
import io.selrera.standin.AccountServer;
import io.selrera.ui.services.Hubs;
import io.selrera.ui.ui.activities.HelpAndFeedbackActivity;
import io.selrera.ui.ui.activities.LoginActivity;
import io.selrera.ui.ui.activities.main.MainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts from the program's start: LoginActivity's sign-up, login and password reset, the sync of a user's buttons
 * and their icons, and the link of a hub the user connects, against the account server's stand-in that the start
 * brings up.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String BUTTON_UUID = "00112233445566778899aabbccddeeff";
    /**
     * Only DESK_UUID gets an icon URL, so the icon test can tell a server-held icon from the one
     * DOOR_UUID shows without it.
     */
    private static final String DESK_UUID = "aaaa0000000000000000000000000001";
    private static final String DOOR_UUID = "aaaa0000000000000000000000000002";
    private TrustedAccountServer host;

    /** The start's account server, as the README's start brings it up. */
    @Before
    public void startAccountServer() throws Exception {
        host = StartProgram.startAccountServer();
    }

    @After
    public void stopAccountServer() {
        // @After runs even when a test fails, so the server is closed before the next test starts
        // its own.
        host.close();
    }

    /**
     * Returns whether done became true; callers assert it where not reaching the state is a
     * failure, and ignore it where they only wait.
     */
    private static boolean until(BooleanSupplier done) throws InterruptedException {
        return StandInButton.pumpUntil(done, null);
    }

    /**
     * Works through the TextView cast, so EditText fields can be read too; the result is a String
     * so equals and isEmpty apply.
     */
    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /**
     * The form sets this error on a field it refuses before sending anything, as the empty name
     * shows.
     */
    private static String error(Activity activity, int id) {
        return String.valueOf(((MaterialEditText) activity.findViewById(id)).getError());
    }

    /**
     * Sets the text directly, without key events; the form reads it when its button is clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Whether the form's request opens MainActivity, as a sign-up or login that the server accepts does; else waits
     * until the form shows why it was refused.
     */
    private static boolean opensMain(LoginActivity login) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local; |= keeps true once a
        // MainActivity start has been seen, even if later polls pop other intents.
        boolean[] opened = {false};
        until(() -> {
            // getNextStartedActivity removes the intent from the queue, so each poll sees the next
            // one and older starts are drained on the way.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            opened[0] |= next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
            // The wait ends on whichever outcome comes first. If until returns without either,
            // opened[0] is still false, and the request counts as refused.
            return opened[0] || !text(login, R.id.activity_login_sign_in_error_text).isEmpty();
        });
        return opened[0];
    }

    private static void fillSignUp(LoginActivity login, String email, String name, String password) {
        // Going back first lets each call follow an earlier sign-up or login on the same activity,
        // before the sign-up category shows its fields.
        login.onBackPressed();
        login.findViewById(R.id.activity_login_category_signup).performClick();
        type(login, R.id.activity_signup_email, email);
        type(login, R.id.activity_login_firstname, name);
        type(login, R.id.activity_signup_password, password);
        login.findViewById(R.id.activity_signup_button).performClick();
    }

    /**
     * True only when the server accepted the account and MainActivity was started.
     */
    private static boolean signUp(LoginActivity login, String email, String name, String password) throws InterruptedException {
        fillSignUp(login, email, name, password);
        return opensMain(login);
    }

    /**
     * The same back, category, type and click order as sign-up, on the login fields.
     */
    private static boolean logIn(LoginActivity login, String email, String password) throws InterruptedException {
        login.onBackPressed();
        login.findViewById(R.id.activity_login_category_login).performClick();
        type(login, R.id.activity_login_email, email);
        type(login, R.id.activity_login_password, password);
        login.findViewById(R.id.activity_login_button).performClick();
        return opensMain(login);
    }

    /**
     * A login fills these User singleton fields. The form asks only for a first name, and the
     * tests expect the last name to read "unknown".
     */
    private static String user() {
        return User.getInstance().getEmail() + " " + User.getInstance().getFirstName() + " " + User.getInstance().getLastName();
    }

    @Test
    public void signUpStoresTheAccountAsTypedAndEachLogsInWithItsPassword() throws Exception {
        // A single LoginActivity serves every step of this test.
        LoginActivity login = StartProgram.open(LoginActivity.class, new Intent());

        // an empty name is refused on the form, and no account is made
        fillSignUp(login, "eve@example.net", "", "nightshade4");
        // The refusal shows on the first-name field itself, not in the shared error text.
        assertEquals(login.getString(R.string.activity_login_sign_in_bad_formatted_name_error), error(login, R.id.activity_login_firstname));
        // Logging in with that email fails, which shows the refused sign-up made no account.
        assertFalse(logIn(login, "eve@example.net", "nightshade4"));

        // Two accounts; logging in as each in turn replaces the User fields with that account's.
        assertTrue(signUp(login, "cy@example.net", "Cyrus", "meadowlark9"));
        assertTrue(signUp(login, "dee@example.net", "Dee", "juniper2020"));
        assertTrue(logIn(login, "cy@example.net", "meadowlark9"));
        assertEquals("cy@example.net Cyrus unknown", user());
        assertTrue(logIn(login, "dee@example.net", "juniper2020"));
        assertEquals("dee@example.net Dee unknown", user());

        // Dee's password with Cy's email is refused, so passwords are checked per account.
        assertFalse(logIn(login, "cy@example.net", "juniper2020"));
        assertEquals(login.getString(R.string.activity_login_sign_in_no_match_error), text(login, R.id.activity_login_sign_in_error_text));

        // Facebook's sign-in runs in the SDK's own activity
        login.onBackPressed();
        login.findViewById(R.id.activity_login_sign_in_facebook_button).performClick();
        // Read from the activity's own queue; only the started intent is checked, and the SDK's
        // activity never runs.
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
        // The forgot-password link takes the address typed into the login email field just above.
        login.findViewById(R.id.activity_login_sign_in_forgot_password).performClick();
        assertTrue(until(() -> login.getString(R.string.activity_login_reset_password_reset_success).equals(ShadowToast.getTextOfLatestToast())));
        List<JsonObject> mails = server.getSentMails();
        // The newest mail is the one this reset sent.
        JsonObject mail = mails.get(mails.size() - 1);
        assertEquals("ed@example.net", mail.get("to").getAsString());
        String text = mail.get("text").getAsString();
        // The new password is whatever follows the last ": " in the text; a text ending "password:
        // x9k2" gives "x9k2".
        String password = text.substring(text.lastIndexOf(": ") + 2);

        type(login, R.id.activity_login_email, "nobody@example.net");
        login.findViewById(R.id.activity_login_sign_in_forgot_password).performClick();
        assertTrue(until(() -> !text(login, R.id.activity_login_sign_in_error_text).isEmpty()));
        assertEquals(login.getString(R.string.activity_login_reset_unknown_email_error), text(login, R.id.activity_login_sign_in_error_text));
        // The mail count is unchanged, so an unknown address gets an error and no mail.
        assertEquals(mails.size(), server.getSentMails().size());

        // After the reset the old password no longer opens MainActivity.
        assertFalse(logIn(login, "ed@example.net", "bluebell77"));
        assertTrue(logIn(login, "ed@example.net", password));
        assertEquals("ed@example.net", User.getInstance().getEmail());
    }

    @Test
    public void aButtonsNewNameReachesTheServerAndFromItAStartWithoutTheButton() throws Exception {
        AccountServer server = host.server;
        // Lower-cased, the form Manager's findButton is called with and the server is expected to
        // hold as mac_address.
        String address = StandInButton.ADDRESS.toLowerCase();
        // the vendor knows each button it made
        server.makeButton(BUTTON_UUID, address, "AA0001", "white");
        LoginActivity login = StartProgram.open(LoginActivity.class, new Intent());
        // A sign-up that opens MainActivity leaves Fay logged in for the sync below.
        assertTrue(signUp(login, "fay@example.net", "Fay", "primrose33"));

        try (StandInButton button = new StandInButton()) {
            // The search wizard's step: the started FlicManager scans, connects and pairs the button.
            assertTrue("the button was not paired", button.pairThroughScanWizard());
            // The edit screen's step: the button gets a name.
            onService(() -> Manager.getInstance().dropButton(Manager.getInstance().findButton(address).withName("Hallway")));
            // The rename went through dropButton on the service thread; the test polls the server
            // until exactly one button is held under the name Hallway.
            assertTrue("the name did not reach the account", until(() -> server.getButtons("fay@example.net").size() == 1
                    && "Hallway".equals(server.getButtons("fay@example.net").get(0).getAsJsonObject().get("name").getAsString())));
            JsonArray held = server.getButtons("fay@example.net");
            // uuid and mac_address are joined so that a single assertion shows both on failure.
            assertEquals(BUTTON_UUID + " " + address, held.get(0).getAsJsonObject().get("uuid").getAsString() + " " + held.get(0).getAsJsonObject().get("mac_address").getAsString());

            // The help screen's log upload reaches the server with the user's description.
            HelpAndFeedbackActivity help = StartProgram.open(HelpAndFeedbackActivity.class, new Intent());
            help.findViewById(R.id.activity_help_and_feedback_send_log).performClick();
            // Waits until the dialog with the apply button is up; the result is not asserted,
            // because the next line would fail anyway.
            until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.popup_send_bt_log_apply) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The first EditText found in the dialog's view tree takes the description.
            editText(dialog.getWindow().getDecorView()).setText("The hallway button misses presses");
            dialog.findViewById(R.id.popup_send_bt_log_apply).performClick();
            // The upload is asynchronous, so the test waits for the server's first log before
            // reading the newest.
            assertTrue(until(() -> !server.getUploadedLogs().isEmpty()));
            JsonObject log = server.getUploadedLogs().get(server.getUploadedLogs().size() - 1);
            assertEquals("The hallway button misses presses fay@example.net", log.get("message").getAsString() + " " + log.get("email").getAsString());
            // A positive size shows the log file sent had content.
            assertTrue(log.get("file_size").getAsInt() > 0);

            // A start that holds neither the user nor the button gets both from the server once the user logs in.
            onService(() -> {
                // Logout and removal together leave this start with neither the user nor the
                // button.
                User.getInstance().logout(() -> { });
                Manager.getInstance().removeButton(address);
            });
            // Checked after onService has returned, so the removal has already happened.
            assertNull(Manager.getInstance().findButton(address));
            assertTrue(logIn(login, "fay@example.net", "primrose33"));
            // The button comes back only from the server, since it was removed locally.
            List<String> shown = ScreensTest.textsOnce(StartProgram.open(MainActivity.class, new Intent()).getWindow().getDecorView(), "Hallway");
            assertTrue(shown.toString(), shown.contains("Hallway"));
        } finally {
            // Runs on success or failure, so no login or button is left for the next test.
            onService(() -> {
                User.getInstance().logout(() -> { });
                Manager.getInstance().removeButton(address);
            });
        }
    }

    @Test
    public void aUsersButtonsShowTheIconsTheServerHoldsAndTheHubTheyConnectIsLinkedToThem() throws Exception {
        AccountServer server = host.server;
        // an icon's image, where the server's record of it points
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3-pixel-wide PNG: that width is how the test later recognises the server's icon.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port on loopback; the chosen port goes into the icon
        // URL.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            // The length is given before the body, so the client reads exactly png.size() bytes.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        server.makeButton(DESK_UUID, "80:e4:da:70:10:01", "AB0001", "white");
        server.makeButton(DOOR_UUID, "80:e4:da:70:10:02", "AB0002", "black");
        server.setButtonIcon(DESK_UUID, "http://localhost:" + images.getAddress().getPort() + "/desk.png");
        // The first two arguments come back below as the link's hub_uuid and session_uuid.
        try (StandInHub hub = new StandInHub("hub-link-1", "HB0001", "attic-pass")) {
            BleLinkManager.setInstance(hub);
            LoginActivity login = StartProgram.open(LoginActivity.class, new Intent());
            assertTrue(signUp(login, "gus@example.net", "Gus", "tamarind55"));
            // the user's app on another phone put both buttons
            server.putButton(DESK_UUID, "gus@example.net", "Desk");
            // Both buttons are added on the server after sign-up, so only the following login can
            // bring them to this phone.
            server.putButton(DOOR_UUID, "gus@example.net", "Door");
            assertTrue(logIn(login, "gus@example.net", "tamarind55"));

            MainActivity main = StartProgram.open(MainActivity.class, new Intent());
            // Polls until the Desk row shows a bitmap 3 pixels wide, which means the image came
            // from the loopback server.
            assertTrue(until(() -> icon(main.getWindow().getDecorView(), "Desk") instanceof BitmapDrawable
                    && ((BitmapDrawable) icon(main.getWindow().getDecorView(), "Desk")).getBitmap().getWidth() == 3));
            Drawable door = icon(main.getWindow().getDecorView(), "Door");
            // Door has no icon URL, so its bitmap must be some other width.
            assertTrue(door instanceof BitmapDrawable && ((BitmapDrawable) door).getBitmap().getWidth() != 3);

            // The hub wizard's step: the hub is known; the main screen's hub list connects to it.
            Hubs.getInstance().putHub(new Hubs.Hub2(StandInHub.ADDRESS, "Attic", 2, "attic-pass"));
            // Waits until the hub's name is on screen before the row is clicked.
            ScreensTest.textsOnce(main.getWindow().getDecorView(), "Attic");
            ((View) find(main.getWindow().getDecorView(), "Attic").getParent()).performClick();
            // connected, the main screen starts again in the hub's mode
            assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
            // The wait only peeked; this call takes the intent out of the queue.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // Opening the started MainActivity runs it in the hub's mode, where the link is made.
            StartProgram.open(MainActivity.class, next);
            assertTrue(until(() -> !server.getHubs("gus@example.net").isEmpty()));
            JsonObject link = server.getHubs("gus@example.net").get(0);
            assertEquals("hub-link-1 HB0001", link.get("hub_uuid").getAsString() + " " + link.get("session_uuid").getAsString());
        } finally {
            // stop(0) closes the image server at once, even when an assertion failed.
            images.stop(0);
        }
    }

    /** What the main screen shows as the named button's image. */
    private static Drawable icon(View screen, String name) {
        // Walks up from the name's label to the nearest ancestor that holds a button_image view,
        // the row for that button.
        View item = find(screen, name);
        while (item != null && item.findViewById(R.id.button_image) == null) {
            item = (View) item.getParent();
        }
        // getCurrent resolves a container drawable to the one it shows now; a plain drawable
        // returns itself.
        return item == null ? null : ((ImageView) item.findViewById(R.id.button_image)).getDrawable().getCurrent();
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given text;
     * contentEquals compares a String with any CharSequence.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs a step on the service's thread (flic-main), where the service's own callers run, and waits for it. */
    private static void onService(Runnable step) throws InterruptedException {
        // Counted down on the service thread once the step has run.
        CountDownLatch done = new CountDownLatch(1);
        Threads.getInstance().submit(() -> {
            step.run();
            done.countDown();
        });
        // Waits through until rather than await, so the app keeps being pumped while the step
        // runs.
        assertTrue(until(() -> done.getCount() == 0));
    }

    /**
     * Depth-first search returning the first EditText in the tree, or null when there is none.
     */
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
