package com.briroto.android.support;

import com.briroto.android.common.Base;

/**
 * Timing class encapsulates a single timing range.
 */
public interface Timing extends Base
{
    /**
     * Start time for current timing.
     *
     * @return start time
     */
    long getStartTime();

    /**
     * End time for current timing.
     *
     * @return end time
     */
    long getEndTime();

    /**
     * Priority of this timing.
     *
     * @return priority
     */
    int getPriority();
}
