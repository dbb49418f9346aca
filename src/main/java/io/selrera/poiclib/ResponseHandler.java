/*
 * Turns a response body into a JSON object, a JSON array or plain text and calls the matching
 * hook. Both byte-level callbacks decode the bytes with the charset from getCharset, parse the
 * text, and dispatch by the parsed type. The four JSON hooks and the string failure hook here only
 * log a warning unless a subclass overrides them. A success that is neither an object nor an array
 * is sent on to the string failure hook with a JSONException, so a subclass that overrides only
 * the JSON hooks still hears of it.
 */
package io.selrera.poiclib;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the body as JSON and reports it as an object or an array. A success body that is neither
 * goes to onSuccess with the string, which by default reports it as a failure; a failure body that
 * is neither goes to onFailure with the string.
 */
abstract class ResponseHandler extends TextResponseHandler {

    private static final ByteUtils.Logger logger = ByteUtils.Logger.forClass(ResponseHandler.class);

    /**
     * nextValue reads one JSON value: "{}" gives a JSONObject and "[1]" gives a JSONArray, while
     * "42" or "null" give an Integer or JSONObject.NULL, which the callers treat as text. Blank or
     * unparsable input gives null.
     */
    private static Object parse(String body) {
        if (body == null || body.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONTokener(body.trim()).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String body = decodeString(responseBody, getCharset());
        Object json = parse(body);
        if (json instanceof JSONObject) {
            onSuccess(statusCode, headers, (JSONObject) json);
        } else if (json instanceof JSONArray) {
            onSuccess(statusCode, headers, (JSONArray) json);
        } else {
            // Passes the decoded text, not the parsed value, so a body of "42" arrives as the
            // string 42.
            onSuccess(statusCode, headers, body);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String body = decodeString(responseBody, getCharset());
        Object json = parse(body);
        if (json instanceof JSONObject) {
            onFailure(statusCode, headers, error, (JSONObject) json);
        } else if (json instanceof JSONArray) {
            onFailure(statusCode, headers, error, (JSONArray) json);
        } else {
            onFailure(statusCode, headers, body, error);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        onFailure(statusCode, headers, responseString, new JSONException("Response is not JSON"));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
        logger.warn("Unhandled failure " + statusCode + ": " + responseString, error);
    }

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        logger.warn("Unhandled JSON object " + statusCode);
    }

    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        logger.warn("Unhandled JSON array " + statusCode);
    }

    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
        logger.warn("Unhandled failure " + statusCode + ": " + errorResponse, error);
    }

    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
        logger.warn("Unhandled failure " + statusCode + ": " + errorResponse, error);
    }
}
