package com.peltalor.swingext.desktop;

import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.util.Disposable;
import com.peltalor.util.Utils;
import com.peltalor.util.demo.DemoContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.util.Date;
import java.util.EventListener;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.apache.log4j.Logger;

public abstract class WindowPane extends AbstractManagedWindow implements Cloneable, WindowListener {

	private static final Logger logger = Logger.getLogger(WindowPane.class);

    /** Preferences key indicating the window name. */
    private static final String WINDOW_NAME_KEY = "name";

    /** Preferences key indicating the window bounds. */
    private static final String WINDOW_BOUNDS_KEY = "bounds";

    /** Preferences key indicating whether the window is resizable. */
    private static final String WINDOW_RESIZABLE_KEY = "resizable";

    /** Preferences key indicating whether the window is visible. */
    private static final String WINDOW_VISIBLE_KEY = "visible";

    /** Preferences key indicating whether the window is iconified. */
    private static final String WINDOW_ICONIFIED_KEY = "iconified";

    /** Preferences key indicating whether the window is standalone. */
    private static final String WINDOW_STANDALONE_KEY = "standalone";

    /** Preferences key indicating the window content node. */
    private static final String WINDOW_CONTENT_KEY = "content";

    /** Dummy window for event construction */
    private static final Window dummyWindow = new Window(new JFrame());

    private EventListenerList listenerList;
    private InternalFrameListener frameListener;

    /** Display name */
    protected String name;

    /** Desired Icon */
    private Icon windowIcon;

    /** Window size */
    private Dimension windowSize;

    /** Desired window location */
    private Point windowLocation;

    /** Indicates that the container should pack() itself. */
    private boolean packWindow;

    /** Indicates whether this window should be visible */
    private boolean windowVisible;

    /** Indicates that window should not be hidden */
    private boolean alwaysVisible = false;

    /** Indicates whether this window should be restored to its previous state when starting up. */
    private boolean restorable = true;

    /** Indicates that the container should be made resizable (or not). */
    private boolean resizable;

    /** Indicates that the container should be brought to the top of the stack. */
    private boolean moveToFront;

    /** Indicates that the container should be sent to the bottom of the stack. */
    private boolean moveToBack;

    /** Indicates whether this window should be standalone. */
    private boolean isStandalone;

    /** Internal window */
    private RootPaneContainer rootPaneContainer;

    private Desktop desktop;

    /** Is this window iconified? */
    private boolean isIconified;

    /** Indicates whether window is singleton */
    private boolean isSingleton = false;

    /** Indicates if this window persists upon close */
    private boolean keepWindow = false;

    /** Indicates that window should appear on top */
    private boolean isWindowAlwaysOnTop = false;

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.swingext.desktop.desktop_resources");

    protected String NO_TOOL_NAME = "";

    /** The default close operation */
    private int defaultCloseOperation;

    /** Child windows */
    private Vector children = new Vector();

    /**
     * Creates the window pane and invokes {@link #init()}.
     */
    public WindowPane() {
        super(new BorderLayout());
        defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE;
        frameListener = new InternalFrameHandler();
        setStandalone(false);
        resizable = true;
        // init runs inside this constructor, before any subclass field initialisers and
        // constructor bodies, so init must not rely on subclass fields being set.
        init();
    }

	/* (non-Javadoc)
	 * @see com.peltalor.swingext.desktop.AbstractManagedWindow#postRealisation()
	 */
	public void postRealisation() {
	}

    /* (non-Javadoc)
	 * @see com.peltalor.swingext.desktop.AbstractManagedWindow#moveToFront()
	 */
    public void moveToFront() {
        // While a request is pending the flag stays true, and it is cleared only when a container
        // applies it. With no container attached, repeated calls do nothing until one is set.
        if (!moveToFront) {
            moveToFront = true;
            updateContainerAttributes();
        }
    }

    /* (non-Javadoc)
	 * @see com.peltalor.swingext.desktop.AbstractManagedWindow#moveToBack()
	 */
    public void moveToBack() {
        // Same pending-flag rule as moveToFront.
        if (!moveToBack) {
            moveToBack = true;
            updateContainerAttributes();
        }
    }

    /**
     * Returns true if the window is visible
     * 
     * @return <code>true</code> if the window is visible
     */
    public boolean isWindowVisible() {
        return windowVisible;
    }

    /**
     * Sets the window visibility.
     * 
     * @param cond whether the underlying internal frame is visible
     */
    public void setWindowVisible(boolean cond) {
        if (cond != windowVisible) {
            windowVisible = cond;
            updateContainerAttributes();
        }
    }

