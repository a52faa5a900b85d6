package com.peltalor.swingext.desktop;

import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * Implements generic functionality for a desktop.
 *
 */
public abstract class Desktop implements PreferenceConfigurable, WindowListener
{
    private static final Logger logger = Logger.getLogger(Desktop.class);

    protected HashMap<ManagedWindow, DualDesktop.DesktopFrame> frames = new HashMap<ManagedWindow, DualDesktop.DesktopFrame>();

    private static final String DESKTOP_NAME_KEY = "name";
    private static final String DESKTOP_ICONIFIED_KEY = "iconified";
    private static final String DESKTOP_VISIBLE_KEY = "visible";
    private static final String WINDOW_NODE_KEY = "windows";
    private static final String WINDOW_SELECTED_INDEX_KEY = "selected";
    private static final String WINDOW_COUNT_KEY = "count";
    private static final String WINDOW_CLASS_KEY = "class";
    private static final String WINDOW_STATE_KEY = "state";

    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.swingext.desktop.desktop_resources");

    private static final String windowString;
    private static final String newWindowFormat;
    private static final String copyWindowFormat;
    private static final Object[] windowFormatArgs = new Object[2];

    public static final double DEFAULT_HEIGHT_RATIO = 0.7;
    public static final double DEFAULT_WIDTH_RATIO = 0.7;
    public static final Point DEFAULT_DESKTOP_CASCADE = new Point(32,32);

    /**
     * The orientation is read once when the class loads, and the chosen formats are used for all
     * later window names.
     */
    static
    {
        boolean isLtoR = GuiUtils.isLeftToRight();
        windowString = resourceBundle.getString("Window");
        newWindowFormat = resourceBundle.getString(isLtoR ? "NewWindowStringLtoR" : "NewWindowStringRtoL");
        copyWindowFormat = resourceBundle.getString(isLtoR ? "CopyWindowStringLtoR" : "CopyWindowStringRtoL");
    }

    // Size of the area the windows can occupy
    protected static Rectangle desktopArea;
    protected static double widthRatio = DEFAULT_WIDTH_RATIO;
    protected static double heightRatio = DEFAULT_HEIGHT_RATIO;
    protected static Point cascadeOffset = Desktop.DEFAULT_DESKTOP_CASCADE;
    protected static Icon defaultBackgroundImage;
    protected static int defaultBackgroundImageStyle;

    private Point nextWindowCascadeLocation;
    private EventListenerList listenerList;
    private String name;
    private static Image defaultDesktopIcon;
    private Image desktopIcon;
    private Icon backgroundImage;
    private int backgroundImageStyle;

    private boolean isActive;
    private boolean isIconified;
    private boolean isClosed;

    private ArrayList windowList = new ArrayList();
    private Map<String, ManagedWindow> windowMap = new HashMap<String, ManagedWindow>(10, 1f);

    private ManagedWindow selectedWindow;
    private DesktopController controller;

    private ManagedWindow oldSelectedWindow = null;

    /**
     * The initial window area is the full screen minus 64 pixels at the bottom.
     */
    static
    {
        Toolkit toolkit  = Toolkit.getDefaultToolkit();
        Dimension d = toolkit.getScreenSize();
        desktopArea = new Rectangle(0, 0, d.width, d.height-64);
    }

    /**
     * Sets global parameters used to determine where windows can be placed
     * within the desktop and the default location to cascade a window.
     *
     * @param screenBounds The area within the desktop that can be used to place windows. If null, the area is left unchanged; negative components are ignored.
     * @param widthRatio The ratio of the desktop width to use when setting a default size for a window. A value of 0.0001 or less leaves the ratio unchanged.
     * @param heightRatio The ratio of the desktop height to use when setting a default size for a window. A value of 0.0001 or less leaves the ratio unchanged.
     * @param cascadeOffset A point that describes the offset to use when cascading new windows. A null value leaves the offset unchanged.
     * @see #setDefaultBackgroundImage
     */
    public static void setDesktopParameters(Rectangle screenBounds, double widthRatio, double heightRatio, Point cascadeOffset)
    {
        if(screenBounds!=null)
        {
            if(screenBounds.x>=0)
                desktopArea.x = screenBounds.x;

            if(screenBounds.y>=0)
                desktopArea.y = screenBounds.y;

            if(screenBounds.width>=0)
                desktopArea.width = screenBounds.width;

            if(screenBounds.height>=0)
                desktopArea.height = screenBounds.height;

            Dimension d = GuiUtils.getScreenSize();

            if(desktopArea.x+desktopArea.width>d.width)
                desktopArea.width = d.width - desktopArea.x;

            if(desktopArea.y+desktopArea.height>d.height)
                desktopArea.height = d.height - desktopArea.y;
        }

        if(widthRatio>0.0001)
            Desktop.widthRatio = widthRatio;

        if(heightRatio>0.0001)
            Desktop.heightRatio = heightRatio;

        if(cascadeOffset!=null)
            Desktop.cascadeOffset = cascadeOffset;
    }

    /**
     * Sets the default background image, which each desktop created afterwards starts with.
     *
     * @param backgroundImage The background image
     * @param style The style for filling in the background
     * @see #setBackgroundImage
     */
    public static void setDefaultBackgroundImage(Icon backgroundImage, int style)
    {
        defaultBackgroundImage = backgroundImage;
        defaultBackgroundImageStyle = style;
    }

    /**
     * Creates a new instance of the <code>Desktop</code> class.
     *
     * @param name The name of the desktop.
     * @param controller The controller of this desktop.
     */
    protected Desktop(String name, DesktopController controller)
    {
        this.controller = controller;
        // A new desktop starts with the default background image, if one is set.
        backgroundImage = defaultBackgroundImage;
        backgroundImageStyle = defaultBackgroundImageStyle;
        setName(name);
    }

    /**
     * Gets the controller for this desktop.
     *
     * @return The controller for this desktop.
     */
    public DesktopController getDesktopController()
    {
        return controller;
    }

    /**
     * Sets the name of the desktop.
     *
     * @param name The new name of the desktop.
     * @see #getName
     */
    final void setName(String name)
    {
        if(!name.equals(this.name))
        {
            this.name = name;
            handleDesktopNameChange();
            fireStateChanged(5, name);
        }
    }

