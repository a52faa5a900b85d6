package com.peltalor.swingext.desktop;

import com.peltalor.swingext.GuiUtils;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This implementation can handle internal frames and jframes side by side.
 */
public class DualDesktop extends Desktop {
	private static final Logger logger = Logger.getLogger(DualDesktop.class);

	/**
	 * 1 hosts windows as internal frames inside desktopPane; any other value gives each window its
	 * own top-level frame. The field starts at 0, so the constructor's setMode converts nothing
	 * when the controller also reports 0.
	 */
	private int mode;

	/**
	 * Taken from the controller; windows go into it only while mode is 1. It also shows the
	 * background image.
	 */
	private ExtendedDesktopPane desktopPane = null;

	public DualDesktop() {
		this("", DesktopController.getInstance());
	}

	public DualDesktop(String name, DesktopController desktopController) {
		super(name, desktopController);
		this.desktopPane = desktopController.getDesktopPane();
		setMode(desktopController.getMode());
	}

	/**
	 * Reapplies the current look and feel to the frame of every window this desktop holds.
	 */
	public void updateCompionentTree() {
		for (Iterator it = getWindows(); it.hasNext();) {
			ManagedWindow window = (ManagedWindow) it.next();
			DesktopFrame frame = (DesktopFrame) frames.get(window);

			if (frame instanceof DesktopExternalFrame) {
				SwingUtilities.updateComponentTreeUI((DesktopExternalFrame) frame);
			} else {
				SwingUtilities.updateComponentTreeUI((Component) frame);
			}
		}
	}

	/**
	 * Rebuilds the frame of every window that is not always on top in the kind the new mode needs,
	 * keeping each frame's visibility. Always-on-top windows keep their own top frame. Asking for
	 * the current mode does nothing.
	 */
	public void setMode(int newMode)
	{

		if (newMode == mode)
		{
			return;
		}
		
		for (Iterator iter = getWindows(); iter.hasNext(); ) 
		{
			ManagedWindow window = (ManagedWindow) iter.next();
			if (!window.isWindowAlwaysOnTop()) {
				DesktopFrame frame = (DesktopFrame)frames.get(window);
				boolean frameVis = frame.isVisible();
				// The old frame is hidden before it is detached, so it is not left showing while
				// its content moves to the new frame.
				frame.setVisible(false);
				// Internal frames sit in desktopPane only while the desktop is active (see
				// handleDesktopActivatedStateChange), so they are only removed then.
				if (mode == 1 && this.isActive()) {
					desktopPane.remove(inPane(frame));
				}
				frame.dispose();
				if (newMode == 1) {
					frame = (DesktopFrame) new DesktopInternalFrame(window);
				} else {
					DesktopExternalFrame ef = new DesktopExternalFrame(window);
					ef.pack();
			
					frame = (DesktopFrame) ef;
				}
	
				// The window is rebound to the new container. The old frame is disposed and dropped
				// from the map.
				window.setRootPaneContainer((RootPaneContainer) frame);
	
				frame.setContentPane(window);
	
				frames.put(window, frame);
				// A new internal frame joins the pane only if the desktop is active or the window
				// is always visible. External frames need no parent.
				if (isActive() || window.isWindowAlwaysVisible()) {
					if (newMode == 1) {
						desktopPane.add(inPane(frame));
					}
				}
				// The earlier visibility is restored only after the new frame holds the window.
				frame.setVisible(frameVis);
				
				if (GuiUtils.isMultiMonitor() && frame instanceof Frame) {
					// the window can end up being placed top left of the screen and not staying with its previous display
					GuiUtils.resetGraphicsConfiguration((Frame)frame);
				}
				
				
				
			}
		}
		// Updated last because the loop reads the old mode to decide what to take out of the pane.
		mode = newMode;
	}

	/**
	 * Visibility follows activation. setVisible on this desktop is ignored.
	 */
	@Override
	public boolean isVisible() {
		return isActive();
	}

	/**
	 * Shared by every DualDesktop. After one failure, later always-on-top windows get ordinary
	 * frames for the rest of the JVM run.
	 */
	private static boolean onTopAvailable = true;

	/**
	 * Returns null when top frames are unavailable or creation fails, and the caller then falls
	 * back to a normal frame.
	 */
	private DesktopTopFrame getTopFrame(ManagedWindow window) {
		if( !onTopAvailable)
		{
			return null;
		}
		
		// UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch.
		try 
		{
			DesktopTopFrame frame = new DesktopTopFrame(window);
			frame.setAlwaysOnTop(true);
			frame.toFront();
			return frame;
		} 
		catch (UnsatisfiedLinkError e1) 
		{
			// Library for always on top not included;
			logger.error("Unable to open AlwaysOnTop window", e1);
			
			// Don't try AlwaysOnTop again in this session
			onTopAvailable = false;

			return null;
		} 
		catch (Exception e2) 
		{
			logger.error("Unable to open AlwaysOnTop window", e2);
			
			// Don't try AlwaysOnTop again in this session
			onTopAvailable = false;

			return null;
		}
	}

