/*
 * Implements Value as a tagged union in which m_type decides which fields are meaningful. Only the
 * array and map types hold children, themselves Values, so trees are built with add, put and
 * putValue and walked with getElement, get and getKeys. Accessors and mutators check nothing
 * beyond a null container, returning defaults or doing nothing on the wrong type. matches and
 * hashCode both recurse through children, and the hash is cached in a Hasher that every mutator
 * clears.
 */
package com.briroto.android.support;

import com.briroto.android.common.Base;
import com.briroto.android.common.Value;
import java.util.Enumeration;

/**
 * Value implementation. Types: 1 array, 2 map, 4 double, 8 long, 16 bool, 32 string, 64 null.
 */
public class PropertyValue implements Value
{
    /**
     * Returns the deep copy made by copy rather than calling super.clone, so the declared
     * exception is never thrown here.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return this.copy();
    }


    /**
     * Only types 1 and 2 allocate containers; any other code leaves the scalar fields at 0, false
     * and null, e.g. type 4 reads as 0.0.
     */
    public PropertyValue(int type)
    {
        m_type = type;
        m_arrayValue = ( 1 == type ) ? new com.briroto.android.hal.ElementList<Value>() : null;
        m_mapValue = ( 2 == type ) ? new com.briroto.android.hal.KeyTable<String, Value>() : null;
    }


    /**
     * Also keeps a long view truncated toward zero, e.g. 2.9 gives 2 and -2.9 gives -2, so getLong
     * works on doubles.
     */
    public PropertyValue(double d)
    {
        m_type = 4;
        m_d = d;
        m_l = (long) d;
    }


    /**
     * Also keeps a double view; longs beyond 2^53 may not convert exactly.
     */
    public PropertyValue(long l)
    {
        m_type = 8;
        m_l = l;
        m_d = (double) l;
    }


    public PropertyValue(boolean b)
    {
        m_type = 16;
        m_b = b;
    }


    public PropertyValue(String s)
    {
        m_type = 32;
        m_s = s;
    }


    /**
     * Null type; getDouble gives NaN and getLong 0.
     */
    public PropertyValue()
    {
        m_type = 64;
        m_d = Double.NaN;
    }


    public int getType()
    {
        return m_type;
    }


    /**
     * Zero for every scalar type.
     */
    @Override
    public int size()
    {
        int size = 0;
        if ( null != m_arrayValue ) {
            size = m_arrayValue.size();
        } else if ( null != m_mapValue ) {
            size = m_mapValue.size();
        }
        return size;
    }


    /**
     * Copies all scalar fields, then recursively copies array elements and map entries; strings
     * are shared, and the cached hash is not carried over but rebuilt on demand.
     */
    public Value copy()
    {
        PropertyValue valueCopy = new PropertyValue(m_type);
        valueCopy.m_l = m_l;
        valueCopy.m_b = m_b;
        valueCopy.m_d = m_d;
        valueCopy.m_s = m_s;
        switch ( m_type ) {
            case 1: {
                for ( int i = 0, size = m_arrayValue.size(); i < size; ++i ) {
                    Value elem = m_arrayValue.elementAt(i);
                    valueCopy.m_arrayValue.addElement(elem.copy());
                }
            }
            break;
            case 2: {
                Enumeration<String> keys = m_mapValue.keys();
                while ( keys.hasMoreElements() ) {
                    String key = keys.nextElement();
                    Value value = m_mapValue.get(key);
                    valueCopy.m_mapValue.put(key, value.copy());
                }
            }
            break;
        }
        return valueCopy;
    }


    /**
     * The scalar getters return the raw fields without checking m_type, e.g. getLong on a string
     * value gives 0.
     */
    public double getDouble()
    {
        return ( m_d );
    }


    public long getLong()
    {
        return ( m_l );
    }


    public boolean getBoolean()
    {
        return m_b;
    }


    public String getString()
    {
        return m_s;
    }


    /**
     * Null when this is not a map or the key is absent.
     */
    public Value get(String key)
    {
        Value result = null;
        if ( null != m_mapValue ) {
            result = m_mapValue.get(key);
        }
        return result;
    }


    /**
     * Returns 0 both for a missing key and for a stored 0, so callers that must tell them apart
     * need get.
     */
    public long getLong(String key)
    {
        long result = 0;
        if ( null != m_mapValue ) {
            Value value = m_mapValue.get(key);
            if ( null != value ) {
                result = value.getLong();
            }
        }
        return result;
    }


    public String getString(String key)
    {
        String result = null;
        if ( null != m_mapValue ) {
            Value value = m_mapValue.get(key);
            if ( null != value ) {
                result = value.getString();
            }
        }
        return result;
    }


    public Enumeration<String> getKeys()
    {
        Enumeration<String> result = null;
        if ( null != m_mapValue ) {
            result = m_mapValue.keys();
        }
        return result;
    }


    /**
     * Indexes at or beyond size give null instead of throwing.
     */
    public Value getElement(int index)
    {
        Value result = null;
        if ( null != m_arrayValue ) {
            if ( m_arrayValue.size() > index ) {
                result = m_arrayValue.elementAt(index);
            }
        }
        return result;
    }


