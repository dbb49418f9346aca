/*
 * Abstract account service of type USER with a static instance slot. Login, Facebook login,
 * signup, logout and password reset report back through callback interfaces: success methods
 * receive the account fields or nothing, and onStatus receives a status value from the matching
 * API response type. UserListener objects receive change, update and logout events and expose an
 * identifier, and removeListener takes an identifier string. The getters and loggedIn read account
 * state kept by the implementation.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

public abstract class User implements Service2<User> {
    private static User instance;

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public static User getInstance() {
        return instance;
    }

    public static void setInstance(User instance) {
        User.instance = instance;
    }

    public Type getType() {
        return Type.USER;
    }

    public static enum Type implements ServiceType {
        USER
    }

    public interface UserListener {
        /**
         * Every five-string method here, in listeners, callbacks and updateProfile alike, uses the
         * same order: email, first name, last name, uuid, token.
         */
        public void onUserChanged(String email, String firstName, String lastName, String uuid, String token);
        public void onUserUpdated(String email, String firstName, String lastName, String uuid, String token);
        public void onLoggedOut();

        public String getIdentifier();
    }

    public interface LoginCallback {
        void onSuccess(String email, String firstName, String lastName, String uuid, String token);
        void onStatus(API.UserLoginResponse.UserLoginStatus status);
    }

    public interface FacebookLoginCallback {
        void onSuccess(String email, String firstName, String lastName, String uuid, String token);
        void onStatus(API.UserLoginFacebookResponse.UserLoginFacebookStatus status);
    }

    public interface SignupCallback {
        void onSuccess(String email, String firstName, String lastName, String uuid, String token);
        void onStatus(API.UserSignupResponse.UserSignupStatus status);
    }

    /**
     * Used by logout; logoutWithStatus takes LogoutCallback instead, which adds onStatus for a
     * logout status.
     */
    public interface SuccessCallback {
        void onSuccess();
    }

    public interface LogoutCallback {
        void onSuccess();
        void onStatus(API.UserLogoutResponse.UserLogoutStatus status);
    }

    public interface ResetPasswordCallback {
        void onSuccess();
        void onStatus(API.UserResetPasswordResponse.UserResetPasswordStatus status);
    }

    /**
     * Takes a Facebook access token and reports the outcome through FacebookLoginCallback.
     */
    public abstract void loginWithFacebook(String facebookAccessToken, FacebookLoginCallback callback);
    public abstract void removeListener(String identifier);
    public abstract String getEmail();

    public abstract void resetPassword(String email, ResetPasswordCallback resetPasswordCallback);
    public abstract void logout(SuccessCallback callback);

    public abstract void logoutWithStatus(LogoutCallback callback);

    public abstract void addListener(UserListener listener);

    public abstract void login(String email, String password, LoginCallback callback);

    public abstract void signUp(String email, String password, String firstName, String lastName, SignupCallback callback);

    public abstract void updateProfile(String email, String firstName, String lastName, String uuid, String token);

    public abstract String getFirstName();

    public abstract String getLastName();

    public abstract String getUuid();

    public abstract boolean loggedIn();
}
