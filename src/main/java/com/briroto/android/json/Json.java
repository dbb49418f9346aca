package com.briroto.android.json;

import com.briroto.android.common.Value;
import com.briroto.android.hal.ElementVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.support.PropertyValue;

import java.util.Enumeration;

public class Json
{
	/**
	 * Builds a Value tree from parser events. _stack holds the open arrays and maps. _keys and
	 * _hasValue are parallel stacks, with one entry for each key still waiting for its value.
	 */
	public static class JsonBuilder extends JsonHandler
	{
		public JsonBuilder(JsonListener listener, int targetDepth)
		{
			// Remember who we are supposed to notify.
			_listener = listener;
			// onComplete fires when an array or map ends at this depth.
			_targetDepth = targetDepth;

			// Initialize everything.
			_stack = new ElementVector<Value>();
			_root = null;
			_current = null;
			_previous = null;
			_keys = new ElementVector<String>();
			_hasValue = new ElementVector<Value>();
		}

		/**
		 * Null until the first array or map opens, or until a top-level scalar's value ends.
		 */
		public Value getResult()
		{
			return _root;
		}

		@Override
		public boolean onArrayStart(int depth)
		{
			// Create the array (type 1) and push it onto the stack.
			_current = new PropertyValue(1);
			_stack.addElement(_current);
			if (_root == null) {
				_root = _current;
			}

			return true;
		}

		@Override
		public boolean onArrayEnd(int depth)
		{
			// Save the closed container before popping, so a parent map can store it in
			// onValueEnd.
			_previous = _current;
			_stack.removeElementAt(_stack.size() - 1);
			_current = (_stack.size() > 0) ? (_stack.lastElement()) : (null);
			// Only an array parent takes the child here. A map parent gets it under its key in
			// onValueEnd.
			if ((_current != null) && (_current.getType() == 1)) {
				_current.add(_previous);
			}
			if (_targetDepth == depth) {
				_listener.onComplete();
			}

			return true;
		}

		@Override
		public boolean onObjectStart(int depth)
		{
			// Create the map (type 2) and push it onto the stack.
			_current = new PropertyValue(2);
			_stack.addElement(_current);
			if (_root == null) {
				_root = _current;
			}

			// Finished.
			return true;
		}

		@Override
		public boolean onObjectEnd(int depth)
		{
			_previous = _current;
			_stack.removeElementAt(_stack.size() - 1);
			_current = (_stack.size() > 0) ? (_stack.lastElement()) : (null);
			if ((_current != null) && (_current.getType() == 1)) {
				_current.add(_previous);
			}
			if (_targetDepth == depth) {
				_listener.onComplete();
			}

			// Finished.
			return true;
		}

		@Override
		public boolean onKey(int depth, String key)
		{
			_keys.addElement(new String(key.toCharArray()));
			_hasValue.addElement(new PropertyValue(false));

			// Finished.
			return true;
		}

		@Override
		public boolean onValueEnd(int depth)
		{
			// Check if we have a root yet.
			if (_root == null) {
				// This is a top-level scalar, which onValue left in _current without setting a
				// root.
				_root = _current;
				_listener.onComplete();
				return true;
			}

			// Check if there are any pending keys.
			int count = _hasValue.size();
			if (count == 0) {
				// No pending keys, so just report completion.
				_listener.onComplete();
				return true;
			}

			// If no plain value was stored for the key, its value was a nested
			// array or map, so store that under the key.
			if (_hasValue.lastElement().getBoolean() == false)
			{
				// Pull the current key out, add the value in with it.
				String key = _keys.lastElement();
				_current.putValue(key, _previous);
			}

			// Pop the last element out of the hasValue array, since we have valid
			// data for that key and value.
			_keys.removeElementAt(_keys.size() - 1);
			// onKey pushes the key and its flag together, and they are popped together here.
			_hasValue.removeElementAt(count - 1);

			// Finished.
			return true;
		}

		@Override
		public boolean onValue(int depth, JsonValue val)
		{
			// Create the proper value.
			Value work = createValue(val);

			// Insert the value into the object in question.
			if (_root == null) {
				// Hold a top-level scalar until onValueEnd makes it the root.
				_current = work;
			}
			else if (_current.getType() == 1) {
				_current.add(work);
			}
			else if (_current.getType() == 2)
			{
				String key = _keys.lastElement();
				_current.putValue(key, work);

				// This key is now complete.
				_hasValue.lastElement().set(true);
			}

			// Finished.
			return true;
		}

