/*
 * Base panel for managed windows: it leaves the window operations abstract and implements floating
 * child windows and their persistence. A child calls setFloatingParent, which listens to the
 * parent and records the child in the parent's map under a tab number. After that, the child
 * closes when the parent closes and follows its iconified state. saveState writes each child's
 * class, tab number and own state under numbered Preferences nodes. loadState reads them back,
 * builds each child through the createFloatingChild hook and registers it again.
 * removeFromFloatingParent takes a child out of its parent's map.
 */
package com.peltalor.swingext.desktop;

import com.peltalor.util.font.ScreenAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

import org.apache.log4j.Logger;

public abstract class AbstractManagedWindow extends JPanel implements ManagedWindow {
    private static final long serialVersionUID = 3187703386775211857L;
    /**
     * Evaluated once, when the class loads.
     */
    public static final boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();

    /**
     * Static, so one setting covers every window; the setter is static while the getter is an
     * instance method.
     */
    private static boolean queryOnCloseRequired = false;
    private ManagedWindow floatingParent;
    private FloatingParentListener floatingParentListener;

    private static final Logger logger = Logger.getLogger(AbstractManagedWindow.class);


    private static final String WINDOW_CLASS_KEY = "class";
    private static final String WINDOW_TAB_NUMBER = "tabNumber";
    private static final String WINDOW_STATE_KEY = "state";

    /**
     * Maps a tab number to the floating children attached to that tab; the lists are created on
     * demand by addFloatingChild.
     */
    private Map<Integer, List<ManagedWindow>> floatingChildrenMap = new HashMap();

    public static void setQueryOnCloseRequired(boolean b) {
        queryOnCloseRequired = b;
    }
    public boolean getQueryOnCloseRequired() {
        return queryOnCloseRequired;
    }

    public AbstractManagedWindow(LayoutManager lm) {
        super(lm);
    }

    abstract public void postRealisation();

    abstract public void moveToFront();

    abstract public void moveToBack();

    abstract public boolean isWindowVisible();

    public boolean isQueryOnExitAllowed() {
        return true;
    }

    abstract public void setWindowVisible(boolean visible);

    abstract public boolean isWindowAlwaysVisible();

    abstract public void setWindowAlwaysVisible(boolean alwaysVisible);

    abstract public void setSingleton(boolean singleton);

    abstract public void setRestorable(boolean restorable);

    abstract public boolean isRestorable();

    @Override
    public void loadState(Preferences node) throws BackingStoreException {
        // Without a saved floatingChildren node, nothing is restored.
        if (node.nodeExists("floatingChildren")) {
            Preferences children = node.node("floatingChildren");
            String[] childNames = children.childrenNames();
            for (String nodeName : childNames) {
                Preferences floatingChild = children.node(nodeName);
                String className = floatingChild.get(WINDOW_CLASS_KEY, null);
                // Entries without a stored class name are skipped.
                if (className != null) {
                    // A missing tab number reads as -1, the same value getSelectedIndex returns by
                    // default.
                    int tabNumber = floatingChild.getInt(WINDOW_TAB_NUMBER, -1);
                    Class clazz = null;
                    try {
                        clazz = Class.forName(className);
                        // In this class createFloatingChild returns null, so the next line throws;
                        // the catch below logs it, and restoring children only works in subclasses
                        // that override the hook.
                        ManagedWindow window = createFloatingChild(tabNumber, clazz);
                        window.loadState(floatingChild.node(WINDOW_STATE_KEY));
                        // Registers the restored child under its saved tab number, which also adds
                        // it to this window's map and makes it listen to this window.
                        if (window instanceof AbstractManagedWindow) {
                            ((AbstractManagedWindow) window).setFloatingParent(tabNumber, this);
                        }
                    } catch (Exception e) {
                        // A failure affects only this child; the loop goes on with the rest.
                        logger.warn("Cold not load floating child", e);
                    }
                }
            }
        }
    }

    /**
     * Hook for building a restored child of the given class for the given tab; the base version
     * returns null.
     */
    protected ManagedWindow createFloatingChild(int tabNumber, Class aClass) {
        return null;
    }

    @Override
    public void saveState(Preferences node) throws BackingStoreException {
        if (floatingChildrenMap.size() > 0) {
            Preferences children = node.node("floatingChildren");
            Iterator<Integer> keySet = floatingChildrenMap.keySet().iterator();
            // The counter runs across all tabs, so node names stay unique: two children on tab 0
            // and one on tab 2 are saved as nodes 0, 1 and 2 with tab numbers 0, 0 and 2.
            int count = 0;
            while (keySet.hasNext()) {
                int key = keySet.next();
                List<ManagedWindow> floatingChildren = floatingChildrenMap.get(key);
                for (ManagedWindow mw : floatingChildren) {
                    Preferences p = children.node(Integer.toString(count++));
                    // The class name is what loadState passes to Class.forName.
                    p.put(WINDOW_CLASS_KEY, mw.getClass().getName());
                    p.putInt(WINDOW_TAB_NUMBER, key);
                    mw.saveState(p.node(WINDOW_STATE_KEY));
                }
            }
        }
    }

    abstract public boolean isSingleton();

    abstract public void setWindowName(String name);

    abstract public String getWindowName();

    abstract public void setWindowIcon(Icon icon);

    abstract public Icon getWindowIcon();

    abstract public boolean close(boolean query) ;

    abstract public void closed();

    abstract public void disposeWindow();

    abstract public void packWindow();

    abstract public void setWindowResizable(boolean resizable);

