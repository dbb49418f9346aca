package com.briroto.android.common;

import java.util.Enumeration;

/**
 * Value is a generic type structure that's used to represent a tree structure.
 */
public interface Value extends Equatable
{
    /**
     * Type of this value.
     *
     * @return Value type
     */
    int getType();

    /**
     * Get the size of this element. In case of map based types, you will get the
     * number of pairs, and in case of array types you will get the number of elements.
     *
     * @return number of elements
     */
    int size();

    /**
     * Create a complete copy of this value.
     *
     * @return newly allocated copy
     */
    Value copy();

    /**
     * Get the double value.
     *
     * @return Double value
     */
    double getDouble();

    /**
     * Get the long value.
     *
     * @return Long value
     */
    long getLong();

    /**
     * Get the boolean value.
     *
     * @return Boolean value
     */
    boolean getBoolean();

    /**
     * Get the string value.
     *
     * @return String value
     */
    String getString();

    /**
     * Get the long value at the key position of a map.
     *
     * @param key string key to use for map access
     *
     * @return long value for given key
     */
    long getLong(String key);

    /**
     * Get the string value at the key position of a map.
     *
     * @param key string key to use for map access
     *
     * @return string value for given key
     */
    String getString(String key);

    /**
     * Get the element at the key position of a map.
     *
     * @param key string key to use for map access
     * @return value for given key
     */
    Value get(String key);

    /**
     * Get the enumeration of mapped keys in this value.
     *
     * @return enumeration of keys, or null if this value is not a map
     */
    Enumeration<String> getKeys();

    /**
     * Get the element at the specified array position.
     *
     * @param index position index in elements array
     * @return element at specific index
     */
    Value getElement(int index);

    /**
     * Sets the type of the Value instance to a boolean. All previous
     * values are cleared, and boolean is directly initialized
     * with the specified value.
     *
     * @param boolValue new value bool
     */
    void set(boolean boolValue);

    /**
     * Sets new value for a specified key in the value. This only works with
     * objects that represent map like structures.
     *
     * @param key   lookup string
     * @param value Value instance
     */
    void putValue(String key, Value value);

    /**
     * Sets new string value for a specified key in the value, wrapped into
     * a new value instance. This only works with objects that represent
     * map like structures.
     *
     * @param key   lookup string
     * @param value Value string
     */
    void put(String key, String value);

    /**
     * Adds the specified value to the end of an array value.
     *
     * @param value Value instance
     */
    void add(Value value);
}
