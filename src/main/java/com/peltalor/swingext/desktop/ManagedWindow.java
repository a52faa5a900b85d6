package com.peltalor.swingext.desktop;

import com.peltalor.util.PreferenceConfigurable;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.RootPaneContainer;

/**
 * A ManagedWindow can be embeded in a JInternalFrame or a JFrame.
 * A ManagedWindow is always dispalyed inside a RootPaneContainer.
 */
public interface ManagedWindow extends PreferenceConfigurable
{

	public void postRealisation();
	/**
	 * instructs the window to paint itself in front of the rest of the desktop
	 */
	public void moveToFront();

	/**
	 * instructs the window to paint itself in back of the rest of the desktop
	 */
	public void moveToBack();

	/**
	 * Returns true if this window is visible. If a window is realised, this is
	 * automatically set to true.
	 */
	public boolean isWindowVisible();

	public boolean isQueryOnExitAllowed();

	public void setWindowVisible(boolean visible);

	/**
	 * DualDesktop keeps these windows shown, and in the pane, while the desktop is inactive.
	 */
	public boolean isWindowAlwaysVisible();

	public void setWindowAlwaysVisible(boolean visible);
	

	public void setSingleton(boolean singleton);

	public void setRestorable(boolean restorable);

	public boolean isRestorable();

	public boolean isSingleton();

	/**
	 * Set the name for this window
	 */
	public void setWindowName(String windowName);

	/**
	 * Return the name for this window
	 */
	public String getWindowName();

	/**
	 * Set the icon for this window
	 */
	public void setWindowIcon(Icon icon);

	/**
	 * Return the icon for this window
	 */
	public Icon getWindowIcon();

	/**
	 * Attempt to close this window. This is called at shutdown or when the user
	 * explicitly tries to close the window.
	 * 
	 * @return true if close was successful (indicating that shutdown should
	 *         commence if no other windows remain open), false if the window
	 *         refuses to close, and normal shutdown should abort
	 * @param structural
	 */
	public boolean close(boolean structural);

	/**
	 * This is called after a window has been close, and its internal state
	 * remains valid.
	 */
	public void closed();

	/**
	 * This is called when the window needs to fully shut down
	 */
	public void disposeWindow();

	/**
	 * Resize this window to exactly fill the available space (if, for example,
	 * the user is changing from windowed to full screen mode)
	 */
	public void packWindow();

	/**
	 * Sets whether this window is resizable by the user
	 */
	public void setWindowResizable(boolean resizable);

	/**
	 * returns whether this window is resizable by the user
	 */
	public boolean isWindowResizable();

	/**
	 * Set the desired size of the window.
	 */
	public void setWindowSize(int width, int height);

	/**
	 * Gets the user set size of the Window
	 */
	public Dimension getWindowSize();

	public boolean isSizeSet();

	/**
	 * Set the location of the window.
	 */
	public void setWindowLocation(Point location);

	/**
	 * Get the location of the window.
	 */
	public Point getWindowLocation();

	public void setWindowBounds(int x, int y, int width, int height);

	public void setWindowBounds(Rectangle bounds);

	public Rectangle getWindowBounds();

	public void setWindowAlwaysOnTop(boolean b);

	/**
	 * DualDesktop gives these windows a separate top-level frame and leaves them alone on mode
	 * changes.
	 */
	public boolean isWindowAlwaysOnTop();

	/**
	 * Children are automatically unregistered during disposal (so they are not
	 * closed twice).
	 */
	public void registerChildWindow(ManagedWindow window);

	public Vector getChildWindows();

	/**
	 * Returns true if the location has been set programatically or by the user.
	 * Returns false if one time init code is needed before the window is shown.
	 */
	public boolean isLocationSet();

	public void setIconified(boolean b);

	public boolean isIconified();

	/**
	 * Ensures that the window is entire (or mostly) onscreen.
	 */
	public void ensureVisible();
	
	public void setDefaultCloseOperation(int defaultCloseOperation);

    public Desktop getDesktop();

    public void setDesktop( Desktop desktop );
    
    /**
     * DualDesktop passes null when it unbinds the window from a frame, then the new frame when it
     * binds it again, so implementations must accept null.
     */
    public void setRootPaneContainer( RootPaneContainer rootPaneContainer );

	/**
	 * @return True if there are no windows above or below this
	 */
	public boolean isStandalone();

	/**
	 * Sets this window as a single, standalone window (ie not on desktop, and
	 * has no children). 
	 */
	public void setStandalone(boolean standalone);

	/**
	 * @return true if this window can be copied
	 */
	public boolean canCopy();

	/**
	 * Create and return a new window with content and configuration identical to this window
	 */
	public ManagedWindow copyWindow();

	/**
	 * Gets the orientation of the window.
	 */
	public ComponentOrientation getComponentOrientation();

	public void addWindowListener(WindowListener windowListener);

	public void removeWindowListener(WindowListener windowListener);

	/**
	 * set the number of the window.  This number is automatically assigned when the window is first realised
	 * and shoudld not be called.
	 * @param number
	 */
	public void setNumber( int number );

	/**
	 * Get a copy of the thing (normally a defdoc or deflibdoc) which is
	 * selected in this window. If nothing selected return null
	 * @param saved If true return any copied copy of the selected object
	 * otherwise return the selected object itself
	 */
	public Object getSelectedObject( boolean saved );

	/**
	 * Return a map containg details of any children which this currently has in a floating state.
	 * The window number of the child is the key.
	 * If there no there are children in the floating state then values may be
	 * 1. an empty or null list
	 * 2. a collection contining just the parent window.
	 */
	public Map<Integer, List<ManagedWindow>> getFloatingChildren();

	/**
	 * Returns true if the window area is undecorated (has no title bar etc) or false otherwise
	 */
	public boolean isUndecorated();

	/**
	 * Resets whether this is an Always On Top window, if the implementation supports
	 * such behavior (NB: if you are not implementing a ManagedWindow then you can't
	 * make this guarantee; use the getDesktop().checkAlwaysOnTopStatus to check this after calling this
	 * method if you need to know). Will be a noop if not already an AlwaysOnTop window.
	 */
	void resetAlwaysOnTopStatus();

	void postInit();

	public Component getSelectedComponent();

	public int getSelectedIndex();

	/**
	 * this will force a global update of all textual components which do not have
	 * a font specifically set.
	 */
	public void updateFontForAll( Font font );

	/**
	 * this will force a global update of all textual components which do not have
	 * a font specifically set or have a font matching oldFont.
	 */
	public void updateFontForAllWithComparison( Font font, Font oldFont );
}