	/**
	 * Prints a timestamped line to standard output.
	 */
	private static void d(String m) {
		System.out.println(new Date() + ": " + m);
	}

	/**
	 * This method is meant to be called to handle all the necessary changes in the desktop
	 * when a window is replaced/refactored by another.
	 * When doing a refactoring/replacement:
	 * <p><pre><code>
	 *   boolean res = getDesktop().replaceWindow(thisOldWindow, thisNewWindow);
	 *   // From here, never use "thisOldWindow" and "thisNewWindow" to refer to the replaced/replacing windows.
	 * </code></pre><p>
	 * In the case of a DualDesktop, this method hides the old window, and hands its javax.swing
	 * frame over to the new ManagedWindow.
	 *
	 * @param oldWindow
	 * @param newWindow
	 * @return true if a replacing operation is done, false if the new window is simply added to the desktop,
	 * because no corresponding old window was found.
	 */
	@Override
	protected boolean replaceWindowImpl(ManagedWindow oldWindow, ManagedWindow newWindow)
	{
		// Both arguments are required; null is rejected instead of being treated as an add.
		if (oldWindow == null)
		{
			throw new RuntimeException("Refactoring mistake! Don't call this with null args!");
		}
		if (newWindow == null)
		{
			throw new RuntimeException("Refactoring mistake! Don't call this with null args!");
		}

		// The existing frame is reused, not rebuilt, so its kind (internal, external or top) and
		// its place on screen pass to the new window.
		DesktopFrame frame = (DesktopFrame) frames.get(oldWindow);
		if (frame == null)
		{
			// It is also possible that no old existing window is found.
			// In such a case, do a basic window "addition" instead of "replacement".
			addWindow(newWindow);
			return false; // No actual replacement done.
		}

		// From here, we know we have a non-null javax.swing frame to transfer to the new managed window.
		oldWindow.setWindowVisible(false);

		// The old window is no longer managed -> remove it.
		frames.remove(oldWindow);
		// This will allow the frame to be re-used for the new ManagedWindow:
		oldWindow.setRootPaneContainer(null);

		// Prepare the new ManagedWindow to be shown:
		frames.put(newWindow, frame);
		// setContentPane empties the content pane first, so only the new window remains in the
		// frame.
		frame.setContentPane(newWindow);
		newWindow.setRootPaneContainer((RootPaneContainer) frame);

		// We don't want to use old sizes for the new window.
		// Instead, we want to have new sizes.
		newWindow.packWindow();

		// Revalidate the javax.swing frame to display the new managed window:
		newWindow.setWindowVisible(true);
		// For external and top frames this runs validate.
		frame.revalidate();
		return true; // A replacement operation was done.
	}

	/**
	 * An always-on-top window gets its own top-level frame. It is shown whatever the desktop's
	 * state and is never added to the pane.
	 */
	@Override
	protected void handleAddWindow(ManagedWindow window) {
		if( window.isWindowAlwaysOnTop() )
		{
			DesktopFrame frame = getTopFrame(window);

			if( frame != null )
			{
				frame.setContentPane(window);
				window.setRootPaneContainer((RootPaneContainer) frame);
				frames.put(window, frame);
	
				frame.validate();
				frame.repaint();
				frame.setVisible(true);
				return;
			}
		}

		// The window gets its default size and location first, and the frame is built from them.
		super.setDefaultBounds(window);

		DesktopFrame frame;
		if (mode == 1) {
			frame = (DesktopFrame) new DesktopInternalFrame(window);
		} else {
			DesktopExternalFrame ef = new DesktopExternalFrame(window);
			ef.pack();
			ef.toFront();
			frame = (DesktopFrame) ef;
		}

		frame.setContentPane(window);
		window.setRootPaneContainer((RootPaneContainer) frame);

		frames.put(window, frame);

		frame.validate();
		frame.repaint();
		// Frames of an inactive desktop stay hidden. Internal frames enter the pane only while the
		// desktop is active.
		if (isActive()) {
			frame.setVisible(true);
			if (mode == 1) {
				desktopPane.add(inPane(frame), 0);
			}

		} else {
			frame.setVisible(false);
		}

		// Always-visible windows show even on an inactive desktop. In mode 1 such a frame joins
		// the pane here when the desktop is inactive.
		if (window.isWindowAlwaysVisible()) {
			frame.setVisible(true);
			if (mode == 1 && !isActive()) {
				desktopPane.add(inPane(frame), 0);
			}
		}
		
		// Only top-level frames get this; internal frames follow the pane.
		if (GuiUtils.isMultiMonitor() && frame instanceof Frame) {
			// the window can end up being placed top left of the screen and not staying with its previous display
			GuiUtils.resetGraphicsConfiguration((Frame)frame);
		}
	}