    /**
     * Turns any value into a boolean, dropping children and string; m_d and m_l keep their old
     * values, and the hash cache is cleared.
     */
    public void set(boolean b)
    {
        m_type = 16;
        m_b = b;
        m_s = null;
        m_arrayValue = null;
        m_mapValue = null;
        m_hash = null;
    }


    /**
     * Ignored unless this is a map; each accepted put clears the cached hash.
     */
    public void putValue(String key, Value value)
    {
        if ( null == m_mapValue ) {
            return;
        }
        m_mapValue.put(key, value);
        m_hash = null;
    }


    public void put(String key, String value)
    {
        if ( null == m_mapValue ) {
            return;
        }
        m_mapValue.put(key, new PropertyValue(value));
        m_hash = null;
    }


    /**
     * Ignored unless this is an array.
     */
    public void add(Value value)
    {
        if ( null == m_arrayValue ) {
            return;
        }
        m_arrayValue.addElement(value);
        m_hash = null;
    }


    /**
     * Deep comparison: types must match, scalars compare their own field and containers compare
     * children recursively. An argument of another class fails the cast with ClassCastException.
     */
    public boolean matches(Base objValue)
    {
        boolean match = false;
        PropertyValue value = (PropertyValue) objValue;
        if ( null == value ) {
            return false;
        }

        if ( m_type == value.m_type ) {
            switch ( m_type ) {
                // Doubles use ==, so NaN never matches NaN while 0.0 matches -0.0.
                case 4:
                    if ( m_d == value.m_d ) {
                        match = true;
                    }
                    break;

                case 8:
                    if ( m_l == value.m_l ) {
                        match = true;
                    }
                    break;

                case 16:
                    if ( m_b == value.m_b ) {
                        match = true;
                    }
                    break;

                // Null values all match each other.
                case 64:
                    match = true;
                    break;

                case 32:
                    match = com.briroto.android.hal.Utils.isEqual(m_s, value.m_s);
                    break;

                // Order matters: an array of 1 and 2 does not match one of 2 and 1.
                case 1:
                    int size = m_arrayValue.size();
                    if ( size != value.m_arrayValue.size() ) {
                        return false;
                    }
                    for ( int i = 0; i < size; i++ ) {
                        if ( !m_arrayValue.elementAt(i).matches(value.m_arrayValue.elementAt(i)) ) {
                            return false;
                        }
                    }
                    match = true;
                    break;

                // Equal sizes plus every key found and matching means both maps hold the same
                // keys.
                case 2:
                    if ( m_mapValue.size() != value.m_mapValue.size() ) {
                        return false;
                    }
                    Enumeration<String> keys = m_mapValue.keys();
                    while ( keys.hasMoreElements() ) {
                        String key = keys.nextElement();
                        Value thisVal = m_mapValue.get(key);
                        Value otherVal = value.m_mapValue.get(key);
                        if ( null == otherVal ) {
                            return false;
                        }
                        if ( !thisVal.matches(otherVal) ) {
                            return false;
                        }
                    }
                    match = true;
                    break;

                default:
                    match = true;
                    break;
            }
        }

        return match;
    }


    /**
     * instanceof rejects null and other classes before matches casts.
     */
    public boolean equals(Object obj)
    {
        return ( obj instanceof PropertyValue ) && matches((Base)obj);
    }


    /**
     * Built once and cached until a mutator clears m_hash. For example, a long 5 hashes to 17*37+5
     * = 634, and true hashes to 17*37+0 = 629, the same as the null value. Map hashes use only the
     * values, in key enumeration order, not the keys.
     */
    public int hashCode()
    {
        // Initialize hash.
        if ( null == m_hash ) {
            m_hash = new Hasher();
            switch ( m_type ) {
                case 64:
                    m_hash.append(0);
                    break;

                case 4:
                    m_hash.appendDouble(m_d);
                    break;

                case 8:
                    m_hash.appendLong(m_l);
                    break;

                case 16:
                    m_hash.append(m_b ? 0 : 1);
                    break;

                case 32:
                    m_hash.append(m_s);
                    break;

                case 1:
                    int size = m_arrayValue.size();
                    for ( int i = 0; i < size; i++ ) {
                        Value elem = m_arrayValue.elementAt(i);
                        m_hash.append(elem.hashCode());
                    }
                    break;

                case 2:
                    Enumeration<String> keys = m_mapValue.keys();
                    while ( keys.hasMoreElements() ) {
                        String key = keys.nextElement();
                        Value val = m_mapValue.get(key);
                        m_hash.append(val.hashCode());
                    }
                    break;

                default:
                    break;
            }
        }
        return m_hash.getHash();
    }


    ///////////////////////////////////////////////////////////////////////////
    // Properties
    ///////////////////////////////////////////////////////////////////////////

    private int m_type;
    private com.briroto.android.hal.ElementList<Value> m_arrayValue;
    private com.briroto.android.hal.KeyTable<String, Value> m_mapValue;
    /**
     * For numeric values m_d and m_l both hold the number, so either getter works.
     */
    private double m_d;
    private long m_l;
    private boolean m_b;
    private String m_s;
    /**
     * Lazily built hash; null means it must be recomputed.
     */
    private Hasher m_hash;
}
