package com.peltalor.swingext;

import com.sun.java.accessibility.util.EventQueueMonitor;

import java.applet.Applet;
import java.awt.AWTException;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputListener;

import org.apache.log4j.Logger;

/**
 * Static helpers for window placement, busy state, mouse movement,
 * margins and multi-monitor screen geometry.
 */
public class GuiUtils
{
    public final static String COPYRIGHT = "Copyright (c) Example Software 2000-2005";

    /**
     * Loaded once when the class initialises. Call reloadBundle after the default locale changes
     * so later lookups use that locale's resources.
     */
    private static ResourceBundle resourceBundle =
            ResourceBundle.getBundle("com.peltalor.swingext.swingext_resources");
    private final static Logger logger = Logger.getLogger(GuiUtils.class);

    public static ResourceBundle getResourceBundle()
    {
        return resourceBundle;
    }

    public static void reloadBundle()
    {
        resourceBundle = ResourceBundle.getBundle("com.peltalor.swingext.swingext_resources");
    }

    /**
     * Fallback patterns for getDateValue, tried in this order. The first one that parses wins, so
     * day-first patterns take precedence over month-first ones for ambiguous input.
     */
    private final static String dateFormats[] =
    {
        "dd/M/yy",
        "dd/M/yyyy",
        "dd/MM/yy",
        "dd/MM/yyyy",
        "dd/MMM/yy",
        "dd/MMM/yyyy",
        "M/dd/yy",
        "M/ddyyyy",
        "MM/dd/yy",
        "MM/dd/yyyy",
        "MMM/dd/yy",
        "MMM/dd/yyyy",
        "M dd, yy",
        "M dd, yyyy",
        "MM dd, yy",
        "MM dd, yyyy",
        "MMM dd, yy",
        "MMM dd, yyyy",
        "dd M, yy",
        "dd M, yyyy",
        "dd MM, yy",
        "dd MM, yyyy",
        "dd MMM, yy",
        "dd MMM, yyyy",
        "M dd yy",
        "M dd yyyy",
        "MM dd yy",
        "MM dd yyyy",
        "MMM dd yy",
        "MMM dd yyyy",
        "dd M yy",
        "dd M yyyy",
        "dd MM yy",
        "dd MM yyyy",
        "dd MMM yy",
        "dd MMM yyyy"
    };

    /**
     * Shared by every getDateValue call. A pattern is applied before each parse, so at any moment
     * it holds whichever pattern was tried last.
     */
    private static final SimpleDateFormat df = new SimpleDateFormat();


    /** No margins */
    private final static Insets NO_MARGIN = new Insets(0, 0, 0, 0);

    /** Small margins (2 pixels on each side) */
    private final static Insets SMALL_MARGIN = new Insets(2, 2, 2, 2);

    /**
     * Cleared by the first moveMouseTo call and never set back, so Robot creation is attempted
     * only once.
     */
    private static boolean firstMouseMove = true;

    /**
     * Stays null if Robot construction failed. Every use checks for null, so mouse moves then do
     * nothing.
     */
    private static Robot robot;

    /**
     * Fixed when the class loads, so screens attached or removed later are not reflected. Every
     * reader of screenBounds tests this first, because screenBounds is filled only on
     * multi-monitor systems.
     */
    private final static boolean multiMonitor =
            (GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length > 1);

    /** This dimension represents the size of the virtual screen */
    private static Dimension screenSize;

    /** Bounds for each screen */
    private static Rectangle[] screenBounds;
    /**
     * Keyed by the same index as screenBounds and holds each device's default configuration.
     */
    private static Map<Integer, GraphicsConfiguration> screenGraphicsConfigurations;

    private static boolean isLeftToRight;

    /**
     * Runs in textual order with the field initialisers. multiMonitor, logger and firstMouseMove
     * are declared above, so they are already set when this block reads them.
     */
    static
    {
        // Creates the Robot and starts EventQueueMonitor without moving the mouse, because the
        // point is null. This also sets start. However, start is declared further down with an
        // initialiser, and that initialiser runs after this block, so start is null again once the
        // class is ready.
        moveMouseTo(null, false);
        // Forces the local graphics environment to load all the screen definitions up front.
        getScreenSize();

        initialiseScreenBounds();

        isLeftToRight = ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight();
    }

