/*
 * Callback that receives DesktopControllerEvent notifications through stateChanged.
 */
package com.peltalor.swingext.desktop;

import java.util.EventListener;

public interface DesktopControllerListener extends EventListener {
    public void stateChanged(DesktopControllerEvent e);
}
