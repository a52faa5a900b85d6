/*
 * Lists the live and test environments; each prints as its upper-case text and can report which of
 * the two it is.
 */
package com.peltalor.util;

/**
 * <code>EnvironmentType</code> identifies an environment, either live or test.
 */
public enum EnvironmentType
{
    LIVE("LIVE"),
    TEST("TEST");
    private final String textValue;

    EnvironmentType(String textValue)
    {
        this.textValue = textValue;
    }

    public String toString()
    {
        return textValue;
    }

    public boolean isLive()
    {
        return this == LIVE;
    }

    public boolean isTest()
    {
        return this == TEST;
    }
}