    /**
     * Walks up the component's ancestors, following popup menus to their
     * invokers, until it finds a Window or an Applet.
     * Returns null if we don't find a valid top level component.
     * This handles the case where we pop up a menu, from which the
     * user selects an item that pops up a dialog.
     */
    public static Component getTopLevelComponent(Component c)
    {
        Component retValue = null;
        while (c != null)
        {
            // A popup menu's parent chain does not lead back to the window it was opened from, so
            // each popup is replaced by its invoker before climbing.
            while (c instanceof JPopupMenu)
                c = ((JPopupMenu)c).getInvoker();

            // A popup with no invoker ends the search with null.
            if (c == null)
                return null;

            if (c instanceof Window ||
                c instanceof Applet)
            {
                retValue = c;
                break;
            }
            c = c.getParent();
        }
        return retValue;
    } // getTopLevelComponent()

    public static JRootPane getTopLevelRootPane(Component component)
    {
        Component top = getTopLevelComponent(component);
        if (top instanceof RootPaneContainer)
            return ((RootPaneContainer)top).getRootPane();
        else
            return null;
    } // getTopLevelRootPane()

    /**
     * Matches subclasses too and tests comp itself before its ancestors. Popup menus are crossed
     * through their invokers, as in getTopLevelComponent.
     */
    public static Component getAncestorOfClass(Class c, Component comp)
    {
        while (comp != null)
        {
            while (comp instanceof JPopupMenu)
                comp = ((JPopupMenu)comp).getInvoker();

            if (comp == null)
                return null;
            if (c.isInstance(comp))
                return comp;

            comp = comp.getParent();
        }
        return null;
    } // getAncestorOfClass()

    /**
     * Convenience method to set the whole desktop to a busy state.
     * This blocks mouse usage while some thread is working.
     */
    public static void setWindowBusy(Component c, boolean busy)
    {
        JRootPane root = getTopLevelRootPane(c);
        if (root != null)
        {
            // The count lives on the root pane, so busy calls from any components of the same
            // window share one counter.
            String nestingProperty = "DesktopBusyNestingProperty";
            Object val = root.getClientProperty(nestingProperty);
            // With no stored count, a busy call starts from 0 and a non-busy call from 1. An
            // unmatched first release therefore still reaches 0 and clears the busy state.
            int nestingLevel = val != null ? ((Integer)val).intValue() : (busy ? 0 : 1);

            Component glass = root.getGlassPane();
            // The glass pane is swapped in only when the first busy level starts. A window using
            // any other kind of glass pane has it replaced.
            if (busy && nestingLevel == 0 && !(glass instanceof OpaqueGlassPane))
            {
                glass = new OpaqueGlassPane();
                root.setGlassPane(glass);
                root.invalidate();
                root.validate();
            }

            // Only the 0 to 1 and 1 to 0 transitions change the pane. For busy, busy, not busy,
            // not busy, the count goes 1, 2, 1, 0, and only the first and last calls toggle.
            boolean toggle = false;
            if (busy)
            {
                if (nestingLevel++ == 0)
                    toggle = true;
            }
            else
            {
                // Extra releases at 0 leave the count at 0 without toggling.
                if (nestingLevel > 0)
                {
                    if (--nestingLevel == 0)
                        toggle = true;
                }
            }
            // Stored boxed as an Integer. The cast above relies on this property only ever holding
            // an Integer.
            root.putClientProperty(nestingProperty, nestingLevel);

            if (toggle && (glass instanceof OpaqueGlassPane))
            {
                OpaqueGlassPane pane = (OpaqueGlassPane)glass;
                pane.setBusy(busy);
            }

        }

    } // setWindowBusy()

