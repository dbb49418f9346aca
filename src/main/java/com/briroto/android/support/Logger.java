/*
 * Sends log lines to the console and to a current log file in the app's files directory, writes
 * exception reports beside them, and uploads both kinds of file to a server. log and logSeparated
 * filter by level and hand lines to write, which, under the shared lock, formats each non-empty
 * line, appends it to the current file (created on first use by getLogContents) and may queue a
 * background UploadTask. uploadLogs sends .err files and then .log files, deleting each only after
 * a 200 response. All state is static and shared across threads, guarded by lock together with the
 * writing, uploading and uploadScheduled flags.
 */
package com.briroto.android.support;

/**
 * Class used to manage internal logging: console output, log files
 * and their upload.
 */
public class Logger
{
    private static boolean enabled = true;
    /**
     * Console threshold: an event reaches the console only when its level is at least this value,
     * so larger values log less.
     */
    private static int consoleLevel = 7;
    /**
     * The same threshold for the log file, checked independently of consoleLevel.
     */
    private static int fileLevel = 7;
    /**
     * Supplies the context for every file path and upload; while it is null, write skips the file
     * and writeReport returns at once.
     */
    private static com.briroto.android.hal.ContextHolder platform = null;
    /**
     * Tag written into each report header; only a forced writeReport refreshes it from sessions.
     */
    private static String sessionTag = null;
    private static String uploadUrl = null;
    /**
     * Minimum gap between interval-driven uploads; zero or less turns off the uploads that write
     * would queue.
     */
    private static long minUploadInterval = 0l;
    /**
     * One code per level 0 to 6, indexed directly by the level value in write.
     */
    public static final char[] LEVEL_CODES = new char[]{
            'A', 'I', 'D', 'N', 'W', 'E', 'C'
    };
    private static boolean initialized = false;
    /**
     * Guards the file name, the upload flags and the file writes; it is released by explicit
     * unblock calls, so each early return in uploadLogs unblocks it first.
     */
    private static com.briroto.android.hal.Mutex lock = com.briroto.android.hal.Factory.createMutex();
    /**
     * Set while write runs, so a log call made from inside write is dropped instead of recursing.
     */
    private static boolean writing = false;
    private static boolean uploading = false;
    /**
     * True from the moment an UploadTask is queued until uploadLogs clears it; while it is set,
     * write queues no new task.
     */
    private static boolean uploadScheduled = false;
    /**
     * Time of the last finished upload pass, on the clock returned by getLatestTime.
     */
    private static long lastUploadTime = 0l;
    /**
     * Ordered sessions; the last element's time serves as the current time, and forced reports
     * take their tag and saved state from this list.
     */
    private static com.briroto.android.hal.ElementList<TimedBriroto> sessions = null;
    /**
     * Path of the current log file and the base name it was built from; a null logFileName means
     * the next file write opens a new file.
     */
    private static String logFileName = null, baseName = null;


    /**
     * Returns the smaller threshold, which is the lowest level that reaches at least one sink;
     * e.g. console 5 and file 3 gives 3.
     */
    public static int getLevel()
    {
        return ( fileLevel < consoleLevel ? fileLevel : consoleLevel );
    }


    /**
     * Despite its name this returns the current log file path, not its text; when no file is open
     * it builds a new name and writes a report header and a dashed separator before any line is
     * appended, and otherwise it only flushes.
     */
    public static String getLogContents(long now)
    {
        lock.block();
        try {
            if ( null == logFileName ) {
                openLogFile(now);
                String header = LogFormat.buildReport(baseName, now, sessionTag, null);
                com.briroto.android.hal.Platform.writeFile(platform.getContext(), logFileName, header, false);
                com.briroto.android.hal.Platform.writeFile(platform.getContext(), logFileName, com.briroto.android.hal.Utils.literal("\n\n-----------------------------------------------------------------------\n"), true);
            }
            com.briroto.android.hal.Platform.flush();
        } catch (Exception ex) {
        }
        // Errors from opening or writing are swallowed, so the returned path may name a file that
        // was never written.
        lock.unblock();
        return logFileName;
    }


