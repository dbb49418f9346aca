/*
 * Runs a configured Chromecast action. It gets the Chromecast provider executer from the Executor
 * singleton, looks up the chosen device by the UUID stored in the action's settings, and then
 * either sends one playback or volume command or casts a YouTube video. Every command gets a
 * callback whose onError turns known error codes into user notifications and whose onSuccess does
 * nothing. The state carries no data, so newState, update and execute only create or pass along an
 * empty ChromeCastState, and terminate has nothing to release.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.ChromeCastProvider;
import io.selrera.actions.java.providers.ChromeCastProviderExecuter;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.settings.java.fields.ChromeCastActionField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChromeCastActionExecuter implements ActionExecuter<ChromeCastAction, ChromeCastActionExecuter.ChromeCastState> {
	private final static Logger logger = LoggerFactory.getLogger(ChromeCastActionExecuter.class);

	@Override
	public ChromeCastState execute(final ChromeCastAction action, final ChromeCastState state, Executor.Environment environment) {
		// The cast assumes the executer registered for CHROME_CAST is a
		// ChromeCastProviderExecuter; the same object supplies both the device list and every
		// command used below.
		final ChromeCastProviderExecuter executer = (ChromeCastProviderExecuter) Executor.getInstance().getProviderExecuter(ChromeCastProvider.Type.CHROME_CAST);
		String uuid = action.getSettings().getChromeCastField().getValue().value.value;
		ChromeCastProvider.ChromeCastDeviceData providerData = executer.getProvider().getData();
		// Devices are keyed by UUID in the provider's scanned data, so a device that has dropped
		// out since the action was configured gives null here.
		ChromeCastProvider.ChromeCastDevice device = providerData.devices.get(uuid);
		if (device == null) {
			Notify.getInstance().showNotification("ChromeCast", "Device removed. Please go into the Chromecast provider and re-scan, then re-configure the action with the new Chromecast.");
			// Returning the unchanged state ends the run without sending any command.
			return state;
		}
		// NAVIGATE sends one playback or volume command; every other action value falls through to
		// the YouTube cast branch.
		if (action.getSettings().getChromeCastActionField().getValue().value.value == ChromeCastActionField.Action.NAVIGATE) {
			final io.selrera.settings.java.fields.MusicNavigateField.NAVIGATE navigate = action.getSettings().getMusicNavigateField().getValue().value.value;
			switch (navigate) {
				// In each callback below, error values without a case produce no notification, and
				// execute neither waits on nor checks the result of the command.
				case PLAY_PAUSE:
					executer.playPause(device, new ChromeCastProviderExecuter.PlayPauseCallback() {
						@Override
						public void onError(Error error) {
							switch (error) {
							case NETWORK_ERROR:
								Notify.getInstance().showNotification("ChromeCast", "Unable to connect to device");
								break;
							case NO_APP_RUNNING:
								Notify.getInstance().showNotification("ChromeCast", "No app is currently running");
								break;
							}
						}
						
						@Override
						public void onSuccess() {
						}
					});
					break;
					
				case PLAY:
					executer.play(device, new ChromeCastProviderExecuter.PlayCallback() {
						@Override
						public void onError(Error error) {
							switch (error) {
							case NETWORK_ERROR:
								Notify.getInstance().showNotification("ChromeCast", "Unable to connect to device");
								break;
							}
						}
						
						@Override
						public void onSuccess() {
						}
					});
					break;
					
				case PAUSE:
					executer.pause(device, new ChromeCastProviderExecuter.PauseCallback() {
						@Override
						public void onError(Error error) {
							switch (error) {
							case NETWORK_ERROR:
								Notify.getInstance().showNotification("ChromeCast", "Unable to connect to device");
								break;
							}
						}
						
						@Override
						public void onSuccess() {
						}
					});
					break;
					
				case NEXT:
					executer.next(device, new ChromeCastProviderExecuter.NextCallback() {
						@Override
						public void onError(Error error) {
							switch (error) {
							case NETWORK_ERROR:
								Notify.getInstance().showNotification("ChromeCast", "Unable to connect to device");
								break;
							}
						}
						
						@Override
						public void onSuccess() {
						}
					});
					break;
					
				case PREVIOUS:
					executer.previous(device, new ChromeCastProviderExecuter.PreviousCallback() {
						@Override
						public void onError(Error error) {
							switch (error) {
							case NETWORK_ERROR:
								Notify.getInstance().showNotification("ChromeCast", "Unable to connect to device");
								break;
							}
						}
						
						@Override
						public void onSuccess() {
						}
					});
					break;
					
				case SKIP_BACK:
					// SKIP_BACK reuses the skip amount with its sign flipped, so a skip setting of
					// 10 is passed to skip as -10; SKIP_FORWARD passes it unchanged.
					executer.skip(device, -(int)action.getSettings().getSkipField().getValue().value.value, new ChromeCastProviderExecuter.SkipCallback() {
						@Override
						public void onError(Error error) {
							switch (error) {
							case NETWORK_ERROR:
								Notify.getInstance().showNotification("ChromeCast", "Unable to connect to device");
								break;
							// The skip callback can also report GET_MEDIA_STATUS_ERROR, which is
							// shown as a failure to read the playback position.
							case GET_MEDIA_STATUS_ERROR:
								Notify.getInstance().showNotification("ChromeCast", "Unable to read position");
								break;
							}
						}
						
						@Override
						public void onSuccess() {
						}
					});
					break;

				case SKIP_FORWARD:
					executer.skip(device, (int)action.getSettings().getSkipField().getValue().value.value, new ChromeCastProviderExecuter.SkipCallback() {
						@Override
						public void onError(Error error) {
							switch (error) {
							case NETWORK_ERROR:
								Notify.getInstance().showNotification("ChromeCast", "Unable to connect to device");
								break;
							case GET_MEDIA_STATUS_ERROR:
								Notify.getInstance().showNotification("ChromeCast", "Unable to read position");
								break;
							}
						}
						
						@Override
						public void onSuccess() {
						}
					});
					break;
					
				case VOLUME:
					// Volume has its own sub-action; a value outside the four cases below sends
					// nothing.
					switch (action.getSettings().getVolumeAction().getValue().value.value) {
						case UP:
							executer.volumeUp(device, new ChromeCastProviderExecuter.VolumeUpCallback() {
								@Override
								public void onError(Error error) {
									switch (error) {
									case NETWORK_ERROR:
										Notify.getInstance().showNotification("ChromeCast", "Unable to connect to device");
										break;
									case GET_STATUS_ERROR:
										Notify.getInstance().showNotification("ChromeCast", "Unable to read volume");
										break;
									}
								}
								
								@Override
								public void onSuccess() {
								}
							});
							break;
						case DOWN:
							executer.volumeDown(device, new ChromeCastProviderExecuter.VolumeDownCallback() {
								@Override
								public void onError(Error error) {
									switch (error) {
									case NETWORK_ERROR:
										Notify.getInstance().showNotification("ChromeCast", "Unable to connect to device");
										break;
									case GET_STATUS_ERROR:
										Notify.getInstance().showNotification("ChromeCast", "Unable to read volume");
										break;
									}
								}
								
								@Override
								public void onSuccess() {
								}
								});
							break;
						case SET:
							// The setting is a whole percent and setVolume takes a fraction, so a
							// setting of 40 becomes 0.4f.
							int volumePercent = (int)action.getSettings().getVolumeField().getValue().value.value;
							executer.setVolume(device, volumePercent / 100f, new ChromeCastProviderExecuter.SetVolumeCallback() {
								@Override
								public void onError(Error error) {
									switch (error) {
									case NETWORK_ERROR:
										Notify.getInstance().showNotification("ChromeCast", "Unable to connect to device");
										break;
									}
								}
								
								@Override
								public void onSuccess() {
								}
							});
							break;
						case MUTE:
							executer.toggleMute(device, new ChromeCastProviderExecuter.ToggleMuteCallback() {
								@Override
								public void onError(Error error) {
									switch (error) {
									case NETWORK_ERROR:
										Notify.getInstance().showNotification("ChromeCast", "Unable to connect to device");
										break;
									case GET_STATUS_ERROR:
										Notify.getInstance().showNotification("ChromeCast", "Unable to read mute state");
										break;
									}
								}
								
								@Override
								public void onSuccess() {
								}
								});
							break;
					}
					break;
			}
		} else {
			// The field may hold a full watch link, a short link or a bare ID; each branch reduces
			// it to an 11-character ID or to null.
			String videoId = action.getSettings().getYoutubeUrlField().getValue().value.value;
			if (videoId.contains("v=")) {
				try {
					int index = videoId.indexOf("v=");
					// Takes the 11 characters after "v=": "watch?v=abcdefghijk&t=5" yields
					// "abcdefghijk". If fewer than 11 characters follow the marker, substring
					// throws and the exception is caught below.
					videoId = videoId.substring(index + 2, index + 13);
				} catch (IndexOutOfBoundsException e) {
					logger.error("execute", e);
					// Null makes the check further down skip the cast instead of sending a cut-off
					// ID.
					videoId = null;
				}
			} else if (videoId.contains("youtu.be")) {
				try {
					int index = videoId.indexOf(".be/");
					// Same 11-character cut, starting right after ".be/".
					videoId = videoId.substring(index + 4, index + 15);
				} catch (IndexOutOfBoundsException e) {
					logger.error("execute", e);
					videoId = null;
				}
			} else if (videoId.length() != 11) {
				videoId = null;
			}
			// When no usable ID was found, nothing is cast and no notification is shown.
			if (videoId != null) {
				executer.castYoutube(device, videoId, new ChromeCastProviderExecuter.CastYoutubeCallback() {
					@Override
					public void onError(Error error) {
						switch (error) {
						case NETWORK_ERROR:
							Notify.getInstance().showNotification("ChromeCast", "Unable to connect to device");
							break;
						case OTHER_ERROR:
							Notify.getInstance().showNotification("ChromeCast", "Youtube couldn't start correctly");
							break;
						}
					}
				
					@Override
					public void onSuccess() {
					}
				});
			}
		}
		return state;
	}

	@Override
	public ChromeCastState newState(ChromeCastAction action) {
		// Returns a fresh empty state; nothing is carried from one run to the next.
		return new ChromeCastState();
	}

	@Override
	public Manager.Entity.Kind getType() {
		return ChromeCastAction.Type.CHROME_CAST;
	}

	@Override
	public void terminate(ChromeCastState state) { }
	
	@Override
	public ChromeCastState update(ChromeCastAction action, ChromeCastState state) {return state;}
	
	/**
	 * Empty type that fills the state slot of ActionExecuter.
	 */
	public static class ChromeCastState { }
}
