/*
 * Event fired by a DesktopController, carrying one of the four type codes below and the Desktop
 * concerned.
 */
package com.peltalor.swingext.desktop;

import java.util.EventObject;

public class DesktopControllerEvent extends EventObject {
    private static final long serialVersionUID = -7024912857382545032L;

    /**
     * Integer codes returned by getType; the constructor does not check that the value is one of
     * them.
     */
    public static final int DESKTOP_ACTIVATED = 0;
    public static final int DESKTOP_ADDED = 1;
    public static final int DESKTOP_REMOVED = 2;
    public static final int DESKTOP_RENAMED = 3;

    private int type;
    private Desktop desktop;

    public DesktopControllerEvent(DesktopController source, int type, Desktop desktop) {
        super(source);

        this.type = type;
        this.desktop = desktop;
    }

    public int getType() {
        return type;
    }

    public Desktop getDesktop() {
        return desktop;
    }
}
