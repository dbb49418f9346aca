package com.briroto.android.json;

import com.briroto.android.common.Base;
import com.briroto.android.hal.Helpers;

/**
 * Splits a char buffer into tokens. One JsonToken instance is reused and overwritten by every
 * nextToken call.
 */
public class JsonLexer implements Base
{
	public JsonLexer()
	{
		_token = new JsonToken();
		// These hold only the letters after the first, since nextToken has already consumed 't',
		// 'f' or 'n'.
		_trueLiteral = Helpers.makeString("rue");
		_falseLiteral = Helpers.makeString("alse");
		_nullLiteral = Helpers.makeString("ull");
	}

	//////////
	// Public methods.
	//////////

	public void setInput(char[] buffer, int start, int end)
	{
		// Remember the actual buffer, the start point, and the
		// end point that we can't index past.
		_buffer = buffer;
		_pos = start;
		// End is exclusive, so reads stop at _pos == _end.
		_end = end;
		_token.buffer = buffer;
	}

	public boolean nextToken()
	{
		// Skip over whitespace.
		skipWhitespace();

		// Set the starting position.
		_token.start = _pos;

		// Determine what kind of token we have.
		boolean success = true;
		char first = readChar();
		switch (first)
		{
			// readChar returns '\0' at the end, so both end of input and a literal NUL char give
			// type 1.
			case '\0':
				_token.type = 1; // end of input
				break;

			case '{':
				_token.type = 2; // object start
				break;

			case '}':
				_token.type = 3; // object end
				break;

			case '[':
				_token.type = 4; // array start
				break;

			case ']':
				_token.type = 5; // array end
				break;

			case ':':
				_token.type = 13; // colon
				break;

			case ',':
				_token.type = 12; // comma
				break;

			case '"':
				_token.type = 6; // string
				success = readString();
				break;

			case '/':
				_token.type = 14; // comment
				success = readComment();
				break;

			case 't':
				_token.type = 9; // true
				success = matchLiteral(_trueLiteral, 3);
				break;

			case 'f':
				_token.type = 10; // false
				success = matchLiteral(_falseLiteral, 4);
				break;

			case 'n':
				_token.type = 11; // null
				success = matchLiteral(_nullLiteral, 3);
				break;

			case '-':
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				// The token starts as an integer and readNumber may upgrade it. "-42" stays an
				// integer, while "4.2" and "1e5" become doubles.
				_token.type = 7; // integer
				readNumber();
				break;

			default:
				// For whatever reason, this is unrecognized. Report failure.
				success = false;
				break;
		}

		// Check if we are successful.
		if (!success) {
			_token.type = 15; // error
		}

		// Set the ending position.
		_token.end = _pos;

		// Finished.
		return success;
	}

	public JsonToken getToken()
	{
		// Return the current token instance.
		return _token;
	}

	//////////
	// Helper methods.
	//////////

	public char peekChar()
	{
		// There is no bounds check here, so callers test _pos != _end first.
		return _buffer[_pos];
	}

	public void skipWhitespace()
	{
		while (_pos != _end)
		{
			char first = peekChar();
			if (first != ' ' && first != '\t' && first != '\r' && first != '\n') {
				break;
			}
			_pos++;
		}
	}

	public static boolean isOneOf(char ch, char first, char second, char third, char fourth, char fifth)
	{
		return ch == first || ch == second || ch == third || ch == fourth || ch == fifth;
	}

	//////////
	// Private helper methods.
	//////////

	private char readChar()
	{
		// If the reader is finished, just return undefined.
		if (_pos == _end) {
			return '\0';
		}

		// Otherwise, pull the next character, and check it.
		return _buffer[_pos++];
	}

	private boolean readString()
	{
		boolean success = true;
		char current = '\0';
		// An escaped quote never ends the string. Escapes stay undecoded, and the token spans the
		// raw text with its quotes.
		while (_pos != _end)
		{
			// Read the current character.
			current = readChar();

			// Check if we have a backslash.
			if (current == '\\') {
				// Eat the backslash and the next character.
				readChar();
			}
			else if (current == '"') {
				// We are finished with our quoted string.
				break;
			}
		}

		// Make sure we actually did find the end.
		if (current != '"') {
			// The input ran out first, which includes ending on a backslash.
			success = false;
		}

		// Finished.
		return success;
	}

	private boolean readComment()
	{
		// If the next thing isn't a "*" or "/", we know it is an error.
		boolean success = false;
		char current = readChar();

		// If the character is a "*", we look for block (/* *|) comments.
		if (current == '*')
		{
			success = skipBlockComment();
		}
		else if (current == '/') {
			success = skipLineComment();
		}

		// Finished.
		return success;
	}

	private boolean skipBlockComment()
	{
		// To eat a block comment, just keep moving forward until the end
		// of comment delimiter (*/) is reached.
		char current = '\0';
		while (_pos != _end)
		{
			// Read ahead.
			current = readChar();

			// Check if we found the end of our targeted pattern.
			if (current == '*' && _pos != _end && _buffer[_pos] == '/') {
				// _pos now points at the '/', which the readChar below consumes. If the loop ran
				// out instead, that read returns '\0' and the comment fails.
				break;
			}
		}

		// Check the last character.
		current = readChar();
		return current == '/';
	}

	private boolean skipLineComment()
	{
		// Once a line starts, it is done when we reach the next newline.
		while (_pos != _end)
		{
			char current = readChar();

			// Return, if we found a newline.
			if (current == '\r' || current == '\n') {
				break;
			}
		}

		// A line comment may also end at the end of input, so always report success.
		return true;
	}

	private void readNumber()
	{
		// Digits and '.', 'e', 'E', '+', '-' are taken in any order, and the number's format is
		// not checked here.
		while (_pos != _end)
		{
			char current = _buffer[_pos];
			if (current >= '0' && current <= '9') {
				_pos++;
			}
			else if (isOneOf(current, '.', 'e', 'E', '+', '-')) {
				// A fraction or exponent character means the number is a double.
				_token.type = 8; // double
				_pos++;
			}
			else {
				break;
			}
		}
	}

	private boolean matchLiteral(String literal, int offset)
	{
		// Put the "remaining" portion of the string into a character
		// array so we can try to match it to the next chars in the buffer.
		char letters[] = literal.toCharArray();

		// If we don't have enough characters left for the literal, fail.
		if ((_end - _pos) < offset) {
			// This check comes before indexing, so "tru" at the end of input fails without reading
			// past _end.
			return false;
		}

		// Compare each character in turn, from the last one back to the first.
		for (int ii=offset; ii>0; --ii)
		{
			int look = _pos + ii - 1;
			if (_buffer[look] != letters[ii - 1]) {
				return false;
			}
		}

		// If we got here, we're finished (and successful). Advance
		// the work position.
		_pos += offset;
		// _pos moves only on a full match. On failure it stays just after the first letter.
		return true;
	}

	//////////
	// Instance variables.
	//////////

	private JsonToken _token;
	private char[] _buffer;
	private int _pos;
	private int _end;
	private String _trueLiteral;
	private String _falseLiteral;
	private String _nullLiteral;
}