    /**
     * Sets window Always on Top status
     * 
     * @param b
     *            set Always on Top status
     */
    public void setWindowAlwaysOnTop(boolean b) {
        isWindowAlwaysOnTop = b;
    }

    /**
     * Returns window Always on Top status
     * 
     * @return Always on Top status
     */
    public boolean isWindowAlwaysOnTop() {
        return isWindowAlwaysOnTop;
    }

    /**
     * Sets the singleton status of the window.
     */
    public void setSingleton(boolean cond) {
        isSingleton = cond;
    }

    /**
     * Allows the window to persist when closure is attempted.
     */
    public void setKeepWindow(boolean cond) {
        keepWindow = cond;
    }

    /**
     * Returns the singleton status of the window
     */
    public boolean isSingleton() {
        return isSingleton;
    }

    /**
     * Allows the window to be restored when reopening.
     */
    public void setRestorable(boolean cond) {
        restorable = cond;
    }

    /**
     * Returns the restoration status of the window
     */
    public boolean isRestorable() {
        return restorable;
    }

    /**
     * Returns true if the window should always remain visible.
     */
    public boolean isWindowAlwaysVisible() {
        return alwaysVisible;
    }

    /**
     * Sets whether the window should always remain visible.
     * 
     * @param cond the condition
     */
    public void setWindowAlwaysVisible(boolean cond) {
        if (cond != alwaysVisible) {
            alwaysVisible = cond;
            updateContainerAttributes();
        }
    }

    /**
     * Returns true if the window is visible
     * 
     * @return <code>true</code> if the window is visible
     */
    public boolean isVisible() {
        return windowVisible;
    }

    /**
     * Sets the window visibility.
     * 
     * @param cond
     *                whether the underlying internal frame is visible
     */
    public void setVisible(boolean cond) {
        setWindowVisible(cond);
    }

    /**
     * Sets the iconified state of the window.
     * 
     * @param cond
     *                the condition
     */
    public void setIconified(boolean cond) {
        if (cond != isIconified) {
            isIconified = cond;
            updateContainerAttributes();
        }
    }

    /**
     * Returns true if the window is iconified.
     * 
     * @return <code>true</code> if the window is iconified, otherwise false
     */
    public boolean isIconified() {
        return isIconified;
    }

    /**
     * Sets the default window close operation. Valid values are:
     * <DL>
     * <DT>WindowConstants.DO_NOTHING_ON_CLOSE
     * <DD> Do nothing
     * <DT>WindowConstants.HIDE_ON_CLOSE
     * <DD> Hide the Internal Frame
     * <DT>WindowConstants.DISPOSE_ON_CLOSE
     * <DD> Dispose of the Internal Frame
     * </DL>
     * <p>
     * The default is DISPOSE_ON_CLOSE.
     * 
     * @param op
     *                The default close operation
     */
    public void setDefaultCloseOperation(int op) {
        // EXIT_ON_CLOSE and any other value are rejected. The field only ever holds one of these
        // three.
        switch (op) {
        case WindowConstants.DO_NOTHING_ON_CLOSE:
        case WindowConstants.HIDE_ON_CLOSE:
        case WindowConstants.DISPOSE_ON_CLOSE:
            break;

        default:
            throw new IllegalArgumentException(
                    "Illegal value supplied to setDefaultCloseOperation");
        }

        defaultCloseOperation = op;
        updateContainerAttributes();
    }

    /**
     * Sets the tool name.
     * 
     * @param name
     */
    public void setWindowName(String name) {
        // A null name always takes this branch, so clearing the name is never skipped.
        if (name == null || !name.equals(this.name)) {
            this.name = name;
            if (DemoContext.INSTANCE.isDemo()) {
                // In demo mode a name without "DEMO" gets the marker appended to the stored name
                // only. The titles below are set from the argument.
                if (name != null && name.indexOf("DEMO") < 0) {
                    this.name += " [DEMO] ";
                }
            }
            if (rootPaneContainer instanceof JFrame) {
                JFrame frame = (JFrame) rootPaneContainer;
                if (name == null || !name.equals(frame.getTitle())) {
                    frame.setTitle(name);
                }
            } else if (rootPaneContainer instanceof JInternalFrame) {
                JInternalFrame frame = (JInternalFrame) rootPaneContainer;
                if (name == null || !name.equals(frame.getTitle())) {
                    frame.setTitle(name);
                }
            }
            updateDesktopState();
        }
    }

    /**
     * Returns the tool name.
     * 
     * @return the tool name
     */
    public String getWindowName() {
        return name;
    }

    /**
     * Sets the window icon.
     * 
     * @param icon
     *                the Icon to display
     */
    public void setWindowIcon(Icon icon) {
        this.windowIcon = icon;
        updateContainerAttributes();
    }

