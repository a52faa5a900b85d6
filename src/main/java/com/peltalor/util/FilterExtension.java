package com.peltalor.util;

/**
 * Extends filter functionality.
 */
public interface FilterExtension
extends Filter
{
    /**
     * Used to identify if this filter should be applied.
     *
     * @return true if this filter should apply to data, otherwise false.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    boolean inUse();
}
