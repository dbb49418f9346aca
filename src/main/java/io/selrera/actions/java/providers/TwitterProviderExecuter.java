package io.selrera.actions.java.providers;

import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.auth.oauth.OAuthParameters;
import com.google.api.client.http.EmptyContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.MultipartContent;
import com.google.gson.JsonParser;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.TwitterProviderSettings;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts tweets through the Twitter REST API, signing each request with OAuth 1.0a. A post with an
 * image first uploads the image and then names its media id in the status update.
 */
public class TwitterProviderExecuter extends ProviderExecuterAdapter<TwitterProviderSettings, TwitterProvider, TwitterProvider.Credentials> {
    private static final Logger logger = LoggerFactory.getLogger(TwitterProviderExecuter.class);

    public static String API_URL = "https://api.twitter.com/1.1/";
    public static String UPLOAD_URL = "https://upload.twitter.com/1.1/";

    public TwitterProviderExecuter() {
        super(new TwitterProvider(new TwitterProviderSettings(), new TwitterProvider.Credentials(null, null, null, null), false));
    }

    public void authorize(String clientId, String clientSecret, String token, String tokenSecret) {
        provider = provider.withData(new TwitterProvider.Credentials(clientId, clientSecret, token, tokenSecret));
        notifyUpdated();
    }

    public void unauthorize() {
        provider = provider.withData(new TwitterProvider.Credentials(null, null, null, null));
        notifyUpdated();
    }

    /**
     * mediaName and media are null for a text-only tweet. Failures are logged; nothing is posted
     * while signed out.
     */
    public void createPost(final String text, final String mediaName, final InputStream media) {
        final TwitterProvider.Credentials credentials = provider.getData();
        if (credentials.token == null) {
            logger.warn("createPost: not authorized");
            return;
        }
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    createPostHttp(credentials, text, mediaName, media);
                } catch (IOException | HttpClient.HttpStatusException e) {
                    logger.error("createPost", e);
                }
            }
        });
    }

    private static OAuthParameters sign(TwitterProvider.Credentials credentials) {
        OAuthHmacSigner signer = new OAuthHmacSigner();
        signer.clientSharedSecret = credentials.clientSecret;
        signer.tokenSharedSecret = credentials.tokenSecret;
        OAuthParameters parameters = new OAuthParameters();
        parameters.signer = signer;
        parameters.consumerKey = credentials.clientId;
        parameters.token = credentials.token;
        return parameters;
    }

    /**
     * The status goes in the query, so that the OAuth signature covers it.
     */
    static void createPostHttp(TwitterProvider.Credentials credentials, String text, String mediaName, InputStream media) throws IOException, HttpClient.HttpStatusException {
        GenericUrl url = new GenericUrl(API_URL + "statuses/update.json");
        url.set("status", text);
        if (media != null) {
            url.set("media_ids", uploadHttp(credentials, mediaName, media));
        }
        HttpResponse response = HttpClient.TRANSPORT.createRequestFactory(sign(credentials)).buildPostRequest(url, new EmptyContent())
                .setThrowExceptionOnExecuteError(false).execute();
        try {
            if (!response.isSuccessStatusCode()) {
                throw new HttpClient.HttpStatusException(response.getStatusCode());
            }
        } finally {
            response.disconnect();
        }
    }

    private static String uploadHttp(TwitterProvider.Credentials credentials, String mediaName, InputStream media) throws IOException, HttpClient.HttpStatusException {
        MultipartContent content = new MultipartContent().setMediaType(new com.google.api.client.http.HttpMediaType("multipart/form-data").setParameter("boundary", "__END_OF_PART__"));
        content.addPart(new MultipartContent.Part(new HttpHeaders().set("Content-Disposition", "form-data; name=\"media\"; filename=\"" + mediaName + "\""),
                new InputStreamContent("application/octet-stream", media)));
        HttpResponse response = HttpClient.TRANSPORT.createRequestFactory(sign(credentials)).buildPostRequest(new GenericUrl(UPLOAD_URL + "media/upload.json"), content)
                .setThrowExceptionOnExecuteError(false).execute();
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
        return JsonParser.parseString(response.parseAsString()).getAsJsonObject().get("media_id_string").getAsString();
    }
}
