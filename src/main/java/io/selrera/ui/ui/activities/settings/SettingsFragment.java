/*
 * Builds the phone settings screen and writes each change back through Settings. onCreateView
 * inflates the layout and reads the app version. It wires the changelog, pause-all, resume-all and
 * logout cards, then calls addSettingsFields to build three grouped sections of setting rows. Each
 * row is seeded from the stored value and bound so a change is saved at once. onResume fills in
 * the user's name and email, either from the UserMirror service or from default shared
 * preferences, depending on whether a BLE connection is up. Mirror calls for pausing buttons and
 * logging out are posted to RPCThreads, and their UI work returns to the main thread via
 * runOnUiThread.
 */
package io.selrera.ui.ui.activities.settings;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Function;

import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.Bluetooth;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.mirrors.services.UserMirror;
import io.selrera.service.mirrors.services.ExecutorMirror;
import io.selrera.service.mirrors.services.ManagerMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.OptionalSelectField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.StringSelectField;
import io.selrera.ui.R;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.UiConstants;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.activities.main.MainActivity;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.services.UiService;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.utils.Settings;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.CountryFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.EnumSelectFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the host activity and the views looked up in onCreateView in fields, so onResume and the
 * many anonymous click and field callbacks can reach them later.
 */
public class SettingsFragment extends Fragment {
	private static final Logger logger = LoggerFactory.getLogger(SettingsActivity.class);
	/**
	 * Set from getActivity() in onCreateView. Every dialog, toast, resource lookup and
	 * runOnUiThread call below goes through it, so those paths need onCreateView to have run
	 * first.
	 */
	BaseActivity activity;
	private LinearLayout fieldContainer;
	private TextView emailView;
	private TextView nameView;

	/**
	 * A concrete select field over the NotificationLevel enum. It hands EnumSelectField the enum's
	 * Class object, which the erased generic parameter cannot supply. addSettingsFields creates
	 * two of these: one for button notifications and one for error notifications.
	 */
	public static class NotificationLevelField extends EnumSelectField<NotificationLevelField, Settings.NotificationSettings.NotificationLevel> {
		public NotificationLevelField() {
			super(Settings.NotificationSettings.NotificationLevel.class);
		}
	}

	/**
	 * Turns true only after a successful load in onResume, so after that the name and email are
	 * fetched at most once per fragment instance.
	 */
	private boolean dataLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View root = inflater.inflate(R.layout.fragment_phone_settings, container, false);
		// The cast requires the host to be a BaseActivity; any other host throws
		// ClassCastException here, before any view is wired.
		activity = (BaseActivity) getActivity();
		TextView version = (TextView) root.findViewById(R.id.activity_settings_version);
		emailView = (TextView) root.findViewById(R.id.activity_settings_email);
		nameView = (TextView) root.findViewById(R.id.activity_settings_name);
		ClickableCardView openChangelog = (ClickableCardView) root.findViewById(R.id.activity_settings_open_changelog);
		ClickableCardView globalPauseAll = (ClickableCardView) root.findViewById(R.id.activity_settings_global_pause_all_buttons);
		ClickableCardView globalResumeAll = (ClickableCardView) root.findViewById(R.id.activity_settings_global_resume_all_buttons);

		ClickableCardView logOut = (ClickableCardView) root.findViewById(R.id.activity_settings_logout);

