package com.peltalor.util;

/**
 * An interface for any "product" objects which might be present in workflows.
 */
public interface ConfigurableDisplayableObject
extends DisplayableObject
{
    public static final String COPYRIGHT = "Copyright (c) Acme Widgets Co 2000-2006";

    public static final String SHORT_DISPLAY_NAME_PROPERTY = "shortDisplayName";

    void setShortDisplayName(String shortDisplayName);

    void setFullDisplayName(String fullDisplayName);
}
