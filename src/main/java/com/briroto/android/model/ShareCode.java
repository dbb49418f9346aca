package com.briroto.android.model;

import com.briroto.android.common.Equatable;

/**
 * This object represents a share code for a ticket.
 */
public interface ShareCode extends Equatable
{
    /**
     * Get the code string associated with this share code.
     *
     * @return the code string
     */
    String getCode();

    /**
     * Get the number of attempts left to check this particular code.
     *
     * @return attempts left to check this code
     */
    int getAttempts();

    /**
     * Get the maximum number of attempts allowed for this particular code.
     *
     * @return maximum number of attempts allowed
     */
    int getMaxAttempts();
}