	/**
	 * Size and location are read before the window is unbound, then put back only if the window
	 * lost them, so a later re-add reopens at the same place and size.
	 */
	@Override
	protected void handleRemoveWindow(ManagedWindow window) {
		DesktopFrame frame = (DesktopFrame) frames.get(window);
		if (frame != null) {
			frame.setVisible(false);

			// We keep the size
			Dimension s = window.getWindowSize();
			Point p = window.getWindowLocation();

			// Remove mapping:
			frames.remove(window);
			// This will allow the frame to be re-used later:
			window.setRootPaneContainer(null);

			// In case the configuration was lost, we make sure they remain:
			if (window.getWindowSize() == null && s != null) {
				window.setWindowSize(s.width, s.height);
			}
	
			if (window.getWindowLocation() == null && p != null) {
				window.setWindowLocation(p);
			}

			// Only the frame is disposed; the window can be added again.
			frame.dispose();
		} else {
			// A window with no frame is only logged.
			logger.warn("There are windows not registered with the desktop");
		}
	}

	@Override
	public Desktop handleDesktopCopy(String name) {
		// The copy is tied to the controller singleton, not to this desktop's controller.
		return new DualDesktop(name, DesktopController.getInstance());
	}

	/**
	 * This desktop ignores menus, toolbars, closing, selection, and name and icon changes.
	 */
	@Override
	public void addMenu(JMenu menu) {
	}

	@Override
	protected void handleDesktopClose() {
	}

	@Override
	public void setToolbar(JToolBar toolbar) {
	}

	/**
	 * On activation every window with a frame is shown. Internal frames that are not always
	 * visible go back into the pane. Each window is then activated.
	 */
	@Override
	protected void handleDesktopActivatedStateChange(boolean request) {
		if (isActive()) {
			for (Iterator iter = getWindows(); iter.hasNext(); ) {
				ManagedWindow window = (ManagedWindow) iter.next();
				DesktopFrame frame = (DesktopFrame) frames.get(window);

				if (frame != null) {
					frame.setVisible(true);
					frame.validate();
	
					if (frame instanceof JInternalFrame && !window.isWindowAlwaysVisible()) {
						desktopPane.add(inPane(frame));
					}
				} else {
					// A window without a frame is only logged, but it is still activated below.
					logger.warn("One window could not be restored");
				}

				if( window instanceof AbstractManagedWindow) {
					Utils.activateOrDeactivate((AbstractManagedWindow)window, true, new HashSet<ManagedWindow>());
				}
			}
		} else {
			// On deactivation, always-visible windows stay shown and, in mode 1, stay in the pane.
			for (Iterator iter = getWindows(); iter.hasNext(); ) {
				ManagedWindow window = (ManagedWindow) iter.next();
				DesktopFrame frame = (DesktopFrame) frames.get(window);
				if( !window.isWindowAlwaysVisible() ) {
					frame.setVisible(false);
				}
				
				if (frame instanceof JInternalFrame && !window.isWindowAlwaysVisible()) {
					desktopPane.remove(inPane(frame));
				}

				if( window instanceof AbstractManagedWindow) {
					Utils.activateOrDeactivate((AbstractManagedWindow)window, false, new HashSet<ManagedWindow>());
				}
			}
		}
	}

	/**
	 * What stands for an internal frame in the pane: its desktop icon while it is iconified, as an
	 * iconified frame cannot be added to the pane itself.
	 */
	private static Component inPane(DesktopFrame frame) {
		JInternalFrame internalFrame = (JInternalFrame) frame;
		return internalFrame.isIcon() ? internalFrame.getDesktopIcon() : internalFrame;
	}

	@Override
	protected void handleBackgroundImageChange(Icon image, int style) {
		// The pane is shared by every desktop, so only the active one puts its image there.
		if (isActive()) {
			desktopPane.setBackgroundImage(image, style);
		}
	}

	/**
	 * Inner class: an internal frame, closable and iconifiable, with the title, size, location and
	 * resizability copied from the window at construction.
	 */
	public class DesktopInternalFrame extends JInternalFrame implements DesktopFrame {

		public DesktopInternalFrame() {
		}

