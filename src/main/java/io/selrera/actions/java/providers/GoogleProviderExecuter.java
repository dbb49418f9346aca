package io.selrera.actions.java.providers;

import com.google.api.client.a.b.h;
import com.google.api.client.a.b.k;
import com.google.api.client.a.b.m;
import com.google.api.client.a.b.n;
import com.google.api.client.googleapis.a.a.b;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.GoogleProviderSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javax.b.b.f;
import javax.b.b.j;
import javax.b.o;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleProviderExecuter extends ProviderExecuterAdapter<GoogleProviderSettings, GoogleProvider, GoogleProvider.Credentials> {
    private static final Logger logger = LoggerFactory.getLogger(GoogleProviderExecuter.class);
    /**
     * Both are null while signed out, and setCredential replaces them together.
     */
    private com.google.api.a.a.a_2 gmail;
    private b googleCredential;

    public GoogleProviderExecuter() {
        // Starts signed out, with all-null credentials and not user-initiated.
        super(new GoogleProvider(new GoogleProviderSettings(), new GoogleProvider.Credentials(null, null, null, null), false));
    }

    @Override
    protected void onUpdate(GoogleProvider oldProvider, GoogleProvider newProvider) {
        // Rebuilds the client only when some credential field changed. A null token clears the
        // client instead.
        if (!Objects.equals(oldProvider.getData().clientId, newProvider.getData().clientId) || !Objects.equals(oldProvider.getData().clientSecret, newProvider.getData().clientSecret) || !Objects.equals(oldProvider.getData().token, newProvider.getData().token) || !Objects.equals(oldProvider.getData().refreshToken, newProvider.getData().refreshToken)) {
            if (newProvider.getData().token == null) {
                googleCredential = null;
                gmail = null;
            } else {
                setCredential(newProvider.getData().clientId, newProvider.getData().clientSecret, newProvider.getData().token, newProvider.getData().refreshToken);
            }
        }
    }

    /**
     * Stores the new credentials, builds the client, then notifies, so listeners see the updated
     * data.
     */
    public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) {
        logger.debug("authorize");
        provider = (GoogleProvider) provider.withData(new GoogleProvider.Credentials(clientId, clientSecret, accessToken, refreshToken));
        setCredential(clientId, clientSecret, accessToken, refreshToken);
        notifyUpdated();
    }

    private void setCredential(final String clientId, final String clientSecret, String accessToken, String refreshToken) {
        googleCredential = new b.a_2()
                .ap(clientId, clientSecret)
                .c(HttpClient.JSON_FACTORY)
                .c(HttpClient.TRANSPORT)
                .b(new h() {
                    // Runs the update on the Threads executor. It keeps the original client id and
                    // secret and takes the new access token plus the credential's refresh token.
                    @Override
                    public void a(final com.google.api.client.a.b.g credential, final m tokenResponse) throws IOException {
                        logger.debug("activate: onTokenResponse");
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                provider = (GoogleProvider) provider.withData(new GoogleProvider.Credentials(clientId, clientSecret, tokenResponse.getAccessToken(), credential.XB()));
                                notifyUpdated();
                            }
                        });
                    }

                    @Override
                    public void a(com.google.api.client.a.b.g credential, k tokenErrorResponse) throws IOException {
                        if (tokenErrorResponse != null) {
                            logger.error("activate: onTokenErrorResponse: " + tokenErrorResponse.XH() + " " + tokenErrorResponse.XI());
                        } else {
                            logger.error("activate: onTokenErrorResponse: unknown error");
                        }
                    }
                })
                .XP()
                .he(accessToken)
                .hf(refreshToken);

        gmail = new com.google.api.a.a.a_2.a_3(HttpClient.TRANSPORT, HttpClient.JSON_FACTORY, googleCredential)
                .ix("Flic")
                .aab();
    }

    public void unauthorize() {
        provider = (GoogleProvider) provider.withData(new GoogleProvider.Credentials(null, null, null, null));
        googleCredential = null;
        gmail = null;
        notifyUpdated();
    }

    public static com.google.api.a.a.a.a_2 createMessage(Set<String> receivers, String from, String subject, String text) throws javax.b.k, IOException {
        o mailSession = o.a(new Properties(), null);
        j email = new j(mailSession);
        email.a(new f(from));
        for (String receiver : receivers) {
            email.a(javax.b.j.a_2.fxG, new f(receiver));
        }
        email.setSubject(subject);
        email.setText(text);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        email.writeTo(buffer);
        String rawEmail = com.google.api.client.repackaged.a.a.a.a.a.a_2.B(buffer.toByteArray());
        com.google.api.a.a.a.a_2 message = new com.google.api.a.a.a.a_2();
        message.iy(rawEmail);
        return message;
    }

    public void sendMail(final String subject, final String body, final Set<String> receivers) {
        // Logs only lengths and the receiver count, not the mail contents. receivers must not be
        // null.
        logger.debug("sendMail: subject length: " + (subject == null ? 0 : subject.length()) + " body length: " + (body != null ? body.length() : 0) + " receivers: " + receivers.size());
        apiCall(new ApiCall() {
            @Override
            public void execute(com.google.api.a.a.a_2 gmail) throws IOException {
                try {
                    // "me" serves both as the sender address and as the user id for the send call.
                    com.google.api.a.a.a.a_2 message = createMessage(receivers, "me", subject, body);
                    gmail.aaa().aac().a("me", message).Ye();
                } catch (javax.b.k e) {
                    logger.error("sendMail", e);
                }
            }
        });
    }

    private interface ApiCall {
        public void execute(com.google.api.a.a.a_2 gmail) throws IOException;
    }

    /**
     * Takes the credential and client at call time, so a later unauthorize or update cannot swap
     * them mid-call.
     */
    private void apiCall(final ApiCall call) {
        final b credential = googleCredential;
        final com.google.api.a.a.a_2 service = gmail;
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    call.execute(service);
                } catch (com.google.api.client.googleapis.b.b e) {
                    logger.error("apiCall", e);
                    // Only a 401 leads to a retry. The retry happens at most once, and only if
                    // credential.XE() returns true. Other API errors are just logged.
                    if (e.getStatusCode() == 401) {
                        // Refresh token
                        logger.debug("apiCall: received a 401 response, refreshing token");
                        try {
                            if (credential.XE()) {
                                call.execute(service);
                            }
                        } catch (n e1) {
                            // If n is thrown here, unauthorize runs on the Threads executor and
                            // clears the stored credentials.
                            logger.error("apiCall", e);
                            logger.debug("apiCall: unable to refresh token, unauthorizing");
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    unauthorize();
                                }
                            });
                        } catch (IOException e1) {
                            logger.error("apiCall", e);
                        }
                    }
                } catch (IOException e) {
                    logger.error("apiCall", e);
                }
            }
        });
    }
}