    /**
     * This will place a window beside the specified component.
     * Which side it is placed on depends on the location constraint.
     */
    public static void placeWindow(Window wind, Component c, int location)
    {
        Dimension size = wind.getSize();
        // getLocationOnScreen throws if c is not showing, so c must be on screen.
        Point pt = c.getLocationOnScreen();
        Dimension csize = c.getSize();

        // The first pass turns LEADING and TRAILING into LEFT or RIGHT using c's orientation. Any
        // other unknown value passes through and is rejected by the second switch.
        switch (location)
        {
            case SwingConstants.TOP:
            case SwingConstants.BOTTOM:
            case SwingConstants.RIGHT:
            case SwingConstants.LEFT:
            case SwingConstants.CENTER:
                // No Action
                break;

            case SwingConstants.LEADING:
                location = (c.getComponentOrientation().isLeftToRight() ? SwingConstants.LEFT : SwingConstants.RIGHT);
                break;

            case SwingConstants.TRAILING:
                location = (c.getComponentOrientation().isLeftToRight() ? SwingConstants.RIGHT : SwingConstants.LEFT);
                break;
        }

        switch (location)
        {
            case SwingConstants.TOP:
                pt.y -= size.height;
                break;
            case SwingConstants.BOTTOM:
                pt.y += csize.height;
                break;
            case SwingConstants.RIGHT:
                pt.x += csize.width;
                break;
            case SwingConstants.LEFT:
                pt.x -= size.width;
                break;
            case SwingConstants.CENTER:
                // Centres the window over c. If the window is larger than c, the offsets are
                // negative.
                pt.x += ((csize.width - size.width) / 2);
                pt.y += ((csize.height - size.height) / 2);
                break;
            default:
                throw new IllegalArgumentException("Illegal constraint - " + location);
        }

        // Uses the screen containing the proposed point, which on a multi-monitor system may not
        // be c's screen.
        Rectangle rect = getScreenBoundsForComponentPoint(c, pt);

        // Now check the bounds     
        if (pt.x + size.width > rect.x + rect.width)
            pt.x = rect.x + rect.width - size.width;

        // The left and top checks run after the right and bottom ones, so a window larger than the
        // screen is aligned to the left or top edge. Example: with a screen spanning x 0 to 1920,
        // a 400 wide window at x 1700 moves to 1520.
        if (pt.x < rect.x)
            pt.x = rect.x;

        if (pt.y + size.height > rect.y + rect.height)
            pt.y = rect.y + rect.height - size.height;

        if (pt.y < rect.y)
            pt.y = rect.y;

        wind.setLocation(pt);
    } // placeWindow()

    /**
     * Returns null when neither the default locale format nor any pattern in dateFormats accepts
     * val.
     */
    public static Date getDateValue(String val)
    {
        try
        {
            // Try default locale first
            DateFormat df1 = DateFormat.getDateInstance();
            // DateFormat.parse ignores text after the part it matches, and default formats are
            // lenient, so out-of-range fields roll over instead of failing.
            return df1.parse(val);
        }
        catch (ParseException e)
        {
            for (String dateFormat : dateFormats)
            {
                try
                {
                    // With lenient parsing, an early pattern can accept input meant for a later
                    // one, so reordering dateFormats changes results.
                    df.applyPattern(dateFormat);
                    return df.parse(val);
                }
                catch (ParseException ex)
                {
                    // Try the next pattern
                }
            }
        }

        return null;
    }

    /**
     * Moves the mouse to the specified point
     * @return original location
     */
    public static Point moveMouseTo(Point point, boolean release)
    {
        // Setup happens on the first call only. If Robot creation fails, it is never retried.
        if (firstMouseMove)
        {
            firstMouseMove = false;
            try
            {
                robot = new Robot();
            }
            catch (AWTException ex)
            {
            }
            EventQueueMonitor.maybeInitialize();
        }
        Point p = EventQueueMonitor.getCurrentMousePosition();

        // Records the position before the first move since the last resetMousePosition.
        // resetMousePosition later moves the mouse back there.
        if (start == null)
        {
            start = p;
        }

        if (robot != null && point != null)
        {
            // Button 1 is released at the old position before the pointer moves.
            if (release)
            {
                robot.mouseRelease(InputEvent.BUTTON1_MASK);
            }
            robot.mouseMove(point.x, point.y);
        }
        // This is the position before any move, and it is returned even when no Robot exists.
        return p;
    }

