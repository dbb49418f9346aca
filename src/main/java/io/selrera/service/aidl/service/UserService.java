/*
 * Bridges the User singleton to remote clients: each binder method calls one User operation and
 * wraps the client's AIDL callback in a matching User callback. Successful results are forwarded
 * without the token, and failures are sent as the ordinal of the API status enum, so client and
 * service must share the same enum order. Every forward catches RemoteException and only logs it.
 * Only loginUser moves its work to the UI thread through Threads.postToUi; the other methods call
 * User on the binder thread.
 */
package io.selrera.service.aidl.service;

import android.os.RemoteException;

import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.User;
import io.selrera.service.aidl.remote.FacebookLoginCallback;
import io.selrera.service.aidl.remote.LogoutCallback;
import io.selrera.service.aidl.remote.LogoutResultCallback;
import io.selrera.service.aidl.remote.LoginCallback;
import io.selrera.service.aidl.remote.PasswordResetCallback;
import io.selrera.service.aidl.remote.SignupCallback;
import io.selrera.service.aidl.remote.UserListener;
import io.selrera.service.aidl.aidl.grabber.UserParcel;
import io.selrera.service.java.mirrors.services.UserMirror;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base class is fully qualified because this class shares its simple name with the generated
 * remote UserService interface.
 */
public class UserService extends io.selrera.service.aidl.remote.UserService.Stub {
    private static final Logger logger = LoggerFactory.getLogger(UserService.class);

    @Override
    public void addUserListener(final String identifier, final UserListener userListener) throws RemoteException {
        // The identifier given here is what getIdentifier reports to User for this listener.
        User.getInstance().addListener(new User.UserListener() {
            @Override
            public String getIdentifier() {
                return identifier;
            }

            @Override
            public void onLoggedOut() {
                try {
                    // User's onLoggedOut is sent to the client as onUserReset.
                    userListener.onUserReset();
                } catch (RemoteException e) {
                    logger.error("", e);
                }
            }

            @Override
            public void onUserUpdated(String email, String uuid, String firstname, String lastname, String token) {
                try {
                    // User's onUserUpdated is sent as the client's onUserChanged, and the token is
                    // dropped.
                    userListener.onUserChanged(email, uuid, firstname, lastname);
                }
                catch (RemoteException e) {
                    logger.error("", e);
                }
            }

            @Override
            public void onUserChanged(String email, String uuid, String firstname, String lastname, String token) {
                try {
                    // User's onUserChanged is sent as the client's onUserCreated. The method names
                    // differ between the two interfaces, so edit this mapping with care.
                    userListener.onUserCreated(email, uuid, firstname, lastname);
                }
                catch (RemoteException e) {
                    logger.error("", e);
                }
            }
        });
    }

    @Override
    public void setPassword(String password) throws RemoteException {
        // The string is passed unchanged to User.removeListener; listeners added in
        // addUserListener report their identifier through getIdentifier.
        User.getInstance().removeListener(password);
    }

    @Override
    public UserParcel getUserRecord() throws RemoteException {
        // Reads the logged-in state, uuid, email, first name and last name through five separate
        // User calls, in the order the UserInfo constructor takes them, and wraps the result in a
        // UserParcel.
        return new UserParcel(new UserMirror.UserInfo(User.getInstance().loggedIn(), User.getInstance().getUuid(), User.getInstance().getEmail(), User.getInstance().getFirstName(), User.getInstance().getLastName()));
    }

