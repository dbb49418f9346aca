package com.briroto.android.json;

/**
 * Told by a JsonHandler when the value it waits for is complete.
 */
public interface JsonListener
{
	void onComplete();
}
