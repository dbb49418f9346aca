/*
 * Checks a button's firmware revision against a web service and downloads a new image when they
 * differ, reporting through a FirmwareCallback. The work is posted to the given handler. A
 * short-timeout GET with Basic authentication built from the app id and secret fetches a JSON
 * object with the latest version and a download URL. A matching version ends with
 * RESULT_ALREADY_LATEST. Otherwise a second, long-timeout GET fetches the binary and ends with
 * RESULT_OK and its bytes. A JSON error or either request failing ends with RESULT_FAILED.
 */
package io.selrera.poiclib;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

class FirmwareUpdateChecker {

    private static final ByteUtils.Logger logger = ByteUtils.Logger.forClass(FirmwareUpdateChecker.class);

    /**
     * Result codes for onResult; firmwareData is null with RESULT_ALREADY_LATEST and
     * RESULT_FAILED.
     */
    static abstract class FirmwareCallback {
        public static final int RESULT_OK = 0;
        public static final int RESULT_ALREADY_LATEST = 1;
        public static final int RESULT_FAILED = 2;

        public abstract void onResult(int result, byte[] firmwareData);
    }

    static void checkFirmwareUpdate(final Context context, Handler handler, final int firmwareRevision, final String serverAppId, final String serverAppSecret, final FirmwareUpdateChecker.FirmwareCallback firmwareCallback) {
        // The requests start from the handler, so this method returns before any network work is
        // done.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HttpRequest connSettings = ConnectionSettingsFactory.createShortTimeoutSettings();
                // Flag 2 is Base64.NO_WRAP, which keeps the encoded id:secret on one line so the
                // header value contains no line break.
                BasicHeader authHeader = new BasicHeader("Authorization", "Basic " + Base64.encodeToString((serverAppId + ":" + serverAppSecret).getBytes(StandardCharsets.UTF_8), 2));
                connSettings.get(context, "https://api.buttons.example/api/v1/buttons/versions/firmware", new Header[] { authHeader }, null, new ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        try {
                            // Both fields are read before comparing, so a reply without a download
                            // URL gives RESULT_FAILED even when the version matches.
                            String remoteRevision = json.getString("firmware_version");
                            String downloadUrl = json.getString("firmware_download_url");
                            // Compares strings, not numbers: revision 9 matches "9" but not "09",
                            // and any mismatch, newer or older, leads to a download.
                            if (Integer.valueOf(firmwareRevision).toString().equals(remoteRevision)) {
                                firmwareCallback.onResult(FirmwareCallback.RESULT_ALREADY_LATEST, null);
                            } else {
                                // The download uses the long-timeout settings and sends no
                                // Authorization header.
                                ConnectionSettingsFactory.createLongTimeoutSettings().get(context, downloadUrl, new BinaryResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] firmwareData) {
                                        firmwareCallback.onResult(FirmwareCallback.RESULT_OK, firmwareData);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                        firmwareCallback.onResult(FirmwareCallback.RESULT_FAILED, null);
                                    }
                                });
                            }
                        } catch (JSONException jsonException) {
                            firmwareCallback.onResult(FirmwareCallback.RESULT_FAILED, null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        firmwareCallback.onResult(FirmwareCallback.RESULT_FAILED, null);
                    }
                });
            }
        });
    }
}
