/*
 * Converts one scalar token into a typed value when it is constructed, from the slice of the
 * token's buffer between start and end. Numbers are parsed at once. Strings are stored with their
 * escapes intact and decoded only when getString is called with raw false. The getters return
 * their fields whatever the type, so a mismatched getter returns 0, false or null.
 */
package com.briroto.android.json;

/**
 * A scalar read from a JsonToken: type 1 boolean, 2 integer, 3 double, 4 string, 0 null.
 * A malformed number throws NumberFormatException.
 */
public class JsonValue
{
	public JsonValue(JsonToken token)
	{
		String text = new String(token.buffer, token.start, token.end - token.start);
		switch (token.type)
		{
			case 6:
				_type = 4;
				// Drops the first and last characters, the quotes, so the token "a\nb" with its
				// quotes is stored as a\nb with the escape still raw.
				_text = text.substring(1, text.length() - 1);
				break;
			case 7:
				_type = 2;
				// Integers outside the long range, such as 9223372036854775808, also throw
				// NumberFormatException.
				_long = Long.parseLong(text);
				break;
			case 8:
				_type = 3;
				_double = Double.parseDouble(text);
				break;
			case 9:
			case 10:
				_type = 1;
				// Token type 9 gives true and type 10 gives false.
				_boolean = (token.type == 9);
				break;
			default:
				_type = 0;
		}
	}

	public int getType()
	{
		return _type;
	}

	public long getLong()
	{
		return _long;
	}

	public double getDouble()
	{
		return _double;
	}

	public boolean getBoolean()
	{
		return _boolean;
	}

	/**
	 * The string without its quotes; raw keeps escapes as written, otherwise they are decoded.
	 */
	public String getString(boolean raw)
	{
		// With no backslash the stored string is returned unchanged.
		if (raw || _text.indexOf('\\') < 0) {
			return _text;
		}
		StringBuilder sb = new StringBuilder(_text.length());
		for (int ii=0; ii<_text.length(); ++ii)
		{
			char ch = _text.charAt(ii);
			// A backslash at the very end is appended as it is. Escapes not listed below, such as
			// \" or \/, leave the second character, so \" becomes ".
			if (ch == '\\' && ii + 1 < _text.length()) {
				ch = _text.charAt(++ii);
				switch (ch)
				{
					case 'b': ch = '\b'; break;
					case 'f': ch = '\f'; break;
					case 'n': ch = '\n'; break;
					case 'r': ch = '\r'; break;
					case 't': ch = '\t'; break;
					case 'u':
						ch = (char)Integer.parseInt(_text.substring(ii + 1, ii + 5), 16);
						ii += 4;
						break;
				}
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	private int _type;
	private String _text;
	private long _long;
	private double _double;
	private boolean _boolean;
}
