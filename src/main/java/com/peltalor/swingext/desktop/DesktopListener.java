/*
 * Callback that receives DesktopEvent notifications through stateChanged.
 */
package com.peltalor.swingext.desktop;

import java.util.EventListener;

public interface DesktopListener extends EventListener {
    public void stateChanged(DesktopEvent e);
}
