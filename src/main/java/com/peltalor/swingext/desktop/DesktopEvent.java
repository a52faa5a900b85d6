package com.peltalor.swingext.desktop;

import java.util.EventObject;

/**
 * The source is the Desktop. What the qualifier holds depends on the type; it is stored as given.
 */
public class DesktopEvent extends EventObject {
    // D A T A M E M B E R S

    public static final int DESKTOP_ACTIVATED = 0;
    /**
     * These codes share values with DesktopControllerEvent (both have 0 for activated), so keep
     * the two event kinds apart.
     */
    public static final int DESKTOP_DEACTIVATED = 1;
    public static final int DESKTOP_ICONIFIED = 2;
    public static final int DESKTOP_DEICONIFIED = 3;
    public static final int DESKTOP_CLOSED = 4;
    public static final int DESKTOP_NAME_CHANGED = 5;
    public static final int WINDOW_ADDED = 6;
    public static final int WINDOW_REMOVED = 7;
    public static final int WINDOW_NAME_CHANGED = 8;
    public static final int WINDOW_SELECTED = 9;

    private int type;
    private Object qualifier;

    // C O N S T R U C T O R S
    public DesktopEvent(Desktop source, int type, Object qualifier) {
        super(source);

        this.type = type;
        this.qualifier = qualifier;
    }

    // M E T H O D S
    public int getType() {
        return type;
    }

    public Object getQualier() {
        return qualifier;
    }

}
