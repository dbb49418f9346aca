package com.briroto.android.json;

/**
 * Receives parser events. Depth counts the open arrays and maps: a top-level array or map starts
 * and ends at depth 1 and its members are reported at depth 1; a top-level scalar is at depth 0.
 * onValueEnd follows each map member's value and the top-level value, not array elements.
 * Returning false stops the parser.
 */
public abstract class JsonHandler
{
	public abstract boolean onArrayStart(int depth);

	public abstract boolean onArrayEnd(int depth);

	public abstract boolean onObjectStart(int depth);

	public abstract boolean onObjectEnd(int depth);

	public abstract boolean onKey(int depth, String key);

	public abstract boolean onValueEnd(int depth);

	public abstract boolean onValue(int depth, JsonValue value);
}
