package com.peltalor.util;

/**
 * Provides a simple interface for returning true or false values that
 * user defined objects in TYPE its use can be restricted to a certain
 * type.
 */
public interface Filter<TYPE>
{

    /**
     * Returns true if the <code>item</code> passes this filter.
     */
    boolean accepts(TYPE item);
}
