/*
 * Runs a camera action when a button triggers it, either capturing in the background with no
 * visible screen or opening a full-screen live preview that later presses control. execute unwraps
 * four select settings (mode, camera side, photo or video, flash) into strings. Preview mode packs
 * these strings, the button data and the action data into intent extras for the nested preview
 * activity. Instant mode passes them to the static CameraHelper, whose fields hold the one shared
 * background camera, recorder and capture flag between calls. The activity builds a CameraPreview
 * in onResume and releases it in onPause, and saving edited settings from that screen rewrites the
 * matching action in the button's bindings.
 */
package io.selrera.ui.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.common.collect.ImmutableList;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.actions.ActionSerializer;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.service.aidl.aidl.cache.actions.ActionParcel;
import io.selrera.service.cache.entries.Action;
import io.selrera.settings.android.actions.CameraSettings;
import io.selrera.settings.android.fields.CameraFlashModeField;
import io.selrera.settings.android.fields.CameraModeField;
import io.selrera.settings.android.fields.CameraSwitchModeField;
import io.selrera.settings.android.fields.CameraUsageModeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.aidl.actions.CameraActionParceler;
import io.selrera.ui.ui.activities.ConfigureActionActivity;
import io.selrera.ui.utils.HelpFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * newState and update keep no per-action data, so all running state lives in CameraHelper's static
 * fields or in the preview activity.
 */
public class CameraActionExecuter implements ActionExecuter<CameraAction, CameraActionExecuter.CameraActionState> {
	Logger logger = LoggerFactory.getLogger(CameraActionExecuter.class);

	/**
	 * State is an empty marker object and nothing is stored per action.
	 */
	@Override
	public CameraActionState newState(CameraAction action) {
		return new CameraActionState();
	}