    public static void logException(Throwable t, boolean caught)
    {
        // Collects the formatted stack trace; 4 KB is only the starting capacity.
        StringBuilder dump = new StringBuilder(4 * 1024);
        com.briroto.android.hal.Platform.dumpException(t, dump);
        String ex = dump.toString();
        logSeparated(ex, caught);

        // Caught exceptions also get a separate report with suffix err, which uploadLogs sends in
        // its first pass.
        if ( caught && (null != ex) )
            writeReport(ex, com.briroto.android.hal.Utils.literal("err"), false);
    }


    /**
     * Writes str at fixed level 4 between two rows of hashes, with the console's separate flag
     * set; a null string logs nothing.
     */
    public static void logSeparated(final String str, boolean caught)
    {
        if ( null == str ) {
            return;
        }

        // Should we log this event.
        int level = 4;
        // Same threshold rule as log: with consoleLevel 4 this level reaches the console, with 5
        // it does not.
        boolean logConsole = ( level >= consoleLevel );
        boolean logFile = ( level >= fileLevel );

        // If no level is acceptable, then don't log.
        if ( !logConsole && !logFile ) {
            return;
        }

        write(level, logConsole, logFile, com.briroto.android.hal.Utils.literal("#######################################################################"), true);
        write(level, logConsole, logFile, str, true);
        write(level, logConsole, logFile, com.briroto.android.hal.Utils.literal("#######################################################################"), true);
    }


    public static void log(int levelAndFlags, final String str)
    {
        // Flag 0x10000 marks a caught event, which is not written to the console.
        boolean caught = (0x10000 & levelAndFlags) != 0;
        // The low 16 bits carry the level; the mask keeps it non-negative, and the check below
        // keeps it under 7, the length of LEVEL_CODES.
        int levelValue = levelAndFlags & 0xffff;

        if ( levelValue >= 7 ) {
            return;
        }

        // Should we log this event.
        boolean logConsole = !caught & ( levelValue >= consoleLevel );
        boolean logFile = ( levelValue >= fileLevel );

        // If no level is acceptable, then don't log.
        if ( !logConsole && !logFile ) {
            return;
        }

        write(levelValue, logConsole, logFile, str, false);
    }