    private static Point start = null;

    public static void resetMousePosition()
    {
        if (robot != null)
        {
            if (start != null)
            {
                robot.mouseMove(start.x, start.y);
            }
        }
        // Cleared even without a Robot, so the next moveMouseTo records a fresh start.
        start = null;
    }

    /**
     * Returns a shared mutable Insets. Changing its fields changes it for every caller and for
     * every component given it.
     */
    public static Insets getNoMargin()
    {
        return NO_MARGIN;
    }

    public static Insets getSmallMargin()
    {
        return SMALL_MARGIN;
    }

    public static void setNoMargins(Container button)
    {
        setMargins(button, NO_MARGIN);
    }

    public static void setSmallMargins(Container button)
    {
        setMargins(button, SMALL_MARGIN);
    }

    /**
     * Only stores the insets as the ButtonMarginProperty client property. Containers that are not
     * JComponents are ignored.
     */
    public static void setMargins(Container button, Insets insets)
    {
        if (button instanceof JComponent)
            ((JComponent)button).putClientProperty("ButtonMarginProperty", insets);
    }

    /**
     * Does nothing for a null or disabled action. The event has comp as its source and an empty
     * command string.
     */
    public static void invokeAction(Action action, Component comp)
    {
        if (action != null && action.isEnabled())
            action.actionPerformed(new ActionEvent(comp, ActionEvent.ACTION_PERFORMED, ""));
    }

    public static void addHierarchyMouseInputListener(Component component, MouseInputListener listener)
    {
        handleComponent(component, listener, true);
    }

    public static void removeHierarchyMouseInputListener(Component component, MouseInputListener listener)
    {
        handleComponent(component, listener, false);
    }

    /**
     * Walks only the children present now. Components added later do not get the listener, and
     * removal reaches only the children present when it runs.
     */
    private static void handleComponent(Component component, MouseInputListener listener, boolean add)
    {
        if (add)
        {
            component.addMouseListener(listener);
            component.addMouseMotionListener(listener);
        }
        else
        {
            component.removeMouseListener(listener);
            component.removeMouseMotionListener(listener);
        }

        if (component instanceof Container)
        {
            Component[] array = ((Container)component).getComponents();

            for (Component value : array)
            {
                handleComponent(value, listener, add);
            }
        }
    }

    /**
     * Looks up a resource by name, trying the system, context and
     * class loaders in turn.
     */
    public static URL loadURL(String name)
    {
        ClassLoader cl;
        URL url = null;

        // ClassLoader.getResource takes names without a leading slash, unlike Class.getResource.
        if (name.startsWith("/"))
            name = name.substring(1, name.length());

        // Try system loader
        cl = ClassLoader.getSystemClassLoader();
        if (cl != null)
            url = cl.getResource(name);

        // Try context loader
        if (url == null)
        {
            cl = Thread.currentThread().getContextClassLoader();
            url = cl.getResource(name);
        }

        // Now try the class loader for this class
        if (url == null)
        {
            cl = GuiUtils.class.getClassLoader();
            if (cl != null)
                url = cl.getResource(name);
        }

        return url;
    }

