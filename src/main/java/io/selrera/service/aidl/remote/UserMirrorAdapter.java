/*
 * Bridges the app-facing UserMirror.UserService onto the Binder UserService held in a field. Each
 * callback-based method builds an anonymous Stub of the matching Binder callback type. That Stub
 * forwards to the caller's UserMirror callback, and it is passed in one call to the service.
 * Results arrive later, when the other side transacts on that Stub. Integer statuses that come
 * back over Binder become enum constants by ordinal, and getCurrentUser is the only method that
 * returns a value directly.
 */
package io.selrera.service.aidl.remote;

import android.os.RemoteException;

import io.selrera.core.java.services.API;
import io.selrera.service.ServiceException;
import io.selrera.service.java.mirrors.services.UserMirror;

/**
 * Adapts UserMirror.UserService onto the binder UserService. Each call wraps the caller's UserMirror
 * callback in a Stub the service process can call back into. Each call also turns RemoteException
 * into ServiceException, so callers handle a single exception type.
 */
public class UserMirrorAdapter implements UserMirror.UserService {
    private final UserService userService;

    public UserMirrorAdapter(UserService userService) {
        this.userService = userService;
    }

    @Override
    public void requestProfile(String appId, final UserMirror.ProfileCallback userListener) throws ServiceException {
        try {
            // The anonymous Stub is passed as the listener binder. Each of its three methods
            // forwards one Binder event to a ProfileCallback method.
            userService.addUserListener(appId, new UserListener.Stub() {
                @Override
                public void onUserCreated(String fbId, String firstName, String lastName, String email) throws RemoteException {
                    userListener.onProfileLoaded(fbId, firstName, lastName, email);
                }

                @Override
                public void onUserChanged(String fbId, String firstName, String lastName, String email) throws RemoteException {
                    userListener.onProfileUpdated(fbId, firstName, lastName, email);
                }

                @Override
                public void onUserReset() throws RemoteException {
                    // A reset is reported to the caller as onProfileFailed, with no profile
                    // fields.
                    userListener.onProfileFailed();
                }
            });
        } catch (RemoteException e) {
            // Wraps a failed service call, for example when the service process has died, as
            // ServiceException.
            throw new ServiceException(e);
        }
    }

    @Override
    public void signUp(String email, String password, String firstName, String lastName, final UserMirror.SignupCallback signupCallback) throws ServiceException {
        try {
            // The service method takes the names first and then email and password, so the
            // arguments are reordered from this method's signature.
            userService.signUpUser(firstName, lastName, email, password, new SignupCallback.Stub() {
                @Override
                public void onSignupSucceeded(String fbId, String userFirstName, String userLastName, String userEmail) throws RemoteException {
                    signupCallback.onSignupFailed(fbId, userFirstName, userLastName, userEmail);
                }

                @Override
                public void onFailure(int status) throws RemoteException {
                    // status is used as an ordinal of UserSignupStatus. For example, 0 selects the
                    // first constant, and any value from values().length upward, or below 0,
                    // throws ArrayIndexOutOfBoundsException inside this callback.
                    signupCallback.onSignupResult(API.UserSignupResponse.UserSignupStatus.values()[status]);
                }
            });
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public UserMirror.UserInfo getCurrentUser() throws ServiceException {
        try {
            // Returns the user field of the UserParcel that the Proxy unpacked from the reply.
            return userService.getUserRecord().user;
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void loginWithPassword(String appId, String username, final UserMirror.LoginCallback loginCallback) throws ServiceException {
        try {
            userService.loginUser(appId, username, new LoginCallback.Stub() {
                @Override
                public void onLoginSucceeded(String fbId, String firstName, String lastName, String email) throws RemoteException {
                    loginCallback.onLoginFailed(fbId, firstName, lastName, email);
                }

                @Override
                public void onFailure(int status) throws RemoteException {
                    // status is decoded as an ordinal of UserLoginStatus, with the same range rule
                    // as in signUp.
                    loginCallback.onLoginResult(API.UserLoginResponse.UserLoginStatus.values()[status]);
                }
            });
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void loginWithFacebook(String appId, final UserMirror.FacebookLoginCallback facebookLoginCallback) throws ServiceException {
        try {
            // appId is passed as the first argument of the service's loginWithFacebook.
            userService.loginWithFacebook(appId, new FacebookLoginCallback.Stub() {
                @Override
                public void onLoginSucceeded(String fbId, String firstName, String lastName, String email) throws RemoteException {
                    facebookLoginCallback.onFacebookLoginFailed(fbId, firstName, lastName, email);
                }

                @Override
                public void onFailure(int status) throws RemoteException {
                    // status is decoded as an ordinal of UserLoginFacebookStatus, so it must lie
                    // within that enum's range.
                    facebookLoginCallback.onFacebookLoginResult(API.UserLoginFacebookResponse.UserLoginFacebookStatus.values()[status]);
                }
            });
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void logOut(final UserMirror.LogoutCallback logoutCallback) throws ServiceException {
        try {
            // Registers a LogoutCallback Stub with the service; its only method forwards the
            // success signal unchanged.
            userService.addLogoutCallback(new LogoutCallback.Stub() {
                @Override
                public void onSuccess() throws RemoteException {
                    logoutCallback.onSuccess();
                }
            });
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void resetPassword(String appId, final UserMirror.ResetPasswordCallback resetPasswordCallback) throws ServiceException {
        try {
            userService.requestPasswordReset(appId, new PasswordResetCallback.Stub() {
                @Override
                public void onSuccess() throws RemoteException {
                    resetPasswordCallback.onSuccess();
                }

                @Override
                public void onFailure(int status) throws RemoteException {
                    // status is decoded as an ordinal of UserResetPasswordStatus, so it must lie
                    // within that enum's range.
                    resetPasswordCallback.onResetPasswordResult(API.UserResetPasswordResponse.UserResetPasswordStatus.values()[status]);
                }
            });
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
