/*
 * Turns the HTTP client's success and failure callbacks into a smaller set of hooks: onJsonObject
 * or onJsonArray for status 200, onApiError for error bodies carrying code and error fields,
 * onUnknownHost for DNS failures, and onError for everything else. Each callback first logs the
 * URL, status and body, and all are final so subclasses implement only the hooks.
 */
package io.selrera.poiclib;

import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONObject;

abstract class JsonResponseHandler extends ResponseHandler {
  private static final ByteUtils.Logger logger = ByteUtils.Logger.forClass(JsonResponseHandler.class);

  private String url;

  public JsonResponseHandler(String url) {
    this.url = url;
  }

  abstract protected void onError();
  abstract protected void onApiError(int statuscode, int errorCode, String error, JSONObject errorObject);
  abstract protected void onUnknownHost();

  /**
   * Defaults report onError, so a subclass overrides only the response shape it expects.
   */
  protected void onJsonObject(JSONObject response) {
    onError();
  }

  protected void onJsonArray(JSONArray response) {
    onError();
  }

  @Override
  public final void onSuccess(int statuscode, Header[] headers, JSONArray response) {
    logger.info("API", url + ", " +
            "Statuscode: " + statuscode + ", " +
            "JSONArray: " + (response == null ? "" : response.toString()));
    // A parsed body with any status other than 200 counts as a generic error.
    if (statuscode == 200) {
      onJsonArray(response);
    } else {
      onError();
    }
  }

  @Override
  public final void onFailure(int statuscode, Header[] headers, Throwable e, JSONObject errorResponse) {
    logger.info("API", url + ", " +
            "Statuscode: " + statuscode + ", " +
            "ResponseString: " + (errorResponse == null ? "" : errorResponse.toString()) + ", " +
            "Throwable: " + e);

    try {
      // Only an HTTP error status, or no exception, with a JSON body is parsed as an API error; if
      // code or error is missing or mistyped, getInt or getString throws and control falls through
      // to the host check below.
      if ((e == null || e instanceof HttpResponseException) && errorResponse != null) {
          onApiError(statuscode, errorResponse.getInt("code"), errorResponse.getString("error"), errorResponse);
          return;
      }
    } catch (Exception exc) {
    }

    if (e instanceof UnknownHostException) {
      onUnknownHost();
    } else {
      onError();
    }
  }

  @Override
  public final void onFailure(int statuscode, Header[] headers, String response, Throwable e) {
    logger.info("API", url + ", " +
            "Statuscode: " + statuscode + ", " +
            "ResponseString: " + response + ", " +
            "Throwable: " + e);

    // Plain-string and array failures never reach onApiError.
    if (e instanceof UnknownHostException) {
      onUnknownHost();

    } else {
      onError();
    }
  }

  @Override
  public final void onSuccess(int statuscode, Header[] headers, final JSONObject response) {
    logger.info("API", url + ", " +
            "Statuscode: " + statuscode + ", " +
            "JSONObject: " + (response == null ? "" : response.toString()));
    if (statuscode == 200) {
      onJsonObject(response);
    } else {
      onError();
    }
  }

  @Override
  public final void onFailure(int statuscode, Header[] headers, Throwable e, JSONArray errorResponse) {

    logger.info("API", url + ", " +
            "Statuscode: " + statuscode + ", " +
            "ResponseString: " + (errorResponse == null ? "" : errorResponse.toString()) + ", " +
            "Throwable: " + e);

    if (e instanceof UnknownHostException) {
      onUnknownHost();
    } else {
      onError();
    }
  }
}