    @Override
    public void loginUser(final String email, final String password, final LoginCallback loginCallback) throws RemoteException {
        // The login runs on the UI thread. This method returns after postToUi without waiting, and
        // the result reaches the client later through loginCallback.
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                User.getInstance().login(email, password, new User.LoginCallback() {
                    @Override
                    public void onSuccess(String email, String firstName, String lastName, String uuid, String token) {
                        try {
                            loginCallback.onLoginSucceeded(email, firstName, lastName, uuid);
                        } catch (RemoteException e) {
                            logger.error("", e);
                        }
                    }

                    @Override
                    public void onStatus(API.UserLoginResponse.UserLoginStatus status) {
                        try {
                            // ordinal() turns the status into an int: the first UserLoginStatus
                            // constant is sent as 0, the second as 1, and so on.
                            loginCallback.onFailure(status.ordinal());
                        } catch (RemoteException e) {
                            logger.error("", e);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loginWithFacebook(String token, final FacebookLoginCallback facebookCallback) throws RemoteException {
        // Unlike loginUser, this calls User on the binder thread. Inside onSuccess, the callback's
        // own token parameter shadows the incoming token argument, and it is not forwarded.
        User.getInstance().loginWithFacebook(token, new User.FacebookLoginCallback() {
            @Override
            public void onSuccess(String email, String firstName, String lastName, String uuid, String token) {
                try {
                    facebookCallback.onLoginSucceeded(email, firstName, lastName, uuid);
                } catch (RemoteException e) {
                    logger.error("", e);
                }
            }

            @Override
            public void onStatus(API.UserLoginFacebookResponse.UserLoginFacebookStatus status) {
                try {
                    facebookCallback.onFailure(status.ordinal());
                }
                catch (RemoteException e) {
                    logger.error("", e);
                }
            }
        });
    }

    @Override
    public void addSessionCallback(final LogoutResultCallback logoutCallback) throws RemoteException {
        // logoutWithStatus reports either success or a UserLogoutStatus, and the status is sent as
        // its ordinal, as in login.
        User.getInstance().logoutWithStatus(new User.LogoutCallback() {
            @Override
            public void onSuccess() {
                try {
                    logoutCallback.onSuccess();
                } catch (RemoteException e) {
                    logger.error("", e);
                }
            }

            @Override
            public void onStatus(API.UserLogoutResponse.UserLogoutStatus status) {
                try {
                    logoutCallback.onFailure(status.ordinal());
                } catch (RemoteException e) {
                    logger.error("", e);
                }
            }
        });
    }

    @Override
    public void addLogoutCallback(final LogoutCallback logoutCallback) throws RemoteException {
        // logout takes only a SuccessCallback, so this client is told about success and never
        // receives a failure call.
        User.getInstance().logout(new User.SuccessCallback() {
            @Override
            public void onSuccess() {
                try {
                    logoutCallback.onSuccess();
                } catch (RemoteException e) {
                    logger.error("", e);
                }
            }
        });
    }

    @Override
    public void signUpUser(String firstName, String lastName, String email, String password, final SignupCallback signupCallback) throws RemoteException {
        // The arguments are reordered for User.signUp, which takes email and password before the
        // names.
        User.getInstance().signUp(email, password, firstName, lastName, new User.SignupCallback() {
            @Override
            public void onSuccess(String email, String firstName, String lastName, String uuid, String token) {
                try {
                    signupCallback.onSignupSucceeded(email, firstName, lastName, uuid);
                } catch (RemoteException e) {
                    logger.error("", e);
                }
            }

            @Override
            public void onStatus(API.UserSignupResponse.UserSignupStatus status) {
                try {
                    signupCallback.onFailure(status.ordinal());
                } catch (RemoteException e) {
                    logger.error("", e);
                }
            }
        });
    }

    @Override
    public void requestPasswordReset(String email, final PasswordResetCallback passwordResetCallback) throws RemoteException {
        // A failed reset is reported as the UserResetPasswordStatus ordinal; success carries no
        // data.
        User.getInstance().resetPassword(email, new User.ResetPasswordCallback() {
            @Override
            public void onSuccess() {
                try {
                    passwordResetCallback.onSuccess();
                } catch (RemoteException e) {
                    logger.error("", e);
                }
            }

            @Override
            public void onStatus(API.UserResetPasswordResponse.UserResetPasswordStatus status) {
                try {
                    passwordResetCallback.onFailure(status.ordinal());
                } catch (RemoteException e) {
                    logger.error("", e);
                }
            }
        });
    }
}
