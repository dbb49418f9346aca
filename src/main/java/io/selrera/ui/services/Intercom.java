/*
 * Connects the Intercom SDK to the app's push and user services. The constructor initializes the
 * SDK. initialize() then hooks lifecycle listeners onto the GCM and user mirrors it depends on.
 * When the push mirror's lifecycle reports stop, a message listener forwards tokens and Intercom
 * pushes to the SDK. When the user mirror starts, the Intercom user is logged out; when it stops,
 * a profile callback is attached and any logged-in user is registered with Intercom by email and
 * full name.
 */
package io.selrera.ui.services;

import android.os.Bundle;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Android;
import io.selrera.core.service.Service2;
import io.selrera.service.ServiceException;
import io.selrera.service.android.mirrors.services.GCMMirror;
import io.selrera.service.java.mirrors.services.UserMirror;
import io.selrera.service.mirrors.services.ServiceMirror;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Intercom implements Service2<Intercom> {

	/**
	 * Shared instance handed out by getInstance; the constructor does not set it, so it stays null
	 * until setInstance is called.
	 */
	private static Intercom instance;
	private static final Logger logger = LoggerFactory.getLogger(Intercom.class);

	public static Intercom getInstance() {
		return instance;
	}

	public static void setInstance(Intercom intercom) {
		instance = intercom;
	}

	public Intercom() {
		// Constructing an instance initializes the Intercom SDK against the application, so the
		// Android service must already hold it; the static client() calls below rely on this
		// having run.
		io.intercom.android.sdk.Intercom.initialize(Android.getInstance().getApplication(), "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
	}

	@Override
	public ServiceType getServiceType() {
		return Type.INTERCOM;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		// initialize reads both mirrors' singletons directly rather than the resolved map, so both
		// must exist by then.
		return ImmutableSet.copyOf(new ServiceType[]{GCMMirror.Type.GCM_MIRROR, UserMirror.Type.USER_MIRROR});
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> resolvedDependencies) {
		GCMMirror.getInstance().addListener("Intercom", new ServiceMirror.Lifecycle() {
			@Override
			public void onStart() {}

			// The push listener is attached only when the GCM mirror's lifecycle reports stop;
			// onStart and onProgress do nothing.
			@Override
			public void onStop() {
				try {
					GCMMirror.getInstance().registerListener("Intercom", new GCMMirror.MessageListener() {
						// Each registered listener keeps its own push client for tokens and
						// incoming messages.
						private IntercomPushClient pushClient = new IntercomPushClient();
						@Override
						public void onToken(String token) {
							pushClient.sendTokenToIntercom(Android.getInstance().getApplication(), token);
						}

						@Override
						public void onMessageReceived(String sender, Bundle data) {
							// Messages the push client does not recognise as Intercom pushes are
							// left alone.
							if (pushClient.isIntercomPush(data))
								pushClient.handlePush(Android.getInstance().getApplication(), data);
						}
					});
				} catch (ServiceException e) {
					// If registration fails, the error is logged with an empty message and no push
					// listener is attached.
					logger.error("", e);
				}
			}

			@Override
			public void onProgress(int percent) {

			}
		});
		UserMirror.getInstance().registerListener("Intercom", new ServiceMirror.Lifecycle() {
			@Override
			public void onStart() {
				// When the user mirror starts, the Intercom user is logged out.
				io.intercom.android.sdk.Intercom.client().logout();
			}

			@Override
			public void onStop() {
				try {
					UserMirror.getInstance().registerListener("Intercom", new UserMirror.ProfileCallback() {
						@Override
						public void onProfileLoaded(String email, String firstName, String lastName, String gender) {
							// The display name is the first name plus a space and the last name
							// when one exists, e.g. Ada and Lovelace give "Ada Lovelace", while a
							// null last name leaves just "Ada".
							String name = firstName;
							if (lastName != null)
								name += " " + lastName;
							UserAttributes attributes = new UserAttributes.Builder()
									.withCustomAttribute("name", name)
									.build();
							// The user is registered by email with the name attribute, then the
							// same attributes are sent again through updateUser.
							io.intercom.android.sdk.Intercom.client().registerIdentifiedUser(new Registration().withEmail(email).withUserAttributes(attributes));
							io.intercom.android.sdk.Intercom.client().updateUser(attributes);
						}

						@Override
						public void onProfileUpdated(String email, String firstName, String lastName, String gender) {
							String name = firstName;
							if (lastName != null)
								name += " " + lastName;
							UserAttributes attributes = new UserAttributes.Builder()
									.withCustomAttribute("name", name)
									.build();
							io.intercom.android.sdk.Intercom.client().registerIdentifiedUser(new Registration().withEmail(email).withUserAttributes(attributes));
							io.intercom.android.sdk.Intercom.client().updateUser(attributes);
						}

						@Override
						public void onProfileFailed() {
							// A failed profile load logs the Intercom user out.
							io.intercom.android.sdk.Intercom.client().logout();
						}
					});
					// Once the callback is attached, the current user is synced straight away, so
					// a user who is already logged in is registered without waiting for a profile
					// event.
					UserMirror.UserInfo userInfo = UserMirror.getInstance().getCurrentUser();
					if (userInfo.loggedIn) {
						String name = userInfo.firstName;
						if (userInfo.lastName != null)
							name += " " + userInfo.lastName;
						UserAttributes attributes = new UserAttributes.Builder()
								.withCustomAttribute("name", name)
								.build();
						io.intercom.android.sdk.Intercom.client().registerIdentifiedUser(new Registration().withEmail(userInfo.email).withUserAttributes(attributes));
						io.intercom.android.sdk.Intercom.client().updateUser(attributes);
					}
				} catch (ServiceException e) {
					// A failure here is logged, and the current user is not synced.
					logger.error("", e);
				}
			}

			@Override
			public void onProgress(int percent) {

			}
		});
	}

	public enum Type implements ServiceType {
		INTERCOM
	}

}
