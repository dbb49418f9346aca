/*
 * Sends mail through the Gmail API for the stored Google account and keeps the provider's
 * credentials in step with the live OAuth client. authorize and onUpdate build a GoogleCredential
 * and a Gmail client from the four credential strings through setCredential. unauthorize, or an
 * update with a null token, clears both. Token refreshes reported by the credential are written
 * back into the provider and announced with notifyUpdated. sendMail wraps its work in an ApiCall,
 * which apiCall runs as a posted task, retrying once after a 401 and unauthorizing when the
 * refresh is rejected.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.GoogleProviderSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleProviderExecuter extends ProviderExecuterAdapter<GoogleProviderSettings, GoogleProvider, GoogleProvider.Credentials> {
    private static final Logger logger = LoggerFactory.getLogger(GoogleProviderExecuter.class);
    /**
     * gmail and googleCredential are null until a token is set, and every method here replaces or
     * clears them together.
     */
    private com.google.api.services.gmail.Gmail gmail;
    private GoogleCredential googleCredential;

    public GoogleProviderExecuter() {
        // Starts with all-null credentials and disabled set to false, so no Gmail client exists
        // until authorize or an update brings a token.
        super(new GoogleProvider(new GoogleProviderSettings(), new GoogleProvider.Credentials(null, null, null, null), false));
    }

    @Override
    protected void onUpdate(GoogleProvider oldProvider, GoogleProvider newProvider) {
        // The client is rebuilt only when one of the four credential strings changed, for example
        // a refreshed access token. Updates that change nothing else in Credentials keep the
        // current client.
        if (!Objects.equals(oldProvider.getData().clientId, newProvider.getData().clientId) || !Objects.equals(oldProvider.getData().clientSecret, newProvider.getData().clientSecret) || !Objects.equals(oldProvider.getData().token, newProvider.getData().token) || !Objects.equals(oldProvider.getData().refreshToken, newProvider.getData().refreshToken)) {
            // A null token means signed out, so both objects are dropped rather than built with no
            // token.
            if (newProvider.getData().token == null) {
                googleCredential = null;
                gmail = null;
            } else {
                setCredential(newProvider.getData().clientId, newProvider.getData().clientSecret, newProvider.getData().token, newProvider.getData().refreshToken);
            }
        }
    }

    public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) {
        logger.debug("authorize");
        // The provider is replaced before notifyUpdated so listeners see the new credentials. The
        // client is built directly here rather than through onUpdate.
        provider = (GoogleProvider) provider.withData(new GoogleProvider.Credentials(clientId, clientSecret, accessToken, refreshToken));
        setCredential(clientId, clientSecret, accessToken, refreshToken);
        notifyUpdated();
    }

    /**
     * clientId and clientSecret are final because the refresh listener captures them to rebuild
     * Credentials after each refresh.
     */
    private void setCredential(final String clientId, final String clientSecret, String accessToken, String refreshToken) {
        googleCredential = new GoogleCredential.Builder()
                .setClientSecrets(clientId, clientSecret)
                .setJsonFactory(HttpClient.JSON_FACTORY)
                .setTransport(HttpClient.TRANSPORT)
                .addRefreshListener(new CredentialRefreshListener() {
                    @Override
                    public void onTokenResponse(final com.google.api.client.auth.oauth2.Credential credential, final TokenResponse tokenResponse) throws IOException {
                        logger.debug("activate: onTokenResponse");
                        // The write-back runs on a Threads worker, not inside the token callback.
                        // It keeps the original client id and secret and reads the refresh token
                        // from the credential, because a refresh response need not include a new
                        // one.
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                provider = (GoogleProvider) provider.withData(new GoogleProvider.Credentials(clientId, clientSecret, tokenResponse.getAccessToken(), credential.getRefreshToken()));
                                notifyUpdated();
                            }
                        });
                    }

                    @Override
                    public void onTokenErrorResponse(com.google.api.client.auth.oauth2.Credential credential, TokenErrorResponse tokenErrorResponse) throws IOException {
                        // Refresh errors are only logged here. apiCall is what unauthorizes when a
                        // refresh is rejected.
                        if (tokenErrorResponse != null) {
                            logger.error("activate: onTokenErrorResponse: " + tokenErrorResponse.getError() + " " + tokenErrorResponse.getErrorDescription());
                        } else {
                            logger.error("activate: onTokenErrorResponse: unknown error");
                        }
                    }
                })
                .build()
                .setAccessToken(accessToken)
                .setRefreshToken(refreshToken);

        // The Gmail client shares the transport and JSON factory with the credential, whose access
        // token it attaches to each request.
        gmail = new com.google.api.services.gmail.Gmail.Builder(HttpClient.TRANSPORT, HttpClient.JSON_FACTORY, googleCredential)
                .setApplicationName("Flic")
                .build();
    }

    public void unauthorize() {
        // Clearing stores all-null credentials, matching the constructor's starting state.
        provider = (GoogleProvider) provider.withData(new GoogleProvider.Credentials(null, null, null, null));
        googleCredential = null;
        gmail = null;
        notifyUpdated();
    }

    /**
     * Builds an RFC 822 message with a default JavaMail session, writes it to bytes and stores
     * them as URL-safe base64 in raw, the form the Gmail send call takes. Each receiver becomes a
     * separate To recipient. An unparsable address throws AddressException, which is a
     * MessagingException.
     */
    public static com.google.api.services.gmail.model.Message createMessage(Set<String> receivers, String from, String subject, String text) throws javax.mail.MessagingException, IOException {
        Session mailSession = Session.getInstance(new Properties(), null);
        MimeMessage email = new MimeMessage(mailSession);
        email.setFrom(new InternetAddress(from));
        for (String receiver : receivers) {
            email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(receiver));
        }
        email.setSubject(subject);
        email.setText(text);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        email.writeTo(buffer);
        String rawEmail = com.google.api.client.util.Base64.encodeBase64URLSafeString(buffer.toByteArray());
        com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();
        message.setRaw(rawEmail);
        return message;
    }

    public void sendMail(final String subject, final String body, final Set<String> receivers) {
        // Only the lengths and the receiver count are logged, never the contents. receivers must
        // not be null.
        logger.debug("sendMail: subject length: " + (subject == null ? 0 : subject.length()) + " body length: " + (body != null ? body.length() : 0) + " receivers: " + receivers.size());
        apiCall(new ApiCall() {
            @Override
            public void execute(com.google.api.services.gmail.Gmail gmail) throws IOException {
                try {
                    // "me" is the Gmail API alias for the authorized user, and it serves as both
                    // the From address and the sending user id.
                    com.google.api.services.gmail.model.Message message = createMessage(receivers, "me", subject, body);
                    gmail.users().messages().send("me", message).execute();
                } catch (javax.mail.MessagingException e) {
                    logger.error("sendMail", e);
                }
            }
        });
    }

    private interface ApiCall {
        public void execute(com.google.api.services.gmail.Gmail gmail) throws IOException;
    }

    /**
     * Snapshots the credential and client before posting, so a later authorize or unauthorize
     * can't swap them mid-call. The retry uses the same snapshot.
     */
    private void apiCall(final ApiCall call) {
        final GoogleCredential credential = googleCredential;
        final com.google.api.services.gmail.Gmail service = gmail;
        // The work runs in the task posted with postToUi, so sendMail returns before the mail is
        // sent and no result reaches the caller.
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    call.execute(service);
                } catch (com.google.api.client.googleapis.json.GoogleJsonResponseException e) {
                    logger.error("apiCall", e);
                    // Only a 401 leads to a retry. The retry happens at most once, and only if
                    // credential.refreshToken() returns true. Other API errors are just logged.
                    if (e.getStatusCode() == 401) {
                        // Refresh token
                        logger.debug("apiCall: received a 401 response, refreshing token");
                        try {
                            // If the retried call fails, including with another 401, the exception
                            // lands in the IOException handler below and is only logged.
                            if (credential.refreshToken()) {
                                call.execute(service);
                            }
                        } catch (TokenResponseException e1) {
                            logger.error("apiCall", e1);
                            logger.debug("apiCall: unable to refresh token, unauthorizing");
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    unauthorize();
                                }
                            });
                        } catch (IOException e1) {
                            logger.error("apiCall", e1);
                        }
                    }
                } catch (IOException e) {
                    logger.error("apiCall", e);
                }
            }
        });
    }
}
