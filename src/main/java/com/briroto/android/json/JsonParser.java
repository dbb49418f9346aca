package com.briroto.android.json;

/**
 * Reads JSON text and reports it to a JsonHandler, event by event.
 */
public interface JsonParser extends JsonListener
{
	void setListener(JsonHandler handler);

	/**
	 * Returns true when the text held one well-formed value and the handler saw it complete.
	 */
	boolean parse(String text);

	/**
	 * Releases the handler and the text.
	 */
	void finish();
}
