/*
 * Keeps one shared list of desktops, tracks which desktop is active, and provides the Swing
 * actions that act on that desktop or on its selected window. New desktops pass through
 * handleNewDesktop, which lists and indexes them by name, subscribes this controller as their
 * DesktopListener, and reports them to DesktopControllerListeners. Desktop events come back
 * through stateChanged, which may change the active desktop or drop a removed one, then calls
 * update on every mapped action. saveState and loadState persist the open desktops as numbered
 * child preference nodes, together with the active name and the mode. getInstance and
 * getJTInstance share one instance field, so whichever runs first decides which action set exists.
 */
package com.peltalor.swingext.desktop;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.DynamicAction;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

public class DesktopController implements DesktopListener,
        PreferenceConfigurable {

    public static final int MAX_WINDOWS = 100;

    /**
     * Keys for getAction. Only the constructor that built the instance decides which keys are
     * mapped, and getAction returns null for a key that is not mapped.
     */
    public static final String CASCADE_WINDOWS_ACTION = "CascadeWindows";
    public static final String CLOSE_WINDOWS_ACTION = "CloseWindows";
    public static final String CLOSE_DESKTOP_ACTION = "CloseDesktop";
    public static final String CLOSE_WINDOW_ACTION = "CloseWindow";
    public static final String COPY_DESKTOP_ACTION = "CopyDesktop";
    public static final String COPY_WINDOW_ACTION = "CopyWindow";
    public static final String ICONIFY_ALL_WINDOWS_ACTION = "IconifyAllWindows";
    public static final String ICONIFY_DESKTOP_ACTION = "IconifyDesktop";
    public static final String ICONIFY_WINDOW_ACTION = "IconifyWindow";
    public static final String MOVE_WINDOW_ACTION = "MoveWindow";
    public static final String NEW_SCREEN_DESKTOP_ACTION = "NewScreenDesktop";
    public static final String RENAME_DESKTOP_ACTION = "RenameDesktop";
    public static final String RENAME_WINDOW_ACTION = "RenameWindow";
    public static final String RESTORE_ALL_WINDOWS_ACTION = "RestoreAllWindows";
    public static final String HORIZONTAL_TILE_ACTION = "HorizontalTile";
    public static final String VERTICAL_TILE_ACTION = "VerticalTile";
    public static final String RESET_ALWAYS_ON_TOP_ACTION = "ResetAOT";

    /**
     * saveState and loadState write these keys on the controller's node. Each desktop is stored in
     * a child node named by its index ("0", "1", ...), under a "state" subnode.
     */
    private static final String ACTIVE_DESKTOP_KEY = "active";
    private static final String DESKTOP_COUNT_KEY = "count";
    private static final String DESKTOP_TYPE_KEY = "type";
    private static final String DESKTOP_STATE_KEY = "state";

    /**
     * The only two values setMode accepts. Any other value throws IllegalArgumentException.
     */
    public static final int SCREEN_DESKTOP_TYPE = 0;
    public static final int MDI_DESKTOP_TYPE = 1;

    /**
     * Holds labels, mnemonics, prompts and icons. getString throws MissingResourceException for a
     * missing key, and only the mnemonic lookups below catch it.
     */
    private static final ResourceBundle resourceBundle =
            ResourceBundle.getBundle( "com.peltalor.swingext.desktop.desktop_resources" );

    /**
     * The one-argument BasicOperation constructor sets this as the default small icon, and some
     * subclasses then replace or clear it.
     */
    private static final Icon BLANK_ICON =
            ImageManager.getLocalizedImageIcon( resourceBundle, "Blank_image" );

    private static final String desktopString =
            resourceBundle.getString( "Desktop" );
    /**
     * Chosen in the static block by text direction. buildDesktopName formats them with the base
     * name as argument 0 and a counter as argument 1.
     */
    private static final String newDesktopFormat;
    private static final String copyDesktopFormat;

    /**
     * A scratch argument array that buildDesktopName reuses on every attempt instead of allocating
     * a new one.
     */
    private static final Object[] desktopFormatArgs = new Object[2];

    static {
        // Chooses the left-to-right or right-to-left variants once, when the class loads.
        boolean isLtoR = GuiUtils.isLeftToRight();
        newDesktopFormat = resourceBundle.getString(
                isLtoR ? "NewDesktopStringLtoR" : "NewDesktopStringRtoL" );
        copyDesktopFormat = resourceBundle.getString(
                isLtoR ? "CopyDesktopStringLtoR" : "CopyDesktopStringRtoL" );
    }

    /**
     * Shared by getInstance and getJTInstance, so the first of the two to run decides which
     * constructor's action set every later caller gets.
     */
    private static DesktopController instance = null;

    /**
     * Only stored and returned by this class.
     */
    private boolean windowAlert = false;

    private ExtendedDesktopPane desktopPane = new ExtendedDesktopPane();

    /**
     * Starts as SCREEN_DESKTOP_TYPE. loadState assigns it directly, which skips setMode's check
     * and does not pass the value to existing desktops.
     */
    private int mode = SCREEN_DESKTOP_TYPE;

    /**
     * Created lazily inside the synchronized add method. fireStateChanged sends nothing while it
     * is still null.
     */
    private EventListenerList listenerList;

    /**
     * Read by every action at update and perform time. It is changed only through
     * setActiveDesktop.
     */
    private Desktop activeDesktop;

    /**
     * Keeps desktops in creation order. Index 0 is the fallback that closeDesktop activates and
     * the default in promptForDesktop.
     */
    private ArrayList<Desktop> desktopList = new ArrayList<Desktop>( 10 );

    /**
     * A name index kept in step with desktopList by handleNewDesktop and handleDesktopRemoval.
     * renameDesktop moves the entry to the new key.
     */
    private HashMap<String, Desktop> desktopMap = new HashMap<String, Desktop>( 10, 1 );

    /**
     * Filled by a constructor and by createWindowActions. updateActionStates walks all of its
     * values.
     */
    private final HashMap<String, Action> actionMap = new HashMap<String, Action>( 18, 1 );

    /**
     * addSingletonWindow keeps this list free of duplicates.
     */
    private ArrayList<ManagedWindow> singletonWindowList = new ArrayList();

    private Hashtable definedWindows = null;

    /**
     * These command strings go in the ActionEvents that CreateNewWindowAction and
     * CloseWindowAction forward to the listeners added with addActionListener.
     */
    public final static String CREATE_NEWWINDOW_ACTION = "CreateNewWindow";

    public final static String CLOSE_NEWWINDOW_ACTION = "CloseNewWindow";

    private List< ActionListener> actionListeners = new LinkedList<ActionListener>();
    /**
     * true makes getWindowMenu offer only the always-on-top reset, because the JTrader constructor
     * maps no arrange actions.
     */
    private boolean isJTraderToolBar = false;
    /**
     * getAvailableSpace uses this to keep tiled windows below a wide toolbar.
     */
    private JFrame toolBarFrame;

    /**
     * Maps the full action set. updateActionStates runs last so each action starts with the
     * enabled state that fits "no active desktop". For example, CloseDesktopAction starts
     * disabled.
     */
    private DesktopController() {
        actionMap.put( CASCADE_WINDOWS_ACTION, new CascadeAction() );
        actionMap.put( CLOSE_WINDOWS_ACTION, new CloseAllWindowsAction() );
        actionMap.put( CLOSE_DESKTOP_ACTION, new CloseDesktopAction() );
        actionMap.put( CLOSE_WINDOW_ACTION, new CloseWindowAction() );
        actionMap.put( COPY_DESKTOP_ACTION, new CopyDesktopAction() );
        actionMap.put( COPY_WINDOW_ACTION, new CopyWindowAction() );
        actionMap.put( ICONIFY_ALL_WINDOWS_ACTION, new IconifyAllWindowsAction() );
        actionMap.put( ICONIFY_DESKTOP_ACTION, new IconifyDesktopAction() );
        actionMap.put( ICONIFY_WINDOW_ACTION, new IconifyWindowAction() );
        actionMap.put( MOVE_WINDOW_ACTION, new MoveWindowAction() );
        actionMap.put( NEW_SCREEN_DESKTOP_ACTION, new NewScreenDesktopAction() );
        actionMap.put( RENAME_DESKTOP_ACTION, new RenameDesktopAction() );
        actionMap.put( RENAME_WINDOW_ACTION, new RenameWindowAction() );
        actionMap.put( RESTORE_ALL_WINDOWS_ACTION, new RestoreAllWindowsAction() );
        actionMap.put( HORIZONTAL_TILE_ACTION, new TileHorizontalAction() );
        actionMap.put( VERTICAL_TILE_ACTION, new TileVerticalAction() );
        actionMap.put( RESET_ALWAYS_ON_TOP_ACTION, new ResetAlwaysOnTopAction() );
        updateActionStates();
    }

    /**
     * The desktopName argument is not used. Only desktop, new-window and always-on-top actions are
     * mapped here, so cascade, tile, iconify-all and move return null from getAction.
     */
    private DesktopController( String desktopName ) {
        isJTraderToolBar = true;
        actionMap.put( NEW_SCREEN_DESKTOP_ACTION, new NewScreenDesktopAction( "New Desktop" ) );
        actionMap.put( CLOSE_DESKTOP_ACTION, new CloseDesktopAction( "Desktop" ) );
        actionMap.put( COPY_DESKTOP_ACTION, new CopyDesktopAction( "Desktop" ) );
        actionMap.put( RENAME_DESKTOP_ACTION, new RenameDesktopAction( "Desktop" ) );
        actionMap.put( CREATE_NEWWINDOW_ACTION, new CreateNewWindowAction() );
        actionMap.put( RESET_ALWAYS_ON_TOP_ACTION, new ResetAlwaysOnTopAction() );
        // The window actions must be mapped before any updateActionStates or
        // updateWindowActionStates call, because both cast each entry they find.
        createWindowActions();
        updateActionStates();
    }

    /**
     * getAvailableSpace reads this frame's size and screen position when tiling.
     */
    public void registerToolBar( JFrame toolbar ) {
        toolBarFrame = toolbar;
    }

    public void setIsJTraderToolBar( boolean isJTraderToolBar ) {
        this.isJTraderToolBar = isJTraderToolBar;
    }

    public boolean isJTraderToolBar() {
        return isJTraderToolBar;
    }

    /**
     * Replaces any existing rename, copy and close window entries with the JTrader variants. Those
     * variants use the two-argument BasicOperation constructor, so they get no mnemonic and no
     * icon.
     */
    public void createWindowActions() {
        actionMap.put( RENAME_WINDOW_ACTION, new RenameWindowAction( "Window" ) );
        actionMap.put( COPY_WINDOW_ACTION, new CopyWindowAction( "Window" ) );
        actionMap.put( CLOSE_WINDOW_ACTION, new CloseWindowAction( "Window" ) );
    }

    /**
     * Refreshes only the three window actions. All three keys must be mapped, and each value must
     * be a DynamicAction for the cast to succeed.
     */
    public void updateWindowActionStates() {
        ( (DynamicAction) actionMap.get( RENAME_WINDOW_ACTION ) ).update();
        ( (DynamicAction) actionMap.get( COPY_WINDOW_ACTION ) ).update();
        ( (DynamicAction) actionMap.get( CLOSE_WINDOW_ACTION ) ).update();

    }

    public void addActionListener( ActionListener listener ) {
        actionListeners.add( listener );
    }

    public void removeActionListener( ActionListener listener ) {
        actionListeners.remove( listener );
    }

    /**
     * Calls the listeners one at a time on the calling thread, in the order they were added.
     */
    private void fireActionEvent( ActionEvent ae ) {

        for( ActionListener listener : actionListeners ) {
            listener.actionPerformed( ae );
        }
    }

    /**
     * Builds the full action set on the first call. If getJTInstance ran first, this returns that
     * smaller instance instead.
     */
    public static DesktopController getInstance() {
        if( instance == null ) {
            instance = new DesktopController();
        }
        return instance;
    }

    /**
     * Builds the JTrader action set only when no instance exists yet. Otherwise it returns the
     * existing instance, whichever kind it is.
     */
    public static DesktopController getJTInstance() {
        if( instance == null ) {
            instance = new DesktopController( null );
        }
        return instance;
    }

    /**
     * Adds up getWindowCount over every desktop still in desktopList.
     */
    public int getTotalWindowCount() {
        int count = 0;
        Desktop dt;
        Iterator iter = getDesktops();
        while( iter.hasNext() ) {
            dt = (Desktop) iter.next();
            count += dt.getWindowCount();
        }

        return count;
    }

    public void setWindowAlert( boolean b ) {
        windowAlert = b;
    }

    public boolean getWindowAlert() {
        return windowAlert;
    }

    /**
     * Casts every listed desktop to DualDesktop, the type createDesktop builds. Any other Desktop
     * type in the list would fail the cast.
     */
    public void updateCompionentTree() {
        DualDesktop desktop;
        Iterator desktops = getDesktops();
        while( desktops.hasNext() ) {
            desktop = (DualDesktop) desktops.next();
            desktop.updateCompionentTree();
        }
    }

    /**
     * Returns null for a name the active constructor did not map. The cast holds because every
     * mapped action extends BasicOperation.
     */
    public BasicAction getAction( String name ) {
        return (BasicAction) actionMap.get( name );
    }

    /**
     * A live iterator over desktopList. Adding or removing desktops during the iteration would
     * break it.
     */
    public Iterator getDesktops() {
        return desktopList.iterator();
    }

    public ExtendedDesktopPane getDesktopPane() {
        return desktopPane;
    }

    /**
     * A snapshot array in list order, which later list changes do not affect.
     */
    public Desktop[] getDesktopArray() {
        int count = desktopList.size();
        Desktop[] desktops = new Desktop[count];
        return (Desktop[]) ( (Desktop[]) desktopList.toArray( desktops ) );
    }

    public int getDesktopCount() {
        return desktopList.size();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Rejects values other than the two constants and ignores a call with the current mode.
     * Otherwise it stores the mode and passes it on to each DualDesktop.
     */
    public void setMode( int mode ) {
        if( ( mode != SCREEN_DESKTOP_TYPE ) && ( mode != MDI_DESKTOP_TYPE ) ) {
            throw new IllegalArgumentException( "DesktopController.setMode: " +
                    "Invalid mode(" + mode + ")" );
        }
        if( this.mode == mode ) {
            return;
        }
        this.mode = mode;
        Iterator i = getDesktops();
        while( i.hasNext() ) {
            Desktop desktop = (Desktop) i.next();
            if(desktop instanceof DualDesktop) {
                ((DualDesktop) desktop).setMode( mode );
            }            
        }
    }

    /**
     * Searches by the given window's runtime class, so the result may be that same window.
     */
    public ManagedWindow getFirstInstance( ManagedWindow win ) {
        return getFirstInstance( win.getClass() );
    }

    /**
     * Compares exact classes, so subclasses do not match. It scans desktops in list order and each
     * desktop's windows in its own order, returning the first match or null.
     */
    public ManagedWindow getFirstInstance( Class clazz ) {
        ManagedWindow win;
        Iterator windows;

        Iterator desktops = getDesktops();
        while( desktops.hasNext() ) {
            windows = ( (Desktop) desktops.next() ).getWindows();
            while( windows.hasNext() ) {
                win = (ManagedWindow) windows.next();
                if( win.getClass().equals( clazz ) ) {
                    return win;
                }

            }
        }
        return null;
    }

    public void setDefinedWindows( Hashtable dw ) {
        definedWindows = dw;
    }

    public Hashtable getDefinedWindows() {
        return definedWindows;
    }

    /**
     * Uses equals through contains, so adding the same window twice keeps one entry.
     */
    public void addSingletonWindow( ManagedWindow win ) {
        if( !singletonWindowList.contains( win ) ) {
            singletonWindowList.add( win );
        }
    }

    public void removeSingletonWindow( ManagedWindow win ) {
        singletonWindowList.remove( win );
    }

    public Iterator getSingletonWindows() {
        return singletonWindowList.iterator();
    }

    /**
     * The type argument is ignored. Every overload ends in createDesktop(String, boolean) and
     * builds a DualDesktop.
     */
    public Desktop createDesktop( int desktopType ) {
        return createDesktop();
    }

    public Desktop createDesktop( int desktopType, String name ) {
        return createDesktop( name, true );
    }

    public Desktop createDesktop() {
        return createDesktop( null, true );
    }

    /**
     * A null name, or one already used by an open desktop, is replaced by a generated name, so a
     * requested name is never refused. For example, asking for an existing name gives the first
     * free name that newDesktopFormat produces.
     */
    public Desktop createDesktop( String name, boolean setActiveDesktop ) {
        if( name == null || !isNameUnique( name ) ) {
            name = buildDesktopName( newDesktopFormat, desktopString );
        }
        Desktop desktop = new DualDesktop( name, this );
        handleNewDesktop( desktop, setActiveDesktop );
        return desktop;
    }

    /**
     * Returns null when no desktop is indexed under the name. Lookups are exact and
     * case-sensitive, because this is a HashMap.
     */
    public Desktop getDesktopByName( String name ) {
        return (Desktop) desktopMap.get( name );
    }

    /**
     * Builds a new menu on every call. The mnemonic is the first character of the "WindowMnemonic"
     * resource.
     */
    public JMenu getWindowMenu() {
        JMenu windowMenu = new JMenu( resourceBundle.getString( "Window" ) );
        windowMenu.setMnemonic( resourceBundle.getString(
                "WindowMnemonic" ).charAt( 0 ) );
        if( isJTraderToolBar ) {
            // The JTrader action set has no arrange actions.
            getAction( RESET_ALWAYS_ON_TOP_ACTION ).addTo( windowMenu );
            return windowMenu;
        }
        getAction( CASCADE_WINDOWS_ACTION ).addTo( windowMenu );
        getAction( HORIZONTAL_TILE_ACTION ).addTo( windowMenu );
        getAction( VERTICAL_TILE_ACTION ).addTo( windowMenu );
        getAction( CLOSE_WINDOWS_ACTION ).addTo( windowMenu );
        getAction( ICONIFY_ALL_WINDOWS_ACTION ).addTo( windowMenu );
        getAction( RESTORE_ALL_WINDOWS_ACTION ).addTo( windowMenu );
        getAction( RESET_ALWAYS_ON_TOP_ACTION ).addTo( windowMenu );
        return windowMenu;
    }

    /**
     * Clearing SMALL_ICON changes the shared action itself, so every menu that already holds it,
     * or uses it later, also loses the icon.
     */
    public JMenu getOptionsMenu( boolean hideMenuIcon ) {
        JMenu optionsMenu = new JMenu( resourceBundle.getString( "OptionsMenu" ) );
        BasicAction aotAction = getAction( RESET_ALWAYS_ON_TOP_ACTION );

        if( hideMenuIcon ) {
            aotAction.putValue( Action.SMALL_ICON, null );
        }

        aotAction.addTo( optionsMenu );
        return optionsMenu;
    }

    public Desktop getActiveDesktop() {
        return activeDesktop;
    }

    /**
     * The field is assigned before the setActive calls. A re-entrant call for the same desktop,
     * for example through stateChanged, then stops at the equality check. The old desktop is
     * deactivated first, and listeners get type 0 with the new desktop, which may be null.
     */
    public void setActiveDesktop( Desktop desktop ) {
        if( desktop != activeDesktop ) {
            Desktop oldActiveDesktop = activeDesktop;
            activeDesktop = desktop;
            if( oldActiveDesktop != null ) {
                oldActiveDesktop.setActive( false );
            }
            if( desktop != null ) {
                desktop.setActive( true );
            }
            fireStateChanged( 0, desktop );
        }
    }

    /**
     * The parameter hides the activeDesktop field and holds a name. A stored name is skipped if,
     * after trimming, it equals that name ignoring case: " desktop 1 " matches "Desktop 1". Every
     * AbstractManagedWindow on each other desktop is passed to Utils.activateOrDeactivate with
     * false and a fresh HashSet.
     */
    public void deactivateDesktops( String activeDesktop ) {
        Iterator<String> deskTopKeyIterator = desktopMap.keySet().iterator();
        while( deskTopKeyIterator.hasNext() ) {
            String desktopName = deskTopKeyIterator.next();
            if( desktopName != null && !desktopName.trim().equalsIgnoreCase( activeDesktop ) ) {
                Desktop desktop = getDesktopByName( desktopName );

                Iterator windows;

                ManagedWindow win;

                windows = desktop.getWindows();
                while( windows.hasNext() ) {
                    win = (ManagedWindow) windows.next();
                    if( win instanceof AbstractManagedWindow ) {
                        com.peltalor.util.Utils.activateOrDeactivate( (AbstractManagedWindow) win, false, new HashSet() );
                    }

                }
            }
        }

    }

    /**
     * Calls setIconified only when the state would actually change.
     */
    public void setDesktopIconified( Desktop desktop, boolean iconified ) {
        if( iconified != desktop.isIconified() ) {
            desktop.setIconified( iconified );
        }
    }

    public boolean isDesktopIconified( Desktop desktop ) {
        return desktop.isIconified();
    }

    /**
     * Closes the desktop only once, then activates the first desktop in the list. The array is
     * read after close, so if close already removed the desktop through stateChanged, the first
     * remaining desktop becomes active.
     */
    public void closeDesktop( Desktop desktop ) {
        if( !desktop.isClosed() ) {
            desktop.close();
        }
        Desktop dTops[] = getDesktopArray();
        if( dTops.length > 0 ) {
            setActiveDesktop( dTops[0] );
            // setActiveDesktop does nothing when dTops[0] is already active, so this call still
            // tells that desktop it is active.
            dTops[0].setActive( true );
        }
    }

    /**
     * Always takes index 0 and also removes it here, so the loop ends even if closing fires no
     * removal event. If the event already removed it, the remove call has no effect.
     */
    public void closeAllDesktops() {
        while( !desktopList.isEmpty() ) {
            Desktop desktop = (Desktop) desktopList.get( 0 );
            closeDesktop( desktop );
            desktopList.remove( desktop );
        }
    }

    /**
     * The new name comes from copyDesktopFormat, based on the source desktop's name.
     * handleNewDesktop activates the copy only if no desktop is active yet.
     */
    public Desktop copyDesktop( Desktop desktop ) {
        String name = buildDesktopName( copyDesktopFormat, desktop.getName() );
        Desktop newDesktop = desktop.copy( name );
        handleNewDesktop( newDesktop );
        return newDesktop;
    }

    /**
     * Refuses the current name, and any name held by another open desktop. On refusal it returns
     * false and changes nothing. On success it moves the map key and sends listeners type 3.
     */
    public boolean renameDesktop( Desktop desktop, String name ) {
        boolean ok = false;
        String oldName = desktop.getName();
        if( !( name.equals( oldName ) ) && isNameUnique( name ) ) {
            desktop.setName( name );
            desktopMap.remove( oldName );
            desktopMap.put( name, desktop );
            handleRenameDesktop( desktop );
            ok = true;
        }
        return ok;
    }

    /**
     * Returns the controller-wide mode whatever desktop is passed.
     */
    public int getDesktopType( Desktop desktop ) {
        return mode;
    }

    /**
     * Does nothing when the window cannot be copied or copyWindow returns null. Otherwise the copy
     * is added to the target, which may be the window's own desktop.
     */
    public void copyWindow( final ManagedWindow window,
            final Desktop targetDesktop ) {
        if( window.canCopy() ) {
            ManagedWindow newWindow = window.copyWindow();
            if( newWindow != null ) {
                final ManagedWindow win = newWindow;
                targetDesktop.addWindow( win, true );
            }
        }
    }

    /**
     * Returns at once when the target is the window's own desktop. Otherwise the window leaves its
     * source first, and its bounds are set to null before it joins the target.
     */
    public void moveWindow( final ManagedWindow window,
            final Desktop targetDesktop ) {
        Desktop source = window.getDesktop();
        if( targetDesktop != source ) {
            if( source != null ) {
                source.removeWindow( window );
            }
            window.setWindowBounds( null );
            targetDesktop.addWindow( window, true );
        }
    }

    /**
     * Synchronized so that two first-time callers cannot each create a list.
     */
    public synchronized void addDesktopControllerListener( DesktopControllerListener l ) {
        if( listenerList == null ) {
            listenerList = new EventListenerList();
        }
        listenerList.add( DesktopControllerListener.class, l );
    }

    /**
     * Does nothing if no listener was ever added.
     */
    public synchronized void removeDesktopControllerListener( DesktopControllerListener l ) {
        if( listenerList != null ) {
            listenerList.remove( DesktopControllerListener.class, l );
        }
    }

    @Override
    public void saveState( Preferences node ) throws BackingStoreException {
        // Preferences.clear removes this node's keys but not its child nodes. Children left from
        // an earlier save with a higher index stay, but loadState reads only up to the stored
        // count.
        node.clear();
        if( activeDesktop != null ) {
            node.put( ACTIVE_DESKTOP_KEY, activeDesktop.getName() );
        }
        int count = desktopList.size();
        int index = 0;
        // Closed desktops are skipped and indexes stay consecutive. For example, [A open, B
        // closed, C open] is saved as "0"=A and "1"=C, with count 2.
        for( int i = 0; i < count; i++ ) {
            Desktop desktop = (Desktop) desktopList.get( i );
            if( !desktop.isClosed() ) {
                Preferences desktopNode = node.node( String.valueOf( index++ ) );
                Preferences desktopStateNode = desktopNode.node( DESKTOP_STATE_KEY );
                desktop.saveState( desktopStateNode );
            }
        }
        node.putInt( DESKTOP_COUNT_KEY, index );
        node.putInt( DESKTOP_TYPE_KEY, mode );
    }

    @Override
    public void loadState( Preferences node ) throws BackingStoreException {
        // Clears the current desktops before rebuilding them. A missing count gives 0, which loads
        // no desktops.
        closeAllDesktops();
        int count = node.getInt( DESKTOP_COUNT_KEY, 0 );
        mode = node.getInt( DESKTOP_TYPE_KEY, SCREEN_DESKTOP_TYPE );
        for( int i = 0; i < count; i++ ) {
            String name = String.valueOf( i );
            if( node.nodeExists( name ) ) {
                Preferences desktopNode = node.node( name );
                if( desktopNode.nodeExists( DESKTOP_STATE_KEY ) ) {
                    Preferences desktopStateNode =
                            desktopNode.node( DESKTOP_STATE_KEY );
                    // Built without activating, so that the active one can be restored by name
                    // afterwards. Indexes with no node or no "state" subnode are skipped.
                    Desktop desktop = createDesktop( null, false );
                    desktop.loadState( desktopStateNode );
                }
            }
        }
        final String activeName = node.get( ACTIVE_DESKTOP_KEY, null );
        if( activeName != null ) {
            // Runs later on the event thread and finds the desktop by its name at that time. A
            // name that is no longer found passes null, which leaves no desktop active. Windows on
            // every other desktop are then deactivated.
            EventQueue.invokeLater( new Runnable() {
                @Override
                public void run() {
                    setActiveDesktop( getDesktopByName( activeName ) );
                    deactivateDesktops( activeName );
                }
            } );
        }
    }

    /**
     * Codes 0 and 3 activate the source desktop, code 1 clears it if it is active, and code 4 also
     * removes it from the list and the map. Any other code only refreshes the actions, which
     * happens after every branch.
     */
    public void stateChanged( DesktopEvent evt ) {
        Desktop desktop = (Desktop) evt.getSource();
        switch( evt.getType() ) {
            case 0:
                setActiveDesktop( desktop );
                break;
            case 1:
                if( desktop == activeDesktop ) {
                    setActiveDesktop( null );
                }
                break;
            case 3:
                setActiveDesktop( desktop );
                break;
            case 4:
                if( desktop == activeDesktop ) {
                    setActiveDesktop( null );
                }
                handleDesktopRemoval( desktop );
                break;
        }
        updateActionStates();
    }

    /**
     * getListeners returns an array copy, so a listener may add or remove listeners during
     * dispatch. All listeners receive the same event object.
     */
    private void fireStateChanged( int type, Desktop desktop ) {
        if( listenerList != null ) {
            DesktopControllerEvent evt = new DesktopControllerEvent( this, type, desktop );
            EventListener[] listeners = listenerList.getListeners( DesktopControllerListener.class );
            for( EventListener listener : listeners ) {
                ( (DesktopControllerListener) listener ).stateChanged( evt );
            }
        }
    }

    /**
     * Every mapped action extends BasicOperation and therefore DynamicAction, so each one's update
     * runs. Actions recompute their enabled state from activeDesktop at that moment.
     */
    private void updateActionStates() {
        BasicAction action;
        for( Action mappedAction : actionMap.values() ) {
            action = (BasicAction) mappedAction;
            if( action instanceof DynamicAction ) {
                ( (DynamicAction) action ).update();
            }
        }
    }

    private void handleNewDesktop( Desktop desktop ) {
        handleNewDesktop( desktop, true );
    }

    /**
     * The desktop is listed, indexed and subscribed before type 1 is sent, so listeners can
     * already find it by name. It becomes active only when none is active and the flag allows it.
     */
    private void handleNewDesktop( Desktop desktop, boolean setActiveDesktop ) {
        desktopList.add( desktop );
        desktopMap.put( desktop.getName(), desktop );
        desktop.addDesktopListener( this );
        fireStateChanged( 1, desktop );
        if( ( activeDesktop == null ) && setActiveDesktop ) {
            setActiveDesktop( desktop );
        }
    }

    private void handleRenameDesktop( Desktop desktop ) {
        fireStateChanged( 3, desktop );
    }

    /**
     * Undoes each step of handleNewDesktop, then sends listeners type 2.
     */
    private void handleDesktopRemoval( Desktop desktop ) {
        desktopList.remove( desktop );
        desktopMap.remove( desktop.getName() );
        desktop.removeDesktopListener( this );
        fireStateChanged( 2, desktop );
    }

    /**
     * Tries counters 1, 2, 3, ... until the formatted name is not used by an open desktop. If the
     * names for 1 and 2 are taken, the name for 3 is returned.
     */
    private String buildDesktopName( String format, String baseName ) {
        String name;
        for( int i = 1;; i++ ) {
            desktopFormatArgs[0] = baseName;
            desktopFormatArgs[1] = Utils.internInt( i );
            name = MessageFormat.format( format, desktopFormatArgs );
            if( isNameUnique( name ) ) {
                break;
            }
        }
        return name;
    }

    /**
     * Compares names exactly and case-sensitively. Closed desktops that are still listed do not
     * hold their name.
     */
    private boolean isNameUnique( String name ) {
        Iterator iter = desktopList.iterator();
        Desktop desktop;
        boolean found = false;
        while( iter.hasNext() && !found ) {
            desktop = (Desktop) iter.next();
            if( !desktop.isClosed() && name.equals( desktop.getName() ) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Swing reads an action's mnemonic as a key code: this is the one of the text's first
     * character, or null when the text is missing or empty.
     */
    private static Integer mnemonicKeyCode( String mnemonic ) {
        // A character with no key code gives KeyEvent.VK_UNDEFINED rather than null.
        return ( mnemonic == null || mnemonic.length() == 0 ) ? null
                : Integer.valueOf( KeyEvent.getExtendedKeyCodeForChar( mnemonic.charAt( 0 ) ) );
    }

    /**
     * Base of every action here. Subclasses set their enabled state in update, which
     * updateActionStates calls after each desktop event, and act on activeDesktop in
     * actionPerformed.
     */
    private abstract class BasicOperation extends DynamicAction {

        protected String nameString;
        /**
         * Cached by initForDesktop and initForWindow. Window actions therefore act on the window
         * that was selected at the last update, not the one selected at click time.
         */
        protected ManagedWindow activeWindow;

        /**
         * The name key must exist in the bundle, or getString throws. The mnemonic is optional,
         * since a missing key is caught and ignored.
         */
        BasicOperation( String name ) {
            super( name, null );
            this.nameString = resourceBundle.getString( name );
            putValue( Action.NAME, nameString );
            String mnemonicKey = name + "Mnemonic";
            try {
                String mnemonic = resourceBundle.getString( mnemonicKey );
                if( ( mnemonic != null ) && ( mnemonic.length() > 0 ) ) {
                    putValue( Action.MNEMONIC_KEY, mnemonicKeyCode( mnemonic ) );
                }
            } catch( MissingResourceException mre ) {
            }
            putValue( Action.SMALL_ICON, BLANK_ICON );
        }

        /**
         * The second argument is not used. This variant sets a label only, with no mnemonic and no
         * icon.
         */
        BasicOperation( String name, String selectedWindow ) {
            super( name, null );
            this.nameString = resourceBundle.getString( name );
            putValue( Action.NAME, nameString );

        }

        protected ManagedWindow getActiveWindow() {
            return activeDesktop != null ? activeDesktop.getSelectedWindow() : null;
        }

        /**
         * Enables the action whenever a desktop is active. Several subclasses then narrow this
         * with their own setEnabled call.
         */
        protected void initForDesktop() {
            this.activeWindow = activeDesktop == null ? null : activeDesktop.getSelectedWindow();
            setEnabled( activeDesktop != null );
        }

        /**
         * Enables the action only when the active desktop has a selected window.
         */
        protected void initForWindow() {
            this.activeWindow = activeDesktop == null ? null : activeDesktop.getSelectedWindow();
            setEnabled( activeWindow != null );
        }

        /**
         * Callers treat a null result as cancellation and stop prompting.
         */
        protected String promptForName( Component src, String title,
                Object prompt ) {
            String name = DialogPane.showInputDialog( src, prompt, title,
                    JOptionPane.PLAIN_MESSAGE );
            return name;
        }

        /**
         * At least one desktop must exist, because desktops[0] is the preselected choice. The
         * result is cast back to Desktop, and callers treat null as cancel.
         */
        protected Desktop promptForDesktop( Component src, String title,
                String prompt ) {

            Desktop[] desktops = getDesktopArray();
            Desktop selected = (Desktop) DialogPane.showInputDialog( src, prompt, title,
                    JOptionPane.PLAIN_MESSAGE, null, desktops, desktops[0] );
            return selected;
        }
    }

    /**
     * update does nothing, so this action stays enabled. The string argument only selects the
     * JTrader label key.
     */
    private class NewScreenDesktopAction extends BasicOperation {

        NewScreenDesktopAction() {
            super( "ScreenDesktop" );
            putValue( Action.SMALL_ICON, null );
        }

        NewScreenDesktopAction( String newDesktop ) {
            super( "JT_NewDesktop" );
            putValue( Action.SMALL_ICON, null );
        }

        public void update() {
        }

        public void actionPerformed( ActionEvent evt ) {
            // createDesktop activates the new desktop only if none is active, so it is made
            // visible and then activated explicitly.
            Desktop desktop = createDesktop();
            if( desktop != null ) {
                desktop.setVisible( true );
                setActiveDesktop( desktop );
            }
        }
    }

    private class CopyDesktopAction extends BasicOperation {

        CopyDesktopAction() {
            super( "CopyAction" );
            putValue( Action.SMALL_ICON, ImageManager.getLocalizedImageIcon(
                    resourceBundle, "Copy_image" ) );
        }

        CopyDesktopAction( String desktopName ) {
            super( "JT_CopyAction" );
        }

        public void update() {
            initForDesktop();
        }

        /**
         * copyDesktop may leave the old desktop active, so the copy is activated here before it is
         * shown.
         */
        public void actionPerformed( ActionEvent evt ) {
            if( activeDesktop != null ) {
                Desktop desktop = copyDesktop( activeDesktop );
                if( desktop != null ) {
                    setActiveDesktop( desktop );
                    desktop.setVisible( true );
                }
            }
        }
    }

    private class CloseDesktopAction extends BasicOperation {

        CloseDesktopAction() {
            super( "CloseAction" );
            putValue( Action.SMALL_ICON, ImageManager.getLocalizedImageIcon(
                    resourceBundle, "Close_image" ) );
        }

        CloseDesktopAction( String desktopName ) {
            super( "JT_DeleteAction" );
        }

        /**
         * Enabled only with more than one desktop and an active desktop that holds no windows. For
         * example, two desktops with an empty active one give enabled, while a single desktop
         * never can be closed this way.
         */
        public void update() {
            initForDesktop();
            setEnabled( ( desktopList.size() > 1 ) &&
                    ( activeDesktop != null ) &&
                    activeDesktop.getWindowCount() == 0 );
        }

        public void actionPerformed( ActionEvent evt ) {
            if( activeDesktop != null ) {
                closeDesktop( activeDesktop );
            }
        }
    }

    private class CloseAllWindowsAction extends BasicOperation {

        CloseAllWindowsAction() {
            super( "CloseAllAction" );
        }

        public void update() {
            initForDesktop();
            setEnabled( activeDesktop != null && 
                    activeDesktop.getWindowCount() > 0 );
        }

        public void actionPerformed( ActionEvent evt ) {
            if( activeDesktop != null ) {
                // Runs the desktop's own closeAll. Action states refresh when the desktop reports
                // back through stateChanged.
                activeDesktop.closeAll();
            }
        }
    }

    private class IconifyDesktopAction extends BasicOperation {

        private String iconifyString;
        private String restoreString;
        private String iconifyMnemonic;
        private String restoreMnemonic;

        /**
         * If the first mnemonic lookup throws, both mnemonics stay null. If only the second
         * throws, just the restore mnemonic stays null.
         */
        IconifyDesktopAction() {
            super( "IconifyAction" );
            this.iconifyString = resourceBundle.getString(
                    "IconifyAction" );
            this.restoreString = resourceBundle.getString(
                    "RestoreAction" );
            try {
                iconifyMnemonic = resourceBundle.getString(
                        "IconifyActionMnemonic" );
                restoreMnemonic = resourceBundle.getString(
                        "RestoreActionMnemonic" );
            } catch( MissingResourceException mre ) {
            }
        }

        /**
         * The label and mnemonic follow the desktop's state. An iconified active desktop shows
         * restoreString formatted with its name. With no active desktop, an empty pattern and a
         * null mnemonic are used.
         */
        public void update() {
            setEnabled( activeDesktop != null );
            String formatString = "";
            String mnemonicString = "";
            if( activeDesktop != null ) {
                formatString = activeDesktop.isIconified() ? restoreString : iconifyString;
                mnemonicString = activeDesktop.isIconified() ? restoreMnemonic : iconifyMnemonic;
            }
            putValue( Action.NAME, MessageFormat.format( formatString,
                    activeDesktop == null ? "" : activeDesktop.getName() ) );
            putValue( Action.MNEMONIC_KEY, mnemonicKeyCode( mnemonicString ) );
        }

        public void actionPerformed( ActionEvent evt ) {
            if( activeDesktop != null ) {
                activeDesktop.setIconified( !activeDesktop.isIconified() );
            }
        }
    }

    private class RenameDesktopAction extends BasicOperation {

        private String prompt;
        private String errorPrompt;

        RenameDesktopAction() {
            super( "RenameAction" );
            this.prompt = resourceBundle.getString(
                    "DesktopNamePrompt" );
            this.errorPrompt = resourceBundle.getString(
                    "DesktopNameErrorPrompt" );
        }

        RenameDesktopAction( String desktopName ) {
            super( "JT_RenameAction" );
            this.prompt = resourceBundle.getString(
                    "JT_RenamePrompt" );
            this.errorPrompt = resourceBundle.getString(
                    "DesktopNameErrorPrompt" );
        }

        public void update() {
            initForDesktop();
        }

        /**
         * Asks again until a rename succeeds, and returns on cancel. Blank input repeats the same
         * prompt. A refused name, including the desktop's current name or another open desktop's
         * name, switches to the error prompt.
         */
        public void actionPerformed( ActionEvent evt ) {
            if( activeDesktop != null ) {
                Component comp = GuiUtils.getTopLevelComponent(
                        (Component) evt.getSource() );
                String fullPrompt = MessageFormat.format( prompt,
                        activeDesktop.getName() );
                boolean ok = false;
                while( !ok ) {
                    String name = promptForName( comp,
                            resourceBundle.getString( "NameDialogTitle" ),
                            fullPrompt );
                    if( name == null ) {
                        return;
                    } else {
                        name = name.trim();
                        if( !name.equals( "" ) ) {
                            ok = renameDesktop( activeDesktop, name );
                            if( !ok ) {
                                fullPrompt = MessageFormat.format( errorPrompt,
                                        activeDesktop.getName() );
                            }
                        }
                    }
                }
            }
        }
    }

    private class IconifyAllWindowsAction extends BasicOperation {

        IconifyAllWindowsAction() {
            super( "IconifyAllAction" );
        }

        /**
         * Enabled only when the active desktop holds at least one window, as in the restore,
         * cascade and tile actions.
         */
        public void update() {
            initForDesktop();
            setEnabled( activeDesktop != null && 
                    activeDesktop.getWindowCount() > 0 );
        }

        public void actionPerformed( ActionEvent evt ) {
            if( activeDesktop != null ) {
                activeDesktop.iconifyAll();
            }
        }
    }

    private class RestoreAllWindowsAction extends BasicOperation {

        RestoreAllWindowsAction() {
            super( "RestoreAllAction" );
        }

        public void update() {
            initForDesktop();
            setEnabled( activeDesktop != null && 
                    activeDesktop.getWindowCount() > 0 );
        }

        public void actionPerformed( ActionEvent evt ) {
            if( activeDesktop != null ) {
                activeDesktop.restoreAll();
            }
        }
    }

    private class CascadeAction extends BasicOperation {

        CascadeAction() {
            super( "Cascade" );
            putValue( Action.SMALL_ICON, ImageManager.getLocalizedImageIcon(
                    resourceBundle, "Cascade_image" ) );
        }

        public void update() {
            initForDesktop();
            setEnabled( activeDesktop != null && 
                    activeDesktop.getWindowCount() > 0 );
        }

        public void actionPerformed( ActionEvent evt ) {
            if( activeDesktop != null ) {
                activeDesktop.cascadeWindows();
            }
        }
    }

    private class TileHorizontalAction extends BasicOperation {

        TileHorizontalAction() {
            super( "TileH" );
            putValue( Action.SMALL_ICON, ImageManager.getLocalizedImageIcon(
                    resourceBundle, "HTile_image" ) );
        }

        public void update() {
            initForDesktop();
            setEnabled( activeDesktop != null && 
                    activeDesktop.getWindowCount() > 0 );
        }

        public void actionPerformed( ActionEvent evt ) {
            if( activeDesktop != null ) {
                // A non-null area means a wide toolbar is registered, so windows are tiled below
                // it.
                if( getAvailableSpace() != null ) {
                    activeDesktop.horizontalTile( getAvailableSpace() );
                } else {
                    activeDesktop.horizontalTile();
                }
            }
        }
    }

    private class TileVerticalAction extends BasicOperation {

        TileVerticalAction() {
            super( "TileV" );
            putValue( Action.SMALL_ICON, ImageManager.getLocalizedImageIcon(
                    resourceBundle, "VTile_image" ) );
        }

        public void update() {
            initForDesktop();
            setEnabled( activeDesktop != null && 
                    activeDesktop.getWindowCount() > 0 );
        }

        public void actionPerformed( ActionEvent evt ) {
            if( activeDesktop != null ) {
                if( getAvailableSpace() != null ) {
                    activeDesktop.verticalTile( getAvailableSpace() );
                } else {
                    activeDesktop.verticalTile();
                }
            }
        }
    }

    /**
     * Returns a rectangle only when a toolbar is registered and is no taller than it is wide, and
     * null otherwise. Toolbar bottom at y=40 in a 1600x1000 window area gives (0, 40, 1600, 960).
     * Callers must check that a desktop is active, and the toolbar must be showing for
     * getLocationOnScreen.
     */
    private Rectangle getAvailableSpace() {
        Rectangle rectangle = null;
        Point toolbarLocation;

        if( toolBarFrame != null && toolBarFrame.getSize().height <= toolBarFrame.getSize().width ) {
            toolbarLocation = toolBarFrame.getLocationOnScreen();
            int y = toolbarLocation.y + toolBarFrame.getSize().height;

            int availableHeight = (int) this.getActiveDesktop().getWindowAreaBounds().height - y;
            int availableWidth = (int) this.getActiveDesktop().getWindowAreaBounds().width;
            rectangle = new Rectangle( 0, y, availableWidth, availableHeight );
            return rectangle;
        }
        return rectangle;
    }

    private class ResetAlwaysOnTopAction extends BasicOperation {

        ResetAlwaysOnTopAction() {
            super( "ResetAOT" );
        }

        public void update() {
            initForDesktop();
        }

        public void actionPerformed( ActionEvent evt ) {
            if( activeDesktop != null ) {
                // Runs the desktop's own reset for every window's always-on-top state.
                activeDesktop.resetAlwaysOnTopStatus();
            }
        }
    }

    private class CreateNewWindowAction extends BasicOperation {

        CreateNewWindowAction() {
            super( "JT_NewWindow" );
        }

        public void update() {
            initForDesktop();
        }

        /**
         * Creates no window itself. It forwards the triggering source and id to the
         * addActionListener listeners with CREATE_NEWWINDOW_ACTION as the command.
         */
        public void actionPerformed( ActionEvent evt ) {
            if( activeDesktop != null ) {
                fireActionEvent( new ActionEvent( evt.getSource(), evt.getID(), CREATE_NEWWINDOW_ACTION ) );
            }
        }
    }

    private class CopyWindowAction extends BasicOperation {

        /**
         * Field initializers run after the super constructor, so both constructors get these
         * strings.
         */
        private String prompt = resourceBundle.getString( "WindowCopyTargetPrompt" );
        private String title = resourceBundle.getString( "DestinationDialogTitle" );

        CopyWindowAction() {
            super( "CopyAction" );

            putValue( Action.SMALL_ICON, ImageManager.getLocalizedImageIcon(
                    resourceBundle, "Copy_image" ) );
        }

        CopyWindowAction( String JtraderStr ) {
            super( "JT_CopyAction" );
        }

        /**
         * Enabled only when a window is selected and that window reports canCopy.
         */
        public void update() {
            initForWindow();
            setEnabled( activeWindow != null && activeWindow.canCopy() );
        }

        public void actionPerformed( ActionEvent evt ) {
            if( activeWindow != null ) {
                // With at least one desktop the user picks the target, which may be the current
                // desktop. Cancelling copies nothing.
                if( getDesktopCount() >= 1 ) {
                    Component comp = GuiUtils.getTopLevelComponent( (Component) evt.getSource() );
                    String fullPrompt = MessageFormat.format( prompt, activeWindow.getWindowName() );
                    Desktop desktop = promptForDesktop( comp, title, fullPrompt );
                    if( desktop != null ) {
                        copyWindow( activeWindow, desktop );
                    }
                } else {
                    copyWindow( activeWindow, activeDesktop );
                }
            }
        }
    }

    private class CloseWindowAction extends BasicOperation {

        CloseWindowAction() {
            super( "CloseAction" );
            putValue( Action.SMALL_ICON, ImageManager.getLocalizedImageIcon(
                    resourceBundle, "Close_image" ) );
        }

        CloseWindowAction( String JtraderStr ) {
            super( "JT_CloseAction" );
        }

        public void update() {
            initForWindow();
        }

        public void actionPerformed( ActionEvent evt ) {
            // Closes the window cached at the last update, then forwards CLOSE_NEWWINDOW_ACTION to
            // the addActionListener listeners.
            if( activeWindow != null ) {
                activeWindow.close( true );
                fireActionEvent( new ActionEvent( evt.getSource(), evt.getID(), CLOSE_NEWWINDOW_ACTION ) );
            }
        }
    }

    private class IconifyWindowAction extends BasicOperation {

        private String iconifyString;
        private String restoreString;
        private String iconifyMnemonic;
        private String restoreMnemonic;

        IconifyWindowAction() {
            super( "IconifyAction" );
            this.iconifyString = resourceBundle.getString(
                    "IconifyAction" );
            this.restoreString = resourceBundle.getString(
                    "RestoreAction" );
            try {
                iconifyMnemonic = resourceBundle.getString(
                        "IconifyActionMnemonic" );
                restoreMnemonic = resourceBundle.getString(
                        "RestoreActionMnemonic" );

            } catch( MissingResourceException mre ) {
            }
        }

        /**
         * Refreshes the cached window itself instead of calling initForWindow. With no selection
         * the label falls back to iconifyString formatted with an empty name.
         */
        public void update() {
            activeWindow = activeDesktop == null ? null : activeDesktop.getSelectedWindow();
            setEnabled( activeWindow != null );
            String formatString = iconifyString;
            String mnemonicString = iconifyMnemonic;
            if( activeWindow != null ) {
                formatString = activeWindow.isIconified() ? restoreString : iconifyString;
                mnemonicString = activeWindow.isIconified() ? restoreMnemonic : iconifyMnemonic;
            }
            putValue( Action.NAME, MessageFormat.format( formatString,
                    activeWindow == null ? "" : activeWindow.getWindowName() ) );
            putValue( Action.MNEMONIC_KEY, mnemonicKeyCode( mnemonicString ) );
        }

        public void actionPerformed( ActionEvent evt ) {
            if( activeWindow != null ) {
                activeWindow.setIconified( !activeWindow.isIconified() );
            }
        }
    }

    private class MoveWindowAction extends BasicOperation {

        private String prompt;
        private String title;

        MoveWindowAction() {
            super( "MoveAction" );

            this.prompt = resourceBundle.getString(
                    "WindowMoveTargetPrompt" );
            this.title = resourceBundle.getString(
                    "DestinationDialogTitle" );
        }

        /**
         * Moving needs canCopy as well, as copying does.
         */
        public void update() {
            initForWindow();
            setEnabled( activeWindow != null && activeWindow.canCopy() );
        }

        public void actionPerformed( ActionEvent evt ) {
            if( activeWindow != null ) {
                // With more than one desktop the user picks the target. With only one, moveWindow
                // is given the window's own desktop and returns without any change.
                if( getDesktopCount() > 1 ) {
                    Component comp = GuiUtils.getTopLevelComponent(
                            (Component) evt.getSource() );
                    String fullPrompt = MessageFormat.format( prompt, activeWindow.getWindowName() );
                    Desktop desktop = promptForDesktop( comp, title, fullPrompt );
                    if( desktop != null ) {
                        moveWindow( activeWindow, desktop );
                    }
                } else {
                    moveWindow( activeWindow, activeDesktop );
                }
            }
        }
    }

    private class RenameWindowAction extends BasicOperation {

        private String prompt;
        private String errorPrompt;
        private String title;

        RenameWindowAction() {
            super( "RenameAction" );
            this.prompt = resourceBundle.getString(
                    "WindowNamePrompt" );
            this.errorPrompt = resourceBundle.getString(
                    "WindowNameErrorPrompt" );
            this.title = resourceBundle.getString(
                    "NameDialogTitle" );

        }

        RenameWindowAction( String window ) {
            super( "JT_RenameAction" );
            this.prompt = resourceBundle.getString(
                    "JT_RenamePrompt" );
            this.errorPrompt = resourceBundle.getString(
                    "WindowNameErrorPrompt" );
            this.title = resourceBundle.getString(
                    "NameDialogTitle" );
        }

        public void update() {
            initForWindow();
        }

        /**
         * A rename succeeds only when activeDesktop.renameWindow returns true. A refused name
         * switches to the error prompt, formatted with the window's current name.
         */
        public void actionPerformed( ActionEvent evt ) {
            if( activeWindow != null ) {
                Component comp = GuiUtils.getTopLevelComponent(
                        (Component) evt.getSource() );
                String oldName = activeWindow.getWindowName();
                String fullPrompt = MessageFormat.format( prompt, oldName );
                boolean ok = false;
                while( !ok ) {
                    String name = promptForName( comp, title, fullPrompt );
                    // The compare with the old name happens before trimming. "Old" exits at once,
                    // but " Old " is trimmed and passed to renameWindow.
                    if( name == null || name.equals( oldName ) ) {
                        return;
                    } else {
                        name = name.trim();
                        if( !name.equals( "" ) ) {
                            ok = activeDesktop.renameWindow( activeWindow, name );
                            if( !ok ) {
                                fullPrompt = MessageFormat.format(
                                        errorPrompt, activeWindow.getWindowName() );
                            }
                        }
                    }
                }
            }
        }
    }
}