    /**
     * Splits str on newlines and emits each non-empty part as "[thread][code] text", to the file
     * with a timestamp and to the console, then asks for an interval upload.
     */
    private static void write(int levelValue, boolean logConsole, boolean logFile, final String str, boolean separate)
    {
        if ( writing ) {
            return;
        }

        writing = true;

        // Build the line.
        lock.block();
        try {
            // One timestamp for all parts keeps a multi-line message such as a stack trace
            // together in the file.
            long now = com.briroto.android.hal.Clock.getTime();
            com.briroto.android.hal.ElementList<String> parts = com.briroto.android.hal.Utils.split(str, "\n");
            for ( int i = 0, len = parts.length(); i < len; ++i ) {
                String part = parts.elementAt(i);
                if ( !com.briroto.android.hal.Utils.isEmpty(part) ) {
                    StringBuilder output = new StringBuilder(256);
                    output.append('[');
                    output.append(com.briroto.android.hal.Environment.getThreadName());
                    output.append(']');
                    output.append('[');
                    output.append(LEVEL_CODES[levelValue]);
                    output.append(']');
                    output.append(' ');
                    output.append(part);

                    // Final string line.
                    String line = output.toString();

                    // Log to file.
                    if ( logFile && (null != platform) ) {
                        appendToFile(now, line);
                    }

                    // Log to console.
                    if ( logConsole ) {
                        com.briroto.android.hal.Platform.logToConsole(separate, line);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Runs after every write that got past the writing guard, even if a part failed;
        // scheduleUpload decides by the interval whether to queue anything.
        scheduleUpload(true, true);
        lock.unblock();
        writing = false;
    }


    /**
     * Opens the file on first use, then prefixes the line with the formatted time and ends it with
     * a newline; any failure silently loses the line.
     */
    private static void appendToFile(long now, String line)
    {
        try {
            if ( null == logFileName ) {
                getLogContents(now);
            }

            StringBuilder output = new StringBuilder(256);
            output.append('[');
            output.append(com.briroto.android.hal.Environment.formatTime(now));
            output.append(']');
            output.append(' ');
            output.append(line);
            output.append('\n');

            line = output.toString();
            com.briroto.android.hal.Platform.writeFile(platform.getContext(), logFileName, line, true);
        } catch (Exception ex) {
        }
    }


    /**
     * The .log suffix is what uploadLogs looks for in its second pass.
     */
    private static void openLogFile(long now)
    {
        baseName = LogFormat.buildBaseName(platform, now, true);
        logFileName = buildPath(baseName, com.briroto.android.hal.Utils.literal("log"));
    }


    /**
     * Joins the files directory, the base name cut by Utils.substring at 247 and, when suffix is
     * non-empty, a dot and the suffix cut at 3, e.g. suffix "err" gives "dir/base.err".
     */
    public static String buildPath(String baseName, String suffix)
    {
        StringBuilder output = new StringBuilder(1024);
        com.briroto.android.hal.Platform.appendFilesDir(platform.getContext(), output);
        output.append('/');
        output.append(com.briroto.android.hal.Utils.substring(baseName, 0, 247));
        if ( !com.briroto.android.hal.Utils.isEmpty(suffix) ) {
            output.append('.');
            output.append(com.briroto.android.hal.Utils.substring(suffix, 0, 3));
        }
        return output.toString();
    }


    /**
     * Writes report to its own file named from the current time with type as the extension; force
     * first refreshes sessionTag, and after writing saves active sessions and runs an upload on
     * the calling thread.
     */
    public static void writeReport(String report, String type, boolean force)
    {
        if ( null == platform ) {
            return;
        }

        long now = com.briroto.android.hal.Clock.getTime();
        String baseName = LogFormat.buildBaseName(platform, now, true);

        if ( force ) {
            sessionTag = LogFormat.buildSessionTag(sessions, true);
        }

        // Platform.shouldReport can veto the report; by then a forced call has already refreshed
        // sessionTag.
        if ( !com.briroto.android.hal.Platform.shouldReport(report) ) {
            return;
        }

        report = LogFormat.buildReport(baseName, now, sessionTag, report);
        com.briroto.android.hal.Platform.writeFile(platform.getContext(), buildPath(baseName, type), report, false);
        // uploadLogs(true) clears logFileName, so the next line goes to a new log file and the
        // previous one becomes eligible for upload.
        if ( force ) {
            saveSessions();
            uploadLogs(true);
        }
    }


    /**
     * With interval false the task is always queued; with interval true it is skipped when one is
     * already queued, when minUploadInterval is zero or less, or when too little time has passed,
     * e.g. interval 60000, last upload at 1000 and latest time 50000 gives 49000, which is not
     * over 60000.
     */
    private static void scheduleUpload(boolean wakeup, boolean interval)
    {
        if ( interval ) {
            if ( uploadScheduled || ( minUploadInterval <= 0 ) || ( ( getLatestTime() - lastUploadTime ) <= minUploadInterval ) ) {
                return;
            }
        }

        uploadScheduled = true;
        com.briroto.android.hal.Platform.runInBackground(new UploadTask(wakeup));
    }


    /**
     * Runs from UploadTask or inside a forced report. The lock is held only long enough to claim
     * the uploading flag and read the current file name, then released for the network work; a
     * second call while one is running returns at once.
     */
    private static void uploadLogs(boolean wakeup)
    {
        try {
            lock.block();
            if ( uploading ) {
                lock.unblock();
                return;
            }

            com.briroto.android.hal.FileStore fileStore = com.briroto.android.hal.Factory.createFileStore(platform.getContext(), null, true);
            if ( null == fileStore ) {
                lock.unblock();
                return;
            }

            uploading = true;
            // wakeup drops the current file name, so currentLog is empty and every .log file,
            // including the one last written, qualifies; without it the open file is skipped.
            if ( wakeup ) {
                logFileName = null;
            }
            String currentLog = logFileName;

            lock.unblock();

            // Upload all of the logs: first pass .err files, second pass .log files other than the current one.
            com.briroto.android.hal.ElementList<String> localFiles = fileStore.listFiles();
            for ( int t = 0; t < 2; ++t ) {
                for ( int i = 0, len = localFiles.length(); i < len; ++i ) {
                    String localName = localFiles.elementAt(i);
                    // currentLog is a full path and localName a bare name, so endsWith picks out
                    // the open file; files judged too large are left in place.
                    if ( ( ( 0 != t ) || localName.endsWith(".err") ) &&
                            ( ( 1 != t ) || ( localName.endsWith(".log") && ( com.briroto.android.hal.Utils.isEmpty(currentLog) || !currentLog.endsWith(localName) ) ) ) &&
                            !isTooLarge(platform, localName) ) {
                        // Debug logging.
                        log(3, "LogUpload - Starting " + localName);

                        // The target has the form uploadUrl?type=platform_apiType_error or
                        // _log&name=encoded file name.
                        StringBuilder output = new StringBuilder(1024);
                        output.append(uploadUrl);
                        output.append("?type=");
                        output.append(com.briroto.android.hal.Environment.getPlatformName());
                        output.append('_');
                        output.append(com.briroto.android.support.Config2.apiType);
                        output.append('_');
                        output.append(0 == t ? "error" : "log");
                        output.append("&name=");
                        output.append(com.briroto.android.hal.Utils.urlEncode(localName));
                        String target = output.toString();

                        // Time to upload.
                        int result = com.briroto.android.hal.Platform.uploadFile(platform.getContext(), target, localName);

                        // Check upload result.
                        if ( 200 == result ) {
                            // Only if successful upload, then remove it.
                            boolean deleted = fileStore.deleteFile(localName);

                            if ( deleted ) {
                                log(3, "LogUpload - Finished " + localName);
                            } else {
                                log(3, "LogUpload - Failed to delete " + localName);
                            }
                        } else {
                            // A non-200 result leaves the file on disk for the next pass and logs
                            // the status at level 5.
                            output = new StringBuilder(1024);
                            output.append("LogUpload - Failed [");
                            output.append(result);
                            output.append("] to upload ");
                            output.append(localName);
                            log(5, output.toString());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Failures here produce an err report through logException, which a later pass
            // uploads.
            logException(ex, true);
        }

        // Release state.
        lock.block();
        // Reset under the lock so a new upload can be queued; lastUploadTime starts the next
        // interval.
        lastUploadTime = getLatestTime();
        uploading = false;
        uploadScheduled = false;
        lock.unblock();
    }


    /**
     * Uses the last session's time when any sessions exist, otherwise the clock, so interval
     * checks follow session time.
     */
    private static long getLatestTime()
    {
        long t = 0;
        int size = ( null == sessions ? 0 : sessions.size() );
        if ( size > 0 ) {
            t = sessions.elementAt(size - 1).getTime();
        } else {
            t = com.briroto.android.hal.Clock.getTime();
        }
        return t;
    }


    private static boolean isTooLarge(com.briroto.android.hal.ContextHolder platform, String localName)
    {
        // Too large means over 1 MiB (1,048,576 bytes) while the platform does not allow large
        // uploads.
        return ( com.briroto.android.hal.Platform.getFileSize(platform.getContext(), localName) > ( 1024 * 1024 ) )
                && !com.briroto.android.hal.Platform.allowsLargeUploads(platform.getContext());
    }


    /**
     * Saves the device and group of each started, active session; the casts assume Properties2 and
     * Recorder, and any exception ends the loop silently, skipping the remaining sessions.
     */
    private static void saveSessions()
    {
        try {
            if ( null != sessions ) {
                for ( int i = 0, size = sessions.size(); i < size; ++i ) {
                    TimedBriroto session = sessions.elementAt(i);
                    if ( session.isStarted() && session.isActive() ) {
                        ( (com.briroto.android.support.Properties2) session.getDevice() ).save();
                        ( (com.briroto.android.support.Recorder) session.getGroup() ).save();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }


    ///////////////////////////////////////////////////////////////////////////////
    // Private helper classes
    ///////////////////////////////////////////////////////////////////////////////

    private static class UploadTask implements Runnable
    {
        /**
         * Carries the wakeup flag to uploadLogs on the background thread.
         */
        public UploadTask(boolean wakeup)
        {
            m_wakeup = wakeup;
        }


        public void run()
        {
            uploadLogs(m_wakeup);
        }


        private boolean m_wakeup;
    }
}
