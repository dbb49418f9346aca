/*
 * Runs an on-screen wizard that scans for a new button, shows progress while it connects, lets the
 * user name it and then shows either a completion screen or an error screen. onCreate picks the
 * start screen from the welcome_screen extra and the Bluetooth state. An animation or a 2-second
 * Handler delay then leads to startSearch, which starts the remote scan wizard and hands each
 * callback to the UI thread. The found, private, verifying and result callbacks drive onFlicFound,
 * onPrivateFound, the final progress loop with onFlicConnected, and onScanFinished; these swap
 * texts and images through shared shrink and grow animations. Remote calls go through RPCThreads,
 * while the progress counter is changed only on the UI thread. saveFlicName subscribes to the
 * button cache, renames the button and shows the result, and tryAgainClick resets the search flags
 * and schedules a new search.
 */
package io.selrera.ui.ui.activities;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.Bluetooth;
import io.selrera.core.buttons.Color;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.buttons.ButtonCodec;
import io.selrera.service.cache.buttons.ButtonList;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.buttons.Field;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.FlicManagerMirror;
import io.selrera.service.mirrors.services.FlicServiceMirror;
import io.selrera.service.mirrors.services.ManagerMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.services.java.FlicManager;
import io.selrera.ui.R;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.UiConstants;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.main.buttons.BitmapCache;
import io.selrera.ui.utils.HelpFunctions;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The BaseActivity hooks used here are onLoaded to register the Bluetooth listener, onBeforeUnload
 * for the last remote calls, and unload to drop the cache subscription.
 */
public class SearchWizardActivity extends BaseActivity {
    private static final Logger logger = LoggerFactory.getLogger(SearchWizardActivity.class);
    private RelativeLayout root;
    private TextView title;
    private TextView subtitle;
    private LinearLayout footer;
    private TextView footerTitle;
    private TextView footerTitle2;
    private ImageView contentImage;
    private ImageView progressSpinnerImage;
    /**
     * Step counter shared by the fast, slow and final progress loops. Each runnable adds one
     * before re-entering its loop, and the value is shown directly as the spinner's progress.
     * onFlicFound resets it to 0, and the final loop ends once it reaches 200.
     */
    private int progressCount = 0;
    private Handler handler;
    /**
     * Handler callbacks are removed by identity, so the instances created in onCreate must be the
     * same ones passed to both postDelayed and removeCallbacks.
     */
    private Runnable advanceProgressRunnable;
    private Runnable finalProgressRunnable;
    /**
     * These are single shared instances built in onCreate. Several flows replace shrinkAnimation's
     * listener before starting it, so only the listener set last runs when it ends.
     */
    private AnimationSet shrinkAnimation;
    private AnimationSet growAnimation;
    /**
     * Duration in ms of the text fade-ins and fade-outs; the shrink and grow sets run for 300 ms
     * instead.
     */
    private int animationDuration = 200;
    private DonutProgress progressSpinner;
    /**
     * Guards that let repeated found or private callbacks run their transition once per search;
     * tryAgainClick clears both.
     */
    private boolean flicFound = false;
    private boolean privateFound = false;
    private ImageView addNew;
    private LinearLayout contentProgress;
    private MaterialEditText editName;
    private TextView addNewText;
    /**
     * Closes the wizard. The footer links get this listener back whenever tryAgainClick returns
     * the screen to searching.
     */
    private View.OnClickListener finishClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    /**
     * Read from the welcome_screen intent extra. When true, a search starts only after a tap on
     * addNew, and onLoaded does not schedule the automatic Bluetooth check.
     */
    private boolean welcomeScreen;
    private TextView welcomeTitle;
    private TextView welcomeGuide;
    private Runnable advanceSlowRunnable;
    private LinearLayout startTitle;
    /**
     * Lowercased id of the button being verified, set in onVerifying. It stays null until then,
     * and the Bluetooth listener uses that null to tell whether pairing has begun.
     */
    private String buttonId;
    private TextView actionExampleTitle;
    private TextView actionExampleSubTitle;
    private TextView actionExampleClick;
    private TextView actionExampleDoubleClick;
    private TextView actionExampleHold;
    private TextView actionExampleClickSub;
    private TextView actionExampleDoubleClickSub;
    private TextView actionExampleHoldSub;
    private CardView actionExample;
    private ImageView actionDone;
    private TextView flicNameView;
    private Button footerActionButton;
    private LinearLayout actionExampleClickWrapper;
    private LinearLayout actionExampleDoubleClickWrapper;
    private LinearLayout actionExampleHoldWrapper;
    private View progress1View;
    private View progress2View;
    private View progress3View;
    private View buttonBackground;
    private View addNewPoint;
    private View addNewPointLr;
    private RelativeLayout footerWrapper;
    /**
     * Starts the search only if Bluetooth is enabled when it runs. Every caller removes it before
     * reposting it with a 2-second delay, so at most one check is pending.
     */
    private Runnable bluetoothCheckRunnable;
    /**
     * Button data for the paired id. saveFlicName and its cache updates write it on the RPC
     * thread, and the UI step reads it to pick the icon and color.
     */
    ButtonList buttonList;
    /**
     * Current cache subscription. saveFlicName unsubscribes the old one before replacing it, and
     * unload unsubscribes it.
     */
    private ButtonsCache.Provider provider;