	/**
	 * Return the size of the virtual screen.
	 * @return a <code>Dimension</code> of size of the virtual screen.
	 */
    public static Dimension getScreenSize()
    {
        // Computed once and cached, so later display changes are not picked up.
        if (screenSize == null)
        {
            Rectangle virtual = new Rectangle();

            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gs = ge.getScreenDevices();

            if (logger.isDebugEnabled())
            {
                logger.debug("MultiMonitor = " + multiMonitor + ". Found " + gs.length + " screens.");
            }
            Insets insets = null;
            logger.debug("No Of Graphic Device(s) " + gs.length);
            for (GraphicsDevice gd : gs)
            {
                GraphicsConfiguration[] gc = gd.getConfigurations();
                logger.debug("Graphics Device " + gd.getIDstring() + " No Of Configurations " + gc.length);
                for (GraphicsConfiguration configuration : gc)
                {
                    // The union of every configuration's bounds, so screens side by side add their
                    // widths.
                    virtual = virtual.union(configuration.getBounds());
                    if (insets == null)
                    {
                        insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
                    }
                }
            }
            // Example: two 1920x1080 screens side by side give 3840x1080. A 40 pixel bottom inset
            // on the first configuration then makes it 3840x1040.
            screenSize = new Dimension(virtual.width, virtual.height);
            if (insets != null)
            {
                // Subtract the bottom inset of the first configuration found.
                screenSize.height -= insets.bottom;
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("Virtual screen size is " + screenSize);
            }
        }

        return screenSize;
    }

	/**
	 * Return the bounding geometry of the screen the component
	 * appears upon
	 *
	 * @param component to compute
	 * @return a <code>Rectangle</code> bounding box 
	 */
    public static Rectangle getScreenBoundsForComponent(Component component)
    {
        Point point;

        try
        {
            point = component.getLocationOnScreen();
        }
        catch (IllegalStateException ex)
        {
            // IllegalComponentStateException extends IllegalStateException, so a component that is
            // not showing lands here. Its location is then relative to its parent, so the screen
            // found is only approximate.
            point = component.getLocation();
        }

        return getScreenBoundsForComponentPoint(component, point);
    }

	/**
	 * Return the bounding geometry of the screen for a paticular
	 * component point
	 *
	 * @param component to compute
	 * @param point absolute component coordinates
	 * @return a <code>Rectangle</code> bounding box 
	 */
    public static Rectangle getScreenBoundsForComponentPoint(Component component, Point point)
    {
        return getScreenBoundsForComponentPoint(component, point.x, point.y);
    }

	/**
	 * Return the bounding geometry of the screen for a paticular
	 * component (x,y) point
	 *
	 * @param component to compute
	 * @param x
	 * @param y
	 * @return a <code>Rectangle</code> bounding box 
	 */
    public static Rectangle getScreenBoundsForComponentPoint(Component component, int x, int y)
    {
        // A component that is not displayable may have no configuration, so the default screen is
        // used.
        GraphicsConfiguration g = component.getGraphicsConfiguration();
        if (g == null) g = GraphicsEnvironment.getLocalGraphicsEnvironment().
                getDefaultScreenDevice().getDefaultConfiguration();
        Rectangle rect = g.getBounds();

        // The component's graphics configuration may not contain the point,
        // so look for the screen that does
        if (multiMonitor && !rect.contains(x, y))
        {
            // Copies the stored rectangle so callers cannot alter the cached screen bounds. If no
            // screen contains the point, the component's own screen bounds are returned.
            int s = screenBounds.length;
            for (int i = 0; i < s; i++)
            {
                Rectangle bounds = screenBounds[i];
                if (bounds.contains(x, y))
                    return new Rectangle(bounds);
            }
        }

        return rect;
    }

	/**
	 * Obtain the correct graphics configuration for the specified Point <code>point</code>.
	 * @param point the point to obtain the configuration for.
	 * @return the GraphicsConfiguration.
	 */
    public static GraphicsConfiguration getGraphicsConfigurationForPoint(Point point)
    {
        // Falls back to the default screen for a null point, a point on no screen, or a single
        // monitor.
        if (multiMonitor && point != null)
        {
            int s = screenBounds.length;
            for (int i = 0; i < s; i++)
            {
                Rectangle bounds = screenBounds[i];
                if (bounds.contains(point))
                    return screenGraphicsConfigurations.get(i);
            }
        }

        return GraphicsEnvironment.getLocalGraphicsEnvironment().
                getDefaultScreenDevice().getDefaultConfiguration();
    }

