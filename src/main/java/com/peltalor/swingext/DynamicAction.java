package com.peltalor.swingext;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A BasicAction whose state is refreshed through update() each time
 * a popup menu containing it is about to become visible.
 */
public abstract class DynamicAction extends BasicAction implements PopupMenuListener {
    /**
     * Constructor for an empty action.
     */
    public DynamicAction() {
        // An empty name, with every other argument null or 0.
        this("", null, null, null, null, null, 0);
    }


    /**
     * Constructor for a Dynamic Action with a name and text; all other
     * parameters are null or 0.
     *
     * @param name        The name of the Action.
     * @param toolTipText The text passed to the BasicAction together with the name.
     */
    public DynamicAction(String name, String toolTipText) {
        // The text here goes to BasicAction as its second argument. The tool tip key stays null.
        this(name, toolTipText, null, null, null, null, 0);
    }


    /**
     * Constructor for a Dynamic Action that takes an Icon.
     *
     * @param name        The name of the Action.
     * @param toolTipText The text passed to the BasicAction together with the name.
     * @param icon        The icon to use for this action.
     */
    public DynamicAction(String name, String toolTipText, Icon icon) {
        this(name, toolTipText, icon, null, null, null, 0);
    }


    /**
     * Constructor for a Dynamic Action that takes an Icon and a rollover Icon.
     *
     * @param name        The name of the Action.
     * @param toolTipText The text passed to the BasicAction together with the name.
     * @param icon        The icon to use for this action.
     * @param rolloverIcon    The icon to display when the mouse hovers over the component.
     */
    public DynamicAction(String name, String toolTipText, Icon icon, Icon rolloverIcon) {
        this(name, toolTipText, icon, rolloverIcon, null, null, 0);
    }


    /**
     * Constructor for a Dynamic Action that takes an Icon and a tool tip.
     *
     * @param name        The name of the Action.
     * @param toolTipText The text passed to the BasicAction together with the name.
     * @param icon        The icon to use for this action.
     * @param toolTipTextKey  The tool tip for this action.
     */
    public DynamicAction(String name, String toolTipText, Icon icon, String toolTipTextKey) {
        this(name, toolTipText, icon, null, toolTipTextKey, null, 0);
    }


    /**
     * Constructor for a Dynamic Action that takes an Icon, a key stroke
     * and a mnemonic.
     *
     * @param name        The name of the Action.
     * @param toolTipText The text passed to the BasicAction together with the name.
     * @param icon        The icon to use for this action.
     * @param keyStroke   The accelerator key stroke.
     * @param mnemonic    The mnemonic key code for this action (i.e.
     *                    <code>KeyEvent.VK_A</code>).
     */
    public DynamicAction(String name, String toolTipText, Icon icon,
            KeyStroke keyStroke, int mnemonic) {
        this(name, toolTipText, icon, null, null, keyStroke, mnemonic);
    }


    /**
     * Constructor for a Dynamic Action.
     *
     * @param name        The name of the Action.
     * @param toolTipText The text passed to the BasicAction together with the name.
     * @param icon        The icon to use for this action.
     * @param rolloverIcon    The icon to display when the mouse hovers over the component.
     * @param toolTipTextKey  The tool tip for this action.
     * @param keyStroke   The accelerator key stroke.
     * @param mnemonic    The mnemonic key code for this action (i.e.
     *                    <code>KeyEvent.VK_A</code>).
     */
    public DynamicAction(String name, String toolTipText, Icon icon, Icon rolloverIcon,
            String toolTipTextKey, KeyStroke keyStroke, int mnemonic) {
        // call the base class constructor
        super(name, toolTipText, icon, rolloverIcon, toolTipTextKey, keyStroke, mnemonic);
    }


    /**
     * Add a button associated with this action to the specified container.
     * If the container is a JMenu or JPopupMenu, this action listens to
     * its popup menu so that update() is called before it is shown.
     *
     * @param container   The container that this button goes into.
     * @param useToggle   A boolean determining whether a toggle button
     *                    should be created for this action.
     * @param buttonGroup The group to add the toggle button to.
     * @param constraint  The desired constraint given to the container.
     * @param index       The position in the container's list at which to
     *                    insert the button.
     * @return The button that was added
     */
    public AbstractButton addTo(Container container, boolean useToggle,
            ButtonGroup buttonGroup, Object constraint, int index) {

        // The base class creates and inserts the button first. This override only adds the popup
        // hook.
        AbstractButton button = super.addTo(container, useToggle, buttonGroup, constraint, index);

        // A JMenu's items live in its popup menu, so the listener goes there. Each call adds
        // another registration, so adding this action twice to one menu calls update() twice per
        // showing.
        if (container instanceof JMenu) {
            ((JMenu)container).getPopupMenu().addPopupMenuListener(this);
        }
        else if (container instanceof JPopupMenu) {
            ((JPopupMenu)container).addPopupMenuListener(this);
        }

        // For other containers, such as toolbars, update() is never triggered by this class.
        return button;
    }


    /**
     * Refresh the state of this action.  Called whenever a popup menu
     * containing this action is about to become visible.
     */
    public abstract void update();


    /**
     * Nothing to refresh when the popup is cancelled.
     */
    public void popupMenuCanceled(PopupMenuEvent evt) {
    }


    /**
     * Called before the popup is shown, so state changes made in update() appear on the first
     * paint.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
        update();
    }


    public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
    }
}