    /**
     * Returns the window icon, falling back to the desktop icon.
     * 
     * @return the Icon to display
     */
    public Icon getWindowIcon() {
        // Falls back to the desktop icon, and to null when there is neither a window icon nor a
        // desktop.
        return windowIcon != null ? windowIcon
                : (desktop != null
                        ? desktop.getWindowIcon()
                        : null);
    }

    /**
     * Sets whether the window is resizable.
     * 
     * @param cond
     *                the condition
     */
    public void setWindowResizable(boolean cond) {
        resizable = cond;
        updateContainerAttributes();
    }

    /**
     * Returns true if the window is resizable,
     * 
     * @return <code>true</code> if the window is resizable, otherwise false
     */
    public boolean isWindowResizable() {
        return resizable;
    }

    /**
     * Adds a window listener to the list.
     * 
     * @param l
     *                the window listener
     */
    public synchronized void addWindowListener(WindowListener l) {
        if (l == null) {
            return;
        }
        // The list is created lazily. Until the first add, every event handler below skips
        // notification.
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        // Listeners that are equal to one already registered are ignored, so each gets an event
        // once. The raw list alternates class and listener entries, and both are compared.
        Object[] lst = listenerList.getListenerList();
        for (int i = 0; i < lst.length; i++) {
            if (lst[i].equals(l)) {
                return;
            }
        }
        listenerList.add(WindowListener.class, l);
    }

    /**
     * Removes a window listener from the list.
     * 
     * @param l
     *                the window listener
     */
    public synchronized void removeWindowListener(WindowListener l) {
        if (listenerList != null) {
            listenerList.remove(WindowListener.class, l);
        }
    }

    /**
     * Closes the underlying managed object.
     * 
     * @param prompt
     *                Indicates whether a confirmation prompt should be displayed.
     * @return True only if the close operation has successfully completed.
     */
    public boolean close(boolean prompt) {
        // The window is removed from its own desktop before the singleton and keep checks.
        // Those windows leave the desktop but are not disposed.
        Desktop currentDesktop = desktop;
        if (currentDesktop != null) {
            currentDesktop.removeWindow(this);
        }
        if (isSingleton) {
            return true;
        }
        if (keepWindow) {
            return true;
        }
        // Every path returns true. Only non-singleton, non-kept windows reach the disposal steps
        // below.
        removeWindowListener(this);
        disposeWindow();
        Window winComponent = (Window) SwingUtilities.getAncestorOfClass(
                Window.class, this);
        if (winComponent != null) {
            winComponent.dispose();
        }
        return true;
    }

    /**
     * Callback method to support custom placement of closure handling.
     */
    public void closed() {
        if (isSingleton) {
            return;
        }
        if (keepWindow) {
            return;
        }
        // Disposables are handled before removeAll, while the components can still be reached
        // through the hierarchy.
        this.handleDisposables(this);
        removeAll();
        if (rootPaneContainer instanceof JFrame) {
            ((JFrame)rootPaneContainer).removeWindowListener(this);
        } else if (rootPaneContainer instanceof JInternalFrame) {
            ((JInternalFrame)rootPaneContainer).removeInternalFrameListener(frameListener);
        }
    }

    /**
     * Disposes of this window, notifies the desktop.
     */
    public void disposeWindow() {
        // disposeWindow always ends in closed, so singleton and kept windows still get removed
        // from their own desktop.
        if (desktop != null) {
            desktop.removeWindow(this);
        }
        closed();
    }

    /**
     * Packs the underlying window.
     */
    public void packWindow() {
        packWindow = true;
        updateContainerAttributes();
    }

    /**
     * Indicate whether a size has been set or the container is to be packed.
     */
    public boolean isSizeSet() {
        return packWindow || windowSize != null;
    }

    /**
     * Indicate whether a location has been set
     */
    public boolean isLocationSet() {
        return this.windowLocation != null;
    }

    /**
     * Set the size of the window.
     * 
     * @param width the width
     * @param height the height
     */
    public void setWindowSize(int width, int height) {
        setWindowSize(new Dimension(width, height));
    }

    /**
     * Set the size of the window.
     * 
     * @param d
     *                the size
     */
    public void setWindowSize(Dimension d) {
        windowSize = d;
        updateContainerAttributes();
    }

    /**
     * Returns the size of the window or <code>null</code> if it does not have
     * one currently set.
     */
    public Dimension getWindowSize() {
        // Once a container is attached, the live size is returned and any pending windowSize is
        // ignored.
        return rootPaneContainer != null
                ? ((Component) rootPaneContainer).getSize()
                : windowSize;
    }

