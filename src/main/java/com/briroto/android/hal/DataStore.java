package com.briroto.android.hal;

/**
 * Storage object handed out by support.Storage.
 */
public interface DataStore
{
}