		// When BLE is connected, the logout card is hidden and gets no listener; otherwise it is
		// shown and a tap opens the confirmation dialog.
		if (MirrorConnector.getInstance().isBleConnected()) {
			logOut.setVisibility(View.GONE);
		} else {
			logOut.setVisibility(View.VISIBLE);
			logOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmLogout();
				}
			});
		}

			fieldContainer = (LinearLayout) root.findViewById(R.id.activity_settings_field);

		HelpFunctions.setStatusBarColor(activity, 0);

		// Starts as an empty string, so the changelog title still has a usable label if the
		// package lookup throws NameNotFoundException. In that case the version text view is left
		// unset.
		String versionName = "";

		try {
			// Flags 0 asks for the basic PackageInfo only, which is enough to read versionName for
			// this app's own package.
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			version.setText(Android.getInstance().getApplication().getResources().getString(R.string.global_app_version) + ": " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// The final copy lets the anonymous listener capture it. A null versionName becomes empty,
		// so a title like "Changes" + " " + null does not end in the word null.
		final String versionLabel = versionName == null ? "" : versionName;

		openChangelog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The title is the popup title, a space, then the version, such as title + " " +
				// "2.3". The body uses getText, so any styling in the string resource is kept.
				UiService.getInstance().showDialog(Android.getInstance().getApplication().getResources().getString(R.string.activity_settings_changelog_popup_title) + " " + versionLabel, Android.getInstance().getApplication().getResources().getText(R.string.activity_settings_changelog_popup_text));
			}
		});

		globalPauseAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both toasts, this one and the one in the resume handler, are shown as soon as
				// the work is posted, not after it finishes. A later failure is reported
				// separately by showButtonUpdateFailed.
				Toast.makeText(activity, "All buttons paused!", Toast.LENGTH_SHORT).show();
				setAllButtonsPaused(true);
			}
		});

		globalResumeAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setAllButtonsPaused(false);
				Toast.makeText(activity, "All buttons resumed!", Toast.LENGTH_SHORT).show();
			}
		});
		// Runs last because addSettingsFields needs both activity and fieldContainer, and both are
		// set above.
		addSettingsFields();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// dataLoaded is set only after the views were filled, so a ServiceException leaves it
		// false and the next resume loads the name and email again.
		if (!dataLoaded) {
			String name, email;

			try {
				// Without BLE, the user comes from the UserMirror service, which can throw
				// ServiceException. With BLE, the name and email cached in default shared
				// preferences are used, each falling back to an empty string when the key is
				// absent.
				if (!MirrorConnector.getInstance().isBleConnected()) {
					UserMirror.UserInfo userInfo = UserMirror.getInstance().getCurrentUser();
					email = userInfo.email;

					// The last name is dropped when it is null, blank after trimming, or the
					// literal "unknown". For example, firstName "A" with lastName " unknown "
					// gives "A", while lastName "B" gives "A B".
					name =
							userInfo.lastName == null || userInfo.lastName.trim().equals("") || userInfo.lastName.trim().equals("unknown") ?
									userInfo.firstName :
									userInfo.firstName + " " + userInfo.lastName;
				} else {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					name = preferences.getString("prefs_key_user_name", "");
					email = preferences.getString("prefs_key_user_email", "");
				}
				emailView.setText(email);
				nameView.setText(name);
				dataLoaded = true;
			} catch (ServiceException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * p == true pauses every button and false resumes them. The work is posted to RPCThreads so
	 * the mirror calls run there rather than on the caller's thread. A ServiceException on one
	 * button is logged and the loop goes on with the others; any failure is shown to the user.
	 */
	private void setAllButtonsPaused(final boolean p) {
		RPCThreads.getInstance().post(new Runnable() {
			@Override
			public void run() {
				try {
					// Records whether any single setEnabled call threw, so one toast is shown
					// after the loop instead of one per button.
					boolean failed = false;
					// getButtonInfos can itself throw ServiceException. The outer catch handles
					// that case: no button is touched, and the same failure toast is shown.
					for (ManagerMirror.ButtonInfo buttonInfo : ManagerMirror.getInstance().getButtonInfos()) {
						try {
							ExecutorMirror.getInstance().setEnabled(buttonInfo.getDeviceId(), p);
						} catch (ServiceException e) {
							failed = true;
							logger.error("pauseAllButtons", e);
						}
					}
					if (failed) {
						showButtonUpdateFailed();
					}
				} catch (ServiceException e) {
					logger.error("pauseAllButtons", e);
					showButtonUpdateFailed();
				}
			}
		});
	}

	/**
	 * Called from the RPCThreads worker. The toast is posted with runOnUiThread because a Toast
	 * must be shown from a thread with a Looper, such as the main thread.
	 */
	private void showButtonUpdateFailed() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "Some buttons could not be updated!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The logout callbacks that call this run off the main thread, so the dismiss is posted to the
	 * UI thread where the dialog was shown.
	 */
	private void dismissProgressDialog(final ProgressDialog progressDialog) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Only the "Yes" action starts the logout; "No" runs an empty Runnable, which just closes the
	 * dialog.
	 */
	void confirmLogout() {
		UiService.getInstance()
				.showDialog(
						Android.getInstance().getApplication().getString(R.string.popup_actionbar_menu_spinner_log_out_title),
						Android.getInstance().getApplication().getText(R.string.popup_actionbar_menu_spinner_log_out_text),
						new Pair2<CharSequence, Runnable>("Yes", new Runnable() {
							@Override
							public void run() {
								// The progress dialog is built and shown before the logout work is
								// posted, so it stays up while UserMirror.logOut runs on
								// RPCThreads.
								final ProgressDialog progressDialog = new ProgressDialog(activity);
								progressDialog.setTitle(activity.getResources().getString(R.string.popup_actionbar_menu_spinner_sign_out_progress));
								progressDialog.setMessage(activity.getResources().getString(R.string.popup_actionbar_menu_spinner_sign_out_text));
								// show() is wrapped so that a failure to display is only logged,
								// and the logout still goes ahead.
								try {
									progressDialog.show();
								} catch (Throwable t) {
									logger.error("openLogOutPopup", t);
								}

								RPCThreads.getInstance().post(new Runnable() {
									@Override
									public void run() {
										try {
											// On success, the dialog is dismissed and MainActivity
											// is started with CLEAR_TOP and NEW_TASK plus the
											// boolean extra logout=true, then this activity
											// finishes. A ServiceException only dismisses the
											// dialog and logs, so the user stays on this screen.
											UserMirror.getInstance().logOut(new UserMirror.LogoutCallback() {
												@Override
												public void onSuccess() {
													dismissProgressDialog(progressDialog);
													logger.info("logout");
													Intent intent = new Intent(activity, MainActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
													intent.putExtra("logout", true);
													activity.startActivity(intent);
													activity.finish();
												}
											});
										} catch (ServiceException e) {
											dismissProgressDialog(progressDialog);
											logger.error("openLogOutPopup", e);
										}
									}
								});
							}
						}),
						new Pair2<CharSequence, Runnable>("No", new Runnable() {
							@Override
							public void run() {
							}
						}),
						true);
	}

	/**
	 * Creates three parent sections (notifications, system, location) from the same parent layout.
	 * It makes one field and wrapper per setting and binds each field so a change reaches
	 * Settings. Then each wrapper builds its row, and the sections are added to fieldContainer.
	 */
	private void addSettingsFields() {
		// NOTIFICATIONS ------------------------------------------------------------------------------
		//parent field
		final LinearLayout notificationsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.field_settings_parent_field, null);
		TextView label = (TextView) notificationsLayout.findViewById(R.id.field_settings_parent_label);
		label.setTypeface(UiService.Fonts.fontRegular);
		label.setText(getResources().getText(R.string.activity_settings_notifications_label));

		// SYSTEM ------------------------------------------------------------------------------
		//parent field
		final LinearLayout systemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.field_settings_parent_field, null);
		label = (TextView) systemLayout.findViewById(R.id.field_settings_parent_label);
		label.setTypeface(UiService.Fonts.fontRegular);
		label.setText(activity.getResources().getText(R.string.activity_settings_system_label));

		// LOCATION ------------------------------------------------------------------------------
		//parent field
		final LinearLayout locationContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.field_settings_parent_field, null);
		label = (TextView) locationContainer.findViewById(R.id.field_settings_parent_label);
		label.setTypeface(UiService.Fonts.fontRegular);
		label.setText(activity.getResources().getText(R.string.activity_settings_location_label));

		// BUTTONS
		// NOTIFY
		NotificationLevelField notificationLevelField = new NotificationLevelField();
		// The options are built from the NotificationLevel constants, each labelled by the
		// function below. isDeselectable returns false, so the user cannot clear the selection and
		// leave no level chosen.
		final EnumSelectFieldWrapper<NotificationLevelField, Settings.NotificationSettings.NotificationLevel> notificationLevelWrapper =
				new EnumSelectFieldWrapper<NotificationLevelField, Settings.NotificationSettings.NotificationLevel>(
						notificationLevelField,
						activity.getResources().getString(R.string.activity_settings_info_button_notifications_label),
						new Notice(
								activity.getResources().getString(R.string.activity_settings_info_button_notifications_title),
								activity.getResources().getString(R.string.activity_settings_info_button_notifications_text)),
						EnumSelectFieldWrapper.createOptions(Settings.NotificationSettings.NotificationLevel.class, new Function<Settings.NotificationSettings.NotificationLevel, String>() {
							@Override
							public String apply(Settings.NotificationSettings.NotificationLevel input) {
								switch (input) {
									case NONE:
										return Android.getInstance().getApplication().getString(R.string.activity_settings_none);
									case VIBRATE:
										return Android.getInstance().getApplication().getString(R.string.activity_settings_vibrate);
									case SOUND:
										return Android.getInstance().getApplication().getString(R.string.activity_settings_sound);
									default:
										// A constant other than NONE, VIBRATE or SOUND makes this
										// label function throw RuntimeException, so adding a level
										// to the enum needs a case here.
										throw new RuntimeException();
								}
							}
						})) {
					@Override
					protected boolean isDeselectable() {
						return false;
					}
				};

		// The field is seeded with the stored buttonLevel before binding, so the row opens on the
		// saved choice.
		notificationLevelField.getValue().value = new Equatable.ScalarValue<>(Settings.getNotificationSettings().buttonLevel);
		notificationLevelField.bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<Settings.NotificationSettings.NotificationLevel>>>() {
			@Override
			public void link(
					Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<Settings.NotificationSettings.NotificationLevel>>> field_) {
				// Read, modify, write: the whole NotificationSettings is fetched, only buttonLevel
				// is changed, and the object is saved back, so the other notification fields keep
				// their values.
				Settings.NotificationSettings notificationSettings = Settings.getNotificationSettings();
				notificationSettings.buttonLevel = field_.getData().value.value;
				Settings.setNotificationSettings(notificationSettings);
			}

			@Override
			public String getKey() {
				// Every Linkable in this method returns this same key string.
				return "SettingsActivity.addSettingsFields";
			}
		});

		// ERROR NOTIFICATIONS TOOGLE
		BooleanField toggleErrorNotificationField = new BooleanField(Settings.getNotificationSettings().errorNotification);
		final BooleanFieldWrapper toggleErrorNotificationWrapper =
				new BooleanFieldWrapper(
						toggleErrorNotificationField,
						activity.getResources().getString(R.string.activity_settings_info_error_notifications_label),
						new Notice(
								activity.getResources().getString(R.string.activity_settings_info_error_notifications_title),
								activity.getResources().getString(R.string.activity_settings_info_error_notifications_text)));

		toggleErrorNotificationField.bind(new Linkable<BooleanField.BooleanState>() {
			@Override
			public void link(Bindable<BooleanField.BooleanState> field_) {
				Settings.NotificationSettings notificationSettings = Settings.getNotificationSettings();
				// Same read-modify-write as the button level, changing only errorNotification.
				notificationSettings.errorNotification = field_.getData().value;
				Settings.setNotificationSettings(notificationSettings);
			}

			@Override
			public String getKey() {
				return "SettingsActivity.addSettingsFields";
			}
		});

		// ERROR NOTIFICATIONS POPUPS
		BooleanField toggleErrorPopupsField = new BooleanField(Settings.getNotificationSettings().errorPopups);
		final BooleanFieldWrapper toggleErrorPopupsWrapper =
				new BooleanFieldWrapper(
						toggleErrorPopupsField,
						activity.getResources().getString(R.string.activity_settings_info_error_popups_label),
						new Notice(
								activity.getResources().getString(R.string.activity_settings_info_error_popups_title),
								activity.getResources().getString(R.string.activity_settings_info_error_popups_text)));

		toggleErrorPopupsField.bind(new Linkable<BooleanField.BooleanState>() {
			@Override
			public void link(Bindable<BooleanField.BooleanState> field_) {
				Settings.NotificationSettings notificationSettings = Settings.getNotificationSettings();
				// Changes only errorPopups; the rest of NotificationSettings is written back
				// unchanged.
				notificationSettings.errorPopups = field_.getData().value;
				Settings.setNotificationSettings(notificationSettings);
			}

			@Override
			public String getKey() {
				return "SettingsActivity.addSettingsFields";
			}
		});

		// ERROR NOTIFICATION LEVELS
		NotificationLevelField notificationErrorField = new NotificationLevelField();
		final EnumSelectFieldWrapper<NotificationLevelField, Settings.NotificationSettings.NotificationLevel> notificationErrorLevelWrapper =
				new EnumSelectFieldWrapper<NotificationLevelField, Settings.NotificationSettings.NotificationLevel>(
						notificationErrorField,
						Android.getInstance().getApplication().getString(R.string.activity_settings_info_notify_error_label),
						new Notice(
								activity.getResources().getString(R.string.activity_settings_info_notify_error_title),
								activity.getResources().getString(R.string.activity_settings_info_notify_error_text)),
						EnumSelectFieldWrapper.createOptions(Settings.NotificationSettings.NotificationLevel.class, new Function<Settings.NotificationSettings.NotificationLevel, String>() {
							@Override
							public String apply(Settings.NotificationSettings.NotificationLevel input) {
								switch (input) {
									case NONE:
										return Android.getInstance().getApplication().getString(R.string.activity_settings_none);
									case VIBRATE:
										return Android.getInstance().getApplication().getString(R.string.activity_settings_vibrate);
									case SOUND:
										return Android.getInstance().getApplication().getString(R.string.activity_settings_sound);
									default:
										// Unlike the button level labels, an unknown constant here
										// yields a null label instead of throwing.
										return null;
								}
							}
						})) {
					@Override
					protected boolean isDeselectable() {
						return false;
					}
				};

		// Seeded with the stored errorLevel, which is kept apart from buttonLevel although both
		// fields use the same enum and labels.
		notificationErrorField.getValue().value = new Equatable.ScalarValue<>(Settings.getNotificationSettings().errorLevel);
		notificationErrorField.bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<Settings.NotificationSettings.NotificationLevel>>>() {
			@Override
			public void link(
					Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<Settings.NotificationSettings.NotificationLevel>>> field_) {
				Settings.NotificationSettings notificationSettings = Settings.getNotificationSettings();
				notificationSettings.errorLevel = field_.getData().value.value;
				Settings.setNotificationSettings(notificationSettings);
			}

			@Override
			public String getKey() {
				return "SettingsActivity.addSettingsFields";
			}
		});

		// AUTOSTART
		BooleanField autoStartField = new BooleanField(Settings.isAutoStart());
		final BooleanFieldWrapper autoStartWrapper =
				new BooleanFieldWrapper(
						autoStartField,
						activity.getResources().getString(R.string.activity_settings_info_start_up_label),
						new Notice(
								activity.getResources().getString(R.string.activity_settings_info_start_up_title),
								activity.getResources().getString(R.string.activity_settings_info_start_up_text)));

		autoStartField.bind(new Linkable<BooleanField.BooleanState>() {
			@Override
			public void link(Bindable<BooleanField.BooleanState> field_) {
				// The autostart flag has its own setter in Settings, so no read-modify-write of a
				// settings object is needed.
				Settings.setAutoStart(field_.getData().value);
			}

			@Override
			public String getKey() {
				return "SettingsActivity.addSettingsFields";
			}
		});

		// BLUETOOTH INDICATOR
		final BooleanField btIndicatorField = new BooleanField(Settings.isBtIndicator());
		final BooleanFieldWrapper btIndicatorWrapper =
				new BooleanFieldWrapper(
						btIndicatorField,
						activity.getResources().getString(R.string.activity_settings_info_bt_label),
						new Notice(
								activity.getResources().getString(R.string.activity_settings_info_bt_title),
								activity.getResources().getString(R.string.activity_settings_info_bt_text)));

		btIndicatorField.getValue().value = Settings.isBtIndicator();

		btIndicatorField.bind(new Linkable<BooleanField.BooleanState>() {
			@Override
			public void link(Bindable<BooleanField.BooleanState> field_) {
				// After the flag is stored, the indicator refresh is posted to the UI thread.
				// Turning it on while Bluetooth is off shows the Bluetooth-off notification under
				// NOTIFICATION_ID_BLUETOOTH_OFF; turning it on with Bluetooth on shows nothing.
				// Turning it off cancels that same id, so no leftover notification remains.
				Settings.setBtIndicator(field_.getData().value);
				activity.runOnUiThread(new Android.ServiceTask() {
					@Override
					public void run() {
						HelpFunctions.setBluetoothIndicator(activity);
					}
				});
				if (field_.getData().value) {
					if (!Bluetooth.getInstance().isEnabled()) {
						HelpFunctions.showNotification(
								activity.getResources().getString(R.string.notification_bluetooth_off_title),
								Android.getInstance().getApplication().getResources().getString(R.string.notification_bluetooth_off_text),
								R.drawable.global_bluetooth_disabled, UiConstants.NOTIFICATION_ID_BLUETOOTH_OFF);
					}
				} else {
					((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(UiConstants.NOTIFICATION_ID_BLUETOOTH_OFF);
				}
			}

			@Override
			public String getKey() {
				return "SettingsActivity.addSettingsFields";
			}
		});

		// UPDATE INDICATOR
		final BooleanField updateIndicatorField = new BooleanField(Settings.isUpdateIndicator());
		final BooleanFieldWrapper updateIndicatorWrapper =
				new BooleanFieldWrapper(
						updateIndicatorField,
						activity.getResources().getString(R.string.activity_settings_info_update_label),
						new Notice(
								activity.getResources().getString(R.string.activity_settings_info_update_title),
								activity.getResources().getString(R.string.activity_settings_info_update_text)));

		updateIndicatorField.bind(new Linkable<BooleanField.BooleanState>() {
			@Override
			public void link(Bindable<BooleanField.BooleanState> field_) {
				// Stores the flag, then posts the update indicator refresh to the UI thread.
				Settings.setUpdateIndicator(field_.getData().value);
				activity.runOnUiThread(new Android.ServiceTask() {
					@Override
					public void run() {
						HelpFunctions.setUpdateIndicator(activity);
					}
				});
			}

			@Override
			public String getKey() {
				return "SettingsActivity.addSettingsFields";
			}
		});

		//LOCATION
		// COUNTRY NATIONALTIES
		final StringSelectField countrySelectField = new StringSelectField();
		// Settings.getCountry() must not return null, since isEmpty is called on it. An empty
		// stored country leaves the optional select with no value set.
		if(!Settings.getCountry().isEmpty())
			countrySelectField.getValue().value = new Equatable.ScalarValue<>(Settings.getCountry());

		final CountryFieldWrapper countryFieldWrapper =
				new CountryFieldWrapper(countrySelectField, "" , null);

		countrySelectField.bind(new Linkable<OptionalSelectField.OptionalSelectFieldValue<Equatable.ScalarValue<String>>>() {
			@Override
			public void link(final Bindable<OptionalSelectField.OptionalSelectFieldValue<Equatable.ScalarValue<String>>> field_) {
				// field_.getData().value is the selected ScalarValue, and its own value is the
				// country string written to Settings.
				Settings.setCountry(field_.getData().value.value);
			}

			@Override
			public String getKey() {
				return "SettingsActivity.addSettingsFields";
			}
		});

		// The show-all-actions toggle sits in the location section, below the country row.
		BooleanField showAllActionsField = new BooleanField(Settings.isShowAllActions());
		final BooleanFieldWrapper showAllActionsWrapper =
				new BooleanFieldWrapper(
						showAllActionsField,
						activity.getResources().getString(R.string.activity_settings_info_show_all_action_label),
						new Notice(
								activity.getResources().getString(R.string.activity_settings_info_show_all_action_title),
								activity.getResources().getString(R.string.activity_settings_info_show_all_action_text)));

		showAllActionsField.bind(new Linkable<BooleanField.BooleanState>() {
			@Override
			public void link(final Bindable<BooleanField.BooleanState> field_) {
				Settings.setShowAllActions(field_.getData().value);
			}

			@Override
			public String getKey() {
				return "SettingsActivity.addSettingsFields";
			}
		});

		// BUTTONS
		//add views
		notificationLevelWrapper.createView(activity, notificationsLayout, new FieldWrapper.ViewCallback() {
			@Override
			public void onViewCreated(final View view) {
				activity.runOnUiThread(new Android.ServiceTask() {
					@Override
					public void run() {
						notificationsLayout.addView(view);
					}
				});
			}
		});

		toggleErrorNotificationWrapper.createView(activity, notificationsLayout, new FieldWrapper.ViewCallback() {
			@Override
			public void onViewCreated(final View view) {
				activity.runOnUiThread(new Android.ServiceTask() {
					@Override
					public void run() {
						notificationsLayout.addView(view);
					}
				});
			}
		});

		toggleErrorPopupsWrapper.createView(activity, notificationsLayout, new FieldWrapper.ViewCallback() {
			@Override
			public void onViewCreated(final View view) {
				activity.runOnUiThread(new Android.ServiceTask() {
					@Override
					public void run() {
						notificationsLayout.addView(view);
					}
				});
			}
		});

		notificationErrorLevelWrapper.createView(activity, notificationsLayout, new FieldWrapper.ViewCallback() {
			@Override
			public void onViewCreated(final View view) {
				activity.runOnUiThread(new Android.ServiceTask() {
					@Override
					public void run() {
						notificationsLayout.addView(view);
					}
				});
			}
		});

		// The system section gets three rows: autostart, Bluetooth indicator and update indicator,
		// each added the same way.
		autoStartWrapper.createView(activity, systemLayout, new FieldWrapper.ViewCallback() {
			@Override
			public void onViewCreated(final View view) {
				activity.runOnUiThread(new Android.ServiceTask() {
					@Override
					public void run() {
						systemLayout.addView(view);
					}
				});
			}
		});

		btIndicatorWrapper.createView(activity, systemLayout, new FieldWrapper.ViewCallback() {
			@Override
			public void onViewCreated(final View view) {
				activity.runOnUiThread(new Android.ServiceTask() {
					@Override
					public void run() {
						systemLayout.addView(view);
					}
				});
			}
		});

		updateIndicatorWrapper.createView(activity, systemLayout, new FieldWrapper.ViewCallback() {
			@Override
			public void onViewCreated(final View view) {
				activity.runOnUiThread(new Android.ServiceTask() {
					@Override
					public void run() {
						systemLayout.addView(view);
					}
				});
			}
		});

		// The location section holds the country row followed by the show-all-actions row.
		countryFieldWrapper.createView(activity, locationContainer, new FieldWrapper.ViewCallback() {
			@Override
			public void onViewCreated(final View view) {
				activity.runOnUiThread(new Android.ServiceTask() {
					@Override
					public void run() {
						locationContainer.addView(view);
					}
				});
			}
		});

		showAllActionsWrapper.createView(activity, locationContainer, new FieldWrapper.ViewCallback() {
			@Override
			public void onViewCreated(final View view) {
				activity.runOnUiThread(new Android.ServiceTask() {
					@Override
					public void run() {
						locationContainer.addView(view);
					}
				});
			}
		});

		// Sections are appended in a fixed order: notifications, system, location. Rows posted
		// through runOnUiThread may still be added to a section after it is attached here.
		fieldContainer.addView(notificationsLayout);
		fieldContainer.addView(systemLayout);
		fieldContainer.addView(locationContainer);
	}
}