    /**
     * Sets the location where the window is to be placed.
     * 
     * @param pt
     *                The desired location
     * @see #setWindowBounds(Rectangle)
     */
    public void setWindowLocation(Point pt) {
        this.windowLocation = pt;
        updateContainerAttributes();
    }

    /**
     * Returns the location of the window or where it is to be placed.
     * 
     * @return the location
     * @see #getWindowBounds()
     */
    public Point getWindowLocation() {
        if (rootPaneContainer != null) {
            return ((Component) rootPaneContainer).getLocation();
        } else {
            return windowLocation;
        }
    }

    /**
     * Sets the bounds of the window.
     * 
     * @param x the x coordinate
     * @param y the y coordinate
     * @param width the width
     * @param height the height
     */
    public void setWindowBounds(int x, int y, int width, int height) {
        this.windowLocation = new Point(x, y);
        setWindowSize(width, height);
    }

    /**
     * Sets the bounds of the window.
     * 
     * @param rect the bounds, or <code>null</code> to clear them
     */
    public void setWindowBounds(Rectangle rect) {
        if (rect == null) {
            setWindowLocation(null);
            setWindowSize(null);
        } else {
            setWindowBounds(rect.x, rect.y, rect.width, rect.height);
        }
    }

    /**
     * Get the bounds.
     * @return the container bounds if a container is set, otherwise the pending bounds
     */
    public Rectangle getWindowBounds() {
        if (rootPaneContainer != null) {
            return ((Component) rootPaneContainer).getBounds();
        } else {
            Point pt = getWindowLocation();
            Dimension d = getWindowSize();
            // Unset parts read as zero. For example, a pending location of (10,20) with no size
            // gives (10,20,0,0).
            return new Rectangle(pt == null ? 0 : pt.x, pt == null ? 0 : pt.y,
                    d == null ? 0 : d.width, d == null ? 0 : d.height);
        }
    }

    /**
     * Registers a new child window.
     * 
     * @param w The child window.
     */
    public void registerChildWindow(ManagedWindow w) {
        children.addElement(w);
    }

    /**
     * Returns the child windows of this window
     * 
     * @return the child windows
     */
    public Vector getChildWindows() {
        return children;
    }

    /**
     * Returns whether this window is standalone.
     */
    public boolean isStandalone() {
        return isStandalone;
    }

    /**
     * Sets whether this window is standalone or not.
     * 
     * @param cond
     */
    public void setStandalone(boolean cond) {
        isStandalone = cond;
    }

    /**
     * Asks the desktop to make this window visible.
     */
    public void ensureVisible() {
        if (desktop != null) {
            desktop.ensureVisible(this);
        }
    }

    /**
     * Returns the associated desktop instance.
     * 
     * @return the desktop
     */
    public Desktop getDesktop() {
        return desktop;
    }

    /**
     * Sets the associated desktop instance.
     * 
     * @param desktop
     *                The desktop instance
     */
    public void setDesktop(Desktop desktop) {
        // Setting the same desktop again does nothing. A null desktop is stored without renaming.
        if (desktop != this.desktop) {
            this.desktop = desktop;
            if (desktop != null) {
                updateDesktopState();
            }
        }
    }

    /**
     * Sets the internal window instance.
     * 
     * @param cont
     *                The window instance, or <code>null</code> if the window
     *                has been disposed.
     */
    public void setRootPaneContainer(RootPaneContainer cont) {
        if (cont != this.rootPaneContainer) {
            // Listeners are detached from the old container first, so its events stop reaching
            // this pane once it is replaced or cleared.
            if (rootPaneContainer instanceof JFrame) {
                ((JFrame)rootPaneContainer).removeWindowListener(this);
            } else if (rootPaneContainer instanceof JInternalFrame) {
                ((JInternalFrame)rootPaneContainer).removeInternalFrameListener(frameListener);
            }
            this.rootPaneContainer = cont;
            if (cont != null) {
                // This runs before the close operation is forced to DO_NOTHING below. After
                // attaching, the container therefore does nothing on close until a later attribute
                // update writes defaultCloseOperation again.
                updateContainerAttributes();
                if (rootPaneContainer instanceof JFrame) {
                    ((JFrame)rootPaneContainer).addWindowListener(this);
                    ((JFrame)rootPaneContainer).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                } else if (rootPaneContainer instanceof JInternalFrame) {
                    ((JInternalFrame)rootPaneContainer).addInternalFrameListener(frameListener);
                    ((JInternalFrame)rootPaneContainer).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                }
            }
        }
    }

    /**
     * Returns true when copying the window is supported.
     */
    public boolean canCopy() {
        // Singleton windows are never copied.
        return !isSingleton();
    }

