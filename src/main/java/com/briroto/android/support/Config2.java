/*
 * Holds one mutable static setting, which Logger puts into the type parameter of each upload URL.
 */
package com.briroto.android.support;

/**
 * Configuration values.
 */
public class Config2
{
    public static String apiType = "api";
}
