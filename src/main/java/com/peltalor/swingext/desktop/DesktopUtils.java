/*
 * Static helpers for Swing components: two walk up the parent chain to the nearest ancestor of a
 * given type, and one centers a window on the screen bounds that GuiUtils returns for it. The
 * private constructor means the class only offers static methods.
 */
package com.peltalor.swingext.desktop;

import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.TimerPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;

public class DesktopUtils {
	private DesktopUtils() {

	}

	public static ManagedWindow getParentManagedWindow(Component comp) {
		if (comp == null) return null;

		// The search starts at the parent, so comp itself is never returned; null is returned when
		// no ancestor matches.
		Component parent = comp.getParent();
		while (!(parent instanceof ManagedWindow) && parent != null)
			parent = parent.getParent();

		return (ManagedWindow) parent;
	}

	public static TimerPanel getJTUserParentManagedWindow(Component comp) {
		if (comp == null) return null;

		// The same parent walk, stopping at the nearest TimerPanel.
		Component parent = comp.getParent();
		while (!(parent instanceof TimerPanel) && parent != null)
			parent = parent.getParent();

		return (TimerPanel) parent;
	}

	public static void centerWindow(Window window) {

		if (window == null) return;
		Rectangle screen = GuiUtils.getScreenBoundsForComponent(window);
		Dimension frameSize = window.getSize();
		// Clamping keeps the offsets from going negative, so an oversized window starts at the
		// screen's corner; the window's size is not changed.
		if (frameSize.height > screen.height) {
			frameSize.height = screen.height;
		}
		if (frameSize.width > screen.width) {
			frameSize.width = screen.width;
		}
		// For example, an 800x600 window on a 1920x1080 screen at (0, 0) is placed at (560, 240).
		window.setLocation( (screen.x + (screen.width - frameSize.width) / 2),
			(screen.y + (screen.height - frameSize.height) / 2));
	}

}
