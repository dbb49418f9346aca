/*
 * A service whose observable value is a UserService. Its account methods (profile, current user,
 * password and Facebook login, logout, sign-up, password reset) each forward one call to that
 * value. Apart from getCurrentUser, which returns a UserInfo directly, these operations hand a
 * callback to the backend and return nothing. The nested callback interfaces define the outcomes
 * each operation can report. A static slot holds a shared instance that is set through
 * setInstance.
 */
package io.selrera.service.java.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.java.services.API;
import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.Map;
import java.util.Set;

public class UserMirror extends ObservableValue<UserMirror, UserMirror.UserService> {

	@Override
	public Service2.ServiceType getServiceType() {
		return getType();
	}

	private static UserMirror instance;

	public static UserMirror getInstance() {
		return instance;
	}

	public static void setInstance(UserMirror instance) {
		UserMirror.instance = instance;
	}

	public enum Type implements Service2.ServiceType {
		USER_MIRROR
	}

	public Type getType() {
		return Type.USER_MIRROR;
	}

	@Override
	public Set<? extends Service2.ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	@Override
	public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> map) {
	}

	/**
	 * An immutable snapshot of a user: every field is final and is set once in the constructor.
	 */
	public static class UserInfo {
		public final boolean loggedIn;
		public final String uuid;
		public final String email;
		public final String firstName;
		public final String lastName;

		public UserInfo(boolean loggedIn, String uuid, String email, String firstName, String lastName) {
			this.loggedIn = loggedIn;
			this.uuid = uuid;
			this.email = email;
			this.firstName = firstName;
			this.lastName = lastName;
		}
	}

	/**
	 * The outcome arrives through the callback's loaded, updated or failed methods rather than as
	 * a return value.
	 */
	public void requestProfile(String userUuid, ProfileCallback callback) throws ServiceException {
		getValue().requestProfile(userUuid, callback);
	}

	/**
	 * This is the only account operation that returns its result directly instead of through a
	 * callback.
	 */
	// The forms the screens call: a lifecycle listener is added under its key, and a profile
	// callback is registered as a profile request.
	public void registerListener(String key, Lifecycle listener) {
		addListener(key, listener);
	}

	public void registerListener(String userUuid, ProfileCallback callback) throws ServiceException {
		// This overload is chosen by its ProfileCallback parameter. It keeps nothing locally, so
		// each call reaches the backend as a new profile request.
		requestProfile(userUuid, callback);
	}

	public UserInfo getCurrentUser() throws ServiceException {
		// Only this account method hands back its result synchronously, as a UserInfo, instead of
		// through a callback.
		return getValue().getCurrentUser();
	}

	public void loginWithPassword(String email, String password, LoginCallback loginCallback) throws ServiceException {
		getValue().loginWithPassword(email, password, loginCallback);
	}

	public void loginWithFacebook(String uuid, FacebookLoginCallback loginCallback) throws ServiceException {
		// The value named uuid here is passed as the facebookToken argument of
		// UserService.loginWithFacebook.
		getValue().loginWithFacebook(uuid, loginCallback);
	}

	public void logOut(LogoutCallback logoutCallback) throws ServiceException {
		getValue().logOut(logoutCallback);
	}

	public void signUp(String email, String password, String firstName, String lastName, SignupCallback signupCallback) throws ServiceException {
		getValue().signUp(email, password, firstName, lastName, signupCallback);
	}

	public void resetPassword(String email, ResetPasswordCallback resetPasswordCallback) throws ServiceException {
		getValue().resetPassword(email, resetPasswordCallback);
	}

	/**
	 * A profile request can end in one of three ways: loaded, updated, or failed with no details.
	 */
	public interface ProfileCallback {
		void onProfileLoaded(String uuid, String email, String firstName, String lastName);

		void onProfileUpdated(String uuid, String email, String firstName, String lastName);

		void onProfileFailed();
	}

	/**
	 * A failure carries four strings (error, message, umUsername, siteName), while a result
	 * carries a status from the API login response.
	 */
	public interface LoginCallback {
		void onLoginFailed(String error, String message, String umUsername, String siteName);

		void onLoginResult(API.UserLoginResponse.UserLoginStatus status);
	}

	public interface FacebookLoginCallback {
		void onFacebookLoginFailed(String error, String message, String umUsername, String siteName);

		void onFacebookLoginResult(API.UserLoginFacebookResponse.UserLoginFacebookStatus status);
	}

	public interface LogoutCallback {
		void onSuccess();
	}

	public interface SignupCallback {
		void onSignupFailed(String error, String message, String umUsername, String siteName);

		void onSignupResult(API.UserSignupResponse.UserSignupStatus status);
	}

	/**
	 * This callback has both a status-bearing result method and a bare onSuccess.
	 */
	public interface ResetPasswordCallback {
		void onResetPasswordResult(API.UserResetPasswordResponse.UserResetPasswordStatus status);

		void onSuccess();
	}

	/**
	 * The backend each mirror method delegates to. Any ServiceException it throws passes through
	 * the mirror unchanged.
	 */
	public interface UserService {
		void requestProfile(String userUuid, ProfileCallback callback) throws ServiceException;

		UserInfo getCurrentUser() throws ServiceException;

		void logOut(LogoutCallback logoutCallback) throws ServiceException;

		void loginWithPassword(String email, String password, LoginCallback loginCallback) throws ServiceException;

		void loginWithFacebook(String facebookToken, FacebookLoginCallback loginCallback) throws ServiceException;

		void signUp(String email, String password, String firstName, String lastName, SignupCallback signupCallback) throws ServiceException;

		void resetPassword(String email, ResetPasswordCallback callback) throws ServiceException;
	}
}
