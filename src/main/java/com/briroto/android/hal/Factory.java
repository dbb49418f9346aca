package com.briroto.android.hal;

import android.content.Context;

import java.io.File;

/**
 * Creates the platform objects the library uses.
 */
public class Factory
{
    /**
     * A store over the app's files directory, or over the named directory inside it; with create
     * set a missing directory is made. Null when the directory is not there.
     */
    public static FileStore createFileStore(Context context, String directory, boolean create)
    {
        File dir = ( null == directory ) ? context.getFilesDir() : new File(context.getFilesDir(), directory);
        if ( create )
        {
            dir.mkdirs();
        }
        return dir.isDirectory() ? new FileStore(dir) : null;
    }

    public static Mutex createMutex()
    {
        return new Mutex();
    }
}