	/**
	 * For the specified Point <code>point</code>, find out what screen it is on
	 * @param point the point to compute
	 * @return the screen number. The first screen has the number 0.
	 * @deprecated Use <code>getScreenIndexAtPoint(Point)</code>
	 */
    @Deprecated
    public static int getScreenNumberForPoint(Point point)
    {
        if (multiMonitor && point != null)
        {
            int s = screenBounds.length;
            for (int i = 0; i < s; i++)
            {
                Rectangle bounds = screenBounds[i];
                if (bounds.contains(point))
                    return i;
            }
        }

        // 0 is also returned for a null point or one outside every screen, so it does not prove
        // the point is on the first screen.
        return 0;
    }

    /**
	 * For the specified Point <code>point</code>, find out what screen index it is on
	 * @param point the point to compute
	 * @return the screen index. The first screen has the index 0.
	 */
    public static int getScreenIndexAtPoint(Point point) {
        return getScreenNumberForPoint(point);
    }

	/**
	 * Find out the screen bounds for a particular screen number.
	 * @param screenNumber
	 * @return the screen bounds
	 * @deprecated Use <code>getScreenBoundsAtIndex(int)</code>
	 */
    @Deprecated
    public static Rectangle getScreenBoundsForScreenNumber(int screenNumber)
    {
        // An out-of-range index returns the default screen's bounds rather than failing.
        if (multiMonitor && (screenNumber > -1) && (screenNumber < screenBounds.length))
        {
            return new Rectangle(screenBounds[screenNumber]);
        }
        else
        {
            return GraphicsEnvironment.getLocalGraphicsEnvironment().
                    getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        }
    }

	/**
	 * Find out the screen bounds for a particular screen index.
	 * @param index 
	 * @return the screen bounds
	 */
    public static Rectangle getScreenBoundsAtIndex(int index) {
        return getScreenBoundsForScreenNumber(index);
    }

	/**
	 * Discover how many screens are attached to the system.
	 *
	 * @return the number of screens
	 * @deprecated Use <code>getScreenCount()</code>
	 */
    @Deprecated
    public static int getNumberOfScreens()
    {
        if (multiMonitor)
        {
            return screenBounds.length;
        }
        else
        {
            return 1;
        }
    }

	/**
	 * Discover how many screens are attached to the system.
	 *
	 * @return the number of screens
	 */
    public static int getScreenCount()
    {
        return getNumberOfScreens();
    }

	/**
	 * @return <code>true</code> if a multi monitor system is detected.
	 */
    public static boolean isMultiMonitor() {
        return multiMonitor;
    }

    /**
     * bounds is in comp's coordinates, and the returned point is relative to comp, not the screen.
     * TOP, LEFT and BOTTOM choose the side; any other alignment places w to the right of bounds. w
     * is kept inside the screen containing the top left corner of bounds.
     */
    public static Point getPopupLocation(Component comp, Component w,
                                         Rectangle bounds, Rectangle cellbounds, int alignment)
    {
        Point point = comp.getLocationOnScreen();
        Rectangle rect = getScreenBoundsForComponentPoint(comp, bounds.x + point.x,
                                                          bounds.y + point.y);
        // Works relative to that screen so the clamping can compare against its width and height.
        // The subtraction at the end converts back.
        point.x -= rect.x;
        point.y -= rect.y;

        int x = point.x + bounds.x;
        int y = point.y + bounds.y;
        Dimension di = w.getPreferredSize();

        switch (alignment)
        {
            case SwingConstants.TOP:
                y -= di.height;
                break;
            case SwingConstants.LEFT:
                x -= di.width;
                break;
            case SwingConstants.BOTTOM:
                y += bounds.height;
                break;
            default:
                x += bounds.width;
                break;
        }

        // Applied before clamping, so the shifted popup still stays on screen.
        if (cellbounds != null)
            y -= cellbounds.y;

        if (y + di.height > rect.height)
            y = rect.height - di.height;
        if (y < 0)
            y = 0;

        // Example: for a screen at x 1920 and 1920 wide, comp at screen x 3700 gives point.x 1780.
        // With bounds x 10 and width 100, x becomes 1890. A 200 wide popup is clamped to 1720, and
        // the returned x is 1720 - 1780 = -60.
        if (x + di.width > rect.width)
            x = rect.width - di.width;
        if (x < 0)
            x = 0;

        x -= point.x;
        y -= point.y;

        return new Point(x, y);
    } // getPopupLocation()