    /**
     * Binds the views, builds the shared animations and runnables, then chooses the start screen.
     * Outside the welcome screen, Bluetooth off shows the enable prompt, and Bluetooth on hides
     * the welcome parts and plays the add-new animation from the corner point. On the welcome
     * screen the wizard waits for a tap on addNew.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_wizard);

        HelpFunctions.setStatusBarColor(this, android.graphics.Color.TRANSPARENT);

        title = ((TextView)findViewById(R.id.activity_search_content_title));
        subtitle = ((TextView)findViewById(R.id.activity_search_content_title2));
        footer = ((LinearLayout)findViewById(R.id.activity_search_footer));
        footerTitle = ((TextView)findViewById(R.id.activity_search_footer_title));
        footerTitle2 = ((TextView)findViewById(R.id.activity_search_footer_title2));
        contentImage = (ImageView)findViewById(R.id.activity_search_content_image);
        editName = (MaterialEditText)findViewById(R.id.activity_search_content_edit_name);
        footerActionButton = (Button)findViewById(R.id.activity_search_footer_action_button);
        flicNameView = (TextView)findViewById(R.id.activity_search_content_flic_name);
        actionExample = (CardView)findViewById(R.id.activity_search_content_action_example);
        actionDone = (ImageView)findViewById(R.id.activity_search_content_action_done);
        startTitle = (LinearLayout)findViewById(R.id.activity_search_start_title);
        contentProgress = (LinearLayout)findViewById(R.id.activity_search_content_progress);
        welcomeTitle = (TextView)findViewById(R.id.activity_search_start_title_welcome);
        welcomeGuide = (TextView)findViewById(R.id.activity_search_start_title_welcome_guide);
        addNewText = (TextView)findViewById(R.id.activity_search_add_new_text);
        actionExampleTitle = (TextView)findViewById(R.id.activity_search_content_action_example_title);
        actionExampleSubTitle = (TextView)findViewById(R.id.activity_search_content_action_example_sub_title);
        actionExampleClick = (TextView)findViewById(R.id.activity_search_content_action_example_click);
        actionExampleDoubleClick = (TextView)findViewById(R.id.activity_search_content_action_example_dclick);
        actionExampleHold = (TextView)findViewById(R.id.activity_search_content_action_example_hold);
        actionExampleClickSub = (TextView)findViewById(R.id.activity_search_content_action_example_click_sub);
        actionExampleDoubleClickSub = (TextView)findViewById(R.id.activity_search_content_action_example_dclick_sub);
        actionExampleHoldSub = (TextView)findViewById(R.id.activity_search_content_action_example_hold_sub);
        progress1View = findViewById(R.id.activity_search_content_progress1);
        progress2View = findViewById(R.id.activity_search_content_progress2);
        progress3View = findViewById(R.id.activity_search_content_progress3);
        actionExampleClickWrapper = (LinearLayout)findViewById(R.id.activity_search_content_action_example_click_wrapper);
        actionExampleDoubleClickWrapper = (LinearLayout)findViewById(R.id.activity_search_content_action_example_dclick_wrapper);
        actionExampleHoldWrapper = (LinearLayout)findViewById(R.id.activity_search_content_action_example_hold_wrapper);
        addNewPoint = findViewById(R.id.activity_search_add_new_point);
        buttonBackground = findViewById(R.id.activity_search_button_background);
        addNewPointLr = findViewById(R.id.activity_search_add_new_point_lr);

        progressSpinner = (DonutProgress)findViewById(R.id.activity_search_content_progress_spinner);

        footerWrapper = (RelativeLayout)findViewById(R.id.activity_search_footer_wrapper);

        // The Handler is created here on the UI thread, so every runnable posted to it, including
        // the progress loops, also runs on the UI thread.
        handler = new Handler();

        progressSpinnerImage = (ImageView)findViewById(R.id.activity_search_content_progress_spinner_image);

        root = ((RelativeLayout)findViewById(R.id.activity_search_root));

        // Each progress runnable bumps the shared counter and re-enters its phase, and that phase
        // posts the runnable again; a phase stops only when it stops reposting or is removed.
        advanceSlowRunnable = new Runnable() {
            @Override
            public void run() {
                progressCount += 1;
                advanceSlowProgress();
            }
        };

        advanceProgressRunnable = new Runnable() {
            @Override
            public void run() {

                progressCount += 1;
                advanceProgress();
            }
        };

        finalProgressRunnable = new Runnable() {
            @Override
            public void run() {
                progressCount += 1;
                advanceFinalProgress();
            }
        };

        bluetoothCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // If Bluetooth is still off, nothing is rescheduled here. The Bluetooth listener
                // from onLoaded, or a later try-again, posts the check again.
                if (Bluetooth.getInstance().isEnabled()) {
                    startSearch();
                }
            }
        };

        welcomeTitle.setTypeface(UiService.Fonts.fontRegular);
        footerTitle2.setTypeface(UiService.Fonts.fontRegular);
        addNewText.setTypeface(UiService.Fonts.fontRegular);
        title.setTypeface(UiService.Fonts.fontRegular);

        flicNameView.setTypeface(UiService.Fonts.fontRegular);
        actionExampleSubTitle.setTypeface(UiService.Fonts.fontRegular);
        actionExampleTitle.setTypeface(UiService.Fonts.fontRegular);

        actionExampleClick.setTypeface(UiService.Fonts.fontRegular);
        actionExampleDoubleClick.setTypeface(UiService.Fonts.fontRegular);
        actionExampleHold.setTypeface(UiService.Fonts.fontRegular);

        footerTitle.setOnClickListener(finishClick);
        footerTitle2.setOnClickListener(finishClick);

        // Scales the view from full size to 10% around its center while fading it out over 300 ms;
        // the duration set on the set is applied to both children.
        shrinkAnimation = new AnimationSet(false);
        shrinkAnimation.setDuration(300);

        ScaleAnimation shrinkAnim = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        AlphaAnimation fadeOut2 = new AlphaAnimation(1.0f , 0.0f);
        fadeOut2.setInterpolator(new DecelerateInterpolator());

        shrinkAnimation.addAnimation(shrinkAnim);
        shrinkAnimation.addAnimation(fadeOut2);

        // Exact reverse of the shrink set, used to bring a view back after its image or drawable
        // has been swapped.
        growAnimation = new AnimationSet(false);
        growAnimation.setDuration(300);

        ScaleAnimation growAnim = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        AlphaAnimation fadeIn3 = new AlphaAnimation(0.0f , 1.0f);
        fadeIn3.setInterpolator(new DecelerateInterpolator());

        growAnimation.addAnimation(growAnim);
        growAnimation.addAnimation(fadeIn3);

        // The point is square with a side of one tenth of getDisplaySize().second; for example,
        // 1920 gives 192 px. It is centered with a 15 dp bottom margin.
        int buttonSize = HelpFunctions.getDisplaySize(this).second / 10;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize,  buttonSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.bottomMargin = (int)HelpFunctions.dpToPx(15);
        addNewPoint.setLayoutParams(params);

        // addNewPointLr has the same side but sits in the bottom-end corner, 10 dp from both
        // edges. It is where the corner animation in animateAddNewButton starts.
        buttonSize = HelpFunctions.getDisplaySize(this).second / 10;
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(buttonSize,  buttonSize);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params3.addRule(RelativeLayout.ALIGN_PARENT_END);
        params3.rightMargin = (int)HelpFunctions.dpToPx(10);
        params3.bottomMargin = (int)HelpFunctions.dpToPx(10);
        addNewPointLr.setLayoutParams(params3);

        addNew = ((ImageView)findViewById(R.id.activity_search_add_new));
        welcomeScreen = getIntent().getBooleanExtra("welcome_screen", false);
        // Outside the welcome screen the wizard starts on its own. With Bluetooth off it shows the
        // prompt; with Bluetooth on, the corner animation ends by scheduling the check that calls
        // startSearch.
        if (!welcomeScreen) {
            if (!Bluetooth.getInstance().isEnabled()) {
                addNewPointLr.setVisibility(View.GONE);

                // With Bluetooth off, addNew gets the full one-tenth side; the Bluetooth-on branch
                // makes it 20 dp smaller. Both branches center it with a 25 dp bottom margin.
                int buttonSize2 = HelpFunctions.getDisplaySize(this).second / 10;
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(buttonSize2,  buttonSize2);
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                params2.bottomMargin = (int)HelpFunctions.dpToPx(25);
                addNew.setLayoutParams(params2);

                showBluetoothDisabled();
            } else {
                int buttonSize2 = (int) ((HelpFunctions.getDisplaySize(this).second / 10) - HelpFunctions.dpToPx(20));
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(buttonSize2,  buttonSize2);
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                params2.bottomMargin = (int)HelpFunctions.dpToPx(25);
                addNew.setLayoutParams(params2);

                // addNewPoint is made INVISIBLE rather than GONE, so it keeps its layout position
                // until the corner animation's end makes it VISIBLE.
                addNew.setVisibility(View.GONE);
                startTitle.setVisibility(View.GONE);
                welcomeGuide.setVisibility(View.GONE);
                addNew.setVisibility(View.GONE);
                addNewText.setVisibility(View.GONE);
                addNewPoint.setVisibility(View.INVISIBLE);
                welcomeTitle.setText("Scan a new");

                // With closeLeftPoint true, the animation starts from the corner point and ends by
                // scheduling the Bluetooth check that leads to startSearch.
                animateAddNewButton(false, true);
            }
        } else {
            addNewPointLr.setVisibility(View.GONE);

            // On the welcome screen the Bluetooth state is checked at tap time. The tap either
            // shows the Bluetooth prompt or starts the add-new animation without the corner point.
            addNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Bluetooth.getInstance().isEnabled()) {
                        showBluetoothDisabled();
                    } else {
                        animateAddNewButton(false, false);
                    }
                }
            });
        }
    }

    /**
     * Both remote calls run on the RPC thread and share one try block. If unpair throws,
     * renameButton is skipped and only the error is logged.
     */
    @Override
    public void onBeforeUnload() {
        super.onBeforeUnload();
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ManagerMirror.getInstance().unpair("LoginActivity" + System.identityHashCode(this));
                    FlicManagerMirror.getInstance().renameButton("SearchWizardActivity.flicWasNamed" + System.identityHashCode(SearchWizardActivity.this), buttonId);
                } catch (Exception e) {
                    logger.error("onFlicDestroy", e);
                }
            }
        });
    }

    /**
     * Registers the listener under the key SearchWizardActivity, and onPause removes it with that
     * same string, so the two must stay equal. When Bluetooth turns on while buttonId is still
     * null, the listener replays the add-new animation. It schedules the 2-second check only while
     * the activity is in the foreground.
     */
    @Override
    public void onLoaded() {
        super.onLoaded();
        Bluetooth.getInstance().addListener(new Bluetooth.Listener() {
            @Override
            public void onStateChanged(final boolean enabled) {
                if (enabled && buttonId == null) {
                    runOnUiThread(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            animateAddNewButton(false, false);
                            if (UiService.getInstance().isActivityForeground()) {
                                handler.removeCallbacks(bluetoothCheckRunnable);
                                handler.postDelayed(bluetoothCheckRunnable, 2000);
                            }
                        }
                    });
                }
            }

            @Override
            public String getKey() {
                return "SearchWizardActivity";
            }
        });

        // Outside the welcome screen, a search not yet started is scheduled here as well. Removing
        // the runnable first keeps a single check pending even if onCreate's animation has already
        // posted one.
        if (!scanStarted && !welcomeScreen) {
            handler.removeCallbacks(bluetoothCheckRunnable);
            handler.postDelayed(bluetoothCheckRunnable, 2000);
        }
    }

    /**
     * Turns addNew into a Bluetooth prompt: new text, a Bluetooth icon and a click that calls
     * Bluetooth.startScan. The search itself is started later by the listener or a scheduled
     * check.
     */
    private void showBluetoothDisabled() {
        welcomeGuide.setText("Your Bluetooth is turned off");
        addNewText.setText("Click to enable Bluetooth\nand start a Flic scan");
        addNew.setBackground(ContextCompat.getDrawable(this, R.drawable.bluetooth_blue_icon));
        addNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bluetooth.getInstance().startScan();
            }
        });
    }

    /**
     * Set once startSearch runs, and onLoaded skips the automatic check while it is true. Nothing
     * in this class clears it.
     */
    private boolean scanStarted = false;
    /**
     * Starts the remote scan wizard from the RPC thread. Each callback moves its work to the UI
     * thread, where scanStage records the furthest stage reached: 1 after onFinished, 2 after a
     * button is found, and 3 while connecting. Math.max keeps a late or repeated callback from
     * lowering the stage.
     */
    private void startSearch() {
        scanStarted = true;
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final FlicManagerMirror.ScanWizardCallback callback = new FlicManagerMirror.ScanWizardCallback() {
                        int scanStage = 0;

                        @Override
                        public void onFinished() {
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    // onFinished counts as stage 1 and shows the locked-button
                                    // message through onPrivateFound.
                                    scanStage = Math.max(scanStage, 1);
                                    onPrivateFound();
                                }
                            });

                        }

                        @Override
                        public void onButtonFound(final String buttonId) {
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    scanStage = Math.max(scanStage, 2);
                                    // Ids are lowercased here and in onVerifying, so the ids
                                    // passed on and the stored buttonId use the same case.
                                    onFlicFound(buttonId.toLowerCase());
                                }
                            });
                        }

                        @Override
                        public void onConnecting(String buttonId) {
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    scanStage = Math.max(scanStage, 3);
                                }
                            });
                        }

                        // The remote forgetButton call goes to the RPC thread. Meanwhile the UI
                        // thread stops the fast and slow loops and runs the final loop up to 200,
                        // which then calls onFlicConnected. Stopping both loops first keeps them
                        // from advancing the shared counter alongside the final loop.
                        @Override
                        public void onVerifying(final String buttonId) {
                            RPCThreads.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FlicManagerMirror.getInstance().forgetButton(buttonId);
                                    } catch (ServiceException e) {
                                        logger.error("onCompleted", e);
                                    }
                                }
                            });
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    handler.removeCallbacks(advanceProgressRunnable);
                                    handler.removeCallbacks(advanceSlowRunnable);
                                    SearchWizardActivity.this.buttonId = buttonId.toLowerCase();
                                    advanceFinalProgress();
                                }
                            });
                        }

                        @Override
                        public void onResult(final ScanWizardResult scanResult) {
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    ScanWizardResult result = scanResult;
                                    // A plain timeout is refined by how far the scan got
                                    if (result == ScanWizardResult.WizardFailedTimeout) {
                                        // For example, a timeout after onButtonFound but before
                                        // onConnecting leaves scanStage at 2 and is shown as
                                        // WizardButtonConnectionTimeout. A timeout with no earlier
                                        // callback stays at 0 and becomes
                                        // WizardNoButtonsFoundDuringScan.
                                        switch (scanStage) {
                                            case 0:
                                                result = ScanWizardResult.WizardNoButtonsFoundDuringScan;
                                                break;
                                            case 1:
                                                result = ScanWizardResult.WizardOnlyPrivateButtonsFoundDuringScan;
                                                break;
                                            case 2:
                                                result = ScanWizardResult.WizardButtonConnectionTimeout;
                                                break;
                                            case 3:
                                                result = ScanWizardResult.WizardButtonVerifyTimeout;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    onScanFinished(result);
                                }
                            });
                        }
                    };
                    // A ServiceException here is logged, and the retry options are shown.
                    FlicManagerMirror.getInstance().startScanWizard(callback);
                } catch (ServiceException e) {
                    logger.error("startSearch", e);
                    runOnUiThread(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            showRetryOptions();
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the Bluetooth listener by its key and cancels any pending check. On the RPC thread
     * it then calls startScan, but only if FlicServiceMirror reports initialized; failures are
     * only logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        Bluetooth.getInstance().removeListener("SearchWizardActivity");
        handler.removeCallbacks(bluetoothCheckRunnable);
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (FlicServiceMirror.getInstance().isInitialized()) {
                    try {
                        FlicManagerMirror.getInstance().startScan();
                    } catch (ServiceException e) {
                        logger.error("onPause", e);
                    }
                }
            }
        });
    }

    /**
     * Animates the add-new points. shrink=true plays addNewPoint from 10x scale and 100 dp up back
     * down to 10% at its own place, which reverses the state shrinkSet leaves, and then hides it.
     * shrink=false ends on the search screen and starts either from the corner point
     * (closeLeftPoint) or from the centered addNew button.
     */
    private void animateAddNewButton(boolean shrink, boolean closeLeftPoint) {
        if (shrink) {
            final AnimationSet set = new AnimationSet(false);
            set.setDuration(300);
            // fillAfter holds the 10% end state until the end listener clears the animation and
            // sets the view GONE.
            set.setFillAfter(true);
            ScaleAnimation shrinkAnim = new ScaleAnimation(10.0f, 0.1f, 10.0f, 0.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            TranslateAnimation transformAnim = new TranslateAnimation(0,0,  -HelpFunctions.dpToPx(100), 0);
            set.addAnimation(shrinkAnim);
            set.addAnimation(transformAnim);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    addNewPoint.clearAnimation();
                    addNewPoint.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            addNewPoint.startAnimation(set);
        } else {
            final AnimationSet growTransformRightSet = new AnimationSet(false);
            growTransformRightSet.setDuration(300);
            // Without fillAfter, addNewPointLr would snap back after growing; the end listener
            // hides it instead.
            growTransformRightSet.setFillAfter(false);
            growTransformRightSet.setInterpolator(new BounceInterpolator());

            // A pivot of 0,0 scales from the top-left corner, so the point spreads toward the
            // bottom-right. With the example values below, the translate moves it up and to the
            // left at the same time.
            ScaleAnimation growShrinkAnim = new ScaleAnimation(1.0f, 10.0f, 1.0f, 10.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            // With f and s the getDisplaySize() pair, x = dpToPx(10) + s/10 - s/2 - f/2 and y =
            // dpToPx(10) + s/10 - s - dpToPx(100). For f=1080, s=1920 and dpToPx giving 30 and
            // 300, this gives x = 30+192-960-540 = -1278 and y = 30+192-1920-300 = -1998.
            TranslateAnimation growTransformAnim = new TranslateAnimation(0.0f, HelpFunctions.dpToPx(10) + (HelpFunctions.getDisplaySize(this).second / 10) - (HelpFunctions.getDisplaySize(this).second / 2) - (HelpFunctions.getDisplaySize(this).first / 2),
                    0.0f, HelpFunctions.dpToPx(10) + (HelpFunctions.getDisplaySize(this).second / 10) - (HelpFunctions.getDisplaySize(this).second) - HelpFunctions.dpToPx(100));

            growTransformRightSet.addAnimation(growShrinkAnim);
            growTransformRightSet.addAnimation(growTransformAnim);

            final AnimationSet shrinkSet = new AnimationSet(false);
            shrinkSet.setDuration(300);
            // shrinkSet scales addNewPoint up 10x around its center and moves it 100 dp up.
            // fillAfter holds it there until animateAddNewButton(true, ...) plays the reverse.
            shrinkSet.setFillAfter(true);
            shrinkSet.setInterpolator(new BounceInterpolator());

            TranslateAnimation shrinkTransformAnim = new TranslateAnimation(0,0,  0,  -HelpFunctions.dpToPx(100));
            ScaleAnimation shrinkGrowAnim = new ScaleAnimation(1.0f, 10.0f, 1.0f, 10.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            shrinkSet.addAnimation(shrinkGrowAnim);
            shrinkSet.addAnimation(shrinkTransformAnim);

            if (closeLeftPoint) {
                growTransformRightSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        addNew.setVisibility(View.GONE);

                        contentImage.setVisibility(View.VISIBLE);
                        contentImage.startAnimation(growAnimation);
                        handler.removeCallbacks(bluetoothCheckRunnable);
                        handler.postDelayed(bluetoothCheckRunnable, 2000);
                        HelpFunctions.setStatusBarColor(SearchWizardActivity.this, ContextCompat.getColor(SearchWizardActivity.this, R.color.gray3));
                        AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
                        fadeIn.setInterpolator(new DecelerateInterpolator());
                        fadeIn.setDuration(animationDuration);
                        title.setVisibility(View.VISIBLE);
                        subtitle.setVisibility(View.VISIBLE);
                        contentProgress.setVisibility(View.VISIBLE);

                        title.startAnimation(fadeIn);
                        subtitle.startAnimation(fadeIn);
                        contentProgress.startAnimation(fadeIn);

                        addNewPointLr.setVisibility(View.GONE);
                        addNewPoint.setVisibility(View.VISIBLE);
                        // A duration of 0 makes addNewPoint jump straight to shrinkSet's filled
                        // end state, so both branches leave it enlarged and raised in the same
                        // way.
                        shrinkSet.setDuration(0);
                        addNewPoint.startAnimation(shrinkSet);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                addNewPointLr.startAnimation(growTransformRightSet);
            } else {
                // In this branch addNewPoint's own shrinkSet drives the transition while addNew
                // shrinks away, and the same search-screen steps run when shrinkSet ends.
                shrinkSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        addNew.setVisibility(View.GONE);

                        contentImage.setVisibility(View.VISIBLE);
                        contentImage.startAnimation(growAnimation);
                        handler.removeCallbacks(bluetoothCheckRunnable);
                        handler.postDelayed(bluetoothCheckRunnable, 2000);
                        HelpFunctions.setStatusBarColor(SearchWizardActivity.this, ContextCompat.getColor(SearchWizardActivity.this, R.color.gray3));
                        AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
                        fadeIn.setInterpolator(new DecelerateInterpolator());
                        fadeIn.setDuration(animationDuration);
                        title.setVisibility(View.VISIBLE);
                        subtitle.setVisibility(View.VISIBLE);
                        contentProgress.setVisibility(View.VISIBLE);

                        title.startAnimation(fadeIn);
                        subtitle.startAnimation(fadeIn);
                        contentProgress.startAnimation(fadeIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                addNewPoint.startAnimation(shrinkSet);
                addNew.startAnimation(shrinkAnimation);
                addNewText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Runs once per search because of flicFound. It resets the spinner and the counter to 0, fades
     * the texts out and back in with the found message, and shrinks the content image. When the
     * shrink ends, it shows the spinner and its image and starts the fast progress loop.
     */
    private void onFlicFound(String buttonId) {
        if (flicFound) return;

        flicFound = true;

        progressSpinner.setProgress(0);
        progressCount = 0;

        // Only the title's fade-out carries the listener, so the new texts are set and faded in
        // once, even though the subtitle fades out in parallel.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(animationDuration);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                title.setText("Found a Flic");
                subtitle.setText("Connecting...");

                AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(animationDuration);

                title.startAnimation(fadeIn);
                subtitle.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        title.startAnimation(fadeOut);

        AlphaAnimation fadeOut2 = new AlphaAnimation(1.0f , 0.0f);
        fadeOut2.setInterpolator(new DecelerateInterpolator());
        fadeOut2.setDuration(animationDuration);
        subtitle.startAnimation(fadeOut2);

        // The listener on the shared shrinkAnimation is replaced before the animation starts, so
        // its end switches from the image to the spinner.
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentImage.setVisibility(View.GONE);
                progressSpinnerImage.setVisibility(View.VISIBLE);

                AnimationSet growAnimation2 = new AnimationSet(false);
                growAnimation2.setDuration(300);

                ScaleAnimation growAnim2 = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                AlphaAnimation fadeIn4 = new AlphaAnimation(0.0f , 1.0f);
                fadeIn4.setInterpolator(new DecelerateInterpolator());

                growAnimation2.addAnimation(growAnim2);
                growAnimation2.addAnimation(fadeIn4);

                progressSpinnerImage.startAnimation(growAnimation2);
                progressSpinner.setVisibility(View.VISIBLE);
                progressSpinner.startAnimation(growAnimation);
                advanceProgress();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentImage.startAnimation(shrinkAnimation);
    }

    /**
     * Fast phase: shows the counter and reposts every 40 ms, with the runnable adding 1 each time.
     * Starting from 0, it takes 141 steps, about 5.6 s, to pass 140, and then the slow phase
     * continues from the current count.
     */
    private void advanceProgress() {
        if (progressCount > 140) {
            advanceSlowProgress();
        } else {
            progressSpinner.setProgress(progressCount);
            handler.postDelayed(advanceProgressRunnable, 40);
        }
    }

    /**
     * Slow phase: the delay is the square of the count divided by 10 in integer math, so 141 gives
     * 1988 ms and 196 gives 3841 ms. Once the count passes 196 it returns without posting, so it
     * never reaches the 200 that the final phase waits for.
     */
    private void advanceSlowProgress() {
        if (progressCount > 196) return;

        progressSpinner.setProgress(progressCount);

        handler.postDelayed(advanceSlowRunnable, progressCount * progressCount / 10);
    }

    /**
     * Final phase after onVerifying: one step every 15 ms until 200, then onFlicConnected; from
     * 150, for example, that is 50 steps or about 750 ms. Progress is shown before the check, so a
     * count already at 200 or more connects at once.
     */
    private void advanceFinalProgress() {
        progressSpinner.setProgress(progressCount);

        if (progressCount >= 200) {
            onFlicConnected();
        } else {
            handler.postDelayed(finalProgressRunnable, 15);
        }
    }

    /**
     * Runs once per search because of privateFound. It fades in the locked-button message and
     * swaps the content image to the private drawable between a shrink and a grow.
     */
    private void onPrivateFound() {
        logger.debug("private found");
        if (privateFound) return;
        privateFound = true;


        AlphaAnimation fadeOut3 = new AlphaAnimation(1.0f , 0.0f);
        fadeOut3.setInterpolator(new DecelerateInterpolator());
        fadeOut3.setDuration(animationDuration);
        fadeOut3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                title.setText("Hmmm..");
                subtitle.setText("We found a Flic button but it is currently locked to another device.\n\nPress and hold the button to unlock. We will connect to it automatically :)");

                AlphaAnimation fadeIn5 = new AlphaAnimation(0.0f , 1.0f);
                fadeIn5.setInterpolator(new DecelerateInterpolator());
                fadeIn5.setDuration(animationDuration);

                title.startAnimation(fadeIn5);
                subtitle.startAnimation(fadeIn5);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        title.startAnimation(fadeOut3);

        AlphaAnimation fadeOut4 = new AlphaAnimation(1.0f , 0.0f);
        fadeOut4.setInterpolator(new DecelerateInterpolator());
        fadeOut4.setDuration(animationDuration);
        subtitle.startAnimation(fadeOut4);

        contentImage.startAnimation(shrinkAnimation);
        // The listener is installed right after startAnimation and replaces any earlier listener
        // on the shared shrinkAnimation.
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentImage.setBackground(ContextCompat.getDrawable(SearchWizardActivity.this, R.drawable.search_button_private));

                contentImage.startAnimation(growAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Called when the final loop reaches 200. buttonId is copied into connectId first, so the RPC
     * task uses the value from this moment. It stops the scan and sets normal latency remotely,
     * plays a connect sound, switches the texts to the naming step and shows the name field.
     */
    private void onFlicConnected() {
        final String connectId = this.buttonId;
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    FlicManagerMirror.getInstance().stopScan();
                    FlicManagerMirror.getInstance().setLatencyMode(connectId, FlicManagerMirror.LatencyMode.NormalLatency, FlicManager.MAX_BUFFER);
                } catch (ServiceException e) {
                    logger.error("flicConnectedFromSearchSuccess", e);
                }
            }
        });
        // The player releases itself in its completion listener once the sound ends.
        MediaPlayer mp = MediaPlayer.create(Android.getInstance().getApplication(), R.raw.first_connect);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(animationDuration);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                title.setText("Connected");
                subtitle.setText("Give your Flic a name to continue");
                footerTitle.setText("Not your first time?");
                footerTitle2.setText("Finish without naming");

                AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(animationDuration);

                title.startAnimation(fadeIn);
                subtitle.startAnimation(fadeIn);
                footerTitle.startAnimation(fadeIn);
                footerTitle2.startAnimation(fadeIn);

                editName.setVisibility(View.VISIBLE);
                editName.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        title.startAnimation(fadeOut);

        AlphaAnimation fadeOut2 = new AlphaAnimation(1.0f , 0.0f);
        fadeOut2.setInterpolator(new DecelerateInterpolator());
        fadeOut2.setDuration(animationDuration);
        subtitle.startAnimation(fadeOut2);
        footerTitle.startAnimation(fadeOut2);
        footerTitle2.startAnimation(fadeOut2);

        // Any edit, even clearing the field, shows the save button and hides the skip links. The
        // button then saves whatever text is present, including an empty string.
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                footerActionButton.setVisibility(View.VISIBLE);
                footerTitle.setVisibility(View.GONE);
                footerTitle2.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        footerActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFlicName(editName.getText().toString());
            }
        });
    }

    /**
     * Unsubscribes the cache provider if saveFlicName created one; a ServiceException from that
     * call propagates to the caller.
     */
    @Override
    public void unload() throws ServiceException {
        if (provider != null) CacheMirror.getInstance().getButtons().unsubscribe(provider);
    }

    /**
     * On the RPC thread, this replaces the cache subscription with one for the paired id, fills
     * buttonList and starts runScanWizard, whose listener reacts only to a failed scan result.
     * Then, on the UI thread, it shows the button's icon and color, renames the button remotely
     * and fades in the completion screen.
     */
    private void saveFlicName(final String name) {
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Only one provider stays subscribed: the previous one is unsubscribed first, and
                // a failure there is ignored.
                if (provider != null) {
                    try {
                        CacheMirror.getInstance().getButtons().unsubscribe(provider);
                    } catch (ServiceException ex) { // intentional noop
                    }
                }
                // The selector requests the SPU, COLOR, READY, ACTIVE_DISCONNECT and UUID flags
                // for this one button id, and every cache update rebuilds buttonList from the full
                // data.
                provider = new ButtonsCache.Provider(new ButtonSelector(new ButtonSelector.FieldsMapSelector(new HashMap<String, ButtonSelector.ButtonFieldSelector>() {{
                    put(buttonId, new ButtonSelector.ButtonFieldSelector(new HashMap<Field, ButtonSelector.ButtonFieldSelector.FlagField>() {{
                        put(Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                        put(Field.COLOR, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                        put(Field.READY, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                        put(Field.ACTIVE_DISCONNECT, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                        put(Field.UUID, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                    }}));
                }})), new ButtonsCache.Spec() {
                    @Override
                    public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> changes) {
                        buttonList = new ButtonList(data);
                    }
                });

                try {
                    CacheMirror.getInstance().getButtons().update(provider, true);
                } catch (ServiceException ex) { // intentional noop
                }
                // buttonList is also built right after update(provider, true), so the UI step
                // below has data to read the icon and color from.
                buttonList = new ButtonList(provider.getData());

                try {
                    // The key built from the activity's identity hash is the same string that
                    // onBeforeUnload passes to renameButton.
                    FlicManagerMirror.getInstance().runScanWizard("SearchWizardActivity.flicWasNamed" + System.identityHashCode(SearchWizardActivity.this), buttonId, false, true, false, false, false, new FlicManagerMirror.ScanListener() {
                        @Override
                        public void onButtonFound(String buttonId) {

                        }

                        @Override
                        public void onScanProgress(int progress) {

                        }

                        @Override
                        public void onScanComplete(boolean success, int errorCode, boolean isRespondingToBroadcast, boolean isGbUser, boolean isPrivate) {

                        }

                        @Override
                        public void onScanTimeout(int timeout) {

                        }

                        @Override
                        public void onPairing(boolean success, int errorCode, boolean isRespondingToBroadcast, boolean isGbUser) {

                        }

                        @Override
                        public void onScanResult(boolean success, int errorCode, boolean isRespondingToBroadcast, boolean isGbUser) {
                            // Only a failed scan result with isGbUser set reacts here, by playing
                            // a RubberBand effect on contentImage for
                            // UiConstants.rubberBandDurationMs on the UI thread.
                            if (isGbUser && !success) {
                                runOnUiThread(new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        YoYo.with(Techniques.RubberBand).duration(UiConstants.rubberBandDurationMs).playOn(contentImage);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onConnect(boolean success, int errorCode, boolean isRespondingToBroadcast, boolean isGbUser) {

                        }

                        @Override
                        public void onDisconnect() {
                        }
                    });
                } catch (ServiceException ex) {
                    Log.d("SearchWizardActivity", "RemoteException", ex);
                }
                
                // This UI step is posted after the remote calls above have returned, so buttonList
                // has already been built when it runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the spinner's shrink ends, the spinner is reset and hidden and the
                        // content image shows the button's icon. BitmapCache delivers the drawable
                        // through a callback, so it is set through runOnUiThread.
                        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                progressSpinner.setProgress(0);
                                progressSpinner.setVisibility(View.GONE);
                                progressSpinnerImage.setVisibility(View.GONE);

                                contentImage.setVisibility(View.VISIBLE);

                                BitmapCache.getInstance().loadIcon(SearchWizardActivity.this, buttonList.getById(buttonId), new BitmapCache.DrawableCallback() {
                                    @Override
                                    public void onDrawableReady(final Drawable drawable) {
                                        runOnUiThread(() -> contentImage.setBackground(drawable));
                                    }
                                });

                                contentImage.startAnimation(growAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The spinner uses the shared shrinkAnimation with the listener just set,
                        // while its image uses a separate set built below, so only the spinner's
                        // end triggers that listener.
                        progressSpinner.startAnimation(shrinkAnimation);

                        AnimationSet shrinkSet = new AnimationSet(false);
                        shrinkSet.setDuration(300);

                        ScaleAnimation shrinkAnim = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);

                        AlphaAnimation fadeOut2 = new AlphaAnimation(1.0f , 0.0f);
                        fadeOut2.setInterpolator(new DecelerateInterpolator());

                        shrinkSet.addAnimation(shrinkAnim);
                        shrinkSet.addAnimation(fadeOut2);
                        progressSpinnerImage.startAnimation(shrinkSet);

                        Drawable flicBackground;

                        // The button color picks the tint of the three progress views, the status
                        // bar color and a top-left to bottom-right gradient for buttonBackground.
                        // WHITE and GITD share one branch, and any other color gets the same
                        // values as TURQUOISE.
                        Color color = buttonList.getById(buttonId).getColor();
                        switch (color) {
                            case FLIC_COLOR_BLACK:
                                progress1View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_black3));
                                progress2View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_black3));
                                progress3View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_black3));

                                HelpFunctions.setStatusBarColor(SearchWizardActivity.this, android.graphics.Color.parseColor("#727474"));
                                flicBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                                        new int[] {0xFF727474, 0xFF161717});

                                break;
                            case FLIC_COLOR_WHITE:
                            case FLIC_COLOR_GITD:
                                progress1View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_white2));
                                progress2View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_white2));
                                progress3View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_white2));

                                HelpFunctions.setStatusBarColor(SearchWizardActivity.this, android.graphics.Color.parseColor("#DCDCDC"));
                                flicBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                                        new int[] {0xFFFFFFFF, 0xFF505050});

                                break;
                            case FLIC_COLOR_TURQUOISE:
                                progress1View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_mint));
                                progress2View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_mint));
                                progress3View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_mint));

                                HelpFunctions.setStatusBarColor(SearchWizardActivity.this, android.graphics.Color.parseColor("#71D9D7"));
                                flicBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                                        new int[] {0xFF71d9d7, 0xFF41a3a2});

                                break;
                            case FLIC_COLOR_YELLOW:
                                progress1View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_yellow));
                                progress2View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_yellow));
                                progress3View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_yellow));

                                HelpFunctions.setStatusBarColor(SearchWizardActivity.this, android.graphics.Color.parseColor("#F3ED77"));
                                flicBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                                        new int[] {0xFFf3ed77, 0xFFcbbd3f});

                                break;
                            case FLIC_COLOR_GREEN:
                                progress1View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_green2));
                                progress2View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_green2));
                                progress3View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_green2));

                                HelpFunctions.setStatusBarColor(SearchWizardActivity.this, android.graphics.Color.parseColor("#9AD971"));
                                flicBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                                        new int[] {0xFF9ad971, 0xFF5f962e});

                                break;
                            default:
                                progress1View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_mint));
                                progress2View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_mint));
                                progress3View.setBackgroundColor(ContextCompat.getColor(SearchWizardActivity.this, R.color.button_mint));

                                HelpFunctions.setStatusBarColor(SearchWizardActivity.this, android.graphics.Color.parseColor("#71D9D7"));

                                flicBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                                        new int[] {0xFF71d9d7, 0xFF41a3a2});
                                break;
                        }
                        buttonBackground.setBackground(flicBackground);

                        AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
                        fadeIn.setInterpolator(new DecelerateInterpolator());
                        fadeIn.setDuration(animationDuration);

                        buttonBackground.startAnimation(fadeIn);

                        // Reverses the raised, enlarged addNewPoint state left by shrinkSet and
                        // then hides the point.
                        animateAddNewButton(true, false);

                        // The rename runs on the RPC thread with the name exactly as typed. A
                        // failure is only logged, and the completion screen still appears.
                        RPCThreads.getInstance().post(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    ManagerMirror.getInstance().renameButton(buttonId, name);
                                } catch (ServiceException e) {
                                    logger.error("flicWasNamed", e);
                                }
                            }
                        });

                        // progress2View is made fully opaque here; the other two progress views
                        // keep their alpha.
                        progress2View.setAlpha(1.0f);
                        startTitle.setVisibility(View.GONE);

                        AlphaAnimation fadeOut3 = new AlphaAnimation(1.0f , 0.0f);
                        fadeOut3.setInterpolator(new DecelerateInterpolator());
                        fadeOut3.setDuration(animationDuration);
                        fadeOut3.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // FLIC_COLOR_BLACK gets one text color for title and subtitle, and
                                // every other color gets the other one.
                                int titleColor = (color == Color.FLIC_COLOR_BLACK) ? android.graphics.Color.parseColor("#dddddd") : android.graphics.Color.parseColor("#888888");
                                title.setTextColor(titleColor);
                                subtitle.setTextColor(titleColor);

                                title.setText("Pairing Complete!");
                                subtitle.setText("We hope you use your new powers for something good.");

                                AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
                                fadeIn.setInterpolator(new DecelerateInterpolator());
                                fadeIn.setDuration(animationDuration);

                                editName.setVisibility(View.GONE);
                                title.startAnimation(fadeIn);
                                subtitle.startAnimation(fadeIn);

                                flicNameView.setVisibility(View.VISIBLE);
                                flicNameView.setText(name);
                                flicNameView.startAnimation(fadeIn);

                                footerActionButton.setText("FINISH");
                                footerActionButton.startAnimation(fadeIn);
                                footerTitle.setVisibility(View.GONE);

                                // From here on, the action button finishes the activity instead of
                                // saving the name again.
                                footerActionButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        title.startAnimation(fadeOut3);

                        AlphaAnimation fadeOut4 = new AlphaAnimation(1.0f , 0.0f);
                        fadeOut4.setInterpolator(new DecelerateInterpolator());
                        fadeOut4.setDuration(animationDuration);
                        subtitle.startAnimation(fadeOut4);
                        footerActionButton.startAnimation(fadeOut4);
                        editName.startAnimation(fadeOut4);
                    }
                });
            }
        });
    }

    /**
     * Shows the screen for a scan wizard result. It stops the fast and slow loops, restarts
     * scanning on the RPC thread and fades the texts out. When the shared shrink ends, it maps the
     * result to one of the show methods, brings the content image back and hides the spinner.
     */
    private void onScanFinished(final FlicManagerMirror.ScanWizardCallback.ScanWizardResult result) {
        handler.removeCallbacks(advanceProgressRunnable);
        handler.removeCallbacks(advanceSlowRunnable);
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    FlicManagerMirror.getInstance().startScan();
                } catch (ServiceException e) {
                    logger.error("flicDiscoveredFromSearchFailedToConnect", e);
                }
            }
        });

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(animationDuration);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation fadeIn5 = new AlphaAnimation(0.0f , 1.0f);
                fadeIn5.setInterpolator(new DecelerateInterpolator());
                fadeIn5.setDuration(animationDuration);

                title.startAnimation(fadeIn5);
                subtitle.startAnimation(fadeIn5);
                footerTitle.startAnimation(fadeIn5);
                footerTitle2.startAnimation(fadeIn5);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // WizardOnlyPrivateButtonsFoundDuringScan and WizardButtonIsPrivate both lead to
                // the locked screen. Any result not listed goes to showUnknownError together with
                // its ordinal.
                switch (result) {
                    case WizardNoButtonsFoundDuringScan:
                        logger.info("NO_BUTTONS_FOUND_DURING_SCAN");
                        showNoButtonsError();
                        break;
                    case WizardInternetBackendError:
                        logger.info("INTERNET_FAILURE");
                        showBackendError();
                        break;
                    case WizardOnlyPrivateButtonsFoundDuringScan:
                    case WizardButtonIsPrivate:
                        logger.info("ONLY_PRIVATE_BUTTONS_FOUND");
                        showLockedError(result.ordinal());
                        break;
                    case WizardButtonVerifyTimeout:
                        showVerifyTimeoutError();
                        break;
                    case WizardButtonConnectionTimeout:
                        logger.info("BUTTON_CONNECTION_TIMEOUT");
                        showConnectionTimeoutError();
                        break;
                    case WizardBluetoothError:
                        logger.info("BLUETOOTH_ERROR");
                        showBluetoothError();
                        break;
                    case WizardInvalidData:
                        logger.info("INVALID_BUTTON_RESPONSE");
                        showInvalidDataError();
                        break;
                    case WizardCancelledByUser:
                        logger.info("CANCELLED");
                        showCancelled();
                        break;
                    default:
                        logger.info("DEFAULT: " + result);
                        showUnknownError(result.ordinal());
                        break;
                }
                contentImage.setVisibility(View.VISIBLE);
                contentImage.startAnimation(growAnimation);

                progressSpinner.setVisibility(View.GONE);
                progressSpinnerImage.setVisibility(View.GONE);

                AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(animationDuration);

                title.startAnimation(fadeIn);
                subtitle.startAnimation(fadeIn);
                footerTitle.startAnimation(fadeIn);
                footerTitle2.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Before a button is found the content image is still visible, so it is the one that
        // shrinks. After onFlicFound the spinner and its image are showing instead, and both
        // shrink.
        if (contentImage.getVisibility() == View.VISIBLE) {
            contentImage.startAnimation(shrinkAnimation);
        } else {
            progressSpinner.startAnimation(shrinkAnimation);

            AnimationSet shrinkSet = new AnimationSet(false);
            shrinkSet.setDuration(300);

            ScaleAnimation shrinkAnim = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            AlphaAnimation fadeOut2 = new AlphaAnimation(1.0f , 0.0f);
            fadeOut.setInterpolator(new DecelerateInterpolator());

            shrinkSet.addAnimation(shrinkAnim);
            shrinkSet.addAnimation(fadeOut2);
            progressSpinnerImage.startAnimation(shrinkSet);
        }
        title.startAnimation(fadeOut);

        AlphaAnimation fadeOut2 = new AlphaAnimation(1.0f , 0.0f);
        fadeOut2.setInterpolator(new DecelerateInterpolator());
        fadeOut2.setDuration(animationDuration);
        subtitle.startAnimation(fadeOut2);
        footerTitle.startAnimation(fadeOut2);
        footerTitle2.startAnimation(fadeOut2);
    }

    /**
     * The result code text is the prefix followed by the ordinal in decimal; for example, ordinal
     * 3 gives 0x73 and ordinal 12 gives 0x712.
     */
    private void showLockedError(int resultOrdinal) {
        title.setText("Yikes!");
        subtitle.setText("The Flic you are trying to pair is currently locked to another device! " +
                "Press \"Try Again\"  to retry. \n\n" +
                "Pro Tip: Press and hold down a Flic button to unlock\n" +
                "Result code: 0x7" + resultOrdinal);
        contentImage.setBackground(ContextCompat.getDrawable(this, R.drawable.search_wizard_error));

        showLockedRetryOptions();
    }

    private void showBackendError() {
        // isBleConnected picks the word hub or phone in the internet-connection hint.
        boolean isHub = MirrorConnector.getInstance().isBleConnected();
        String hubOrPhone = isHub ? "hub": "phone";
        title.setText("Yikes!");
        subtitle.setText("We looked everywhere, but are unable to reach our backend servers! If it's our fault, we are already hard at work to fix this. \n\nIn the meantime make sure to check that the " + hubOrPhone + " has a valid internet connection :) ");
        contentImage.setBackground(ContextCompat.getDrawable(this, R.drawable.search_wizard_error));

        showRetryOptions();
    }

    /**
     * This screen uses its own error icon, while the other error screens use search_wizard_error
     * and the cancelled screen uses the press-once image.
     */
    private void showNoButtonsError() {
        title.setText("Yikes!");
        subtitle.setText("Well this is awkward...We found no buttons during your scan! Be sure the Flic " +
                "you are trying to pair is not already connected to something else. Also make sure " +
                "it has enough battery power. If the red LED pulsates at least twice when you press " +
                "it, it should be fine.");
        contentImage.setBackground(ContextCompat.getDrawable(this, R.drawable.main_add_flic_error_icon));

        showRetryOptions();
    }

    private void showConnectionTimeoutError() {
        title.setText("Yikes!");
        // The wording depends on MirrorConnector.isBleConnected, and both versions end with the
        // same result code.
        if (MirrorConnector.getInstance().isBleConnected()) {
            subtitle.setText("It appears your Flic is having trouble connecting. Please try again. If the problem persists, contact our support.\nResult code: 0x73");
        } else {
            subtitle.setText("It appears your Flic is having trouble pairing - " +
                    "playing hard to get? Please try again :) \n\n" +
                    "If it doesn't work after a few times, try reboot your phone in case " +
                    "Bluetooth LE has hung. If you still can't get it to work go to Help & Feedback -> Send BT-Log and we will investigate.\nResult code: 0x73");
        }
        contentImage.setBackground(ContextCompat.getDrawable(this, R.drawable.search_wizard_error));

        showRetryOptions();
    }

    private void showVerifyTimeoutError() {
        title.setText("Yikes!");
        // As with the connection timeout, isBleConnected selects between two wordings that end
        // with the same code.
        if (MirrorConnector.getInstance().isBleConnected()) {
            subtitle.setText("It appears your Flic is having trouble pairing. Please try again. If that doesn\'t work try to re-insert the battery in the Flic and possibly try a new battery. If the problem persists, contact our support.\nResult code: 0x74");
        } else {
            subtitle.setText("It appears your Flic is having trouble pairing. " +
                    "Please try again :) \n\n" +
                    "If it doesn't work after a few times, try reboot your phone in case " +
                    "Bluetooth LE has hung. Also try to re-insert the battery in the Flic and " +
                    "possibly try a new battery. If you still can't get it to work go to Help " +
                    "& Feedback -> Send BT-Log and we will investigate.\n" +
                    "Result code: 0x74");
        }
        contentImage.setBackground(ContextCompat.getDrawable(this, R.drawable.search_wizard_error));

        showRetryOptions();
    }

    private void showCancelled() {
        title.setText("Cancelled");
        subtitle.setText("You left the Flic app so the scanning was aborted. Please press Try again.");
        contentImage.setBackground(ContextCompat.getDrawable(this, R.drawable.search_wizard_press_once));

        showRetryOptions();
    }

    private void showBluetoothError() {
        title.setText("Yikes!");
        // Hub and phone wordings differ by isBleConnected, and neither one adds a result code.
        if (MirrorConnector.getInstance().isBleConnected()) {
            subtitle.setText("An internal Bluetooth error occurred on the hub. Please contact our support.");
        } else {
            subtitle.setText("An internal Bluetooth error occurred in Android's Bluetooth. Please " +
                "restart Bluetooth or the whole device and hope it works after that. If you can't get it to work go to Help & Feedback -> Send BT-Log and we will investigate.");
        }

        contentImage.setBackground(ContextCompat.getDrawable(this, R.drawable.search_wizard_error));

        showRetryOptions();
    }

    private void showInvalidDataError() {
        title.setText("Yikes!");
        subtitle.setText("Something seems wrong with the button. Could you try re-insert the battery in the Flic and then try again? If you can't get it to work go to Help & Feedback -> Send BT-Log and we will investigate.\nResult code: 0x711");
        contentImage.setBackground(ContextCompat.getDrawable(this, R.drawable.search_wizard_error));

        showRetryOptions();
    }

    /**
     * Reached from the default case of onScanFinished; the ordinal is appended to the code text
     * the same way as in showLockedError.
     */
    private void showUnknownError(int resultOrdinal) {
        title.setText("Yikes!");
        subtitle.setText("We don't know what to tell you, but a rare error occurred, so rare we don't know what to call it! Please try again and hopefully the error will be resolved.\nResult code: 0x7" + resultOrdinal);
        contentImage.setBackground(ContextCompat.getDrawable(this, R.drawable.search_wizard_error));

        showRetryOptions();
    }

    /**
     * Puts the screen back into searching. It fades in the search texts, swaps the content image
     * to the press-once drawable through the shared shrink and grow, and gives the footer links
     * finishClick again. It also clears flicFound and privateFound and schedules the Bluetooth
     * check that starts a new search after 2 s. progressCount is reset later by onFlicFound.
     */
    private View.OnClickListener tryAgainClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlphaAnimation fadeOut3 = new AlphaAnimation(1.0f , 0.0f);
            fadeOut3.setInterpolator(new DecelerateInterpolator());
            fadeOut3.setDuration(animationDuration);
            fadeOut3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    title.setText("Searching for Flics");
                    subtitle.setText("Got your button?\nPress it once and see it light up");
                    footerTitle.setText("Looking for something else?");
                    footerTitle2.setText("Skip setup");

                    AlphaAnimation fadeIn5 = new AlphaAnimation(0.0f , 1.0f);
                    fadeIn5.setInterpolator(new DecelerateInterpolator());
                    fadeIn5.setDuration(animationDuration);

                    title.startAnimation(fadeIn5);
                    subtitle.startAnimation(fadeIn5);
                    footerTitle.startAnimation(fadeIn5);
                    footerTitle2.startAnimation(fadeIn5);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            title.startAnimation(fadeOut3);

            AlphaAnimation fadeOut4 = new AlphaAnimation(1.0f , 0.0f);
            fadeOut4.setInterpolator(new DecelerateInterpolator());
            fadeOut4.setDuration(animationDuration);
            subtitle.startAnimation(fadeOut4);
            footerTitle.startAnimation(fadeOut4);
            footerTitle2.startAnimation(fadeOut4);

            shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contentImage.setBackground(ContextCompat.getDrawable(SearchWizardActivity.this, R.drawable.search_wizard_press_once));

                    contentImage.startAnimation(growAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            contentImage.startAnimation(shrinkAnimation);


            footerTitle.setOnClickListener(finishClick);
            footerTitle2.setOnClickListener(finishClick);

            privateFound = false;
            flicFound = false;
            handler.removeCallbacks(bluetoothCheckRunnable);
            handler.postDelayed(bluetoothCheckRunnable, 2000);
        }
    };

    private void showLockedRetryOptions() {
        footerTitle.setText("You think it is resolved?");
        footerTitle2.setText("Try again");

        footerTitle.setOnClickListener(tryAgainClick);
        footerTitle2.setOnClickListener(tryAgainClick);
    }

    /**
     * Turns both footer links into a Try again action; tryAgainClick gives them finishClick again
     * when it runs.
     */
    private void showRetryOptions() {
        footerTitle.setText("You think it is resolved?");
        footerTitle2.setText("Try again");

        footerTitle.setOnClickListener(tryAgainClick);
        footerTitle2.setOnClickListener(tryAgainClick);
    }
}
