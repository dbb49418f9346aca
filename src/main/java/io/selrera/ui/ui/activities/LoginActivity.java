/*
 * Runs the sign-in screen: a home view whose terms checkbox reveals the login, signup and Facebook
 * buttons, plus two forms that each send credentials to the user service. screenMode picks the
 * layout that showScreen displays (3 home, 0 login form, 1 signup form), and showScreen both
 * clears every input and slides the splash logo between its home and form positions. Each network
 * request shows the shared progressDialog, runs its call on RPCThreads, and reports back through
 * runOnUiThread, where the dialog is dismissed and either an error text is filled or MainActivity
 * is started. The logo targets are computed in playSplashIntro, which onLoaded runs once per
 * instance.
 */
package io.selrera.ui.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.API;
import io.selrera.service.ServiceException;
import io.selrera.service.java.mirrors.services.UserMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.main.MainActivity;
import io.selrera.ui.utils.HelpFunctions;

import java.security.MessageDigest;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends BaseActivity, whose onLoaded hook is overridden below to start the splash intro and
 * whose hideKeyboard is used by the content touch listener.
 */
public class LoginActivity extends BaseActivity {

    private static final Logger logger = LoggerFactory.getLogger(LoginActivity.class);

    /**
     * Which layout is showing: 3 is the home view with the category buttons, 0 the login form and
     * 1 the signup form; any other value would make showScreen only clear the fields. onCreate
     * sets it to 3, and after that it is changed only by the two category buttons and
     * onBackPressed.
     */
    private int screenMode;
    /**
     * Duration in milliseconds of every logo move and splash fade started from showScreen; the
     * first intro in playSplashIntro uses its own fixed 700 ms slide and 500 ms fade.
     */
    private int animationDuration = 500;

    private LinearLayout categoryLayout;
    private LinearLayout loginLayout;
    private LinearLayout signupLayout;
    private TextView welcomeText;
    private TextView errorText;
    private TextView facebookErrorText;
    private TextView signupPasswordShowToggle;
    private TextView loginPasswordShowToggle;
    private TextView backButton;
    private View splashView;
    private MaterialEditText nameInput;
    private MaterialEditText loginPasswordInput;
    private MaterialEditText loginEmailInput;
    private MaterialEditText signupPasswordInput;
    private MaterialEditText signupEmailInput;
    private ImageView splashIcon;
    /**
     * Target translations of splashIcon, written only by playSplashIntro; until it has run they
     * hold the default 0, so a showScreen call before that would animate toward the untranslated
     * position.
     */
    private float logoHomeY;
    private float logoFormY;
    private float logoFormX;
    /**
     * Last translation and scale written to splashIcon by any update listener; every new animation
     * starts from these, so a move started while another is running continues from where the icon
     * is instead of jumping.
     */
    private float logoY;
    private float logoX = 0;
    /**
     * Scale of the icon on the two form screens; it also enters the logoFormX formula squared.
     */
    private float logoFormScale = 0.5f;
    private float logoScale = 1f;
    /**
     * Keeps onLoaded from replaying the intro after the first time for this activity instance.
     */
    private boolean splashShown = false;

