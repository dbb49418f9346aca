package com.briroto.android.model;

/**
 * Any items implementing this interface provide a label.
 */
public interface Label extends Matchable
{
    /**
     * Get the label.
     *
     * @return label
     */
    String getText();
}