    /**
     * Returns the name/key of the tool which is associated with this window.
     * 
     * @return Tool name
     */
    protected String getToolName() {
        return NO_TOOL_NAME;
    }

    /**
     * Clones this window. The clone is detached from the container and the
     * desktop.
     */
    public Object clone() throws CloneNotSupportedException {
        // As the desktop restores saved windows: a new instance of this class through its public
        // no-argument constructor, given this window's state through a scratch node, so it shares
        // nothing with this window. A class without that constructor cannot be cloned.
        try {
            WindowPane clone = getClass().getConstructor().newInstance();
            Preferences node = Preferences.userNodeForPackage(WindowPane.class).node("windowCopy");
            saveState(node);
            clone.loadState(node);
            node.removeNode();
            return clone;
        } catch (ReflectiveOperationException | BackingStoreException ex) {
            throw new CloneNotSupportedException(ex.toString());
        }
    }

    /**
     * Saves the state of the window into the node and its content into a
     * child node.
     */
    public final void saveState(Preferences node) throws BackingStoreException {
        // Without a window name only the content and superclass state are written. An existing
        // content child node is always created or reused.
        if (getWindowName() != null) {
            node.put(WINDOW_NAME_KEY, getWindowName());
            node.put(WINDOW_BOUNDS_KEY, Utils.rectToString(getWindowBounds()));
            node.putBoolean(WINDOW_ICONIFIED_KEY, isIconified());
            node.putBoolean(WINDOW_VISIBLE_KEY, isVisible());
            node.putBoolean(WINDOW_RESIZABLE_KEY, isWindowResizable());
            node.putBoolean(WINDOW_STANDALONE_KEY, isStandalone());
        }
        Preferences subclassNode = node.node(WINDOW_CONTENT_KEY);
        saveContent(subclassNode);
        
        super.saveState(node);
    }

    /**
     * Reload the tool state
     */
    public void loadState(Preferences node) {
        // Defaults come from the component name and the current flags, so missing keys leave those
        // settings unchanged.
        setWindowName(node.get(WINDOW_NAME_KEY, getName()));
        boolean resizable = node.getBoolean(WINDOW_RESIZABLE_KEY, true);
        setWindowResizable(resizable);
        // Missing bounds read as 0,0,0,0. When resizable, that yields a zero-size window at the
        // origin.
        Rectangle rect = Utils.stringToRect(node.get(WINDOW_BOUNDS_KEY,
                "0,0,0,0"));
        // For a fixed-size window only the stored location is restored, so the size from init is
        // kept.
        if (resizable) {
            setWindowBounds(rect);
        } else {
            setWindowLocation(new Point(rect.x, rect.y));
        }
        setVisible(node.getBoolean(WINDOW_VISIBLE_KEY, isVisible()));
        setIconified(node.getBoolean(WINDOW_ICONIFIED_KEY, isIconified()));
        setStandalone(node.getBoolean(WINDOW_STANDALONE_KEY, isStandalone()));

        // Failures in the content or superclass load are logged, not thrown. The settings applied
        // above stay in effect.
        try {
            if (node.nodeExists(WINDOW_CONTENT_KEY)) {
                Preferences contentNode = node.node(WINDOW_CONTENT_KEY);
                loadContent(contentNode);
            }
            super.loadState(node);
        } catch (Exception e) {
            logger.error("Error loading window content.", e); //$NON-NLS-1$
        }
    }

    /**
     * Initialise the window instance.
     */
    protected abstract void init();

    /**
     * Saves the live object state.
     */
    protected void saveContent(Preferences node) throws BackingStoreException {
        Utils.saveState(this, node);
    }

    /**
     * Loads the live object state.
     */
    protected void loadContent(Preferences node) throws BackingStoreException {
        Utils.loadState(this, node);
    }

    /**
     * Copies this window through {@link #handleWindowCopy()}.
     */
    public ManagedWindow copyWindow() {
        return handleWindowCopy();
    }

