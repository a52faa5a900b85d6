package com.peltalor.util;

/**
 * Interface classes can implment to indicate that they
 * have resources which should be explicitly released.
 */
public interface Disposable
{
    /**
     * Dispose this object.
     */
    void dispose();
}
