/*
 * Static Android services for the library: text file writes, uploads of files-directory files, log
 * output, background threads and network checks. Failures in writeFile and uploadFile are logged
 * at warning level under the shared tag and never thrown. writeFile opens its path as given, while
 * uploadFile, getFileSize and appendFilesDir work relative to the app's files directory.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File, console, network and thread services of the Android platform.
 */
public class Platform
{
    /**
     * With append true the text is added at the end of the file; with false the file is truncated
     * first. The text is always encoded as UTF-8.
     */
    public static void writeFile(Context context, String path, String text, boolean append)
    {
        // Try-with-resources closes the writer on every path, and closing flushes the written
        // text.
        try ( Writer out = new OutputStreamWriter(new FileOutputStream(path, append), "UTF-8") )
        {
            out.write(text);
        }
        catch ( Exception e )
        {
            // Any failure, such as a missing parent directory, is logged and swallowed, so the
            // caller gets no signal.
            Log.w(TAG, "write " + path, e);
        }
    }

    /**
     * Posts a file of the files directory to url; returns the HTTP status, or 0 if none came.
     */
    public static int uploadFile(Context context, String url, String localName)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Output has to be enabled before getOutputStream is called, and the request is sent
            // as a POST.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try ( InputStream in = new FileInputStream(new File(context.getFilesDir(), localName));
                  OutputStream out = connection.getOutputStream() )
            {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of file, which ends the loop; the file is streamed in 8
                // KB pieces.
                for ( int n; ( n = in.read(buffer) ) > 0; )
                {
                    out.write(buffer, 0, n);
                }
            }
            // getResponseCode finishes sending the body and waits for the server's status line.
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        }
        catch ( Exception e )
        {
            Log.w(TAG, "upload " + localName, e);
            // Network errors, a missing local file and a malformed URL all end here and give 0.
            return 0;
        }
    }

    /**
     * writeFile closes each file after writing, so no output is left pending.
     */
    public static void flush()
    {
    }

    public static void logToConsole(boolean separate, String line)
    {
        // Every line goes to the Android log at info level under the shared tag.
        Log.i(TAG, line);
    }

    public static void runInBackground(Runnable task)
    {
        // Each call starts a new thread named with the tag; the caller does not wait for it.
        new Thread(task, TAG).start();
    }

    public static void dumpException(Throwable t, StringBuilder out)
    {
        StringWriter trace = new StringWriter();
        // printStackTrace includes the cause chain as well as the frames.
        t.printStackTrace(new PrintWriter(trace));
        out.append(trace);
    }

    public static long getFileSize(Context context, String localName)
    {
        // File.length gives 0 for a file that does not exist.
        return new File(context.getFilesDir(), localName).length();
    }

    public static void appendFilesDir(Context context, StringBuilder out)
    {
        out.append(context.getFilesDir().getAbsolutePath());
    }

    public static boolean shouldReport(String report)
    {
        return !Utils.isEmpty(report);
    }

    /**
     * Large files are uploaded only over a network that is not metered.
     */
    public static boolean allowsLargeUploads(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as not allowing large uploads.
        return null != connectivity && !connectivity.isActiveNetworkMetered();
    }

    private static final String TAG = "Briroto";
}
