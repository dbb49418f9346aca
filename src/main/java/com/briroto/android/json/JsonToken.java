/*
 * Holds one token's type code and its span within the buffer.
 */
package com.briroto.android.json;

import com.briroto.android.common.Base;

public class JsonToken implements Base
{
	public int type;
	public int start;
	public int end;
	public char[] buffer;
}