    /**
     * Gets the name of the desktop.
     *
     * @return The name of the desktop.
     * @see #setName
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the default icon for all desktops.
     *
     * @param icon The icon.
     * @see #setDesktopIcon(java.awt.Image)
     * @see #getDesktopIcon
     */
    public static void setDefaultDesktopIcon(Image icon)
    {
        defaultDesktopIcon = icon;
    }

    /**
     * Gets the default icon for all desktops.
     *
     * @return The default icon.
     * @see #setDefaultDesktopIcon
     */
    public static Image getDefaultDesktopIcon()
    {
        return defaultDesktopIcon;
    }

    /**
     * Sets the icon for this desktop. The <code>DesktopController</code> may
     * use the desktop icon if the desktop is represented as an iconified window.
     *
     * @param icon The image
     * @see #getDesktopIcon
     */
    public final void setDesktopIcon(Image icon)
    {
        desktopIcon = icon;
        handleDesktopIconChange();
    }

    /**
     * Gets the icon of this desktop. The default desktop icon is returned
     * if none has been set for this desktop.
     *
     * @return The icon.
     */
    public Image getDesktopIcon()
    {
        return desktopIcon == null ? defaultDesktopIcon : desktopIcon;
    }

    /**
     * Sets the background image of this desktop.
     *
     * @param backgroundImage The background image
     * @param style The style for filling in the background
     * @see #setDefaultBackgroundImage
     */
    public final void setBackgroundImage(Icon backgroundImage, int style)
    {
        this.backgroundImage = backgroundImage;
        backgroundImageStyle = style;
        handleBackgroundImageChange(backgroundImage, style);
    }

    // Default icon for all windows
    private static LocalImageIcon defaultWindowIcon;
    private LocalImageIcon windowIcon;

    /**
     * Sets the default window icon for all desktops.
     *
     * @param windowIcon The image.
     * @see #getDefaultWindowIcon
     */
    public static void setDefaultWindowIcon(LocalImageIcon windowIcon)
    {
        defaultWindowIcon = windowIcon;
    }

    /**
     * Gets the default window icon.
     *
     * @return The default window icon.
     * @see #setDefaultWindowIcon
     */
    public LocalImageIcon getDefaultWindowIcon()
    {
        return defaultWindowIcon;
    }

    /**
     * Sets the window icon for this desktop.
     *
     * @param windowIcon The image.
     * @see #getWindowIcon
     */
    public void setWindowIcon(LocalImageIcon windowIcon)
    {
        this.windowIcon = windowIcon;
    }

    /**
     * Gets the window icon for this desktop. If an icon has not been set for this desktop,
     * the default icon is returned.
     *
     * @return The window icon.
     */
    public LocalImageIcon getWindowIcon()
    {
        return windowIcon == null ? defaultWindowIcon : windowIcon;
    }

    /**
     * Notify the the desktop that it is active.
     *
     * @param cond <code>true</code> if the desktop is active, <code>false</code> otherwise.
     */
    public final void setActive(boolean cond)
    {
        if(cond!=isActive)
        {
            isActive = cond;
            handleDesktopActivatedStateChange(cond);
            // The background image is shown only for the active desktop, so it is put back here.
            if(cond)
                handleBackgroundImageChange(backgroundImage, backgroundImageStyle);
            fireStateChanged(isActive ? 0 : 1, null);
        }
    }

    /**
     * Gets the state of the active flag.
     *
     * @return <code>true</code> if the desktop is active, <code>false</code> otherwise.
     */
    public boolean isActive()
    {
        return isActive;
    }

    /**
     * Sets the state of the iconified flag of this desktop.
     *
     * @param cond <code>true</code> to iconify this desktop, <code>false</code> to un-iconify it.
     * @see #isIconified
     */
    public final void setIconified(boolean cond)
    {
        if(cond!=isIconified)
        {
            isIconified = cond;
            handleDesktopIconificationStateChange();
            fireStateChanged(isIconified ? 2 : 3, null);
        }
    }

    /**
     * Returns whether or not this desktop is actually iconified, that is, whether
     * or not the representative icon of this desktop is currently iconified.
     *
     * @return <code>true</code> if the desktop is iconified, <code>false</code> otherwise.
     * @see #setIconified
     */
    public boolean isIconified()
    {
        return isIconified;
    }

    /**
     * Closes the desktop. Closing a desktop closes every window associated
     * with this desktop. This method calls closed to inform windows that they
     * are being closed.
     */
    public final void close()
    {
        close(false);
    }

    /**
     * Closes the desktop. Closing a desktop closes every window associated
     * with this desktop. This method calls closed to inform windows that they
     * are being closed.
     *
     * @param prompt If <code>true</code> the user is presented with a prompt before desktop is
     * actually closed.
     */
    public final void close(boolean prompt)
    {
        if(!isClosed)
        {
            if(prompt)
            {
                int response = DialogPane.showConfirmDialog(null,
                    MessageFormat.format(resourceBundle.getString("CloseDesktopMsg"), new Object[]{getName()}),
                    resourceBundle.getString("CloseDesktopTitle"), JOptionPane.YES_NO_OPTION);

                // Any answer other than Yes, including closing the dialog, leaves the desktop
                // open.
                if(response!=JOptionPane.YES_OPTION)
                    return;
            }

            isClosed = true;
            // This is a snapshot, because removeWindow changes windowList while the loop runs.
            // isClosed is set first, so a nested close on this desktop returns immediately.
            ManagedWindow[] windows = getWindowArray();

            int count = windows.length;
            for(int i = 0; i<count; i++)
            {
                ManagedWindow window = windows[i];
                removeWindow(window);
                window.close(false);
            }

            handleDesktopClose();
            fireStateChanged(4, null);
        }
    }

    /**
     * Checks the closed state of this desktop.
     *
     * @return <code>true</code> if the desktop is closed, <code>false</code> otherwise.
     */
    public boolean isClosed()
    {
        return isClosed;
    }

