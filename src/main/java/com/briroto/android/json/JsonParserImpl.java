/*
 * Drives a JsonLexer over the text and reports each construct to the JsonHandler with its nesting
 * depth. parseValue dispatches on the token type to parseObject, parseArray or a scalar JsonValue.
 * Any false result from the handler, the lexer or a syntax check stops parsing right away.
 * setListener must come before parse. A parse succeeds only if onComplete was called on this
 * parser during that parse.
 */
package com.briroto.android.json;

/**
 * Recursive descent over JsonLexer tokens; comments are skipped.
 */
public class JsonParserImpl implements JsonParser
{
	@Override
	public void setListener(JsonHandler handler)
	{
		_handler = handler;
	}

	@Override
	public void onComplete()
	{
		_complete = true;
	}

	@Override
	public boolean parse(String text)
	{
		// The lexer keeps a reference to this copied buffer until finish() replaces it with null.
		char[] buffer = text.toCharArray();
		_lexer.setInput(buffer, 0, buffer.length);
		// Reset on every call, so a completion seen in an earlier parse does not count.
		_complete = false;
		// Steps run in this order: read the first token, parse the value at depth 0, call
		// onValueEnd(0), then read one more token, which must be the end of input.
		boolean success = next() && parseValue(0) && _handler.onValueEnd(0) && next();
		// Only the end of input may follow the value.
		return success && _lexer.getToken().type == 1 && _complete;
	}

	@Override
	public void finish()
	{
		_handler = null;
		_lexer.setInput(null, 0, 0);
	}

	private boolean parseValue(int depth)
	{
		JsonToken token = _lexer.getToken();
		switch (token.type)
		{
			case 2:
				// A container's depth is one more than its caller's, so a top-level map is
				// reported at depth 1.
				return parseObject(depth + 1);
			case 4:
				return parseArray(depth + 1);
			case 6: case 7: case 8: case 9: case 10: case 11:
				try {
					// Only the scalar token types reach here. A JsonValue conversion error becomes
					// a false result instead of an exception.
					return _handler.onValue(depth, new JsonValue(token));
				}
				catch (RuntimeException e) {
					// A malformed number or unicode escape.
					return false;
				}
			default:
				return false;
		}
	}

	private boolean parseObject(int depth)
	{
		if (!_handler.onObjectStart(depth) || !next()) {
			return false;
		}
		// An empty map, {}, reports only its start and end.
		if (type() == 3) {
			return _handler.onObjectEnd(depth);
		}
		while (true)
		{
			if (type() != 6) {
				return false;
			}
			String key;
			try {
				// Keys have their escapes decoded before the handler sees them.
				key = new JsonValue(_lexer.getToken()).getString(false);
			}
			catch (RuntimeException e) {
				return false;
			}
			// For {"a":1} the calls are onObjectStart(1), onKey(1,"a"), onValue(1,1),
			// onValueEnd(1) and onObjectEnd(1). A colon token must sit between the key and the
			// value.
			if (!_handler.onKey(depth, key) || !next() || type() != 13 || !next()
					|| !parseValue(depth) || !_handler.onValueEnd(depth) || !next()) {
				return false;
			}
			if (type() == 3) {
				return _handler.onObjectEnd(depth);
			}
			// After a comma another key is required, so a trailing comma such as {"a":1,} fails
			// the key check.
			if (type() != 12 || !next()) {
				return false;
			}
		}
	}

	private boolean parseArray(int depth)
	{
		if (!_handler.onArrayStart(depth) || !next()) {
			return false;
		}
		if (type() == 5) {
			return _handler.onArrayEnd(depth);
		}
		while (true)
		{
			// Unlike map members, array elements get no onValueEnd call.
			if (!parseValue(depth) || !next()) {
				return false;
			}
			if (type() == 5) {
				return _handler.onArrayEnd(depth);
			}
			if (type() != 12 || !next()) {
				return false;
			}
		}
	}

	private boolean next()
	{
		// Type-14 tokens are skipped. When nextToken returns false, because input ran out or the
		// lexer failed, the parse stops.
		while (_lexer.nextToken())
		{
			if (type() != 14) {
				return true;
			}
		}
		return false;
	}

	private int type()
	{
		return _lexer.getToken().type;
	}

	private JsonHandler _handler;
	private final JsonLexer _lexer = new JsonLexer();
	private boolean _complete;
}