    /**
     * One dialog shared by the login, signup, reset and Facebook flows; its message is set just
     * before each show, and because it is not cancelable it stays up until a callback or onPause
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Collects Facebook login results; it has to exist before registerCallback and before
     * onActivityResult forwards into it.
     */
    private CallbackManager callbackManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what lets the Facebook SDK deliver the outcome of
        // logInWithReadPermissions to the callback registered in onCreate; without it onSuccess
        // and onError would never be called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // From either form, back returns to the home view, which through showScreen also wipes the
        // fields and moves the logo back.
        if (screenMode != 3) {
            screenMode = 3;
            showScreen();
        } else {
            // On the home view, back brings up the launcher with an ACTION_MAIN/CATEGORY_HOME
            // intent; finish is not called, so this activity stays in its task.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only delegates; no extra state is stored, and onCreate sets screenMode back to 3 after
        // any recreation.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // App-wide status flags kept in the "app_status" preferences file, read through the
        // application context.
        SharedPreferences appStatusPreferences = Android.getInstance().getApplication().getSharedPreferences("app_status", Context.MODE_PRIVATE);
        boolean isFirstTime = appStatusPreferences.getBoolean("first_time_open", true);
        if (isFirstTime) {
            SharedPreferences.Editor editor = appStatusPreferences.edit();
            editor.putBoolean("first_time_open", true).apply();
        }

        // After the first run these two flags read false on every later start; apply writes them
        // asynchronously.
        isFirstTime = appStatusPreferences.getBoolean("first_launch", true);
        if (isFirstTime) {
            SharedPreferences.Editor editor = appStatusPreferences.edit();
            editor.putBoolean("first_launch", false);
            editor.apply();
        }

        isFirstTime = appStatusPreferences.getBoolean("not_seen_terms_of_use", true);
        if (isFirstTime) {
            SharedPreferences.Editor editor = appStatusPreferences.edit();
            editor.putBoolean("not_seen_terms_of_use", false);
            editor.apply();
        }

        // Every creation, including recreation after rotation, begins on the home view.
        screenMode = 3;

        // Logs a Base64 SHA-1 digest of each signing certificate of the named package; any failure
        // here, such as the package not being found, is swallowed so startup goes on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("io.selrera.app", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                logger.info("KeyHash: {}", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
        }