    /**
     * Ensures the window is completely visible on the desktop.
     *
     * @param window The window to check visiblity for.
     */
    public void ensureVisible(ManagedWindow window)
    {
        Dimension usableSpace = getDesktopSize();
        Rectangle windowRect = window.getWindowBounds();

        boolean move = false;

        if(windowRect.x+windowRect.width>usableSpace.width)
        {
            windowRect.x = usableSpace.width - windowRect.width;
            move = true;
        }

        if(windowRect.x<0)
        {
            windowRect.x = 0;
            move = true;
        }

        if(windowRect.y+windowRect.height>usableSpace.height)
        {
            windowRect.y = usableSpace.height - windowRect.height;
            move = true;
        }

        if(windowRect.y<0)
        {
            windowRect.y = 0;
            move = true;
        }

        if(move)
            window.setWindowLocation(new Point(windowRect.x, windowRect.y));
    }

    /**
     * Arranges all windows in this desktop in a cascading fashion.
     */
    public void cascadeWindows()
    {
        // Resetting the cascade position makes the rearrangement start at the top-left of the
        // window area.
        nextWindowCascadeLocation = null;
        Iterator iter = getWindows();
        while(iter.hasNext())
        {
            ManagedWindow window = (ManagedWindow)iter.next();
            if(!window.isIconified() && window.isWindowVisible() && !window.isStandalone())
            {
                Rectangle rect = getCascadedBounds();
                window.setWindowBounds(rect);
            }
        }
    }

    /**
     * Tiles the windows vertically within the given area.
     * Utility method.
     */
    public void verticalTile(Rectangle usableSpace)
    {
        doVerticalTile(usableSpace);
    }

    /**
     * Tiles the windows vertically within the window area bounds.
     * Utility method.
     */
    public void verticalTile()
    {
        Rectangle usableSpace = getWindowAreaBounds();
        doVerticalTile(usableSpace);
    }


    /**
     * Tiles the visible, non-iconified windows in columns.
     */
    private void doVerticalTile(Rectangle usableSpace)
    {
        int count = 0;

        Iterator iter = getWindows();
        while(iter.hasNext())
        {
            ManagedWindow window = (ManagedWindow)iter.next();
            if(!window.isIconified() && window.isWindowVisible() && !window.isStandalone())
            {
                ++count;
            }
        }

        if(count==0)
            return;

        // The number of rows is the integer square root of the count. The
        // first columns hold that many windows each; the spare windows are
        // spread over the last columns, which hold one extra, shorter row.

        int rows = (int)Math.sqrt(count);
        int columns = count / rows;
        int spares = count - (columns * rows);

        int columnWidth = (int)(usableSpace.width / columns);

        int mainHeight = usableSpace.height / rows;
        int smallerHeight = usableSpace.height / (rows + 1);
        int height = mainHeight;

        int x = usableSpace.x;
        int y = usableSpace.y;
        int thisColumn = rows;
        // The first (columns - spares) columns hold rows windows at mainHeight, and each later
        // column holds rows + 1 at smallerHeight. With 7 windows and a height of 900, two columns
        // hold two windows each at 450, and the third holds three at 300. When spares is 0, the
        // switch happens only after the last window is placed.
        int normalColumns = columns - spares;

        iter = getWindows();
        while(iter.hasNext())
        {
            ManagedWindow window = (ManagedWindow)iter.next();
            if(!window.isIconified() && window.isWindowVisible() && !window.isStandalone())
            {
                window.setWindowBounds(x, y, columnWidth, height);

                window.moveToFront();

                y += height;
                if(--thisColumn==0)
                {
                    y = usableSpace.y;
                    x += columnWidth;
                    if(--normalColumns<=0)
                    {
                        thisColumn = rows + 1;
                        height = smallerHeight;
                    }
                    else
                    {
                        thisColumn = rows;
                    }
                }
            }
        }
    }

    /**
     * Tiles the windows horizontally within the given area.
     * Utility method.
     */
    public void horizontalTile(Rectangle usableSpace)
    {
        doHorizontalTile(usableSpace);
    }

    /**
     * Tiles the windows horizontally within the window area bounds.
     * Utility method.
     */
    public void horizontalTile()
    {
        Rectangle usableSpace = getWindowAreaBounds();
        doHorizontalTile(usableSpace);
    }

    /**
     * Tiles the visible, non-iconified windows in rows.
     */
    private void doHorizontalTile(Rectangle usableSpace)
    {
        int count = 0;

        Iterator iter = getWindows();
        while(iter.hasNext())
        {
            ManagedWindow window = (ManagedWindow)iter.next();
            if(!window.isIconified() && window.isWindowVisible() && !window.isStandalone())
            {
                ++count;
            }
        }

        if(count==0)
            return;

        // The number of columns is the integer square root of the count. The
        // first rows hold that many windows each; the spare windows are
        // spread over the last rows, which hold one extra, narrower column.

        int columns = (int)Math.sqrt(count);
        int rows = count / columns;
        int spares = count - (columns * rows);

        int rowHeight = usableSpace.height / rows;
        int mainWidth = usableSpace.width / columns;
        int smallerWidth = usableSpace.width / (columns + 1);
        int width = mainWidth;

        int x = usableSpace.x;
        int y = usableSpace.y;
        int thisRow = columns;
        // The first (rows - spares) rows hold columns windows at mainWidth, and each later row
        // holds columns + 1 at smallerWidth. With 5 windows and a width of 1200, the first row
        // holds two windows at 600 and the second holds three at 400.
        int normalRows = rows - spares;

        iter = getWindows();
        while(iter.hasNext())
        {
            ManagedWindow window = (ManagedWindow)iter.next();
            if(!window.isIconified() && window.isWindowVisible() && !window.isStandalone())
            {
                window.setWindowBounds(x, y, width, rowHeight);

                window.moveToFront();

                x += width;
                if(--thisRow==0)
                {
                    x = usableSpace.x;
                    y += rowHeight;
                    if(--normalRows<=0)
                    {
                        thisRow = columns + 1;
                        width = smallerWidth;
                    }
                    else
                    {
                        thisRow = columns;
                    }
                }
            }
        }
    }

    /**
     * Iterates through all windows and resets their always-on-top status.
     */
    public void resetAlwaysOnTopStatus()
    {
        ManagedWindow[] windows = getWindowArray();
        for(ManagedWindow w:windows)
            w.resetAlwaysOnTopStatus();
    }

