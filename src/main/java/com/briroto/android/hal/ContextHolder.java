package com.briroto.android.hal;

import android.content.Context;

/**
 * The platform of a session: its Android context and its notification icons.
 */
public class ContextHolder
{
    public ContextHolder(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    public IconProvider getIcons()
    {
        return icons;
    }

    private final Context context;
    private final IconProvider icons = new IconProvider();
}
