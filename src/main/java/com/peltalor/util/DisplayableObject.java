package com.peltalor.util;

/**
 * Simple interface which defines a <CODE>toString()</CODE>-type call.
 */
public interface DisplayableObject
{

    /**
     * @return the short user-visible name of this object.
     */
    @SuppressWarnings("MethodWithMultipleReturnPoints")
    String getShortDisplayName();

    /**
     * @return full string representation of this object.
     */
    @SuppressWarnings("MethodWithMultipleReturnPoints")
    String getFullDisplayName();
}