    /**
     * Closes all windows associated with this desktop. This method calls
     * closed to inform windows that they are being closed.
     */
    public void closeAll()
    {
        // This is a snapshot for the same reason as in close. Windows get closed() through
        // removeWindow but are not sent close(false).
        ManagedWindow[] windows = getWindowArray();

        int count = windows.length;
        for(int i = 0; i<count; i++)
        {
            removeWindow(windows[i]);
        }
    }

    /**
     * Iterates through all windows and iconifies them.
     *
     * @see ManagedWindow#setIconified
     */
    public void iconifyAll()
    {
        Iterator iter = getWindows();
        while(iter.hasNext())
        {
            ManagedWindow window = (ManagedWindow)iter.next();
            window.setIconified(true);
        }
    }

    /**
     * Iterates through all windows and un-iconifies them.
     *
     * @see ManagedWindow#setIconified
     */
    public void restoreAll()
    {
        Iterator iter = getWindows();
        while(iter.hasNext())
        {
            ManagedWindow window = (ManagedWindow)iter.next();
            window.setIconified(false);
        }
    }

    /**
     * Copies this desktop. The copy will contain all the contents of this desktop including windows.
     *
     * @param name The name of the copied desktop.
     * @return The copied desktop.
     */
    public final Desktop copy(String name)
    {
        // A null result from handleDesktopCopy is returned as is, and nothing is copied.
        Desktop newDesktop = handleDesktopCopy(name);

        if (newDesktop !=null)
        {
            // Copy desktop settings
            newDesktop.setDesktopIcon(desktopIcon);
            newDesktop.setBackgroundImage(backgroundImage, backgroundImageStyle);
            newDesktop.setWindowIcon(windowIcon);

            // Invoke copy on each window
            Iterator iter = getWindows();
            while (iter.hasNext())
            {
                ManagedWindow window = (ManagedWindow) iter.next();
                // Windows that cannot be copied, or whose copy is null, are skipped. Names are
                // made unique only against the new desktop's windows.
                if (window.canCopy())
                {
                    ManagedWindow newWindow = window.copyWindow();
                    if (newWindow != null)
                        newDesktop.addWindow(newWindow);
                }
            }
        }
        return newDesktop;
    }

    /**
     * Sets the visibility of the actual portion of the desktop that contains
     * other desktop components.
     *
     * @param cond <code>true</code> to make desktop visible. <code>false</code> to hide desktop.
     */
    public abstract void setVisible(boolean cond);

    /**
     * Checks if the desktop is visible.
     *
     * @return <code>true</code> if visible, <code>false</code> otherwise.
     */
    public abstract boolean isVisible();

    /**
     * Gets the window count of this desktop.
     *
     * @return The number of windows in this desktop.
     */
    public int getWindowCount()
    {
        return windowList.size();
    }

    /**
     * Gets an iterator to iterate through the windows in this desktop. The
     * iterator returned is produced by a list, so the order of the windows
     * is the same as the order in which the windows were added. The first
     * window is first in the list, etc.
     *
     * @return An iterator.
     */
    public Iterator getWindows()
    {
        return windowList.iterator();
    }

    /**
     * Gets the list of windows contained in this desktop.
     *
     * @return The list of windows.
     */
    public ArrayList getWindowsList()
    {
        return windowList;
    }

    /**
     * Gets all the windows of this array in an array of
     * ManagedWindows.
     *
     * @return The windows of this desktop in an array.
     */
    public ManagedWindow[] getWindowArray()
    {
        int count = windowList.size();
        ManagedWindow[] windows = new ManagedWindow[count];

        return (ManagedWindow[])(ManagedWindow[])windowList.toArray(windows);
    }

    /**
     * Finds a window on this desktop.
     *
     * @param name The name of the window as returned by <code>getWindowName</code>.
     * @return The window.
     * @see ManagedWindow#getWindowName
     */
    public ManagedWindow getWindowByName(String name)
    {
        return windowMap.get(name);
    }

    /********** Old Window interface *************/

    /**
     * Creates a predefined window using its ID.  A predefined window ID
     * is a string with a corresponding class that defines a window.  The
     * default constructor on the class is called to obtain a new window.
     * Predefined windows must be registered with the desktop's controller.
     *
     * @param winID The window ID.
     * @throws DesktopException If the ID has not been registered or the
     * default constructor for the definition class is not accessible.
     */
    public ManagedWindow addDefinedWindow(String winID) throws DesktopException
    {
        return addDefinedWindow(winID, new Class[]{}, new Object[]{});
    }

    /**
     * Creates a predefined window using its ID.  A predefined window ID
     * is a string with a corresponding class that defines a window.
     * Predefined windows must be registered with the desktop's controller.
     *
     * @param winID The window ID.
     * @param paramTypes The constructor parameter types.
     * @param parameters The parameters for the specified constructor.
     * @throws DesktopException If the ID has not been registered or there is a
     * parameter mismatch with a constructor in the definition class.
     */
    public ManagedWindow addDefinedWindow(String winID, Class[] paramTypes, Object[] parameters) throws DesktopException
    {
        // The ID is resolved to a class name through the controller. The array lengths are checked
        // before any reflection.
        String winClass = (String)getDesktopController().getDefinedWindows().get(winID);
        if(winClass==null)
            throw new DesktopException("Unknown window: "+winID);

        if(paramTypes.length!=parameters.length)
            throw new DesktopException("Incorrect parameters");

        ManagedWindow window = null;

        try
        {
            Class clazz = Class.forName(winClass);

            if(paramTypes.length==0)
            {
                window = (ManagedWindow)clazz.newInstance();
            }
            else
            {
                Constructor constructor = clazz.getConstructor(paramTypes);
                window = (ManagedWindow)constructor.newInstance(parameters);
            }
        }
        catch (ClassNotFoundException e)
        {
            logger.error("Desktop.addWindow: Class not found: " + winClass);
            throw new DesktopException("Window not found ("+winID+")", e);
        }
        catch (InstantiationException e)
        {
            logger.error("Desktop.addWindow: Cannot instantiate class: " + winClass);
            throw new DesktopException("Cannot instantiate window ("+winID+")", e);
        }
        catch (IllegalAccessException e)
        {
            logger.error("Desktop.addWindow: Illegal Acceess: " + winClass);
            throw new DesktopException("Illegal Access Error ("+winID+")", e);
        }
        catch (NoSuchMethodException e)
        {
            logger.error("Desktop.addWindow: No such constructor: " + winClass);
            throw new DesktopException("Constructor not found ("+winID+")", e);
        }
        catch (InvocationTargetException e)
        {
            logger.error("Desktop.addWindow: InvocationTargetException: "+ e.getMessage());
            throw new DesktopException("Invocation target error ("+winID+")", e);
        }

        // For a singleton, an existing instance found by the controller is moved to this desktop
        // and returned, and the instance just built is dropped.
        if(window.isSingleton())
        {
            ManagedWindow win = getDesktopController().getFirstInstance(window);
            // if the window already exists then move it to this desktop
            if(win!=null)
            {
                getDesktopController().moveWindow(win, this);

                return win;
            }

        }

        window.setWindowVisible(true);
        addWindow(window);

        return window;
    }