    /**
     * Handler method to support clone routine for creation of a new window
     * instance of this window's class, with its name, bounds and content state.
     */
    protected ManagedWindow handleWindowCopy() {
        try {
            // Returns null, so nothing is copied, when the class cannot be cloned.
            return (ManagedWindow) clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /** Adds an accelerator binding to this window. */
    protected void makeBinding(String name, Action action, int key, int mods) {
        // WHEN_IN_FOCUSED_WINDOW fires the binding while any component in the enclosing window has
        // focus.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(key, mods), name);
        getActionMap().put(name, action);
    }

    /** Adds an accelerator binding to this window. */
    protected void makeBinding(Action action, int key, int mods) {
        // The action-map key is the decimal string of the current time multiplied by a random
        // double, so each unnamed binding gets its own entry. Nothing checks that the key is
        // unused.
        String s = new StringBuffer().append(
                new Date().getTime() * Math.random()).toString();
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(key, mods), s);
        getActionMap().put(s, action);
    }

    /** Recursively disposes all disposable components inside the container. */
    protected void handleDisposables(Container cont) {
        // Depth-first: a Disposable is disposed before its own children are visited.
        Component[] comps = cont.getComponents();
        int n = comps.length;
        for (int i = 0; i < n; i++) {
            Component comp = comps[i];
            if (comp instanceof Disposable) {
                ((Disposable) comp).dispose();
            }
            if (comp instanceof Container) {
                handleDisposables((Container)comp);
            }
        }
    }

    /**
     * Updates the properties on the underlying container.
     */
    private void updateContainerAttributes() {
        // Same fallback as getWindowIcon. A null icon leaves the container's icon unchanged.
        Icon icon = windowIcon != null
                ? windowIcon
                : (desktop != null ? desktop.getWindowIcon() : null);
        if (rootPaneContainer instanceof JFrame) {
            updateJFrameAttributes(icon);
        } else if (rootPaneContainer instanceof JInternalFrame) {
        		updateJInternalFrameAttributes(icon);
        }
    }

    /**
	 * @param icon
	 */
	private void updateJInternalFrameAttributes(Icon icon) {
		JInternalFrame frame = (JInternalFrame)rootPaneContainer;
		frame.setTitle(name);
		if (icon != null) {
		    frame.setFrameIcon(icon);
		}
		// Iconify changes are only attempted on iconifiable frames. A vetoed change leaves the
		// frame as it was while isIconified keeps the requested value.
		if (frame.isIconifiable()
		        && frame.isIcon() != isIconified) {
		    try {
		        frame.setIcon(isIconified);
		    } catch (PropertyVetoException pex) {
		        // ignored
		    }
		}

		// Packing is one-shot and wins over an explicit size. windowSize is cleared either way, so
		// a size set together with packWindow is discarded.
		if (packWindow) {
		    packWindow = false;
		    frame.pack();
		} else if (windowSize != null) {
		    frame.setSize(windowSize);
		    if (!frame.isValid()) {
		        frame.validate();
		    }
		}
		// Pending size and location are consumed once they are applied. From then on the getters
		// read the live container.
		windowSize = null;
		frame.setResizable(resizable);
		// Maximizing is switched off for non-resizable frames and is never switched back on here.
		if (!resizable) {
		    frame.setMaximizable(false);
		}
		if (windowLocation != null) {
		    frame.setLocation(windowLocation);
		    windowLocation = null;
		}
		
		if (windowVisible != frame.isVisible()) {
		    frame.setVisible(windowVisible);
		}
		// The flags are cleared before acting, so a vetoed selection is not retried on the next
		// update.
		if (moveToFront) {
		    moveToFront = false;
		    try {
		        frame.setSelected(true);
		    } catch (PropertyVetoException pex) {
		        // ignored
		    }
		}
		
		if (moveToBack) {
		    moveToBack = false;
		    try {
		        frame.setSelected(false);
		    } catch (PropertyVetoException pex) {
		        // ignored
		    }
		    // Deselecting alone does not move the frame, so toBack is still called when the veto
		    // is ignored.
		    frame.toBack();
		}
		frame.setDefaultCloseOperation(defaultCloseOperation);
	}

	/**
	 * Brings the frame to the foreground without leaving it always on top.
	 */
	public void resetAlwaysOnTopStatus() {
		if (rootPaneContainer instanceof JFrame) {
			JFrame frame = (JFrame) rootPaneContainer;
			if (!frame.isAlwaysOnTop()) {
				// Turning always-on-top on and then off raises the frame to the foreground and
				// leaves its original setting in place.
				frame.setAlwaysOnTop(true); // Set to true so that window appears in the foreground
				frame.setAlwaysOnTop(false); // Now set to false so it retains
												// status
			}
		}
    }

    /**
	 * @param icon
	 */
	private void updateJFrameAttributes(Icon icon) {
		JFrame frame = (JFrame)rootPaneContainer;
		// A null name leaves the frame title as it is, whereas the internal-frame path sets a null
		// title.
		if (name != null && !name.equals(frame.getTitle())) {
		    frame.setTitle(name);
		}
		// JFrame icons are applied only for LocalImageIcon. Any other Icon type leaves the frame
		// icon unchanged.
		if (icon != null && icon instanceof LocalImageIcon
		        && ((LocalImageIcon)icon).getImage() != frame.getIconImage()) {
		    frame.setIconImage(((LocalImageIcon)icon).getImage());
		}

		// Same one-shot pack and consume rule as for internal frames.
		if (packWindow) {
		    packWindow = false;
		    frame.pack();
		} else if (windowSize != null) {
		    frame.setSize(windowSize);
		    if (!frame.isValid()) {
		        frame.validate();
		    }
		}
		windowSize = null;
		if (frame.isResizable() != resizable) {
		    frame.setResizable(resizable);
		}
		if (windowLocation != null) {
		    frame.setLocation(windowLocation);
		    windowLocation = null;
		}

		// NORMAL also clears any maximized state, so every attribute update returns a maximized
		// frame to its normal size unless it is iconified.
		frame.setExtendedState(isIconified ? Frame.ICONIFIED : Frame.NORMAL);
		
		if (moveToFront) {
		    moveToFront = false;
		    frame.toFront();
		}
		if (moveToBack) {
		    moveToBack = false;
		    frame.toBack();
		}

		frame.setDefaultCloseOperation(defaultCloseOperation);
		// A visible frame is invalidated and repainted so that changed attributes show at once.
		if (frame.isVisible()) {
		    frame.invalidate();
		    frame.repaint();
		}
	}

	/**
     * Updates the desktop state.
     */
    private void updateDesktopState() {
        if (desktop != null) {
            // The desktop's entry for this window follows the stored name, including any demo
            // marker.
            desktop.renameWindow(this, name);
        }
    }

    public void windowActivated(WindowEvent evt) {
        if (listenerList != null) {
            WindowEvent e = copyEvent(evt);
            Object[] lst = listenerList.getListeners(WindowListener.class);
            for (int i = 0; i < lst.length; i++) {
                WindowListener wl = (WindowListener) lst[i];
                // This pane is skipped if it is registered on its own list. Calling it here would
                // re-enter this method without end.
                if (wl != this) {
                    wl.windowActivated(e);
                }
            }
        }
    }

    public void windowClosed(WindowEvent evt) {
    }

    public void windowClosing(WindowEvent evt) {
        // When the pane has no JFrame ancestor, a fresh JFrame serves as owner for the
        // confirmation dialog.
        JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
        boolean ownerCreated = frame == null;
        if (ownerCreated) {
            frame = new JFrame();
        }
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // The dialog is shown only when a close query is required and allowed. Any answer other
        // than YES keeps the window open.
        if (getQueryOnCloseRequired() && isQueryOnExitAllowed()) {
            DialogPane dPane = new DialogPane(bundle.getString("ClosingWindowConfirmation"), JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
            JDialog dlg = dPane.createDialog(frame, bundle.getString("ClosingWindowConfirmationTitle"));
            dlg.setAlwaysOnTop(true);
            dlg.setVisible(true);
            Object value = dPane.getValue();
            int status = 0;
            if (value instanceof Integer) {
                status = ((Integer)value).intValue();
            }
            dlg.dispose();
            if (ownerCreated) {
                frame.dispose();
            }
            dPane = null;
            if (status != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // Listeners receive windowClosed, not windowClosing, once the close is confirmed.
        if (listenerList != null) {
            WindowEvent e = copyEvent(evt);
            Object[] lst = listenerList.getListeners(WindowListener.class);
            for (int i = 0; i < lst.length; i++) {
                WindowListener wl = (WindowListener) lst[i];
                wl.windowClosed(e);
            }
        }
        removeWindowListener(this);
        removeFromFloatingParent();
    }

    public void windowDeactivated(WindowEvent evt) {
        if (listenerList != null) {
            WindowEvent e = copyEvent(evt);
            Object[] lst = listenerList.getListeners(WindowListener.class);
            for (int i = 0; i < lst.length; i++) {
                WindowListener wl = (WindowListener) lst[i];
                wl.windowDeactivated(e);
            }
        }
    }

    public void windowDeiconified(WindowEvent evt) {
        if (listenerList != null) {
            WindowEvent e = copyEvent(evt);
            Object[] lst = listenerList.getListeners(WindowListener.class);
            for (int i = 0; i < lst.length; i++) {
                WindowListener wl = (WindowListener) lst[i];
                wl.windowDeiconified(e);
            }
            evt.getWindow().validate();
        }
        isIconified = false;
    }

    public void windowIconified(WindowEvent evt) {
        if (listenerList != null) {
            WindowEvent e = copyEvent(evt);
            Object[] lst = listenerList.getListeners(WindowListener.class);
            for (int i = 0; i < lst.length; i++) {
                WindowListener wl = (WindowListener) lst[i];
                wl.windowIconified(e);
            }
        }
        isIconified = true;
    }

    public void windowOpened(WindowEvent evt) {
        if (listenerList != null) {
            WindowEvent e = copyEvent(evt);
            Object[] lst = listenerList.getListeners(WindowListener.class);
            for (int i = 0; i < lst.length; i++) {
                WindowListener wl = (WindowListener) lst[i];
                wl.windowOpened(e);
            }
        }
    }

    private WindowEvent copyEvent(WindowEvent evt) {
        // The copy keeps only the event id and takes this pane as its source. Every other field of
        // the incoming event is dropped.
        return new ManagedWindowEvent(this, evt.getID());
    }

    /**
     * Turns internal-frame events into WindowListener calls, so listeners see one event type for
     * both kinds of container. Unlike windowActivated, no listener is skipped here.
     */
    private class InternalFrameHandler implements InternalFrameListener {
        public void internalFrameActivated(InternalFrameEvent evt) {
            if (listenerList != null) {
                WindowEvent e = copyEvent(evt);
                Object[] lst = listenerList.getListeners(WindowListener.class);
                for (int i = 0; i < lst.length; i++) {
                    ((WindowListener) lst[i]).windowActivated(e);
                }
            }
        }

        public void internalFrameClosed(InternalFrameEvent evt) {
        }

        public void internalFrameClosing(InternalFrameEvent evt) {
            // The pane must sit inside a JInternalFrame and have a desktop with a controller, or
            // this handler fails before asking.
            JInternalFrame frame = (JInternalFrame)
               SwingUtilities.getAncestorOfClass(JInternalFrame.class, WindowPane.this);
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            // Any answer other than YES in the alert leaves the internal frame open and notifies
            // no listener.
            if (getDesktop().getDesktopController().getWindowAlert())  {
                JFrame owner = new JFrame();
                int status = JOptionPane.showConfirmDialog(owner, "Are you sure?", "JTrader: Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                owner.dispose();
                if (status != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            if (listenerList != null) {
                WindowEvent e = copyEvent(evt);
                Object[] lst = listenerList.getListeners(WindowListener.class);
                for (int i = 0; i < lst.length; i++) {
                    ((WindowListener) lst[i]).windowClosed(e);
                }
            }
        }

        public void internalFrameDeactivated(InternalFrameEvent evt) {
            if (listenerList != null) {
                WindowEvent e = copyEvent(evt);
                Object[] lst = listenerList.getListeners(WindowListener.class);
                for (int i = 0; i < lst.length; i++) {
                    ((WindowListener) lst[i]).windowDeactivated(e);
                }
            }
        }

        public void internalFrameDeiconified(InternalFrameEvent evt) {
            if (listenerList != null) {
                WindowEvent e = copyEvent(evt);
                Object[] lst = listenerList.getListeners(WindowListener.class);
                for (int i = 0; i < lst.length; i++) {
                    ((WindowListener) lst[i]).windowDeiconified(e);
                }
            }
            isIconified = false;
        }

        public void internalFrameIconified(InternalFrameEvent evt) {
            if (listenerList != null) {
                WindowEvent e = copyEvent(evt);
                Object[] lst = listenerList.getListeners(WindowListener.class);
                for (int i = 0; i < lst.length; i++) {
                    ((WindowListener) lst[i]).windowIconified(e);
                }
            }
            isIconified = true;
        }

        public void internalFrameOpened(InternalFrameEvent evt) {
            if (listenerList != null) {
                WindowEvent e = copyEvent(evt);
                Object[] lst = listenerList.getListeners(WindowListener.class);
                for (int i = 0; i < lst.length; i++) {
                    ((WindowListener) lst[i]).windowOpened(e);
                }
            }
        }

        private WindowEvent copyEvent(InternalFrameEvent evt) {
            // Like the outer copyEvent, this keeps only the id of the original event.
            return new ManagedWindowEvent(WindowPane.this, evt.getID());
        }
    }

    /** Window event whose source is the managed window instead of the dummy window. */
    private static class ManagedWindowEvent extends WindowEvent {
        private Object source;

        public ManagedWindowEvent(ManagedWindow source, int id) {
            // WindowEvent needs a Window as its source and this pane is not one, so the shared
            // dummy window fills that slot. getSource below returns the managed window instead,
            // but getWindow on this event still returns the dummy window.
            super(WindowPane.dummyWindow, id);
            this.source = source;
        }

        public Object getSource() {
            return source;
        }
    }

	/**
	 * @return the staggering amount, currently always <code>null</code>
	 */
	public Dimension getStaggeringAmount() {
		// Always null.
		return null;
	}
}
