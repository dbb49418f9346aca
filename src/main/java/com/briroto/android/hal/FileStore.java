/*
 * Wraps one directory and works on its entries by bare name: listFiles collects the names, and
 * deleteFile resolves a name against the directory before deleting it.
 */
package com.briroto.android.hal;

import java.io.File;

/**
 * The files of one directory, by name.
 */
public class FileStore
{
    public FileStore(File directory)
    {
        this.directory = directory;
    }

    public ElementList<String> listFiles()
    {
        ElementList<String> names = new ElementList<String>();
        // File.list returns null when the directory is missing or unreadable, and that case yields
        // an empty list.
        String[] list = directory.list();
        if ( null != list )
        {
            for ( String name : list )
            {
                names.addElement(name);
            }
        }
        return names;
    }

    public boolean deleteFile(String name)
    {
        // Returns false when the entry is missing or cannot be removed, such as a non-empty
        // directory.
        return new File(directory, name).delete();
    }

    private final File directory;
}