        // Created before registerCallback below and before any Facebook result can reach
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_login);

        RelativeLayout passwordWrapper = (RelativeLayout) findViewById(R.id.activity_login_password_wrapper);

        // Non-cancelable so back cannot dismiss it while a request is running; the title is fixed
        // here, the message changes per request.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.activity_login_sing_in_server_progress));
        progressDialog.setCancelable(false);

        categoryLayout = (LinearLayout) findViewById(R.id.activity_login_category);
        signupLayout = (LinearLayout) findViewById(R.id.activity_login_signup);
        loginLayout = (LinearLayout) findViewById(R.id.activity_login_login);

        final Button categoryLoginButton = (Button) findViewById(R.id.activity_login_category_login);
        final Button categorySignupButton = (Button) findViewById(R.id.activity_login_category_signup);

        Button loginButton = (Button) findViewById(R.id.activity_login_button);
        Button signupButton = (Button) findViewById(R.id.activity_signup_button);

        welcomeText = (TextView) findViewById(R.id.activity_welcome_text);

        TextView signupTitle = (TextView) findViewById(R.id.activity_login_signup_title);
        TextView loginTitle = (TextView) findViewById(R.id.activity_login_login_title);

        loginPasswordShowToggle = (TextView) findViewById(R.id.activity_login_password_show);
        signupPasswordShowToggle = (TextView) findViewById(R.id.activity_login_signup_password_show);
        backButton = (TextView) findViewById(R.id.activity_login_back);

        TextView forgotPasswordButton = (TextView)findViewById(R.id.activity_login_sign_in_forgot_password);

        TextView facebookText = (TextView) findViewById(R.id.activity_login_facebook_text);

        splashIcon = (ImageView) findViewById(R.id.activity_login_splash_icon);
        splashView = findViewById(R.id.activity_login_splash);

        // The splash overlay consumes every touch it gets, so while it covers the screen taps do
        // not reach the buttons underneath; the blocking ends when a fade listener sets it GONE.
        splashView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        RelativeLayout content = (RelativeLayout) findViewById(R.id.activity_login_content);
        // Touching the background hides the keyboard; returning false leaves the event unconsumed
        // so child views and normal handling still see it.
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        // The on-screen back arrow runs the same logic as the system back key, returning from a
        // form to the home view.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        HelpFunctions.setStatusBarColor(this, Color.TRANSPARENT);

        // Mode 0 shows the login form and moves the logo to its form position.
        categoryLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenMode = 0;
                showScreen();
            }
        });

        // Mode 1 shows the signup form and moves the logo to its form position.
        categorySignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenMode = 1;
                showScreen();
            }
        });

        errorText = (TextView) findViewById(R.id.activity_login_sign_in_error_text);
        facebookErrorText = (TextView) findViewById(R.id.activity_login_sign_in_error_text_facebook);

        loginEmailInput = (MaterialEditText) findViewById(R.id.activity_login_email);
        signupEmailInput = (MaterialEditText) findViewById(R.id.activity_signup_email);
        nameInput = (MaterialEditText) findViewById(R.id.activity_login_firstname);
        // Flags an empty name as soon as the field loses focus, instead of waiting for the signup
        // button.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !isNameValid()) {
                    nameInput.setError(getResources().getString(R.string.activity_login_sign_in_bad_formatted_name_error));
                }
            }
        });

        loginPasswordInput = (MaterialEditText) findViewById(R.id.activity_login_password);
        // Both password fields start masked; the two toggles below switch each one independently.
        loginPasswordInput.setTransformationMethod(new PasswordTransformationMethod());

        signupPasswordInput = (MaterialEditText) findViewById(R.id.activity_signup_password);
        signupPasswordInput.setTransformationMethod(new PasswordTransformationMethod());

        loginPasswordShowToggle.setOnClickListener(new View.OnClickListener() {

            // Each toggle keeps its own flag; clearFields does not reset it, so a revealed
            // password stays revealed after switching screens.
            private boolean passwordVisible = false;

            @Override
            public void onClick(View v) {
                // The selection is saved before the transformation method changes and restored
                // afterwards, so the cursor stays where the user left it.
                int startSelection = loginPasswordInput.getSelectionStart();
                int endSelection = loginPasswordInput.getSelectionEnd();

                if (passwordVisible) {
                    loginPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
                    loginPasswordShowToggle.setText(getResources().getString(R.string.activity_login_password_show));
                } else {
                    // A null transformation shows the text in plain form, and the label flips to
                    // offer the opposite action.
                    loginPasswordInput.setTransformationMethod(null);
                    loginPasswordShowToggle.setText(getResources().getString(R.string.activity_login_password_hide));
                }

                loginPasswordInput.setSelection(startSelection, endSelection);
                passwordVisible = !passwordVisible;
            }
        });

        signupPasswordShowToggle.setOnClickListener(new View.OnClickListener() {

            private boolean passwordVisible = false;

            @Override
            public void onClick(View v) {
                // Same save-and-restore of the selection as the login toggle, applied to the
                // signup password field.
                int startSelection = signupPasswordInput.getSelectionStart();
                int endSelection = signupPasswordInput.getSelectionEnd();

                if (passwordVisible) {
                    signupPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
                    signupPasswordShowToggle.setText(getResources().getString(R.string.activity_login_password_show));
                } else {
                    signupPasswordInput.setTransformationMethod(null);
                    signupPasswordShowToggle.setText(getResources().getString(R.string.activity_login_password_hide));
                }

                signupPasswordInput.setSelection(startSelection, endSelection);
                passwordVisible = !passwordVisible;
            }
        });

        // These look up the same ids as loginButton and signupButton above; these final copies are
        // the ones that get the click listeners.
        final Button loginSubmitButton = (Button) findViewById(R.id.activity_login_button);
        final Button signupSubmitButton = (Button) findViewById(R.id.activity_signup_button);
        final LinearLayout facebookButton = (LinearLayout) findViewById(R.id.activity_login_sign_in_facebook_button);

        CheckBox termsCheckbox = (CheckBox) findViewById(R.id.termsCheckbox);
        TextView termsLabel = (TextView) findViewById(R.id.termsLabel);

        // Html.fromHtml turns the string's markup into spans, and LinkMovementMethod makes any
        // links in it respond to taps.
        termsLabel.setText(Html.fromHtml(getString(R.string.activity_login_terms_checkbox)));
        termsLabel.setMovementMethod(LinkMovementMethod.getInstance());

        // Checking the box fades in the login, signup and Facebook buttons; unchecking fades them
        // out and then hides them.
        termsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setButtonsVisible(isChecked);
            }

            private void setButtonsVisible(boolean visible) {
                if (visible) {
                    categoryLoginButton.setVisibility(View.VISIBLE);
                    categorySignupButton.setVisibility(View.VISIBLE);
                    facebookButton.setVisibility(View.VISIBLE);

                    // Alpha is reset to 0 first so each fade-in runs from fully transparent over
                    // 500 ms.
                    categoryLoginButton.setAlpha(0);
                    categorySignupButton.setAlpha(0);
                    facebookButton.setAlpha(0);

                    categoryLoginButton.animate().alpha(1).setDuration(500);
                    categorySignupButton.animate().alpha(1).setDuration(500);
                    facebookButton.animate().alpha(1).setDuration(500);

                } else {
                    // The end listener hides the button after the fade and then removes itself: a
                    // ViewPropertyAnimator keeps its listener for later animate() calls, so
                    // leaving it set would make the next fade-in end by hiding the button again.
                    categoryLoginButton.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            categoryLoginButton.setVisibility(View.INVISIBLE);
                            categoryLoginButton.animate().setListener(null);
                        }
                    });

                    categorySignupButton.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            categorySignupButton.setVisibility(View.INVISIBLE);
                            categorySignupButton.animate().setListener(null);
                        }
                    });

                    facebookButton.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            facebookButton.setVisibility(View.INVISIBLE);
                            facebookButton.animate().setListener(null);
                        }
                    });
                }
            }
        });

        // Facebook
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Successful Facebook sign-in passes the token on to the backend through
                // handleLoginResult.
                handleLoginResult(loginResult);
            }

            // A cancelled Facebook login leaves the screen unchanged.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                // Closes the progress dialog and shows the generic Facebook error below the
                // button.
                progressDialog.dismiss();
                facebookErrorText.setVisibility(View.VISIBLE);
                facebookErrorText.setText(getResources().getString(R.string.activity_login_sign_in_facebook_error));
            }

            // Sends the Facebook access token string to UserMirror on an RPCThreads worker,
            // keeping the network call off the UI thread; both callbacks switch back with
            // runOnUiThread before touching any view.
            public void handleLoginResult(final LoginResult loginResult) {
                RPCThreads.getInstance().post(new Runnable() { @Override public void run() {
                    try {
                        UserMirror.getInstance().loginWithFacebook(loginResult.getAccessToken().getToken(), new UserMirror.FacebookLoginCallback() {
                            @Override
                            public void onFacebookLoginFailed(String associatedId, String firstName, String lastName, String emailId) {
                                // This branch opens MainActivity as a fresh task, since NEW_TASK
                                // with CLEAR_TASK drops the activities already in it, and finishes
                                // this screen.
                                runOnUiThread(new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        Intent myIntent = new Intent(LoginActivity.this, MainActivity.class);
                                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(myIntent);
                                        LoginActivity.this.finish();
                                    }
                                });
                            }

                            @Override
                            public void onFacebookLoginResult(final API.UserLoginFacebookResponse.UserLoginFacebookStatus status) {
                                // Every status reported here gets the same generic Facebook error;
                                // the status value itself is not examined.
                                runOnUiThread(new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        facebookErrorText.setVisibility(View.VISIBLE);
                                        facebookErrorText.setText(LoginActivity.this.getResources().getString(R.string.activity_login_sign_in_facebook_error));
                                    }
                                });
                            }
                        });
                    } catch (ServiceException e) {
                        // A ServiceException from loginWithFacebook is only logged.
                        logger.error("onCreate", e);
                    }
                }});
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the Facebook login flow with three read permissions; the result returns
                // through onActivityResult into callbackManager and then to the callback
                // registered above.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "user_friends", "email"));
            }
        });

        signupSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless validateSignup passes; when it fails, the invalid fields
                // already show their errors.
                if (validateSignup()) {
                    progressDialog.setMessage(getResources().getString(R.string.activity_login_sign_up_sign_up_progress));
                    progressDialog.show();
                    // Field texts are read here on the UI thread into final locals, because the
                    // worker must not touch views and the anonymous Runnable can only capture
                    // final values.
                    final String email = signupEmailInput.getText().toString();
                    final String name = nameInput.getText().toString();
                    final String password = signupPasswordInput.getText().toString();

                    RPCThreads.getInstance().post(new Runnable() { @Override public void run() {
                        try {
                            UserMirror.getInstance().signUp(email, password, name, "unknown", new UserMirror.SignupCallback() {
                                @Override
                                public void onSignupFailed(String voucherString, String url, String author, String title) {
                                    // MainActivity is started through the application context,
                                    // which is why FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TASK
                                    // clears the existing task first.
                                    Intent myIntent = new Intent(Android.getInstance().getApplication(), MainActivity.class);
                                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    progressDialog.dismiss();
                                    Android.getInstance().getApplication().startActivity(myIntent);
                                }

                                @Override
                                public void onSignupResult(final API.UserSignupResponse.UserSignupStatus status) {
                                    runOnUiThread(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            // Maps each signup status to its message; for example
                                            // USER_SIGNUP_DUPLICATE_EMAIL shows
                                            // activity_login_duplicate_email, HTTP errors share
                                            // the generic unknown-error text, and any status not
                                            // listed gets the literal "Unknown error".
                                            if (status == API.UserSignupResponse.UserSignupStatus.USER_SIGNUP_INVALID_PASSWORD) {
                                                errorText.setText(getResources().getString(R.string.activity_login_sign_up_password_invalid_error));
                                            } else if (status == API.UserSignupResponse.UserSignupStatus.USER_SIGNUP_INVALID_EMAIL) {
                                                errorText.setText(getResources().getString(R.string.activity_login_email_invalid_error));
                                            } else if (status == API.UserSignupResponse.UserSignupStatus.USER_SIGNUP_DUPLICATE_EMAIL) {
                                                errorText.setText(getResources().getString(R.string.activity_login_duplicate_email));
                                            } else if (status == API.UserSignupResponse.UserSignupStatus.USER_SIGNUP_NETWORK_ERROR) {
                                                errorText.setText(getResources().getString(R.string.activity_login_sign_up_network_error));
                                            } else if (status == API.UserSignupResponse.UserSignupStatus.USER_SIGNUP_HTTP_ERROR) {
                                                errorText.setText(getResources().getString(R.string.activity_login_sign_up_unknown_error));
                                            } else {
                                                errorText.setText("Unknown error");
                                            }

                                            // errorText is revealed only after its text is set, so
                                            // the message appears in one step.
                                            errorText.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            });
                        } catch (ServiceException e) {
                            // A thrown ServiceException is logged, then reported on the UI thread
                            // with the generic signup error, and the dialog is closed.
                            logger.error("onCreate", e);
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    errorText.setText(getResources().getString(R.string.activity_login_sign_up_unknown_error));
                                    errorText.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }});
                }
            }
        });

        loginSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as signup: the request goes out only when validateLogin passes.
                if (validateLogin()) {
                    progressDialog.setMessage(getResources().getString(R.string.activity_login_sign_in_sign_in_progress));
                    progressDialog.show();
                    final String email = loginEmailInput.getText().toString();
                    final String password = loginPasswordInput.getText().toString();

                    RPCThreads.getInstance().post(new Runnable() { @Override public void run() {
                        try {
                            UserMirror.getInstance().loginWithPassword(email, password, new UserMirror.LoginCallback() {
                                @Override
                                public void onLoginFailed(String errorMessage, String oldAppServer, String newAppServer, String fileName) {
                                    runOnUiThread(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            // This branch opens MainActivity through the
                                            // application context as a new cleared task, then
                                            // finishes this activity so back cannot return to it.
                                            Intent myIntent = new Intent(Android.getInstance().getApplication(), MainActivity.class);
                                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            progressDialog.dismiss();
                                            Android.getInstance().getApplication().startActivity(myIntent);
                                            LoginActivity.this.finish();
                                        }
                                    });
                                }

                                @Override
                                public void onLoginResult(final API.UserLoginResponse.UserLoginStatus status) {
                                    runOnUiThread(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            // Only USER_LOGIN_FAILURE yields the no-match message;
                                            // every other status is reported with the no-internet
                                            // text.
                                            if (status == API.UserLoginResponse.UserLoginStatus.USER_LOGIN_FAILURE) {
                                                errorText.setText(getResources().getString(R.string.activity_login_sign_in_no_match_error));
                                            } else {
                                                errorText.setText(getResources().getString(R.string.activity_login_sign_in_no_internet_error));
                                            }

                                            errorText.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            });
                        } catch (ServiceException e) {
                            // A thrown ServiceException is also shown as the no-internet message
                            // after being logged.
                            logger.error("onCreate", e);
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    errorText.setText(getResources().getString(R.string.activity_login_sign_in_no_internet_error));
                                    errorText.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }});
                }
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Password reset reads the login form's email field, and only its format is
                // checked.
                if (validateResetEmail()) {
                    progressDialog.setMessage(getResources().getString(R.string.activity_login_reset_password_progress));
                    progressDialog.show();
                    // The email is captured before clearFields empties the field; swapping these
                    // two lines would send an empty string.
                    final String email = loginEmailInput.getText().toString();
                    clearFields();

                    RPCThreads.getInstance().post(new Runnable() { @Override public void run() {
                        try {
                            UserMirror.getInstance().resetPassword(email, new UserMirror.ResetPasswordCallback() {
                                @Override
                                public void onSuccess() {
                                    runOnUiThread(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            // On success a long toast confirms the reset and the
                                            // dialog closes; errorText is left as it is.
                                            Toast.makeText(Android.getInstance().getApplication(), Android.getInstance().getApplication().getResources().getString(R.string.activity_login_reset_password_reset_success), Toast.LENGTH_LONG).show();
                                            progressDialog.dismiss();
                                        }
                                    });
                                }

                                @Override
                                public void onResetPasswordResult(final API.UserResetPasswordResponse.UserResetPasswordStatus status) {
                                    runOnUiThread(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            // Each known reset status selects its own message; a
                                            // Facebook account gets
                                            // activity_login_reset_facebook_error, and HTTP errors
                                            // share the generic reset text.
                                            if (status == API.UserResetPasswordResponse.UserResetPasswordStatus.USER_RESET_PASSWORD_USER_NOT_FOUND) {
                                                errorText.setText(getResources().getString(R.string.activity_login_reset_unknown_email_error));
                                            } else if (status == API.UserResetPasswordResponse.UserResetPasswordStatus.USER_RESET_PASSWORD_FACEBOOK_USER) {
                                                errorText.setText(getResources().getString(R.string.activity_login_reset_facebook_error));
                                            } else if (status == API.UserResetPasswordResponse.UserResetPasswordStatus.USER_RESET_PASSWORD_NETWORK_ERROR) {
                                                errorText.setText(getResources().getString(R.string.activity_login_reset_network_error));
                                            } else if (status == API.UserResetPasswordResponse.UserResetPasswordStatus.USER_RESET_PASSWORD_HTTP_ERROR) {
                                                errorText.setText(getResources().getString(R.string.activity_login_reset_unknown_error));
                                            }

                                            errorText.setVisibility(View.VISIBLE);
                                            progressDialog.dismiss();
                                        }
                                    });
                                }
                            });
                        } catch (ServiceException e) {
                            // A thrown ServiceException is logged and shown with the generic reset
                            // error after closing the dialog.
                            logger.error("onCreate", e);
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    errorText.setText(getResources().getString(R.string.activity_login_reset_unknown_error));
                                    errorText.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }});
                }
            }
        });
    }

    @Override
    public void onLoaded() {
        // The intro runs on the first onLoaded call only; later calls leave the logo where it is.
        if (!splashShown) {
            playSplashIntro();
            splashShown = true;
        }
    }

    private boolean isLoginEmailValid() {
        // matches() requires the whole text to fit EMAIL_ADDRESS, so an address with a leading or
        // trailing space fails.
        return Patterns.EMAIL_ADDRESS.matcher(loginEmailInput.getText()).matches();
    }

    private boolean isSignupEmailValid() {
        return Patterns.EMAIL_ADDRESS.matcher(signupEmailInput.getText()).matches();
    }

    /**
     * Marks every invalid signup field before returning, so the user sees all problems at once;
     * for example an empty name with password "abc1234" (7 characters) puts errors on both fields
     * and returns false even if the email is fine.
     */
    private boolean validateSignup() {
        if (!isSignupPasswordValid()) {
            signupPasswordInput.setError(getResources().getString(R.string.activity_login_sign_in_invalid_password_error));
        }

        if (!isNameValid()) {
            nameInput.setError(getResources().getString(R.string.activity_login_sign_in_bad_formatted_name_error));
        }

        if (!isSignupEmailValid()) {
            signupEmailInput.setError(getResources().getString(R.string.activity_login_sign_in_bad_formatted_email_error));
        }

        // The non-short-circuit & evaluates all three checks, and the result is true only when
        // every one passes.
        return isSignupEmailValid() & isSignupPasswordValid() & isNameValid();
    }

    private boolean validateLogin() {
        if (!isLoginPasswordValid()) {
            loginPasswordInput.setError(getResources().getString(R.string.activity_login_sign_in_invalid_password_error));
        }

        if (!isNameValid()) {
            nameInput.setError(getResources().getString(R.string.activity_login_sign_in_bad_formatted_name_error));
        }

        if (!isLoginEmailValid()) {
            loginEmailInput.setError(getResources().getString(R.string.activity_login_sign_in_bad_formatted_email_error));
        }

        // Only the email and password decide the result.
        return isLoginEmailValid() & isLoginPasswordValid();
    }

    private boolean validateResetEmail() {
        if (!isLoginEmailValid()) {
            loginEmailInput.setError(getResources().getString(R.string.activity_login_sign_in_bad_formatted_email_error));
        }

        // The result depends only on the login email's format.
        return isLoginEmailValid();
    }

    private boolean isNameValid() {
        // length() counts characters, so any non-empty text, even a single space, counts as a
        // valid name.
        return nameInput.length() > 0;
    }

    private boolean isLoginPasswordValid() {
        // The only password rule is a length of at least 8 characters: "1234567" fails and
        // "12345678" passes.
        return loginPasswordInput.getText().toString().length() >= 8;
    }

    private boolean isSignupPasswordValid() {
        return signupPasswordInput.getText().toString().length() >= 8;
    }

    private void showScreen() {
        // Runs first, so every screen switch wipes the inputs and error texts and moves focus away
        // from the fields.
        clearFields();
        switch (screenMode) {
            // Home view: category buttons and welcome text shown, back arrow hidden, logo back to
            // its large centred position.
            case 3:
                loginLayout.setVisibility(View.GONE);
                signupLayout.setVisibility(View.GONE);
                categoryLayout.setVisibility(View.VISIBLE);
                welcomeText.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                animateSplashToHome();
                break;
            // Login form: only its layout and the back arrow are shown, and the logo shrinks into
            // the form corner.
            case 0:
                loginLayout.setVisibility(View.VISIBLE);
                signupLayout.setVisibility(View.GONE);
                categoryLayout.setVisibility(View.GONE);
                welcomeText.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                animateSplashToForm();
                break;
            // Signup form: same logo move as login, with the signup layout shown instead.
            case 1:
                loginLayout.setVisibility(View.GONE);
                signupLayout.setVisibility(View.VISIBLE);
                categoryLayout.setVisibility(View.GONE);
                welcomeText.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                animateSplashToForm();
                break;
        }
    }


    /**
     * Moves the icon from its current logoX, logoY and logoScale to the home position (x 0, y
     * logoHomeY, scale 1) while the splash overlay reappears and fades out; all four animations
     * start together and last animationDuration.
     */
    private void animateSplashToHome() {
        ValueAnimator animYIn = ValueAnimator.ofFloat(logoY, logoHomeY);

        animYIn.setDuration(animationDuration);
        animYIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each listener writes both the view and the matching field, so the next animation
                // starts exactly where this one stopped.
                splashIcon.setTranslationY((Float) animation.getAnimatedValue());
                logoY = (Float) animation.getAnimatedValue();
            }
        });

        ValueAnimator animXIn = ValueAnimator.ofFloat(logoX, 0);

        animXIn.setDuration(animationDuration);
        animXIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                splashIcon.setTranslationX((Float) animation.getAnimatedValue());
                logoX = (Float) animation.getAnimatedValue();
            }
        });

        ValueAnimator animScaleIn = ValueAnimator.ofFloat(logoScale, 1f);

        animScaleIn.setDuration(animationDuration);
        animScaleIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                splashIcon.setScaleX((Float) animation.getAnimatedValue());
                splashIcon.setScaleY((Float) animation.getAnimatedValue());
                logoScale = (Float) animation.getAnimatedValue();
            }
        });

        // The overlay is made visible, faded from 1 to 0 and set GONE at the end; during the fade
        // its touch listener blocks input under it.
        splashView.setVisibility(View.VISIBLE);
        Animation fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setDuration(animationDuration);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE after the fade removes the overlay from layout and ends its touch
                // blocking.
                splashView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        splashView.startAnimation(fadeOutAnim);

        animYIn.start();
        animXIn.start();
        animScaleIn.start();
    }

    /**
     * Mirrors animateSplashToHome but heads for logoFormX, logoFormY and logoFormScale, shrinking
     * the icon to half size.
     */
    private void animateSplashToForm() {
        ValueAnimator animYIn = ValueAnimator.ofFloat(logoY, logoFormY);

        animYIn.setDuration(animationDuration);
        animYIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                splashIcon.setTranslationY((Float) animation.getAnimatedValue());
                logoY = (Float) animation.getAnimatedValue();
            }
        });

        ValueAnimator animXIn = ValueAnimator.ofFloat(logoX, logoFormX);

        animXIn.setDuration(animationDuration);
        animXIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                splashIcon.setTranslationX((Float) animation.getAnimatedValue());
                logoX = (Float) animation.getAnimatedValue();
            }
        });

        ValueAnimator animScaleIn = ValueAnimator.ofFloat(logoScale, logoFormScale);

        animScaleIn.setDuration(animationDuration);
        animScaleIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                splashIcon.setScaleX((Float) animation.getAnimatedValue());
                splashIcon.setScaleY((Float) animation.getAnimatedValue());
                logoScale = (Float) animation.getAnimatedValue();
            }
        });

        splashView.setVisibility(View.VISIBLE);
        Animation fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setDuration(animationDuration);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splashView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        splashView.startAnimation(fadeOutAnim);

        animYIn.start();
        animXIn.start();
        animScaleIn.start();
    }

    /**
     * Computes the three target positions used by the later screen moves, then slides the icon
     * from near the top to logoHomeY over 700 ms and afterwards fades the splash overlay away.
     */
    private void playSplashIntro() {
        // Worked example: with getDisplaySize(this).second at 1920 and dpToPx(120) giving 360,
        // logoHomeY is -960 + 360 = -600, so the icon sits 600 px above its untranslated position;
        // logoFormY uses 60 dp and so sits higher.
        logoHomeY = -HelpFunctions.getDisplaySize(this).second / 2 + HelpFunctions.dpToPx(120);
        logoFormY = -HelpFunctions.getDisplaySize(this).second / 2 + HelpFunctions.dpToPx(60);
        // Worked example: with first at 1080 and dpToPx(n) giving 3n, this is 540 + 105 - 1080 -
        // 210 * 0.25 + 150 = -337.5; logoFormScale enters squared, so 0.5 becomes the 0.25 factor.
        logoFormX = HelpFunctions.getDisplaySize(this).first / 2 + HelpFunctions.dpToPx(35) - HelpFunctions.getDisplaySize(this).first - HelpFunctions.dpToPx(70) * logoFormScale * logoFormScale + HelpFunctions.dpToPx(50);

        // On Lollipop and later the slide starts raised by half the status bar height; on older
        // versions it starts at 0.
        ValueAnimator animYIn = ValueAnimator.ofFloat(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? -HelpFunctions.getStatusBarHeight(this) / 2 : 0, logoHomeY);

        // Only Y is animated here; X and scale keep their starting values of 0 and 1, matching the
        // home position.
        animYIn.setDuration(700);
        animYIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                splashIcon.setTranslationY((Float) animation.getAnimatedValue());
                logoY = (Float) animation.getAnimatedValue();
            }
        });

        animYIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the slide ends, the overlay fades out over 500 ms and is then set GONE,
                // which lifts its touch blocking.
                Animation fadeOutAnim = new AlphaAnimation(1, 0);
                fadeOutAnim.setDuration(500);
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        splashView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                splashView.startAnimation(fadeOutAnim);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animYIn.start();
    }

    private void clearFields() {
        // Empties all five inputs and both error texts; the visibility of errorText and the
        // password toggle states are not changed.
        nameInput.setText("");
        loginPasswordInput.setText("");
        signupPasswordInput.setText("");
        loginEmailInput.setText("");
        signupEmailInput.setText("");
        errorText.setText("");
        facebookErrorText.setText("");
        // Moving focus to the activity_login_focus view leaves no input field focused after the
        // reset.
        findViewById(R.id.activity_login_focus).requestFocus();
    }

    @Override
    public void onPause() {
        // Closes the dialog before the activity leaves the foreground, so it is not left showing
        // while the activity is paused.
        progressDialog.dismiss();
        super.onPause();
    }
}