		//////////
		// Private helper.
		//////////

		private Value createValue(JsonValue val)
		{
			// These are JsonValue type codes. They differ from the Value codes JsonWriter switches
			// on (1 array, 2 map, 32 string, and so on).
			switch (val.getType())
			{
				case 2: // integer
					long longVal = val.getLong();
					return new PropertyValue(longVal);

				case 3: // double
					double doubleVal = val.getDouble();
					return new PropertyValue(doubleVal);

				case 4: // string
					return new PropertyValue(val.getString(false));

				case 1: // boolean
					return new PropertyValue(val.getBoolean());
			}

			// Anything else becomes a null value.
			PropertyValue nullVal = new PropertyValue();
			return nullVal;
		}

		//////////
		// Instance variables.
		//////////

		private JsonListener _listener;
		private int _targetDepth;
		private ElementVector<Value> _stack;
		private Value _root;
		private Value _current;
		private Value _previous;
		private ElementVector<String> _keys;
		private ElementVector<Value> _hasValue;
	}

	public static Value parse(String text)
	{
		JsonParser parser = new JsonParserImpl();
		// The parser is the listener, told when a container at depth 1 ends.
		JsonBuilder builder = new JsonBuilder(parser, 1);
		parser.setListener(builder);
		parser.parse(text);
		parser.finish();
		return builder.getResult();
	}

	public static String stringify(Value val)
	{
		// 1024 is only the starting StringBuilder capacity, and longer output grows it.
		return stringify(val, 1024);
	}

	public static String stringify(Value val, int capacity)
	{
		StringBuilder sb = new StringBuilder(capacity);
		JsonWriter.appendValue(sb, val);
		return sb.toString();
	}

	private static class JsonWriter
	{
		//////////
		// Value appending.
		//////////

		public static void appendValue(StringBuilder out, Value val)
		{
			// If we have null, return immediately.
			if (val == null) {
				out.append("null");
				return;
			}

			// Check which type of value we have.
			int type = val.getType();
			// A type code not listed here appends nothing.
			switch (type)
			{
				case 1: // array
					appendArray(out, val);
					break;

				case 2: // map
					appendObject(out, val);
					break;

				case 32: // string
					String str = val.getString();
					// An empty string, or one whose escaped form is empty, is written as "".
					if (Helpers.isEmpty(str)) {
						out.append("\"\"");
					}
					else {
						String escaped = Helpers.escape(str);
						if (Helpers.isEmpty(escaped)) {
							out.append("\"\"");
						}
						else {
							out.append('"').append(escaped).append('"');
						}
					}
					break;

				case 16: // boolean
					if (val.getBoolean()) {
						out.append("true");
					}
					else {
						out.append("false");
					}
					break;

				case 8: // integer
					long longValue = val.getLong();
					out.append(longValue);
					break;

				case 4: // double
					double dValue = val.getDouble();
					// JSON has no NaN or infinity literal, so these are written as null.
					if (Double.isNaN(dValue) || Double.isInfinite(dValue)) {
						out.append("null");
					}
					else {
						out.append(dValue);
					}
					break;

				case 64: // null
					out.append("null");
					break;
			}
		}

		private static void appendArray(StringBuilder sb, Value val)
		{
			sb.append('[');
			int count = val.size();
			for (int ii=0; ii<count; ++ii)
			{
				appendValue(sb, val.getElement(ii));
				// The comma goes only between elements, so an empty array gives "[]".
				if (ii < count - 1) {
					sb.append(',');
				}
			}
			sb.append(']');
		}

		private static void appendObject(StringBuilder sb, Value val)
		{
			// Append the main opening curly brace.
			sb.append('{');
			Enumeration<String> keys = val.getKeys();
			// Look ahead one key so commas go only between pairs. Key order follows the
			// enumeration.
			boolean hadKey = keys.hasMoreElements();
			while (hadKey)
			{
				String key = keys.nextElement();
				sb.append('"').append(Helpers.escape(key)).append("\":");
				appendValue(sb, val.get(key));

				// If we aren't the last one, add a comma.
				hadKey = keys.hasMoreElements();
				if (hadKey) {
					sb.append(',');
				}
			}

			// Append the main closing curly brace.
			sb.append('}');
		}
	}
}