    abstract public boolean isWindowResizable();

    abstract public void setWindowSize(int width, int height);

    abstract public Dimension getWindowSize();

    abstract public boolean isSizeSet();

    abstract public void setWindowLocation(Point location);

    abstract public Point getWindowLocation();

    abstract public void setWindowBounds(int x, int y, int width, int height);

    abstract public void setWindowBounds(Rectangle bounds);

    abstract public Rectangle getWindowBounds();

    abstract public void setWindowAlwaysOnTop(boolean alwaysOnTop);

    abstract public boolean isWindowAlwaysOnTop();

    abstract public void registerChildWindow(ManagedWindow child);

    abstract public Vector getChildWindows();

    abstract public boolean isLocationSet();

    abstract public void setIconified(boolean iconified);

    abstract public boolean isIconified();

    abstract public void ensureVisible();

    abstract public void setDefaultCloseOperation(int operation);

    abstract public Desktop getDesktop() ;

    abstract public void setDesktop(Desktop desktop) ;

    abstract public void setRootPaneContainer(RootPaneContainer container) ;

    abstract public boolean isStandalone();

    abstract public void setStandalone(boolean standalone);

    abstract public boolean canCopy();

    abstract public ManagedWindow copyWindow();

    abstract public void addWindowListener(WindowListener listener);

    abstract public void removeWindowListener(WindowListener listener);

    /**
     * Empty hooks for subclasses, as is postInit below.
     */
    public void setNumber(int number) {
    }
    public void postInit() {
    }
    private Object selectedObject;
    public void setSelectedObject(Object obj) {
        this.selectedObject = obj;

    }
    /**
     * The flag is ignored here; the value last passed to setSelectedObject is returned.
     */
    public Object getSelectedObject(boolean getTrueValue) {
        return selectedObject;
    }
    public void setFloatingParent(ManagedWindow parent) {
        // Uses the parent's selected index as the tab key; the parent must not be null because it
        // is used before anything else.
        setFloatingParent(parent.getSelectedIndex(), parent);
    }
    /**
     * Records the parent, listens to it so this window follows its close and iconify events, marks
     * this window as not restorable, and adds it to the parent's map. The 3-pixel black border
     * marks the window as floating.
     */
    public void setFloatingParent(int tabNumber, ManagedWindow parent) {
        floatingParent = parent;
        floatingParentListener = new FloatingParentListener();
        parent.addWindowListener(floatingParentListener);
        setRestorable(parent == null);
        if (parent instanceof AbstractManagedWindow) {
            ((AbstractManagedWindow)parent).addFloatingChild(tabNumber, this);
        }
        setBorder((BorderFactory.createLineBorder(Color.BLACK, 3)));
    }
    /**
     * @see ManagedWindow#getSelectedIndex()
     */
    public int getSelectedIndex() {
        // -1 means no tab; it becomes the map key when a child attaches through
        // setFloatingParent(parent).
        return -1;
    }
    /**
     * Searches every tab list of the parent and removes the first match; the listener is detached
     * only when the window was found. The parent must be an AbstractManagedWindow because of the
     * cast.
     */
    protected void removeFromFloatingParent() {
        if (floatingParent != null) {
            Map<Integer, List<ManagedWindow>> map = ((AbstractManagedWindow)floatingParent).floatingChildrenMap;
            Iterator<Integer> keyIterator = map.keySet().iterator();
            while (keyIterator.hasNext()) {
                Integer key = keyIterator.next();
                List<ManagedWindow> list = map.get(key);
                // List.remove relies on equals, so the first equal entry is removed.
                boolean removed = list.remove(this);
                if (removed) {
                    floatingParent.removeWindowListener(floatingParentListener);
                    break;
                }
            }
        }
    }

    /**
     * The add does not check for duplicates, so registering the same window twice stores it twice.
     */
    private void addFloatingChild(int selectedIndex, ManagedWindow mw) {
        List<ManagedWindow> floatingChildren = floatingChildrenMap.get(selectedIndex);
        if (floatingChildren == null) {
            floatingChildren = new ArrayList<ManagedWindow>();
            floatingChildrenMap.put(selectedIndex, floatingChildren);
        }
        floatingChildren.add(mw);
    }
    /**
     * @see ManagedWindow#getSelectedComponent()
     */
    public Component getSelectedComponent() {
        return null;
    }
    /**
     * Attached to the floating parent so this child reacts to what happens to it.
     */
    private class FloatingParentListener implements WindowListener {

        public void windowOpened(WindowEvent e) {
        }

        public void windowClosing(WindowEvent e) {
        }

        public void windowClosed(WindowEvent e) {

            // Closes this child without a query prompt once the parent has closed.
            close(false);

        }

        public void windowIconified(WindowEvent e) {
            setIconified(true);

        }

        public void windowDeiconified(WindowEvent e) {
            setIconified(false);

        }

        public void windowActivated(WindowEvent e) {
        }

        public void windowDeactivated(WindowEvent e) {
        }

    }

    @Override
    public Map<Integer, List<ManagedWindow>> getFloatingChildren() {
        // Returns the live map, so changes made by callers also affect what saveState writes.
        return floatingChildrenMap;
    }
    public boolean isFloating() {
        return floatingParent != null;
    }



    private boolean undecorated;
    /**
     * Only stores the flag that isUndecorated reports.
     */
    protected void setUndecordated(boolean undecorated) {
        this.undecorated = undecorated;

    }
    public boolean isUndecorated() {
        return undecorated;
    }
}
