package com.briroto.android.support;

import com.briroto.android.hal.ContextHolder;
import com.briroto.android.hal.ElementList;
import com.briroto.android.hal.Environment;

/**
 * Names and headers of the log files and reports Logger writes.
 */
class LogFormat
{
    /**
     * For example "android_io.selrera.app_1700000000000"; withTime adds the time so that each
     * file gets its own name.
     */
    static String buildBaseName(ContextHolder platform, long now, boolean withTime)
    {
        String name = Environment.getPlatformName() + "_" + platform.getContext().getPackageName();
        return withTime ? name + "_" + now : name;
    }

    /**
     * A header naming the file, the time and the sessions, then the report if there is one.
     */
    static String buildReport(String baseName, long now, String sessionTag, String report)
    {
        StringBuilder out = new StringBuilder(256);
        out.append("name: ").append(baseName).append('\n');
        out.append("time: ").append(Environment.formatTime(now)).append('\n');
        out.append("sessions: ").append(null == sessionTag ? "" : sessionTag).append('\n');
        if ( null != report )
        {
            out.append('\n').append(report);
        }
        return out.toString();
    }

    /**
     * The times of the sessions, or with activeOnly of the started and active ones, e.g.
     * "1700000000000,1700000005000".
     */
    static String buildSessionTag(ElementList<TimedBriroto> sessions, boolean activeOnly)
    {
        StringBuilder out = new StringBuilder();
        for ( int i = 0, size = ( null == sessions ? 0 : sessions.size() ); i < size; ++i )
        {
            TimedBriroto session = sessions.elementAt(i);
            if ( !activeOnly || ( session.isStarted() && session.isActive() ) )
            {
                out.append(out.length() > 0 ? "," : "").append(session.getTime());
            }
        }
        return out.toString();
    }
}