    /********** Window interface *****************/

    /**
     * Add a window to this desktop. If the window is already on this
     * desktop, its frame is brought to the front instead.
     *
     * @param window The window to add
     */
    public void addWindow(ManagedWindow window)
    {
        addWindow(window, false);
    }

    protected void addFloatingChildren(ManagedWindow window)
    {
        Map<Integer, List<ManagedWindow>> floatingChildren = window.getFloatingChildren();
        if (floatingChildren.size() > 0)
        {
            Iterator<Integer> keySet = floatingChildren.keySet().iterator();
            while(keySet.hasNext())
            {
                List<ManagedWindow> children = floatingChildren.get(keySet.next());
                for (ManagedWindow mw : children)
                    addWindow(mw);
            }
        }
    }

    /**
     * The old window is taken out of windowList and windowMap before replaceWindowImpl runs, and
     * it stays out even if that returns false. It is not passed through removeWindow, so its
     * desktop, listener and selection state are left as they were. The new window is registered
     * and linked only on success, without handleAddWindow.
     */
    public void replaceWindow(ManagedWindow oldWindow, ManagedWindow newWindow)
    {
        if ((oldWindow == null) || (newWindow == null) || oldWindow.equals(newWindow))
            return;

        windowList.remove(oldWindow);
        Iterator<String> it = windowMap.keySet().iterator();
        while (it.hasNext())
        {
            if (windowMap.get(it.next()).equals(oldWindow))
            {
                it.remove();
                // Only the first map entry that refers to the old window is removed.
                break;
            }
        }

        if (replaceWindowImpl(oldWindow, newWindow))
        {
            registerWindow(newWindow, false);
            linkToDesktop(newWindow);
        }
    }

    /**
     * Abstract method to <code>replaceWindow</code>.
     * @see #replaceWindow
     */
    protected abstract boolean replaceWindowImpl(ManagedWindow oldWindow, ManagedWindow newWindow);

    /**
     * Name rules: a unique, non-blank name is kept. A duplicate name, or any name when copy is
     * true, becomes the copy format applied to that name. A null or blank name without copy
     * becomes the new-window format applied to the generic window string. The window is appended
     * to windowList and put into windowMap under its name.
     */
    private void registerWindow(ManagedWindow window, boolean copy)
    {
        String name = window.getWindowName();
        boolean validName = name!=null && !name.trim().equals("");

        if(!validName || !isNameUnique(name))
        {
            name = buildWindowName(((copy || validName)?copyWindowFormat:newWindowFormat), (copy || validName)?name:windowString);
            window.setWindowName(name);
        }

        windowList.add(window);
        windowMap.put(window.getWindowName(), window);
    }