    /**
     * Resets the graphics configuration for the frame to the current screen.
     * This method used to be called whenever screen resolution changes or when
     * screen transitions occur. Since Java 9 the toolkit moves windows between
     * screens itself and component peers are no longer reachable, so there is
     * nothing left to do here.
     * 
     * @param frame
     *            the frame to reset
     */
    public static void resetGraphicsConfiguration(Frame frame)
    {
    }

    /**
     * Whether the default locale reads left to right.
     */
    public static boolean isLeftToRight()
    {
        return isLeftToRight;
    }

    /**
     * Initialises the boundaries for all screens. On a multi-monitor
     * configuration the bounds and default graphics configuration of every
     * screen device are calculated and saved.
     */
    private static void initialiseScreenBounds()
    {
        // On a single monitor, screenBounds and screenGraphicsConfigurations stay null.
        if (screenBounds == null && multiMonitor)
        {
            GraphicsEnvironment graphicsEnvironment =
                    GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice graphicsDevices[] = graphicsEnvironment.getScreenDevices();

            screenBounds = new Rectangle[graphicsDevices.length];
            screenGraphicsConfigurations = new HashMap<Integer, GraphicsConfiguration>();

            for (int i = 0; i < graphicsDevices.length; i++)
            {
                // Uses each device's default configuration, whereas getScreenSize unions all
                // configurations. The two can differ on devices with several configurations.
                GraphicsConfiguration config = graphicsDevices[i].getDefaultConfiguration();
                screenBounds[i] = config.getBounds();
                screenGraphicsConfigurations.put(i, config);

                if (logger.isDebugEnabled())
                {
                    logger.debug("Screen " + i + ": " + screenBounds[i]);
                }
            }
        }
    }
    /**
     * Adds a listener that repaints the frame's content pane on window events.
     * @param frame
     */
    public static void configureJFrameWorkarounds( JFrame frame )
    {
        // Each call adds another listener, so configuring the same frame twice repaints twice per
        // event.
        frame.addWindowListener( new JFrameWindowListenerImpl( frame ) );
    }

    /**
     * Adds a listener that repaints the dialog's content pane on window events.
     * @param dialog
     */
    public static void configureJDialogWorkarounds( JDialog dialog )
    {
        dialog.addWindowListener( new JDialogWindowListenerImpl( dialog ) );
    }

    /**
     * Repaints the frame's content pane on open, deiconify, activate and deactivate.
     */
    private static class JFrameWindowListenerImpl extends WindowAdapter
    {
        private final JFrame frame;

        public JFrameWindowListenerImpl( final JFrame frame )
        {
            this.frame = frame;
        }

        @Override
        public void windowOpened( WindowEvent e )
        {
            frame.getContentPane().repaint();
        }

        @Override
        public void windowDeiconified( WindowEvent e )
        {
            frame.getContentPane().repaint();
        }

        @Override
        public void windowActivated( WindowEvent e )
        {
            frame.getContentPane().repaint();
        }

        @Override
        public void windowDeactivated( WindowEvent e )
        {
            frame.getContentPane().repaint();
        }
    }
    /**
     * Repaints the dialog's content pane on open, deiconify, activate and deactivate.
     */
    private static class JDialogWindowListenerImpl extends WindowAdapter
    {
        private final JDialog dialog;

        public JDialogWindowListenerImpl( final JDialog dialog )
        {
            this.dialog = dialog;
        }

        @Override
        public void windowOpened( WindowEvent e )
        {
            dialog.getContentPane().repaint();
        }

        @Override
        public void windowDeiconified( WindowEvent e )
        {
            dialog.getContentPane().repaint();
        }

        @Override
        public void windowActivated( WindowEvent e )
        {
            dialog.getContentPane().repaint();
        }

        @Override
        public void windowDeactivated( WindowEvent e )
        {
            dialog.getContentPane().repaint();
        }
    }
} // End of GuiUtils
