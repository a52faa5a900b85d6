/*
 * Base for LayoutManager2 implementations that rejects components added by name, treats
 * invalidation as a no-op, reports middle alignment on both axes and offers a rounding helper.
 */
package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager2;

import org.apache.log4j.Logger;

public abstract class AbstractLayoutManager implements LayoutManager2
{
    public static final String COPYRIGHT = "Copyright (c) Sample Software Co 2000-2005";
    private static Logger logger = Logger.getLogger(AbstractLayoutManager.class);

    public static float MIDDLE_ALIGNMENT = 0.5f;

    public void invalidateLayout(Container target) {}

    public void addLayoutComponent(String name, Component comp) {
        logger.error("Cannot just add to this layout manager");
        throw new IllegalArgumentException("THIS METHOD IS NOT SUPPORTED");
    }

    public float getLayoutAlignmentX(Container target) {
        return MIDDLE_ALIGNMENT;
    }

    public float getLayoutAlignmentY(Container target) {
        return MIDDLE_ALIGNMENT;
    }

    public static int roundDown(float value)
    {
        // Subtracting a half before rounding floors fractions: 2.7 gives round(2.2) = 2, and 2.0
        // gives round(1.5) = 2, so whole values stay whole.
        return Math.round(value - 0.5f);
    }
}