    /**
     * postRealisation is deferred with invokeLater, so it runs after the current event, once the
     * window has been added and linked. The desktop listens to the window so that activation,
     * closing and iconification reach the handlers below.
     */
    private void linkToDesktop(final ManagedWindow window)
    {
        window.setDesktop(this);

        window.addWindowListener(this);
        fireStateChanged(6, window);

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                window.postRealisation();
            }
        });
    }

    public final void addWindow(ManagedWindow window, boolean copy)
    {
        // The limit is the total across all desktops of the controller. At 100 windows the call
        // only logs and returns: nothing is added, no floating children are added, and no
        // exception is raised.
        if (controller.getTotalWindowCount() >= 100)
        {
            logger.error("Desktop.addWindow: Desktop Controller has reached its maximum (100)");
            return;
        }

        if (!windowList.contains(window))
        {
            registerWindow(window, copy);
            handleAddWindow(window);
            linkToDesktop(window);
        }
        else
        {
            DualDesktop.DesktopFrame frame = frames.get(window);
            // A window already on this desktop is not registered again. Its frame is raised only
            // if one is recorded and it is an AWT Window.
            if (frame != null && frame instanceof Window)
                ((Window)frame).toFront();
        }

        // This runs on both branches, so re-adding a window also re-adds its floating children.
        // Each child goes through addWindow, where a child already present is just brought to the
        // front, and its own floating children are handled recursively.
        addFloatingChildren(window);
    }

    /**
     * Removes a window from this desktop.
     *
     * @param window The window to remove
     */
    public final void removeWindow(ManagedWindow window)
    {
        if (windowList.contains(window))
        {
            // Child windows are removed before their parent. The selection is cleared before
            // handleRemoveWindow, so the subclass never sees a removed window as selected.
            Vector children = window.getChildWindows();
            for (int t = 0; t < children.size(); t++)
            {
                ManagedWindow child = (ManagedWindow)children.elementAt(t);
                if (windowList.contains(child))
                    removeWindow(child);
                else
                    child.closed();
            }

            if (window == selectedWindow)
                setSelectedWindow(null);

            if (window == oldSelectedWindow)
                oldSelectedWindow = null;

            handleRemoveWindow(window);
            window.setDesktop(null);
            window.removeWindowListener(this);
            windowList.remove(window);
            windowMap.values().remove(window);
            fireStateChanged(7, window);

            // closed() is the last step, after the window has left the list and listeners have
            // been told, with event type 7.
            window.closed();
        }
    }

    /**
     * Must be called by <code>ManagedWindow</code> descendants to set their names.
     */
    public boolean renameWindow(ManagedWindow window, String name)
    {
        String oldName = window.getWindowName();

        if(!name.equals(oldName) && isNameUnique(name))
        {
            window.setWindowName(name);
            if(oldName!=null)
                windowMap.remove(oldName);

            windowMap.put(name, window);
            fireStateChanged(8, window);

            return true;
        }

        return false;
    }

    /**
     * Indicates to the desktop that a window has been selected.
     * If the window is already selected and not iconified, the call is ignored.
     *
     * @param managedWindow The window that has been selected, or <code>null</code>.
     */
    public void setSelectedWindow(ManagedWindow managedWindow)
    {
        setSelectedWindow(managedWindow, true);
    }

    /**
     * Indicates to the desktop that a window has been selected.
     * If the window is already selected and not iconified, the call is ignored.
     *
     * @param managedWindow The window that has been selected, or <code>null</code>.
     * @param requestFocus Indicates window focus should be requested.
     */
    final void setSelectedWindow(ManagedWindow managedWindow, boolean requestFocus)
    {
        // A window that is already selected passes through again if it is iconified, so
        // handleWindowSelection can act on it. In that case the previous selection becomes the
        // same window.
        if(managedWindow!=selectedWindow || (managedWindow!=null && managedWindow.isIconified()))
        {
            oldSelectedWindow = selectedWindow;
            selectedWindow = managedWindow;
            handleWindowSelection(managedWindow, oldSelectedWindow, requestFocus);
            fireStateChanged(9, managedWindow);
        }
    }

    /**
     * Gets the previous selected window.
     *
     * @return Last selected window or <code>null</code> if a previous window does not exist.
     */
    public ManagedWindow getPreviousSelectedWindow()
    {
        return oldSelectedWindow;
    }

    /**
     * Gets the currently selected window.
     *
     * @return The selected window or <code>null</code> if no window is selected.
     */
    public ManagedWindow getSelectedWindow()
    {
        return selectedWindow;
    }

    /**
     * Positions a window relative to a source window under the given placement
     * rule. The resulting location is clamped to the bounds of the window area.
     *
     * @param window The window to be placed.
     * @param source The window relative to which the window should be placed.
     * @param constraint The placement of the window:
     * <ul>
     *   <li><code>0</code> centred over the source
     *   <li><code>1</code> above the source
     *   <li><code>2</code> left of the source
     *   <li><code>3</code> below the source
     *   <li><code>4</code> right of the source
     *   <li><code>10</code>, <code>11</code> left or right of the source depending on its orientation
     * </ul>
     */
    public void placeWindow(ManagedWindow window, ManagedWindow source, int constraint)
    {
        Dimension windowSize = window.getWindowSize();

        Point pt = source.getWindowLocation();
        Dimension sourceSize = source.getWindowSize();

        // Constraints 10 and 11 are first mapped by the source's orientation. For left-to-right,
        // 10 becomes 2 (left) and 11 becomes 4 (right); for right-to-left they swap.
        switch (constraint)
        {
            case 10:
                constraint = source.getComponentOrientation().isLeftToRight()
                    ? 2 : 4;
                break;

            case 11:
                constraint = source.getComponentOrientation().isLeftToRight()
                    ? 4 : 2;
                break;

            default:
                break;
        }

        switch (constraint)
        {
            case 2:
                pt.x -= windowSize.width;
                break;

            case 1:
                pt.y -= windowSize.height;
                break;

            case 4:
                pt.x += sourceSize.width;
                break;

            case 3:
                pt.y += sourceSize.height;
                break;

            // Integer centring: a 200-wide window over a 400-wide source at x 50 lands at x 150.
            case 0:
                pt.x += ((sourceSize.width - windowSize.width) / 2);
                pt.y += ((sourceSize.height - windowSize.height) / 2);
                break;

            default:
                throw new IllegalArgumentException("Illegal constraint - " + constraint);
        }

        // Clamping uses only the width and height of the area, with the origin taken as 0. The
        // right and bottom edges are checked before the left and top, so a window larger than the
        // area ends up at 0.
        Rectangle desktopBounds = getWindowAreaBounds();
        if (pt.x + windowSize.width > desktopBounds.width)
            pt.x = desktopBounds.width - windowSize.width;

        if (pt.x < 0)
            pt.x = 0;

        if (pt.y + windowSize.height > desktopBounds.height)
            pt.y = desktopBounds.height - windowSize.height;

        if (pt.y < 0)
            pt.y = 0;

        window.setWindowLocation(pt);
    }

    /**
     * The given Point is modified in place by the clamping and then passed on as the new location.
     */
    public void placeWindowAtPoint(ManagedWindow window, Point pt)
    {
        Dimension windowSize = window.getWindowSize();

        Rectangle desktopBounds = getWindowAreaBounds();
        if (pt.x + windowSize.width > desktopBounds.width)
            pt.x = desktopBounds.width - windowSize.width;

        if (pt.x < 0)
            pt.x = 0;

        if (pt.y + windowSize.height > desktopBounds.height)
            pt.y = desktopBounds.height - windowSize.height;

        if (pt.y < 0)
            pt.y = 0;

        window.setWindowLocation(pt);
    }

    /**
     * Gets a string representation of this desktop.
     *
     * @return A String.
     */
    public String toString()
    {
        return name;
    }

    /**
     * Adds a <code>DesktopListener</code>.
     *
     * @param l DesktopListener to be added
     */
    public synchronized void addDesktopListener(DesktopListener l)
    {
        if(listenerList==null)
            listenerList = new EventListenerList();

        listenerList.add(DesktopListener.class, l);
    }

    /**
     * Removes a <code>DesktopListener</code>.
     *
     * @param l DesktopListener to be removed
     */
    public synchronized void removeDesktopListener(DesktopListener l)
    {
        if(listenerList!=null)
            listenerList.remove(DesktopListener.class, l);
    }

    /**
     * Utility method to get the desktop for a given component.
     *
     * @param comp The component that lives on a desktop.
     * @return The desktop
     */
    public static Desktop getDesktopForComponent(Component comp)
    {
        while(comp!=null && !(comp instanceof ManagedWindow))
            comp = comp.getParent();

        if(comp instanceof ManagedWindow)
            return ((ManagedWindow)comp).getDesktop();

        return null;
    }

    /********************** PreferenceConfigurable interface *********************************/

    /**
     * Saves the state of all windows in this desktop.
     *
     * @param node The preferences node to store the state.
     * @exception BackingStoreException If the backing store is not available.
     */
    public void saveState(Preferences node) throws BackingStoreException
    {
        // clear() removes only this node's own keys, not its child nodes, so the windows child is
        // removed separately and written afresh. Only indices below the stored count are read
        // back.
        node.clear();
        if(node.nodeExists(WINDOW_NODE_KEY))
            node.node(WINDOW_NODE_KEY).removeNode();
        node.put(DESKTOP_NAME_KEY, getName());
        node.putBoolean(DESKTOP_ICONIFIED_KEY, isIconified());
        node.putBoolean(DESKTOP_VISIBLE_KEY, isVisible());

        int count = getWindowCount();
        if(count>0)
        {
            Preferences windowsNode = node.node(WINDOW_NODE_KEY);

            windowsNode.putInt(WINDOW_COUNT_KEY, count);
            // The stored count is the total number of windows, restorable or not. Non-restorable
            // windows leave a gap in the indices, which loadState skips because their child node
            // does not exist.
            for(int i = 0; i<count; ++i)
            {
                ManagedWindow window = (ManagedWindow)windowList.get(i);

                // Only save windows that are restorable
                if (window.isRestorable())
                {
                    Preferences windowNode = windowsNode.node(String.valueOf(i));
                    windowNode.put(WINDOW_CLASS_KEY, window.getClass().getName());

                    Preferences windowStateNode = windowNode.node(WINDOW_STATE_KEY);
                    window.saveState(windowStateNode);

                    // The selected index is written only when the selected window is restorable.
                    // Otherwise it is absent, and loadState reads the default of -1.
                    if(window==selectedWindow)
                        windowsNode.putInt(WINDOW_SELECTED_INDEX_KEY, i);
                }
            }
        }
    }

    /**
     * Loads the state of all windows for this desktop.
     *
     * @param node The preferences node to load the state from.
     * @exception BackingStoreException If the backing store is not available.
     */
    public void loadState(Preferences node) throws BackingStoreException
    {
        // Existing windows are removed first, so restored windows keep their saved names instead
        // of being renamed as duplicates. The stored name may be null if the key is missing.
        closeAll();
        controller.renameDesktop(this, node.get(DESKTOP_NAME_KEY, null));

        if (node.nodeExists(WINDOW_NODE_KEY))
        {
            Preferences windowsNode = node.node(WINDOW_NODE_KEY);
            int count = windowsNode.getInt(WINDOW_COUNT_KEY, 0);
            int selectedIndex = windowsNode.getInt(WINDOW_SELECTED_INDEX_KEY, -1);
            ManagedWindow selected = null;

            for(int i = 0; i<count; ++i)
            {
                String index = String.valueOf(i);

                if(windowsNode.nodeExists(index))
                {
                    Preferences windowNode = windowsNode.node(index);

                    if(windowNode.nodeExists(WINDOW_STATE_KEY))
                    {
                        String className = windowNode.get(WINDOW_CLASS_KEY, null);
                        if(className!=null)
                        {
                            try
                            {
                                Class clazz = Class.forName(className);

                                ManagedWindow window = null;
                                // Default constructor first. If it is inaccessible
                                // (IllegalAccessException) or the class cannot be instantiated
                                // (InstantiationException), a public static no-argument
                                // getInstance is used instead. Any failure here, including a
                                // missing getInstance, is logged below, and loading continues with
                                // the next index.
                                try
                                {
                                    // Try a normal default constructor
                                    window = (ManagedWindow)clazz.newInstance();
                                }
                                catch (IllegalAccessException iae)
                                {
                                    // Fall back to a static getInstance method
                                    Method method = clazz.getMethod("getInstance");
                                    window = (ManagedWindow)method.invoke(clazz);
                                }
                                catch (InstantiationException e)
                                {
                                    // Fall back to a static getInstance method
                                    Method method = clazz.getMethod("getInstance");
                                    window = (ManagedWindow)method.invoke(clazz);
                                }

                                // State is loaded before the window is added, so naming and
                                // handleAddWindow see the restored state. postInit runs only after
                                // the window is on the desktop.
                                window.loadState(windowNode.node(WINDOW_STATE_KEY));

                                addWindow(window);
                                window.postInit();
                                if(i==selectedIndex)
                                    selected = window;
                            }
                            catch (Exception t)
                            {
                                logger.error("*WARNING* Cannot load state for class: " + className, t);
                            }
                        }
                    }
                }
            }

            // The index refers to the saved position, so the window restored from that position
            // is selected if it is on the desktop.
            if(selected!=null && windowList.contains(selected))
                setSelectedWindow(selected, true);
        }

        final boolean isVisible = node.getBoolean(DESKTOP_VISIBLE_KEY, true);
        final boolean isIconified = node.getBoolean(DESKTOP_ICONIFIED_KEY, false);

        // Apply the restored desktop state after pending events are processed
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                setIconified(isIconified);
                setVisible(isVisible);
            }
        });
    }

    /********************* WindowListener interface *********************************/

    public void windowActivated(WindowEvent evt)
    {
        // Activation is already giving the window focus, so no focus request is made.
        setSelectedWindow((ManagedWindow)evt.getSource(), false);
    }

    /**
     * The listener is added only to ManagedWindows in linkToDesktop, so the source casts hold for
     * events from them. The enclosing top-level AWT Window, if any, is disposed after the window
     * itself.
     */
    public void windowClosed(WindowEvent evt)
    {
        ManagedWindow window = (ManagedWindow)evt.getSource();
        if(window == selectedWindow)
            setSelectedWindow(null);

        removeWindow(window);
        window.disposeWindow();

        Window winComponent = (Window)SwingUtilities.getAncestorOfClass(Window.class, (JComponent)window);
        if (winComponent != null)
            winComponent.dispose();
    }

    public void windowClosing(WindowEvent evt)
    {
    }

    public void windowDeactivated(WindowEvent evt)
    {
    }

    /**
     * Deiconifying or iconifying a window applies the same state to each of its child windows.
     */
    public void windowDeiconified(WindowEvent evt)
    {
        Vector children = ((ManagedWindow)evt.getSource()).getChildWindows();
        for (int t = 0; t < children.size(); t++)
        {
            ((ManagedWindow)children.elementAt(t)).setIconified(false);
        }
    }

    public void windowIconified(WindowEvent evt)
    {
        Vector children = ((ManagedWindow)evt.getSource()).getChildWindows();
        for (int t = 0; t < children.size(); t++)
        {
            ((ManagedWindow)children.elementAt(t)).setIconified(true);
        }
    }

    public void windowOpened(WindowEvent evt)
    {
    }

    /********************************* Abstract methods *************************************/
    /**
     * Creates a copy of this desktop and returns the new desktop. The windows
     * are copied and added to the new desktop by <code>copy</code>.
     *
     * @param name The name of the new desktop.
     * @return The new desktop.
     * @see #copy
     */
    public abstract Desktop handleDesktopCopy(String name);

    /**
     * Abstract method to <code>setActive</code>.
     * @see #setActive
     */
    protected abstract void handleDesktopActivatedStateChange(boolean cond);

    /**
     * Abstract method to <code>close</code>.
     * @see #close
     */
    protected abstract void handleDesktopClose();

    /**
     * Abstract method to <code>setIconified</code>.
     * @see #setIconified
     */
    protected abstract void handleDesktopIconificationStateChange();

    /**
     * Abstract method to <code>setName</code>.
     * @see #setName
     */
    protected abstract void handleDesktopNameChange();

    /**
     * Abstract method to <code>setDesktopIcon</code>.
     * @see #setDesktopIcon
     */
    protected abstract void handleDesktopIconChange();

    /**
     * Abstract method to <code>setBackgroundImage</code>.
     * @see #setBackgroundImage
     */
    protected abstract void handleBackgroundImageChange(Icon backgroundImage, int style);

    /**
     * Abstract method to <code>addWindow</code>.
     * @see #addWindow
     */
    protected abstract void handleAddWindow(ManagedWindow window);

    /**
     * Abstract method to <code>removeWindow</code>.
     * @see #removeWindow
     */
    protected abstract void handleRemoveWindow(ManagedWindow window);

    /**
     * Abstract method to <code>setSelectedWindow</code>.
     * @see #setSelectedWindow(ManagedWindow,boolean)
     */
    protected abstract void handleWindowSelection(ManagedWindow selectedWindow, ManagedWindow previousSelectedWindow, boolean requestFocus);

    /**
     * Gets the bounds where windows are allowed to be placed on this desktop.
     *
     * @return A rectangle describing the allocation.
     */
    public abstract Rectangle getWindowAreaBounds();

    // Gets the desktop size.
    protected abstract Dimension getDesktopSize();

    /**
     * Gets the bounds where the next cascaded window should be placed and
     * advances the cascade location, wrapping to the top left when the next
     * window would not fit.
     * @return The bounds of the window to be placed.
     */
    protected Rectangle getCascadedBounds()
    {
        Rectangle rect = getWindowAreaBounds();

        Rectangle retVal = new Rectangle();

        if(nextWindowCascadeLocation==null)
            nextWindowCascadeLocation = new Point(rect.x, rect.y);

        retVal.x = nextWindowCascadeLocation.x;
        retVal.y = nextWindowCascadeLocation.y;
        retVal.width = (int)(rect.width * widthRatio);
        retVal.height = (int)(rect.height * heightRatio);

        int x = nextWindowCascadeLocation.x + cascadeOffset.x;
        int y = nextWindowCascadeLocation.y + cascadeOffset.y;

        // The comparison is ≥, so a window that would exactly touch the right or bottom edge also
        // causes a wrap.
        if(x+retVal.width>=rect.x + rect.width || y+retVal.height>=rect.y +rect.height)
        {
            x = rect.x;
            y = rect.y;
        }

        nextWindowCascadeLocation.x = x;
        nextWindowCascadeLocation.y = y;

        return retVal;
    }

    /**
     * Sets cascaded default bounds for a window whose size or location has
     * not been set. If only the size is set, just the location is changed.
     *
     * @param window The window to set bounds to.
     */
    protected void setDefaultBounds(ManagedWindow window)
    {
        boolean sizeSet = window.isSizeSet();
        boolean locationSet = window.isLocationSet();

        if(!sizeSet || !locationSet)
        {
            Rectangle rect = getCascadedBounds();

            if (sizeSet)
                window.setWindowLocation(new Point(rect.x, rect.y));
            else
                window.setWindowBounds(rect);
        }
    }

    // Event handling routine
    private void fireStateChanged(int type, Object qualifier)
    {
        if(listenerList!=null)
        {
            DesktopEvent evt = new DesktopEvent(this, type, qualifier);
            DesktopListener[] obs = (DesktopListener[])listenerList.getListeners(DesktopListener.class);

            for(int i = 0; i<obs.length; i++)
                obs[i].stateChanged(evt);
        }
    }

    /**
     * Tries counters 1, 2, 3… until the formatted name is unused in windowList. This always ends,
     * because the list is finite. windowFormatArgs is a single static array reused for every call.
     */
    private String buildWindowName(String format, String baseName)
    {
        int i = 1;
        while(true)
        {
            windowFormatArgs[0] = baseName;
            windowFormatArgs[1] = Utils.internInt(i);

            String name = MessageFormat.format(format, windowFormatArgs);
            if(isNameUnique(name))
                return name;

            ++i;
        }
    }

    /**
     * Names are compared with equals on the given name, so it must be non-null. Windows whose name
     * is null never match.
     */
    private boolean isNameUnique(String name)
    {
        Iterator iter = windowList.iterator();
        boolean found = false;

        while(iter.hasNext() && !found)
        {
            ManagedWindow window = (ManagedWindow)iter.next();

            if(name.equals(window.getWindowName()))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Give focus to the given component's parent window.
     *
     * @param component The component to find window for.
     */
    public void setTickerSelectedWindow(Component component)
    {
            Component parentWindow = GuiUtils.getTopLevelComponent(component);
            if(parentWindow!=null)
                parentWindow.requestFocus();
    }

    /**
     * Create a new toolbar on the desktop. Should be able to support at
     * least one toolbar.
     *
     * @param toolbar The toolbar to be set.
     */
    public abstract void setToolbar(JToolBar toolbar);

    /**
     * Add a menu to the menu bar. Should be able to support several menus.
     *
     * @param menu The menu to be added.
     */
    public abstract void addMenu(JMenu menu);
}
