/*
 * Adapts byte-array success and failure callbacks to String ones. Each body is decoded with the
 * configured charset, UTF-8 by default, and passed to the abstract String overloads that a
 * subclass implements.
 */
package io.selrera.poiclib;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

abstract class TextResponseHandler extends ResponseRecord {

    private static final ByteUtils.Logger logger = ByteUtils.Logger.forClass(TextResponseHandler.class);

    public TextResponseHandler() {
        this("UTF-8");
    }

    public TextResponseHandler(String charset) {
        setCharset(charset);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Decoding happens on every callback, and a null body reaches the subclass as null.
        onSuccess(statusCode, headers, decodeString(responseBody, getCharset()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
        onFailure(statusCode, headers, decodeString(responseBody, getCharset()), error);
    }

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable error);

    /**
     * Returns null for null bytes or for an unsupported charset. In the charset case it first
     * calls logger.error, which does nothing because ByteUtils.Logger methods are empty.
     */
    public static String decodeString(byte[] bytes, String charset) {
        try {
            String s = null;
            if (bytes != null) {
                s = new String(bytes, charset);
            }
            // Strip a leading byte order mark
            return s != null && s.startsWith("\ufeff") ? s.substring(1) : s;
        } catch (UnsupportedEncodingException e) {
            logger.error("Encoding response into string failed", e);
            return null;
        }
    }
}
