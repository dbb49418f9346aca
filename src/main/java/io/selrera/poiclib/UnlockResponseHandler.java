/*
 * Renames the JSON and text hooks of ResponseHandler to five abstract methods and makes the
 * overrides final, so subclasses implement only the new names. A success that is not JSON now
 * reaches onTextSuccess instead of being turned into a failure.
 */
package io.selrera.poiclib;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ResponseHandler with the hook names the unlock request in ButtonManager uses.
 */
abstract class UnlockResponseHandler extends ResponseHandler {

    public abstract void onJsonSuccess(int statusCode, Header[] headers, JSONObject response);

    public abstract void onJsonFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse);

    public abstract void onJsonArrayFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse);

    public abstract void onTextFailure(int statusCode, Header[] headers, String responseString, Throwable error);

    public abstract void onTextSuccess(int statusCode, Header[] headers, String responseString);

    /**
     * No onJson hook exists for a successful JSON array: a 200 with body "[1]" still reaches
     * ResponseHandler's onSuccess for arrays, which only logs a warning.
     */
    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        onJsonSuccess(statusCode, headers, response);
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        onTextSuccess(statusCode, headers, responseString);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
        onJsonFailure(statusCode, headers, error, errorResponse);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
        onJsonArrayFailure(statusCode, headers, error, errorResponse);
    }

    /**
     * Also receives failures whose body is neither an object nor an array, including a blank body.
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
        onTextFailure(statusCode, headers, responseString, error);
    }
}