	/**
	 * Works only for button-triggered environments and returns the incoming state unchanged on
	 * every path, including when the named button is no longer known. Each setting switch throws
	 * RuntimeException for any enum constant it does not list, so a new constant in one of these
	 * fields needs a matching case here.
	 */
	@Override
	public CameraActionState execute(final CameraAction action, final CameraActionState state, final Executor.Environment environment) {
		if (environment.type == Executor.Environment.Type.FLIC) {
			Manager.Button button = Manager.getInstance().findButton(environment.flicInfo.name);
			if (button == null)
				return state;

			String mode;
			// Every setting is unwrapped the same way: the field value is a select value whose
			// scalar holds the enum constant, which is then turned into the string the activity or
			// helper expects.
			switch ((CameraModeField.CAMERA_MODE) ((Equatable.ScalarValue)((SelectField.SelectFieldValue) action.getSettings().getCameraMode().getValue()).value).value) {
				case INSTANT:
					mode = "instant";
					break;
				case PREVIEW:
					mode = "preview";
					break;
				default:
					throw new RuntimeException();
			}
			String facing;
			switch ((CameraSwitchModeField.CAMERA_SWITCH_MODE) ((Equatable.ScalarValue)((SelectField.SelectFieldValue) action.getSettings().getCameraSwitch().getValue()).value).value) {
				case FRONT:
					facing = "front";
					break;
				case BACK:
					facing = "back";
					break;
				default:
					throw new RuntimeException();
			}
			final String usage;
			switch ((CameraUsageModeField.CAMERA_USAGE_MODE) ((Equatable.ScalarValue)((SelectField.SelectFieldValue) action.getSettings().getCameraUsage().getValue()).value).value) {
				case PHOTO:
					usage = "photo";
					break;
				case VIDEO:
					usage = "video";
					break;
				default:
					throw new RuntimeException();
			}
			String flash;
			switch ((CameraFlashModeField.CAMERA_FLASH_MODE) ((Equatable.ScalarValue)((SelectField.SelectFieldValue) action.getSettings().getCameraFlash().getValue()).value).value) {
				// For video, ON becomes the continuous torch mode instead of a shutter flash; e.g.
				// VIDEO with ON gives torch, while PHOTO with ON gives on.
				case ON:
					if (usage.equals("video")) {
						flash = "torch";
					} else {
						flash = "on";
					}
					break;
				case OFF:
					flash = "off";
					break;
				case AUTO:
					flash = "auto";
					break;
				default:
					throw new RuntimeException();
			}

			// Preview mode passes everything through intent extras, and the activity reads these
			// exact keys, including the duration parts it uses to rebuild the action when settings
			// are edited.
			if (mode.equals("preview")) {
				Intent intent = new Intent(Android.getInstance().getApplication(), FlicCameraActivity.class);
				// NEW_TASK is needed because the activity is started from the application context,
				// not from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("flash", flash);
				intent.putExtra("camera_mode", mode);
				intent.putExtra("facing", facing);
				intent.putExtra("usage", usage);
				intent.putExtra("device_id", environment.flicInfo.name);
				intent.putExtra("color", button.color);
				intent.putExtra("spu", button.spu);
				// Settings travel as a parcelable wrapper, and onCreate unwraps its settings
				// field.
				intent.putExtra("action_settings", new CameraActionParceler.SettingsParcelable(action.getSettings()));
				intent.putExtra("action_uuid", action.getIdentifier());
				intent.putExtra("action_delay_hours", action.getDuration().hours);
				intent.putExtra("action_delay_minutes", action.getDuration().minutes);
				intent.putExtra("action_delay_seconds", action.getDuration().seconds);
				intent.putExtra("action_delay_activated", action.getDuration().activated);
				intent.putExtra("trigger_type", environment.flicInfo.triggerType);
				Android.getInstance().getApplication().startActivity(intent);
			} else {
				final String flashFinal = flash;
				// Instant mode runs the capture from a task posted to the application handler, so
				// execute itself returns at once.
				Android.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						// Maps the flash string back to a mode and falls back to off for any
						// unlisted value.
						String flashValue = "off";
						String flashInput = flashFinal;
						switch (flashInput) {
							case "on":
								flashValue = "on";
								break;
							case "auto":
								flashValue = "auto";
								break;
							case "torch":
								flashValue = "torch";
								break;
						}
						if (usage.equals("photo")) {
							final String resolvedFlash = flashValue;
							// The accelerometer is sampled once before capture so
							// CameraHelper.getOrientation has a current device angle for the
							// picture's rotation.
							CameraHelper.waitForOrientation(new Runnable() {
								@Override
								public void run() {
									int result = CameraHelper.startPicture(facing.equals("front") ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK, resolvedFlash);
									logger.debug("Camera picture result: " + result);
									// Code 3 means a picture is still pending; turning it into 0
									// means a repeated press during a photo produces no
									// notification.
									if (result == 3)
										result = 0;
									handleCameraResult(result);
								}
							});
						} else {
							// Video acts as a toggle: if stopVideo finds a recording, this press
							// only stops it, otherwise a new recording starts after an orientation
							// reading.
							if (!CameraHelper.stopVideo()) {
								final String resolvedFlash = flashValue;
								CameraHelper.waitForOrientation(new Runnable() {
									@Override
									public void run() {
										int result = CameraHelper.startVideo(facing.equals("front") ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK, resolvedFlash);
										logger.debug("Camera video result: " + result);
										handleCameraResult(result);
									}
								});
							}
						}
					}
				});
			}
		}
		return state;
	}

	/**
	 * Stops any background capture CameraHelper holds; each call returns false and does nothing
	 * when there is nothing to stop.
	 */
	@Override
	public void terminate(CameraActionState state) {
		CameraHelper.cancelPicture();
		CameraHelper.stopVideo();
	}

	@Override
	public Manager.Entity.Kind getType() {
		return CameraAction.Type.CAMERA;
	}

	// Result codes: 0 ok, 1 and 4 camera failure, 2 video ongoing, 3 picture ongoing
	private void handleCameraResult(int result) {
		// A 0 result shows nothing; a code outside 1 to 4 is logged as an error but gets no
		// notification.
		if (result != 0) {
			logger.error("Camera error: " + result);
			switch (result) {
				case 1:
				case 4:
					Notify.getInstance().showNotification("Background Camera", "Something went really wrong with the Camera");
					break;
				case 2:
				case 3:
					Notify.getInstance().showNotification("Background Camera", "Already Capturing");
					break;
			}
		}
	}

	@Override
	public CameraActionState update(CameraAction action, CameraActionState state) {
		return state;
	}

	/**
	 * Empty holder required by the executor interface.
	 */
	public static class CameraActionState {
	}

	/**
	 * Full-screen live preview started in preview mode. It takes its configuration from intent
	 * extras, or from the saved bundle after recreation. Button clicks take captures and holds
	 * close the screen, and a settings screen can rewrite the action in the button's bindings.
	 */
	public static class FlicCameraActivity extends Activity {
		private static final Logger logger = LoggerFactory.getLogger(FlicCameraActivity.class);
		private CameraPreview cameraView;
		/**
		 * Camera side in use; it starts as back and is changed by onCreate, onNewIntent or
		 * switchCamera.
		 */
		private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		private int initialFacing = -1;
		/**
		 * Last value reported to onWindowFocusChanged; onStop finishes only while this is true.
		 */
		private boolean hasWindowFocus;
		private RelativeLayout previewInfoLayout;
		private ImageView outerRingImage;
		private ImageView innerRingImage;
		private String deviceId;
		private boolean resumed;
		private LinearLayout settingsWrapper;
		private RelativeLayout previewImageWrapper;
		private CameraSettings actionSettings;
		/**
		 * Extras the screen was built from; onSaveInstanceState copies them into the saved bundle
		 * so a recreated activity reads the same keys.
		 */
		private Bundle savedExtras;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The flags are set before super.onCreate and setContentView, so the window can appear
			// over the lock screen, wake the display and keep it on while previewing.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			super.onCreate(savedInstanceState);
			// A saved bundle already holds the original extras (see onSaveInstanceState), so both
			// sources carry the same keys. A missing bundle, device id or settings object closes
			// the screen at once.
			savedExtras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
			if (savedExtras == null) {
				finish();
				return;
			}
			deviceId = savedExtras.getString("device_id");
			if (deviceId == null) {
				finish();
				return;
			}

			actionSettings = ((CameraActionParceler.SettingsParcelable) savedExtras.getParcelable("action_settings")).settings;
			if (actionSettings == null) {
				finish();
				return;
			}

			setContentView(R.layout.camera_main);
			previewInfoLayout = (RelativeLayout) findViewById(R.id.flic_camera_preview_info);
			outerRingImage = (ImageView) findViewById(R.id.flic_camera_preview_outline_image);
			innerRingImage = (ImageView) findViewById(R.id.flic_camera_preview_inner_image);
			settingsWrapper = (LinearLayout) findViewById(R.id.flic_camera_preview_settings_wrapper);
			previewImageWrapper = (RelativeLayout) findViewById(R.id.flic_camera_preview_image_wrapper);

			// Tapping the preview wrapper captures; cameraView is set by onResume, which runs
			// before the screen receives touches.
			previewImageWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraView.capture();
				}
			});

			settingsWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FlicCameraActivity.this, ConfigureActionActivity.class);
					// The action is rebuilt from the intent extras with the current settings and
					// the duration fields execute packed in.
					intent.putExtra("action", new ActionParcel(new Action<>("CAMERA", FlicCameraActivity.this.getIntent().getExtras().getString("action_uuid"), actionSettings,
							new Manager.Duration(FlicCameraActivity.this.getIntent().getExtras().getInt("action_delay_hours"), FlicCameraActivity.this.getIntent().getExtras().getInt("action_delay_minutes"), FlicCameraActivity.this.getIntent().getExtras().getInt("action_delay_seconds"), FlicCameraActivity.this.getIntent().getExtras().getBoolean("action_delay_activated")))));
					intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_BUTTON);
					intent.putExtra("trigger_type", savedExtras.getSerializable("trigger_type"));
					intent.putExtra("device_id", savedExtras.getString("device_id"));
					intent.putExtra("color", savedExtras.getSerializable("color"));
					intent.putExtra("spu", savedExtras.getSerializable("spu"));
					// This request code must match the one onActivityResult checks.
					startActivityForResult(intent, 1337);
				}
			});

			// Only the exact string front selects the front camera; any other value keeps the back
			// default.
			if (savedExtras.getString("facing").equals("front")) {
				facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			}

			// The inner ring is blue for photo and red for any other usage, so the shutter control
			// shows the mode.
			if (savedExtras.getString("usage").equals("photo")) {
				innerRingImage.setBackground(ContextCompat.getDrawable(this, R.drawable.camera_main_inner_circle_blue));
			} else {
				innerRingImage.setBackground(ContextCompat.getDrawable(this, R.drawable.camera_main_inner_circle_red));
			}
		}

		/**
		 * When an intent reaches the existing instance, its extras replace the stored ones, and
		 * the onResume that follows rebuilds the preview from them.
		 */
		@Override
		protected void onNewIntent(Intent intent) {
			setIntent(intent);
			savedExtras = getIntent().getExtras();
			deviceId = savedExtras.getString("device_id");
			actionSettings = ((CameraActionParceler.SettingsParcelable) savedExtras.getParcelable("action_settings")).settings;
			facing = savedExtras.getString("facing").equals("front") ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
			super.onNewIntent(intent);
		}

		/**
		 * A new CameraPreview is created on every resume and added to the content frame. onPause
		 * releases and removes it, so the camera is held only while the screen is in the
		 * foreground.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			cameraView = new CameraPreview(this, savedExtras.getString("usage").equals("photo"), facing);
			((FrameLayout) findViewById(R.id.flic_camera_preview_content)).addView(cameraView);
			// An unrecognized flash string leaves the camera's default flash mode in place.
			String flashSetting = savedExtras.getString("flash");
			switch (flashSetting) {
				case "off":
					cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					break;
				case "on":
					cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					break;
				case "auto":
					cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					break;
				case "torch":
					cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					break;
			}
			// Registration runs on the Threads pool rather than on the UI thread.
			Threads.getInstance().submit(new Runnable() {
				@Override
				public void run() {
					FlicManager.getInstance().addButtonListener(deviceId, new FlicManager.ManagerListener() {
						@Override
						public void onButtonClickOrHold(String deviceId, boolean wasQueued, int timeDiff, final boolean isClick, final boolean isHold) {
							// Button callbacks are moved to the UI thread because they touch the
							// preview and may finish the activity.
							runOnUiThread(new Android.ServiceTask() {
								@Override
								public void run() {
									// Presses arriving after onPause are dropped, since the
									// preview has been released by then.
									if (!resumed)
										return;
									// A true isClick flag takes a capture; a true
									// isHold flag closes the screen.
									if (isClick)
										cameraView.capture();
									if (isHold)
										FlicCameraActivity.this.finish();
								}
							});
						}

						@Override
						public void onButtonUpOrDown(String deviceId, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown) {

						}

						@Override
						public void onButtonConnected(String deviceId) {

						}

						@Override
						public void onButtonSingleOrDoubleClick(String deviceId, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick) {

						}

						@Override
						public void onButtonSingleOrDoubleClickOrHold(String deviceId, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isHold) {

						}

						@Override
						public void onButtonReady(String deviceId, String uuid) {

						}

						@Override
						public void onReadRemoteRssi(String deviceId, int rssi, int status) {

						}

						@Override
						public void onButtonDisconnected(String deviceId, int reason) {

						}

						@Override
						public void onButtonConnectionFailed(String deviceId, int reason) {

						}

						// This id must equal the one onPause passes to removeButtonListener, or
						// the listener stays registered.
						@Override
						public String getId() {
							return "FlicCameraActivity";
						}
					});
				}
			});
			// Set last, after the preview exists, so button events are honored only once the
			// camera view is in place.
			resumed = true;
		}

		/**
		 * Undoes onResume in reverse order: stop honoring button events, unregister the listener,
		 * then release the camera and drop the view.
		 */
		@Override
		protected void onPause() {
			super.onPause();
			logger.debug("onPause " + this);
			resumed = false;
			Threads.getInstance().submit(new Runnable() {
				@Override
				public void run() {
					FlicManager.getInstance().removeButtonListener(savedExtras.getString("device_id"), "FlicCameraActivity");
				}
			});
			cameraView.release();
			((FrameLayout) findViewById(R.id.flic_camera_preview_content)).removeAllViews();
		}

		@Override
		protected void onStart() {
			super.onStart();
			logger.debug("onStart " + this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			logger.debug("onStop " + this);
			// Finishes only if the window still had focus when stopped; otherwise the activity
			// stays for a later restart.
			if (hasWindowFocus)
				finish();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			logger.debug("onDestroy " + this);
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			logger.debug("onWindowFocusChanged: " + hasFocus);
			hasWindowFocus = hasFocus;
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Copies every original extra into the saved bundle, which onCreate then reads instead
			// of the intent.
			outState.putAll(savedExtras);
		}

		/**
		 * Handles the result of the settings screen opened with request 1337; any other result or
		 * a cancel is ignored.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
			if (resultCode == Activity.RESULT_OK && requestCode == 1337) {
				final String deviceId = savedExtras.getString("device_id");
				// The bindings are rebuilt on a pool thread; if the button is gone, nothing
				// changes.
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						final ActionParcel parcel = data.getParcelableExtra("action");
						Manager.Button button = Manager.getInstance().findButton(deviceId);
						if (button == null)
							return;

						Manager.Properties properties = button.properties;
						ArrayList<Manager.ServiceCollection> collections = new ArrayList<>();
						boolean mayEditAction = false;
						// The press, long-press and double-press collections are processed in this
						// order and read back by index 0, 1 and 2 in the same order.
						for (Manager.ServiceCollection serviceCollection : Arrays.asList(
								properties.getPressBindings(),
								properties.getLongPressBindings(),
								properties.getDoublePressBindings())) {

							ArrayList<Manager.Entity<?, ?>> entities = new ArrayList<>();
							for (int i = 0; i < serviceCollection.getServices().size(); i++) {
								Manager.Entity entity = serviceCollection.getServices().get(i);
								// Only an entity with the edited uuid and different settings is
								// replaced by a newly constructed camera action; one with equal
								// settings is kept, so saving unchanged settings leaves
								// mayEditAction false and the screen open.
								if (entity.getIdentifier().equals(parcel.action.getUuid()) && !entity.getService().equals(parcel.action.getData())) {
									mayEditAction = true;
									entities.add(ActionSerializer.Registry.forType(CameraAction.Type.CAMERA).construct(parcel.action.getUuid(), parcel.action.getData(), parcel.action.getParams(), null));
								} else {
									entities.add(entity);
								}
							}
							collections.add(new Manager.ServiceCollection(ImmutableList.copyOf(entities)));
						}
						// Nothing is stored unless at least one entity was replaced.
						if (mayEditAction) {
							Manager.getInstance().dropButton(button.withProperties(new Manager.Properties(collections.get(0), collections.get(1), collections.get(2))));
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finish();
									// Only when the edited action is in preview mode is
									// connectButton called for its uuid, on a pool thread.
									if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) ((CameraSettings) parcel.action.getData()).getCameraMode().getValue()).value).value == CameraModeField.CAMERA_MODE.PREVIEW) {
										Threads.getInstance().submit(new Runnable() {
											@Override
											public void run() {
												Executor.getInstance().connectButton(parcel.action.getUuid());
											}
										});
									}
								}
							});
						}
					}
				});
			}
		}

		public void captureOnClick(View view) {
			cameraView.capture();
		}

		public void button1OnClick(View view) {
			cameraView.autoFocus();
		}

		/**
		 * Flips between the front and back camera.
		 */
		public void button2OnClick(View view) {
			switchCamera(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
		}

		/**
		 * Rebuilds the preview for the new side and carries over the last requested flash mode;
		 * the old camera is released before the new CameraPreview opens another.
		 */
		public void switchCamera(int facing) {
			this.facing = facing;
			String flashMode = cameraView.flashMode;
			cameraView.release();
			((FrameLayout) findViewById(R.id.flic_camera_preview_content)).removeAllViews();
			cameraView = new CameraPreview(this, savedExtras.getString("usage").equals("photo"), facing);
			cameraView.setFlashMode(flashMode);
			((FrameLayout) findViewById(R.id.flic_camera_preview_content)).addView(cameraView);
		}

		public void showRecordingIndicator() {
			outerRingImage.setBackground(ContextCompat.getDrawable(this, R.drawable.camera_main_outer_circle_red));
		}

		public void hideRecordingIndicator() {
			outerRingImage.setBackground(ContextCompat.getDrawable(this, R.drawable.camera_main_outer_circle_white));
		}

		public void onOrientationChanged(int orientation) {
		}
	}

	/**
	 * Surface view that opens one camera for the preview screen and lays out the live image at the
	 * camera's aspect ratio. It follows device tilt from the accelerometer, and each capture call
	 * either takes a JPEG or toggles a recording. Continuous-focus movement is tracked so a
	 * capture requested while the lens moves waits until it stops.
	 */
	public static class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
		private static final Logger logger = LoggerFactory.getLogger(CameraPreview.class);
		/**
		 * True from an autoFocus request until its callback runs; blocks overlapping requests.
		 */
		private boolean autoFocusing;
		/**
		 * Last start flag reported by continuous-focus movement.
		 */
		private boolean focusMoving;
		private boolean recording;
		/**
		 * Set when capture was called while focus was moving; the move callback runs that capture
		 * once movement stops.
		 */
		private boolean pendingCapture;
		private SurfaceHolder surfaceHolder;
		private Camera camera;
		private Camera.CameraInfo cameraInfo;
		/**
		 * Guards surfaceChanged so the camera is configured only on its first call.
		 */
		private boolean previewConfigured;
		private int cameraId;
		/**
		 * Latest accelerometer angle in degrees, 0 to 359.
		 */
		private int deviceOrientation;
		private boolean photoMode;
		private SensorManager sensorManager;
		private FlicCameraActivity activity;
		private MediaRecorder mediaRecorder;
		/**
		 * Set by release; camera callbacks check it and leave the released camera alone.
		 */
		private boolean mFinished;
		private String videoPath;
		/**
		 * Last mode passed to setFlashMode, kept even when the camera rejected it so switchCamera
		 * can reapply it.
		 */
		private String flashMode;
		private Context context;

		/**
		 * Opens the first camera whose facing matches. If none matches or opening throws, the user
		 * is notified, the activity finishes and the constructor returns with camera null and no
		 * surface callback, so no preview is ever configured.
		 */
		public CameraPreview(FlicCameraActivity activity, boolean photoMode, int facing) {
			super(activity);
			this.activity = activity;
			this.photoMode = photoMode;
			context = activity.getApplicationContext();
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			try {
				int n = Camera.getNumberOfCameras();
				cameraInfo = new Camera.CameraInfo();
				for (int i = 0; i < n; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == facing) {
						camera = Camera.open(i);
						cameraId = i;
						break;
					}
				}
				if (camera == null)
					throw new RuntimeException("No camera with facing " + facing);
			} catch (Exception e) {
				logger.debug("Camera error: " + e);
				Notify.getInstance().dismiss("Something went really wrong with the camera. Please try again.");
				this.activity.finish();
				return;
			}
			// Only error code 2 closes the screen; other codes are just logged.
			camera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
					logger.debug("Camera error: " + error);
					if (error == 2) {
						Notify.getInstance().dismiss("Something went really wrong with the camera. Please try again.");
						CameraPreview.this.activity.finish();
					}
				}
			});
			surfaceHolder = getHolder();
			surfaceHolder.addCallback(this);
			// Tapping the preview itself triggers a one-shot autofocus.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					autoFocus();
				}
			});
		}

		/**
		 * The accelerometer listener lives only while the surface exists; without an accelerometer
		 * deviceOrientation stays 0.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			logger.debug("surfaceCreated");
			Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer != null)
				sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			else
				sensorManager = null;
		}

		/**
		 * Stops an active recording before the camera is released, since the recorder uses that
		 * camera.
		 */
		public void release() {
			if (recording) {
				stopRecording();
			}
			if (camera != null)
				camera.release();
			mFinished = true;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			logger.debug("surfaceDestroyed");
			// sensorManager is cleared when no accelerometer was available
			if (sensorManager != null)
				sensorManager.unregisterListener(sensorListener);
		}

		/**
		 * Configures and starts the preview once, on the first size report; later size changes are
		 * ignored because the layout computed here fixes the view size.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			logger.debug("surfaceChanged " + format + " " + w + " " + h);
			if (previewConfigured)
				return;
			previewConfigured = true;
			if (surfaceHolder.getSurface() == null) {
				logger.debug("preview surface does not exist");
				return;
			}
			// stopPreview can fail when no preview is running yet, as on the first call.
			try {
				camera.stopPreview();
			} catch (Exception e) {
				logger.debug("Could not stop non-existent preview");
			}

			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
			// Sorts picture sizes by area, largest first, so index 0 is the highest resolution.
			// Areas are compared as long values and only the sign is returned; e.g. 4000 x 3000 =
			// 12,000,000 sorts before 1920 x 1080 = 2,073,600.
			Collections.sort(sizes, new Comparator<Camera.Size>() {
				public int compare(final Camera.Size a, final Camera.Size b) {
					long diff = (long) a.width * a.height - (long) b.width * b.height;
					return diff < 0 ? 1 : diff > 0 ? -1 : 0;
				}
			});
			parameters.setPictureSize(sizes.get(0).width, sizes.get(0).height);
			// The shutter sound is requested on and the result is only logged.
			logger.debug("Enable shutter sound: " + camera.enableShutterSound(true));
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous picture focus is used when the camera offers it, and the move callback is
			// attached so a capture can wait while the lens moves.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setAutoFocusMoveCallback(autoFocusMoveCallback);
			}
			camera.setParameters(parameters);
			// degrees stays 0, so rotation depends only on the sensor mount angle; e.g. a front
			// camera mounted at 270 gives (360 - 270) % 360 = 90, and a back camera at 90 gives
			// 90.
			int degrees = 0;
			int rotation;
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				rotation = (cameraInfo.orientation + degrees) % 360;
				rotation = (360 - rotation) % 360;
			} else {  // back-facing
				rotation = (cameraInfo.orientation - degrees + 360) % 360;
			}
			camera.setDisplayOrientation(rotation);

			Camera.Size previewSize = parameters.getPreviewSize();
			Camera.Size optimalSize = parameters.getPreferredPreviewSizeForVideo();
			// In video mode the camera's preferred preview size for video replaces the default,
			// when the camera reports one.
			if (optimalSize != null && !photoMode) {
				parameters.setPreviewSize(optimalSize.width, optimalSize.height);
				camera.setParameters(parameters);
				previewSize = optimalSize;
			}

			// At 90 or 270 degrees the image is turned on screen, so width and height are swapped
			// before fitting; e.g. 1920 x 1080 becomes 1080 x 1920.
			if (rotation % 180 == 90) {
				previewSize = camera.new Size(previewSize.height, previewSize.width);
			}
			// The parent frame's current size is used, so the frame must already be laid out when
			// the first surfaceChanged arrives.
			int viewHeight = ((FrameLayout) getParent()).getHeight();
			int viewWidth = ((FrameLayout) getParent()).getWidth();
			// Fits the preview inside the frame at its aspect ratio by comparing long cross
			// products. With preview 1080 x 1920 and a 1080 x 1700 frame, 1080 * 1700 = 1,836,000
			// is not greater than 1920 * 1080 = 2,073,600, so the height stays 1700, the width
			// becomes 1700 * 1080 / 1920 = 956, and the view is centered.
			if ((long) previewSize.width * viewHeight > (long) previewSize.height * viewWidth) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, (int) ((long) viewWidth * previewSize.height / previewSize.width));
				params.gravity = Gravity.CENTER;
				setLayoutParams(params);
			} else {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) ((long) viewHeight * previewSize.width / previewSize.height), viewHeight);
				params.gravity = Gravity.CENTER;
				setLayoutParams(params);
			}

			// Errors starting the preview are only logged, and the screen stays open with no
			// image.
			try {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (Exception e) {
				logger.debug("Error starting camera preview: " + e.getMessage());
			}
		}

		/**
		 * Turns each accelerometer reading into a device angle: with x = -g[0] and y = -g[1], the
		 * angle is 90 minus atan2(-y, x) in degrees, wrapped into 0 to 359. E.g. g[0] = 0 and g[1]
		 * = 9.8 give x = 0 and y = -9.8, atan2(9.8, 0) is 90 degrees, and the angle is 0.
		 */
		private SensorEventListener sensorListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				float[] g = event.values;
				float x = -g[0];
				float y = -g[1];
				// normQ is the squared in-plane component; the angle is always stored, but the
				// activity is told only when normQ is at least 1 and the angle changed.
				float normQ = x * x + y * y;
				// The float factor scales the atan2 result from radians to degrees.
				int orientation = 90 - Math.round((float) Math.atan2(-y, x) * 57.29577951308232087684f);

				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
				boolean changed = deviceOrientation != orientation;
				deviceOrientation = orientation;
				if (normQ >= 1 && changed) {
					activity.onOrientationChanged(orientation);
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				logger.debug("onAccuracyChanged " + accuracy);
			}
		};

		/**
		 * Tracks continuous-focus movement; when movement ends with a capture pending, that
		 * capture runs now. Events after release are ignored.
		 */
		private Camera.AutoFocusMoveCallback autoFocusMoveCallback = new Camera.AutoFocusMoveCallback() {
			@Override
			public void onAutoFocusMoving(boolean start, Camera camera) {
				logger.debug("onAutoFocusMoving " + start);
				if (mFinished)
					return;
				focusMoving = start;
				if (!focusMoving && pendingCapture) {
					pendingCapture = false;
					capture();
				}
				View mainContentLayout = (View) ((View) CameraPreview.this.getParent()).getParent();
			}
		};

		/**
		 * Combines the sensor mount angle with the device angle and rounds to the nearest multiple
		 * of 90 by adding 45 and integer-dividing. E.g. a back camera at 90 with the device at 80
		 * gives (170 + 45) / 90 * 90 = 180, and with the device at 30 gives (120 + 45) / 90 * 90 =
		 * 90. The front camera subtracts the device angle instead.
		 */
		private int getOrientation() {
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return ((cameraInfo.orientation - deviceOrientation + 360) % 360 + 45) / 90 * 90 % 360;
			} else {  // back-facing
				return ((cameraInfo.orientation + deviceOrientation) % 360 + 45) / 90 * 90 % 360;
			}
		}

		/**
		 * Writes the rounded rotation into the camera parameters so the saved JPEG carries it.
		 */
		private void applyOrientation() {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setRotation(getOrientation());
			camera.setParameters(parameters);
		}

		/**
		 * In photo mode each call takes one picture; in video mode calls alternate between
		 * starting and stopping a recording. A call made while focus moves is deferred, except one
		 * that would stop a running recording.
		 */
		public void capture() {
			logger.debug("capture");
			if ((photoMode || !recording) && focusMoving) {
				pendingCapture = true;
				return;
			}
			if (photoMode) {
				// Rotation is refreshed from the latest sensor angle just before each shot.
				applyOrientation();
				try {
					camera.takePicture(
							new Camera.ShutterCallback() {
								@Override
								public void onShutter() {
									logger.debug("shutter");
								}
							},
							null,
							new Camera.PictureCallback() {
								@Override
								public void onPictureTaken(byte[] data, Camera camera) {
									logger.debug("picture taken");

									// Photos and videos go into a fixed subfolder of the public
									// DCIM directory, created on first use, named with a timestamp
									// to the second.
									File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Flic");
									if (!pictureFileDir.exists())
										pictureFileDir.mkdirs();

									String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

									String photoFile = "IMG_" + timeStamp + ".jpg";
									String filename = pictureFileDir.getPath() + File.separator + photoFile;
									try {
										FileOutputStream fos = new FileOutputStream(filename);
										try {
											fos.write(data);
										} finally {
											fos.close();
										}
										// Scanning the new file adds it to the media store so
										// gallery apps can see it.
										MediaScannerConnection.scanFile(context, new String[]{filename}, null, null);
									} catch (IOException e) {
										logger.error("capture", e);
									}
									// The preview stops when a picture is taken, so it is
									// restarted here unless the view was released meanwhile.
									if (!mFinished)
										CameraPreview.this.camera.startPreview();
								}
							}
					);
				} catch (RuntimeException e) {
					// A RuntimeException from takePicture is shown as a toast posted to the
					// application handler, and the screen stays usable.
					Android.getInstance().getHandler().post(new Android.ServiceTask() {
						@Override
						public void run() {
							Toast.makeText(Android.getInstance().getApplication(), "Take picture failed!", Toast.LENGTH_LONG).show();
						}
					});
					logger.error("capture", e);
				}
			} else {
				// Starting a recording switches to continuous video focus, then unlocks the camera
				// for MediaRecorder and sets both sources before setProfile, the order
				// MediaRecorder needs.
				if (!recording) {
					Camera.Parameters parameters = camera.getParameters();
					List<String> focusModes = parameters.getSupportedFocusModes();
					if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						camera.setParameters(parameters);
					}
					mediaRecorder = new MediaRecorder();
					mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
						@Override
						public void onError(MediaRecorder mediaRecorder, int type, int extra) {
							logger.error("MediaRecorder error: " + type + " " + extra);
						}
					});
					mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
						@Override
						public void onInfo(MediaRecorder mediaRecorder, int type, int extra) {
							logger.debug("MediaRecorder info: " + type + " " + extra);
						}
					});
					camera.unlock();
					mediaRecorder.setCamera(camera);
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
					mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
					final CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
					mediaRecorder.setProfile(profile);

					File videoFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Flic");
					if (!videoFileDir.exists())
						videoFileDir.mkdirs();

					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

					final String videoFile = "VID_" + timeStamp + ".mp4";
					videoPath = videoFileDir.getPath() + File.separator + videoFile;
					mediaRecorder.setOutputFile(videoPath);
					mediaRecorder.setOrientationHint(getOrientation());
					// The recorder draws into the same surface, so the live image continues during
					// recording.
					mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
					boolean succ = true;
					// If prepare fails, the recorder is released and the camera locked again so
					// the preview keeps working, and recording stays false.
					try {
						mediaRecorder.prepare();
					} catch (IOException e) {
						succ = false;
						mediaRecorder.release();
						camera.lock();
						logger.error("capture", e);
					}
					if (succ) {
						mediaRecorder.start();
						recording = true;
						activity.showRecordingIndicator();
					}
				} else {
					// Stopping restores continuous picture focus for the next capture.
					stopRecording();
					Camera.Parameters parameters = camera.getParameters();
					List<String> focusModes = parameters.getSupportedFocusModes();
					if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
						camera.setParameters(parameters);
					}
				}
			}
		}

		/**
		 * mediaRecorder.stop throws if no valid data was recorded, e.g. when stopped right after
		 * starting; the failure is shown as a toast and release and the media scan still run.
		 */
		private void stopRecording() {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				Android.getInstance().getHandler().post(new Android.ServiceTask() {
					@Override
					public void run() {
						Toast.makeText(Android.getInstance().getApplication(), "Stop recording failed!", Toast.LENGTH_LONG).show();
					}
				});
				logger.error("stopRecorder", e);
			}
			mediaRecorder.release();
			recording = false;
			MediaScannerConnection.scanFile(context, new String[]{videoPath}, null, null);
			activity.hideRecordingIndicator();
		}

		/**
		 * Stores the mode first, then applies it only if the camera is open and lists the mode;
		 * unsupported or null modes are skipped without notice.
		 */
		public void setFlashMode(String mode) {
			this.flashMode = mode;
			if (camera == null)
				return;
			Camera.Parameters parameters = camera.getParameters();
			logger.debug("Flash modes: " + parameters.get("flash-mode-values") + ", setting " + mode);
			List<String> supportedModes = parameters.getSupportedFlashModes();

			if (supportedModes == null || !supportedModes.contains(mode)) {
				return;
			}
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}

		/**
		 * One-shot focus: switches to FOCUS_MODE_AUTO, and its callback cancels it and returns to
		 * continuous video focus while recording or continuous picture focus otherwise. Calls made
		 * while a focus is running, or on cameras without auto mode, do nothing.
		 */
		public void autoFocus() {
			logger.debug("auto focusing");
			if (autoFocusing)
				return;
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (!focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
				return;
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			camera.setParameters(parameters);
			autoFocusing = true;
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					logger.debug("Autofocus " + success);
					if (mFinished)
						return;
					if (autoFocusing && !mFinished) {
						CameraPreview.this.camera.cancelAutoFocus();
						String focusMode = recording ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
						Camera.Parameters parameters = CameraPreview.this.camera.getParameters();
						List<String> focusModes = parameters.getSupportedFocusModes();
						if (focusModes.contains(focusMode)) {
							parameters.setFocusMode(focusMode);
							CameraPreview.this.camera.setParameters(parameters);
							CameraPreview.this.camera.setAutoFocusMoveCallback(autoFocusMoveCallback);
						}
						autoFocusing = false;
						// Reporting movement as stopped lets any capture deferred during the focus
						// run now.
						autoFocusMoveCallback.onAutoFocusMoving(false, CameraPreview.this.camera);
					}
				}
			});
		}
	}

	/**
	 * Static state for headless capture: one camera, one preview texture and either one recorder
	 * or one pending picture at a time. openCamera refuses while mediaRecorder is non-null or
	 * capturingPicture is true. The stop, cancel and picture-saved paths clear these fields, so
	 * the next request can open the camera again.
	 */
	public static class CameraHelper {
		private static Camera camera;
		private static Camera.CameraInfo cameraInfo;
		private static int cameraId;
		/**
		 * Off-screen preview target used instead of a visible surface.
		 */
		private static SurfaceTexture previewTexture;
		/**
		 * Non-null from recorder setup until stopVideo or a failed start clears it.
		 */
		private static MediaRecorder mediaRecorder;
		private static String videoPath;
		/**
		 * True from startPicture until the JPEG is saved or cancelPicture runs.
		 */
		private static boolean capturingPicture;
		/**
		 * Angle set by waitForOrientation and read by getOrientation.
		 */
		private static int deviceOrientation;
		private static long recordStartTime;
		static Logger logger = LoggerFactory.getLogger(CameraHelper.class);

		/**
		 * Registers an accelerometer listener, uses only the first reading to set
		 * deviceOrientation, unregisters and then runs the callback. Without an accelerometer the
		 * callback runs at once and the previous angle is kept.
		 */
		public static void waitForOrientation(final Runnable callback) {
			final SensorManager sensorManager = (SensorManager) Android.getInstance().getApplication().getSystemService(Context.SENSOR_SERVICE);
			Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer == null) {
				callback.run();
				return;
			}
			SensorEventListener listener = new SensorEventListener() {

				// Ignores events that may already be queued when the listener is unregistered.
				private boolean mFinished;

				@Override
				public void onSensorChanged(SensorEvent event) {
					if (mFinished)
						return;
					mFinished = true;
					sensorManager.unregisterListener(this);

					float[] g = event.values;
					float x = -g[0];
					float y = -g[1];
					float z = -g[2];
					// Same angle formula as CameraPreview's listener, but with no minimum in-plane
					// check.
					int orientation = 90 - Math.round((float) Math.atan2(-y, x) * 57.29577951308232087684f);

					while (orientation >= 360) {
						orientation -= 360;
					}
					while (orientation < 0) {
						orientation += 360;
					}

					logger.debug("got orientation! " + x + " " + y + " " + z + " " + orientation);
					deviceOrientation = orientation;
					callback.run();
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
			logger.debug("requesting orientation...");
			sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}

		/**
		 * On success camera, cameraInfo, cameraId and previewTexture are set for the start
		 * methods. A running recording or pending picture is refused before any camera is opened.
		 * A missing camera, an open failure or a texture failure all give 4.
		 */
		private static int openCamera(int facing) {
			if (mediaRecorder != null) {
				logger.debug("video capture ongoing");
				return 2;
			}
			if (capturingPicture) {
				logger.debug("already capturing picture");
				return 3;
			}
			logger.debug("Opening camemra");
			try {
				int n = Camera.getNumberOfCameras();
				cameraInfo = new Camera.CameraInfo();
				for (int i = 0; i < n; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == facing) {
						camera = Camera.open(i);
						cameraId = i;
						break;
					}
				}
			} catch (Exception e) {
				logger.error("openCamera", e);
				return 4;
			}
			// camera is null here when no camera with the requested facing was found.
			if (camera == null)
				return 4;
			// On a texture attach failure the camera and texture are released and camera reset to
			// null, so a later call can open again.
			previewTexture = new SurfaceTexture(10);
			try {
				camera.setPreviewTexture(previewTexture);
			} catch (IOException e) {
				logger.error("openCamera", e);
				camera.release();
				camera = null;
				previewTexture.release();
				return 4;
			}
			logger.debug("Camera was opened");
			// On error code 2 the active capture is cleaned up: the recording if one runs,
			// otherwise a pending picture.
			camera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
					logger.debug("Camera error callback: " + error);
					if (error == 2) {
						if (!stopVideo()) {
							cancelPicture();
						}
					}
				}
			});
			return 0;
		}

		private static int getOrientation() {
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return ((cameraInfo.orientation - deviceOrientation + 360) % 360 + 45) / 90 * 90 % 360;
			} else {  // back-facing
				return ((cameraInfo.orientation + deviceOrientation) % 360 + 45) / 90 * 90 % 360;
			}
		}

		/**
		 * Opens the camera and applies continuous video focus and the flash mode when supported.
		 * It then recreates the preview texture and starts the preview and the recorder. Returns
		 * the openCamera code, 1 on any later failure with camera, recorder and texture released,
		 * or 0 once recording has started.
		 */
		public static int startVideo(int facing, String mode) {
			int result;
			if ((result = openCamera(facing)) != 0)
				return result;
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			List<String> supportedFlashModes = parameters.getSupportedFlashModes();
			if (supportedFlashModes != null && supportedFlashModes.contains(mode)) {
				parameters.setFlashMode(mode);
			}
			camera.setParameters(parameters);
			previewTexture.release();
			previewTexture = new SurfaceTexture(10);
			try {
				camera.setPreviewTexture(previewTexture);
			} catch (IOException e) {
				logger.error("startVideo", e);
				camera.release();
				camera = null;
				previewTexture.release();
				return 1;
			}
			camera.startPreview();

			mediaRecorder = new MediaRecorder();
			mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mediaRecorder, int type, int extra) {
					logger.error("MediaRecorder error: " + type + " " + extra);
				}
			});
			mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mediaRecorder, int type, int extra) {
					logger.debug("MediaRecorder info: " + type + " " + extra);
				}
			});
			// The camera is unlocked before MediaRecorder takes it, and the sources are set before
			// setProfile, the order MediaRecorder needs.
			camera.unlock();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			final CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
			mediaRecorder.setProfile(profile);

			File videoFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Flic");
			if (!videoFileDir.exists())
				videoFileDir.mkdirs();

			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

			final String videoFile = "VID_" + timeStamp + ".mp4";
			videoPath = videoFileDir.getPath() + File.separator + videoFile;
			mediaRecorder.setOutputFile(videoPath);
			mediaRecorder.setOrientationHint(getOrientation());
			boolean succ = true;
			try {
				mediaRecorder.prepare();
			} catch (IOException e) {
				logger.error("startVideo", e);
				succ = false;
				// The camera is relocked after a failed prepare, then released in the cleanup
				// below.
				camera.lock();
			}
			try {
				if (succ) {
					mediaRecorder.start();
					recordStartTime = SystemClock.uptimeMillis();
					return 0;
				} else {
					mediaRecorder.release();
					mediaRecorder = null;
					camera.release();
					camera = null;
					previewTexture.release();
					return 1;
				}
			} catch (Exception e) {
				logger.error("startVideo", e);
				mediaRecorder.release();
				mediaRecorder = null;
				camera.release();
				camera = null;
				previewTexture.release();
				return 1;
			}
		}

		/**
		 * Returns true only if a recording was in progress. In that case it stops and releases the
		 * recorder, camera and texture and scans the file; a stop failure is logged and cleanup
		 * still runs.
		 */
		public static boolean stopVideo() {
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop();
				} catch (RuntimeException e) {
					logger.error("stopVideo", e);
				}
				mediaRecorder.release();
				mediaRecorder = null;
				camera.release();
				camera = null;
				previewTexture.release();
				MediaScannerConnection.scanFile(Android.getInstance().getApplication(), new String[]{videoPath}, null, null);
				return true;
			}
			return false;
		}

		/**
		 * Opens the camera, sets the flash when supported and the largest picture size, starts the
		 * preview and requests one autofocus; the shot is taken from the autofocus callback.
		 * Returns 0 once the capture is armed, before the file is saved.
		 */
		public static int startPicture(int facing, String mode) {
			int result;
			if ((result = openCamera(facing)) != 0)
				return result;
			Camera.Parameters parameters = camera.getParameters();
			List<String> supportedFlashModes = parameters.getSupportedFlashModes();
			if (supportedFlashModes != null && supportedFlashModes.contains(mode)) {
				parameters.setFlashMode(mode);
			}
			// Largest area first, as in CameraPreview.surfaceChanged.
			List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
			Collections.sort(sizes, new Comparator<Camera.Size>() {
				public int compare(final Camera.Size a, final Camera.Size b) {
					long diff = (long) a.width * a.height - (long) b.width * b.height;
					return diff < 0 ? 1 : diff > 0 ? -1 : 0;
				}
			});
			parameters.setPictureSize(sizes.get(0).width, sizes.get(0).height);
			camera.setParameters(parameters);
			camera.startPreview();
			logger.debug("preview started");
			// A one-element array lets the anonymous callback flip a flag, so the picture is taken
			// at most once even if focus reports more than once.
			final boolean[] focusHandled = new boolean[]{false};
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					logger.debug("success: " + success);
					if (!focusHandled[0]) {
						focusHandled[0] = true;
						// The shot is taken only while capturingPicture is still set, so a
						// cancelPicture before focus completes skips it.
						if (capturingPicture) {
							takePicture();
						}
					}
				}
			});
			capturingPicture = true;
			return 0;
		}

		/**
		 * Applies the rounded rotation and shoots. The JPEG callback releases the camera first,
		 * then writes the file and clears capturingPicture, which lets openCamera accept the next
		 * request.
		 */
		private static void takePicture() {
			logger.debug("Taking picture");
			Camera.Parameters parameters = camera.getParameters();
			parameters.setRotation(getOrientation());
			camera.setParameters(parameters);
			camera.takePicture(new Camera.ShutterCallback() {
				@Override
				public void onShutter() {
					logger.debug("shutter");
				}
			}, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					logger.debug("raw");
				}
			}, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					logger.debug("onPictureTaken");
					CameraHelper.camera.release();
					CameraHelper.camera = null;
					previewTexture.release();

					logger.debug("picture taken");

					File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Flic");
					if (!pictureFileDir.exists())
						pictureFileDir.mkdirs();

					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

					final String photoFile = "IMG_" + timeStamp + ".jpg";
					String filename = pictureFileDir.getPath() + File.separator + photoFile;
					try {
						FileOutputStream fos = new FileOutputStream(filename);
						try {
							fos.write(data);
						} finally {
							fos.close();
						}
						MediaScannerConnection.scanFile(Android.getInstance().getApplication(), new String[]{filename}, null, null);
					} catch (IOException e) {
						logger.error("reallyTakePicture", e);
					}
					capturingPicture = false;
				}
			});
			logger.debug("called takePicture");
		}

		/**
		 * Returns false when no picture is pending; otherwise it releases the camera and clears
		 * the flag without waiting for the shot.
		 */
		public static boolean cancelPicture() {
			if (!capturingPicture) {
				return false;
			}
			camera.release();
			camera = null;
			capturingPicture = false;
			return true;
		}
	}
}
