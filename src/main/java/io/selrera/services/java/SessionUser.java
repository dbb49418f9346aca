/*
 * Holds the signed-in user's profile and login flag, filling them from API responses and telling
 * registered listeners about each change. Login, Facebook login and sign-up share one pattern: on
 * a success status the fields are set, the caller's callback runs, then every listener is
 * notified; on any other status only callback.onStatus runs and nothing changes. logout clears the
 * state locally, while logoutWithStatus clears it only after the server confirms.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.API;
import io.selrera.core.java.services.User;
import io.selrera.core.java.statistics.EventFiller;
import io.selrera.core.service.Service2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionUser extends User {
    private static final Logger logger = LoggerFactory.getLogger(SessionUser.class);
    private boolean loggedIn = false;
    private String email;
    private String firstName;
    private String lastName;
    private String uuid;
    private API api;
    /**
     * Listeners are keyed by their identifier, so adding one with an existing identifier replaces
     * the earlier listener, and removeListener takes that same identifier.
     */
    private Map<String, UserListener> listeners = new HashMap<>();

    @Override
    public void addListener(UserListener listener) {
        listeners.put(listener.getIdentifier(), listener);
    }

    @Override
    public void removeListener(String identifier) {
        listeners.remove(identifier);
    }

    @Override
    public boolean loggedIn() {
        return loggedIn;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public void updateProfile(String email, String firstName, String lastName, String uuid, String apiToken) {
        // Unlike the login paths, this method pushes the token to the API instance returned by
        // API.getInstance(); the login methods only hand response.token on to the callback and
        // listeners.
        API.getInstance().setToken(apiToken);
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.uuid = uuid;
        loggedIn = true;
        // Listeners get onUserUpdated here, which the sync service treats the same as a login.
        for (UserListener userListener : listeners.values()) {
            userListener.onUserUpdated(email, firstName, lastName, uuid, apiToken);
        }
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public void login(String email, String password, LoginCallback callback) {
        API.UserLoginResponse response = api.loginUser(email, password);
        if (response.status == API.UserLoginResponse.UserLoginStatus.USER_LOGIN_SUCCESS) {
            loggedIn = true;
            this.email = response.email;
            this.firstName = response.firstName;
            this.lastName = response.lastName;
            this.uuid = response.uuid;
            // The callback runs before the listeners, so code in the callback sees loggedIn
            // already true while listeners such as the sync service have not yet reacted.
            callback.onSuccess(response.email, response.firstName, response.lastName, response.uuid, response.token);
            for (UserListener listener : listeners.values()) {
                listener.onUserUpdated(response.email, response.firstName, response.lastName, response.uuid, response.token);
            }
        } else {
            callback.onStatus(response.status);
        }
    }

    @Override
    public void loginWithFacebook(String userToken, FacebookLoginCallback callback) {
        API.UserLoginFacebookResponse response = api.loginWithFacebook(userToken);
        if (response.status == API.UserLoginFacebookResponse.UserLoginFacebookStatus.USER_LOGIN_FACEBOOK_SUCCESS) {
            loggedIn = true;
            this.email = response.email;
            this.firstName = response.firstName;
            this.lastName = response.lastName;
            this.uuid = response.uuid;
            callback.onSuccess(response.email, response.firstName, response.lastName, response.uuid, response.token);
            for (UserListener listener : listeners.values()) {
                listener.onUserUpdated(response.email, response.firstName, response.lastName, response.uuid, response.token);
            }
        } else {
            callback.onStatus(response.status);
        }
    }

    @Override
    public void logoutWithStatus(LogoutCallback callback) {
        // If the server refuses the logout, the user stays logged in locally and only the status
        // is reported.
        API.UserLogoutResponse response = api.logoutUser();
        if (response.status == API.UserLogoutResponse.UserLogoutStatus.USER_LOGOUT_SUCCESS) {
            loggedIn = false;
            this.email = null;
            this.firstName = null;
            this.lastName = null;
            this.uuid = null;
            callback.onSuccess();
            for (UserListener listener : listeners.values()) {
                listener.onLoggedOut();
            }
        } else {
            callback.onStatus(response.status);
        }
    }

    @Override
    public void logout(SuccessCallback callback) {
        // No request is made; the local state is cleared and listeners are told at once.
        loggedIn = false;
        this.email = null;
        this.firstName = null;
        this.lastName = null;
        this.uuid = null;
        callback.onSuccess();
        for (UserListener listener : listeners.values()) {
            listener.onLoggedOut();
        }
    }

    @Override
    public void signUp(String address, String password, String firstName, String lastName, SignupCallback callback) {
        API.UserSignupResponse response = api.signupUser(address, password, firstName, lastName);
        if (response.status == API.UserSignupResponse.UserSignupStatus.USER_SIGNUP_SUCCESS) {
            loggedIn = true;
            this.email = response.email;
            this.firstName = response.firstName;
            this.lastName = response.lastName;
            this.uuid = response.uuid;
            callback.onSuccess(response.email, response.firstName, response.lastName, response.uuid, response.token);
            for (UserListener listener : listeners.values()) {
                // Sign-up notifies onUserChanged rather than onUserUpdated; listeners that handle
                // both alike, such as the sync service, start syncing either way.
                listener.onUserChanged(response.email, response.firstName, response.lastName, response.uuid, response.token);
            }
        } else {
            callback.onStatus(response.status);
        }
    }

    @Override
    public void resetPassword(String address, ResetPasswordCallback callback) {
        logger.debug("resetPassword: " + address);
        API.UserResetPasswordResponse response = api.resetUserPassword(address);
        // A password reset never changes the login state or notifies listeners; only the callback
        // hears the outcome.
        if (response.status == API.UserResetPasswordResponse.UserResetPasswordStatus.USER_RESET_PASSWORD_SUCCESS) {
            callback.onSuccess();
        } else {
            callback.onStatus(response.status);
        }
    }

    @Override
    public Set<? extends Service2.ServiceType> getDependencies() {
        return ImmutableSet.copyOf(new Service2.ServiceType[]{API.Type.API, EventFiller.Type.EVENT_FILLER});
    }

    @Override
    public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> dependencies) {
        // Only the API entry is read from the map; until this runs api is null, so login, sign-up,
        // logoutWithStatus and resetPassword need initialize to have been called first.
        api = (API) dependencies.get(API.Type.API);
    }

}
