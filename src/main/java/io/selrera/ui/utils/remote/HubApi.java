/*
 * Wraps two calls to the remote hub API, each run as a Runnable posted through
 * ThreadPools.postToUi and reporting back through an ActivityUtils.Callback. connectHubUser posts
 * the hub and session ids as JSON with app id and secret headers and a remember-me cookie;
 * fetchButtonIcons posts a list holding one uuids string and hands the matching image source to
 * the callback. Both report a non-200 status or any exception through onStart.
 */
package io.selrera.ui.utils.remote;

import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;

import io.selrera.core.java.http.HttpClient;
import io.selrera.services.java.ThreadPools;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ActivityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HubApi {
    private static final Logger logger = LoggerFactory.getLogger(HubApi.class);

    public static void connectHubUser(final String rememberMe, final String hubUuid, final String sessionUuid, final ActivityUtils.Callback callback, final Context context) {
        ThreadPools.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    // Create the request map
                    Map<String, String> map = new HashMap<>();
                    map.put("hub_uuid", hubUuid);
                    map.put("session_uuid", sessionUuid);

                    // The Function passed to HttpClient.post configures the request before
                    // sending; apply casts its argument to HttpRequest and returns null.
                    HttpResponse response = HttpClient.post("https://api.buttonapp.example/api/v1/users/connect-hub-user", new JsonHttpContent(HttpClient.JSON_FACTORY, map), new com.google.common.base.Function() {
                        @Override
                        public Object apply(Object o) {
                            return configureRequest((HttpRequest) o);
                        }

                        public Void configureRequest(HttpRequest request) {
                            // Set headers
                            request.getHeaders().set("Flic-App-Id", context.getResources().getString(R.string.flic_app_id));
                            request.getHeaders().set("Flic-App-Secret", context.getResources().getString(R.string.flic_app_secret));
                            // The rememberMe value is appended as is after the fixed cookie name.
                            request.getHeaders().setCookie("shortcut-remember-me=" + rememberMe);
                            return null;
                        }

                    });
                    // The response is disconnected whatever the status; any status other than
                    // exactly 200, such as 201, is treated as failure.
                    try {
                        if (response.getStatusCode() == 200) {
                            callback.onSuccess();
                        } else {
                            logger.debug("" + response.getStatusCode());
                            callback.onStart();
                        }
                    } finally {
                        response.disconnect();
                    }
                } catch (IOException e) {
                    callback.onStart();
                    e.printStackTrace();
                } catch (Exception e) {
                    callback.onStart();
                    e.printStackTrace();
                }
            }
        });
    }

    public static void fetchButtonIcons(final Context context, final String uuids, final ActivityUtils.Callback callback) {
        ThreadPools.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // uuids is a single string, so the body is {"uuids":[uuids]} with exactly one
                    // element.
                    jsonObject.put("uuids", new JSONArray().put(uuids));
                    URL url = new URL("https://api.buttonapp.example/api/v1/buttons/button-icons");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Enabling output lets the JSON body be written; HttpURLConnection then sends
                    // the request as a POST.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Flic-App-Id", context.getResources().getString(R.string.flic_app_id));
                    connection.setRequestProperty("Flic-App-Secret", context.getResources().getString(R.string.flic_app_secret));

                    try {
                        OutputStream os = connection.getOutputStream();
                        try {
                            // Encodes the body as UTF-8 to match the declared Content-Type
                            // charset.
                            os.write(jsonObject.toString().getBytes("UTF-8"));
                            os.flush();
                        } finally {
                            os.close();
                        }

                        BufferedReader reader;
                        StringBuilder responseContent = new StringBuilder();

                        // getResponseCode sends the request and reads the status; only 200 leads
                        // to reading the body.
                        if (connection.getResponseCode() == 200) {
                            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                            try {
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    // Lines are rejoined with newlines, which the JSON parser
                                    // ignores.
                                    responseContent.append(line + "\n");
                                }
                            } finally {
                                reader.close();
                            }

                            JSONObject json = new JSONObject(responseContent.toString());
                            // The response must hold a uuids object keyed by the same string that
                            // was sent; a missing object throws JSONException, which ends in
                            // onStart.
                            JSONObject uuidsObj = json.getJSONObject("uuids");
                            // A key that is absent or JSON null falls back to onStart; a present
                            // value is passed to onError as the image source, so callers read the
                            // result there.
                            if (uuidsObj.has(uuids) && !uuidsObj.isNull(uuids)) {
                                String uuidsImgSrc = uuidsObj.getString(uuids);
                                callback.onError(uuidsImgSrc);
                            } else {
                                callback.onStart();
                            }
                        } else {
                            callback.onStart();
                        }
                    } finally {
                        // Disconnects on the success path, on failure statuses and when reading
                        // throws.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    callback.onStart();
                    e.printStackTrace();
                } catch (Exception e) {
                    callback.onStart();
                    e.printStackTrace();
                }
            }
        });
    }
}