		public DesktopInternalFrame(ManagedWindow window) {
			super.setTitle(window.getWindowName());
			super.setSize(window.getWindowSize());

			if (window.getWindowLocation() != null) {
				super.setLocation(window.getWindowLocation());
			}
			this.setResizable(window.isWindowResizable());
			this.setClosable(true);
			this.setIconifiable(true);
		}

		/**
		 * These overrides only delegate to the superclass.
		 */
		public void revalidate() {
			super.revalidate();
		}
		public void validate() {
			super.validate();
		}

		public void repaint() {
			super.repaint();
		}

		public void setVisible(boolean visible) {
			super.setVisible(visible);
		}

		public boolean isVisible() {
			return super.isVisible();
		}

		/**
		 * Empties the content pane first, so a reused frame never holds two windows.
		 */
		public void setContentPane(ManagedWindow window) {
			getContentPane().removeAll();
			getContentPane().add((Component) window, BorderLayout.CENTER);
		}
	}

	/**
	 * A top-level frame for a window outside the desktop pane.
	 */
	public static class DesktopExternalFrame extends
			JFrame implements DesktopFrame {

		public DesktopExternalFrame() {
			super();
			GuiUtils.configureJFrameWorkarounds(this);
		}
		
		public DesktopExternalFrame(ManagedWindow window) {
			// The graphics configuration comes from the saved location, so the frame opens on that
			// monitor.
			super(GuiUtils.getGraphicsConfigurationForPoint( window.getWindowLocation()));
			

			super.setTitle(window.getWindowName());
			if(window.getWindowSize() != null) {
				super.setSize(window.getWindowSize());
			}
			
			if(window.getWindowLocation() != null) {
				super.setLocation(window.getWindowLocation());
			}
			this.setResizable(window.isWindowResizable());
			// setUndecorated has to run before the frame becomes displayable, which is why it sits
			// in the constructor.
			if( window.isUndecorated() )
			{
				setUndecorated(true);
			}
			GuiUtils.configureJFrameWorkarounds(this);
		}

		/**
		 * DesktopFrame.revalidate is mapped to validate.
		 */
		public void revalidate() {
			super.validate();
		}

		public void setContentPane(ManagedWindow window) {
			getContentPane().removeAll();
			getContentPane().add((Component) window, BorderLayout.CENTER);
		}
	}

	/**
	 * The frame type used for always-on-top windows. Unlike DesktopExternalFrame, it picks no
	 * graphics configuration and skips configureJFrameWorkarounds.
	 */
	public class DesktopTopFrame extends JFrame implements DesktopFrame {
		public DesktopTopFrame(ManagedWindow window) {
			super(window.getWindowName());

			super.setTitle(window.getWindowName());
			if (window.getWindowSize() != null) {
				super.setSize(window.getWindowSize());
			}

			if (window.getWindowLocation() != null) {
				super.setLocation(window.getWindowLocation());
			}
			this.setResizable(window.isWindowResizable());
			if( window.isUndecorated() )
			{
				setUndecorated(true);
			}
		}

		public void revalidate() {
			super.validate();
		}

		public void setContentPane(ManagedWindow window) {
			getContentPane().removeAll();
			getContentPane().add((Component) window, BorderLayout.CENTER);
		}
	}

	/**
	 * The operations common to the three frame kinds. Elsewhere these frames are cast to
	 * RootPaneContainer, and internal ones to JInternalFrame.
	 */
	public interface DesktopFrame {
		public void repaint();

		public void validate();

		public void revalidate();

		public void setVisible(boolean visible);

		public boolean isVisible();

		public void setContentPane(ManagedWindow window);
		
		public void dispose();
	}

	@Override
	protected void handleWindowSelection(ManagedWindow window, ManagedWindow previous, boolean request) {
	}

	/**
	 * Mode 1 uses the pane's size; other modes use the screen size.
	 */
	@Override
	protected Dimension getDesktopSize() {
		if (mode == 1) {
			return desktopPane.getSize();
		} else {
			return GuiUtils.getScreenSize();
		}
	}

	@Override
	protected void handleDesktopNameChange() {
	}

	@Override
	public Rectangle getWindowAreaBounds() {
		Dimension d;
		if (mode == 1) {
			d = desktopPane.getSize();
		} else {
			d = GuiUtils.getScreenSize();
		}
		// The window area always starts at 0,0.
		Rectangle r = new Rectangle( 0, 0, d.width, d.height);
		return r;
	}

	/**
	 * Iconifying the desktop iconifies every window; restoring it restores them all.
	 */
	@Override
	protected void handleDesktopIconificationStateChange() {
		if( isIconified() ) {
			iconifyAll();
		} else {
			restoreAll();
		}
	}

	@Override
	public void setVisible(boolean cond) {
	}

	@Override
	protected void handleDesktopIconChange() {
	}

}
