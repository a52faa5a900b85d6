/*
 * Supplies the look and feel for DialogPane on top of the basic option pane UI. When the pane has
 * no explicit options, getButtons picks a StandardButton set from the option type.
 * addButtonComponents turns each option into a component, applies the global icon, rollover and
 * font settings, and records it in buttonComponents with its option object attached.
 * findButtonObject maps an option object back to its component for enabling and mouse placement.
 * setMouseLocation stores what GuiUtils.moveMouseTo returns, and restoreMouseLocation moves the
 * mouse back there; every lookup needs the buttons to have been built first.
 */
package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicOptionPaneUI;

public class DialogPaneUI extends BasicOptionPaneUI {
    /**
     * Client property key under which each button component keeps the option object it was built
     * from, so findButtonObject can match by option as well as by component.
     */
    private static final String OBJECT_NAME = "objectNameProperty";

    /**
     * Rebuilt by each addButtonComponents call, one entry per option in left-to-right order; null
     * until the buttons exist, so the index and lookup methods must not run before then.
     */
    protected JComponent[] buttonComponents;
    /**
     * Holds the value from GuiUtils.moveMouseTo until restoreMouseLocation consumes it; clearing
     * it there makes a second restore do nothing.
     */
    protected Point initialMouseLocation;
    /**
     * Kept so that buttons built after setButtonFont also receive the font in addButtonComponents.
     */
    protected Font buttonFont;

    /**
     * Returns a new delegate for each pane because the delegate holds per-pane button state; the
     * component argument is not used.
     */
    public static ComponentUI createUI(JComponent comp) {
        return new DialogPaneUI();
    }

    /**
     * Stores the font for later builds and applies it at once to any buttons already built.
     */
    public void setButtonFont(Font font) {
        buttonFont = font;

        if (buttonComponents == null)
            return;

        for (int i = 0; i < buttonComponents.length; i++)
            buttonComponents[i].setFont(font);
    }

    /**
     * The index follows the option order, so an index outside buttonComponents throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setButtonEnabled(int buttonIndex, boolean enabled) {
        buttonComponents[buttonIndex].setEnabled(enabled);
    }

    public void setButtonEnabled(Object obj, boolean enabled) {
        // A BasicAction is enabled or disabled on the action itself, with no search through the
        // buttons.
        if (obj instanceof BasicAction) {
            ((BasicAction)obj).setEnabled(enabled);

            return;
        }

        JComponent comp = findButtonObject(obj);

        if (comp != null) {
            comp.setEnabled(enabled);

            return;
        }

        // Reached only when no button matches by identity or by its stored option.
        throw new IllegalArgumentException("Button not found for " + obj);
    }

    public boolean isButtonEnabled(int buttonIndex) {
        return buttonComponents[buttonIndex].isEnabled();
    }

    public boolean isButtonEnabled(Object obj) {
        JComponent comp = findButtonObject(obj);

        if (comp != null)
            return comp.isEnabled();

        throw new IllegalArgumentException("Button not found for " + obj);
    }

    /**
     * Finds a screen point at the centre of either the whole button row or one matching button,
     * then moves the mouse there. It returns early when there is no position or the buttons are
     * not built yet.
     */
    public void setMouseLocation(Object position, boolean actionOnDown) {
        if (position == null || buttonComponents == null)
            return;

        Point targetPosition = null;

        if (position == DialogPane.CENTER_MOUSE) {
            if (buttonComponents != null && buttonComponents.length > 0) {
                Rectangle	rect;
                Rectangle	dummyRect = new Rectangle();
                Container	parent;

                // Bounds are relative to the shared parent, so their union is in parent
                // coordinates; for example, (10,5,80,25) and (100,5,80,25) unite to (10,5,170,25).
                rect = buttonComponents[0].getBounds();
                parent = buttonComponents[0].getParent();

                // getBounds(dummyRect) refills one scratch rectangle, and union returns a new one,
                // so the scratch rectangle can be reused on each pass.
                for (int i = 1; i < buttonComponents.length; i++)
                    rect = rect.union(buttonComponents[i].getBounds(dummyRect));

                Point pt = new Point(rect.x, rect.y);

                // Only the union's top-left corner is converted to screen coordinates; half the
                // union's size is then added to it.
                SwingUtilities.convertPointToScreen(pt, parent);

                // Integer division gives the centre; for a 170x25 union it lands 85 right and 12
                // down from the converted corner.
                targetPosition = new Point(pt.x + rect.width / 2, pt.y + rect.height / 2);
            }
        }
        else {
            // Any other value is treated like the obj argument of setButtonEnabled and located
            // through findButtonObject.
            JComponent button = findButtonObject(position);

            if (button != null) {
                Dimension d = button.getSize();
                Point pt = button.getLocationOnScreen();

                targetPosition = new Point(pt.x + d.width / 2, pt.y  + d.height / 2);
            }
        }

        // When nothing matches, the mouse stays put and any earlier saved location is kept.
        if (targetPosition != null)
            initialMouseLocation = GuiUtils.moveMouseTo(targetPosition, actionOnDown);
    }

    public void restoreMouseLocation() {
        if (initialMouseLocation != null) {
            GuiUtils.moveMouseTo(initialMouseLocation, false);
            initialMouseLocation = null;
        }
    }

    protected Container createMessageArea() {
        Container cont = super.createMessageArea();

        // If a message type of none has been provided, remove the small
        // spacer panel the basic UI leaves at the top of the message
        // area, since without an icon it only adds empty space.

        if (optionPane.getMessageType() == JOptionPane.PLAIN_MESSAGE) {
            // The first child of the basic message area holds the body, and its first child is the
            // spacer checked below.
            Container realBody = (Container)cont.getComponent(0);
            Component comp = realBody.getComponent(0);

            if (comp instanceof JPanel) {
                Dimension d = ((JPanel)comp).getPreferredSize();

                // Only a panel whose preferred size is exactly 15x1 is removed, so a message
                // component placed first stays in the dialog.
                if (d.width == 15 && d.height == 1)
                    realBody.remove(comp);
            }
        }

        return cont;
    }

    protected Object[] getButtons() {
        if (optionPane != null) {
            Object[] suppliedOptions = optionPane.getOptions();

            // Options supplied by the caller take priority; the defaults below apply only when the
            // pane has none.
            if (suppliedOptions == null) {
                Object[] defaultOptions;
                int type = optionPane.getOptionType();

                switch (type) {
                    case JOptionPane.YES_NO_OPTION:
                        defaultOptions = new Object[2];

                        defaultOptions[0] = DialogPane.YES_BUTTON;
                        defaultOptions[1] = DialogPane.NO_BUTTON;

                        break;

                    case JOptionPane.YES_NO_CANCEL_OPTION:
                        defaultOptions = new Object[3];

                        defaultOptions[0] = DialogPane.YES_BUTTON;
                        defaultOptions[1] = DialogPane.NO_BUTTON;
                        defaultOptions[2] = DialogPane.CANCEL_BUTTON;

                        break;

                    case JOptionPane.OK_CANCEL_OPTION:
                        defaultOptions = new Object[2];

                        defaultOptions[0] = DialogPane.OK_BUTTON;
                        defaultOptions[1] = DialogPane.CANCEL_BUTTON;

                        break;

                    case DialogPane.AGREE_DISAGREE_OPTION:
                        defaultOptions = new Object[2];

                        defaultOptions[0] = DialogPane.AGREE_BUTTON;
                        defaultOptions[1] = DialogPane.DISAGREE_BUTTON;

                        break;

                    case DialogPane.RETRY_IGNORE_CANCEL_OPTION:
                        defaultOptions = new Object[3];

                        defaultOptions[0] = DialogPane.RETRY_BUTTON;
                        defaultOptions[1] = DialogPane.IGNORE_BUTTON;
                        defaultOptions[2] = DialogPane.CANCEL_BUTTON;

                        break;

                    // DEFAULT_OPTION and any unlisted type get a single OK button.
                    default:
                        defaultOptions = new Object[1];

                        defaultOptions[0] = DialogPane.OK_BUTTON;

                        break;
                }

                return defaultOptions;
            }

            return suppliedOptions;
        }

        // Returns null when no option pane is installed on this delegate.
        return null;
    }

    protected void addButtonComponents(Container container,
                                       Object[] buttons,
                                       int initialIndex) {
        if (buttons != null && buttons.length > 0) {
            boolean sizeButtonsToSame = getSizeButtonsToSameWidth();
            // Cleared when a caller-supplied JComponent appears; equal-width sizing and margin
            // padding are then skipped for the whole row.
            boolean createdAll = true;
            int numButtons = buttons.length;
            int maxWidth = 0;
            int type = optionPane.getOptionType();
            // Both global flags are read once per build, so changing them later only affects
            // dialogs built afterwards.
            boolean isButtonIconsEnabled = DialogPane.isButtonIconsEnabled();
            boolean isButtonRolloverIconsEnabled = DialogPane.isRolloverButtonIconsEnabled();

            buttonComponents = new JComponent[numButtons];

            for (int counter = 0; counter < numButtons; counter++) {
                Object obj = buttons[counter];
                JComponent newComponent;

                // A BasicAction adds its own component, and no createButtonActionListener listener
                // is attached to it.
                if (obj instanceof BasicAction) {
                    newComponent = ((BasicAction)obj).addTo(container);
                }
                else if (obj instanceof JComponent) {
                    createdAll = false;
                    newComponent = ((JComponent)obj);

                    // Custom components are added as they are, with no action listener; setting
                    // hasCustomComponents tells the basic UI about them.
                    container.add(newComponent);

                    hasCustomComponents = true;
                }
                else {
                    JButton aButton;

                    if (obj instanceof DialogPane.StandardButton) {
                        DialogPane.StandardButton standardButton = (DialogPane.StandardButton)obj;

                        aButton = new JButton(standardButton.getText(), standardButton.getIcon());
                        aButton.setMnemonic(standardButton.getMnemonic());

                        // -1 means plain mnemonic handling. Any other value adds window-wide
                        // bindings for the mnemonic key with those modifiers; YES_BUTTON and
                        // NO_BUTTON use 0, so their bare key presses the button.
                        if (standardButton.getModifiers() > -1) {
                            InputMap map = aButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

                            if (map != null) {
                                map.put(KeyStroke.getKeyStroke(aButton.getMnemonic(), standardButton.getModifiers(), false), "pressed");
                                map.put(KeyStroke.getKeyStroke(aButton.getMnemonic(), standardButton.getModifiers(), true), "released");
                            }
                        }

                        // The third (Cancel) button of a yes/no/cancel dialog has no icon
                        if (counter == 2 && type == JOptionPane.YES_NO_CANCEL_OPTION) {
                            aButton.setIcon(null);
                            aButton.setRolloverIcon(null);
                        }
                    }
                    else if (obj instanceof Icon) {
                        aButton = new JButton((Icon)obj);
                    }
                    else {
                        aButton = new JButton(obj.toString());
                    }

                    container.add(aButton);

                    // The listener reports the option by its index, which is how the chosen value
                    // reaches the pane.
                    ActionListener buttonListener = createButtonActionListener(counter);

                    if (buttonListener != null)
                        aButton.addActionListener(buttonListener);

                    newComponent = aButton;
                }

                if (newComponent instanceof AbstractButton) {
                    AbstractButton newButton = (AbstractButton)newComponent;

                    // With icons disabled globally, every icon is cleared, including icons set by
                    // actions or custom buttons.
                    if (!isButtonIconsEnabled) {
                        newButton.setIcon(null);
                        newButton.setRolloverIcon(null);
                        newButton.setDisabledIcon(null);
                    }
                    else if (isButtonRolloverIconsEnabled) {
                        Icon icon = newButton.getIcon();

                        if (icon != null) {
                            // Rollover shows the original icon, while the greyed icon set below
                            // becomes the resting icon.
                            newButton.setRolloverIcon(icon);

                            // Use the button's disabled icon, or a greyed
                            // out copy of the default icon if none has been
                            // set previously.

                            Icon disabledIcon = newButton.getDisabledIcon();

                            if (disabledIcon == null) {
                                disabledIcon = ImageManager.createDisabledIcon(icon);
                            }

                            // The greyed icon becomes the main button icon,
                            // so that the normal icon only appears when the
                            // mouse rolls over the button.

                            newButton.setIcon(disabledIcon);
                        }
                    }
                    else
                        newButton.setRolloverIcon(null);

                    if (buttonFont != null)
                        newButton.setFont(buttonFont);
                }

                // Records the source option so findButtonObject can find this component from the
                // option object.
                newComponent.putClientProperty(OBJECT_NAME, obj);

                buttonComponents[counter] = newComponent;

                if (sizeButtonsToSame && createdAll
                    && (newComponent instanceof JButton)) {
                    maxWidth = Math.max(maxWidth, newComponent.getMinimumSize()
                                       .width);
                }

                // The component at initialIndex gets initial focus; if it is a JButton it also
                // becomes the root pane's default button.
                if (counter == initialIndex) {
                    initialFocusComponent = newComponent;

                    if (initialFocusComponent instanceof JButton) {
                        JButton defaultB = (JButton)initialFocusComponent;

                        // The button is not in a window yet, so the default button is set when it
                        // gains an ancestor and a root pane can be found.
                        defaultB.addAncestorListener(new AncestorListener() {
                            public void ancestorAdded(AncestorEvent e) {
                                JButton defaultButton = (JButton)e.getComponent();
                                JRootPane root = SwingUtilities.getRootPane(defaultButton);

                                if (root != null)
                                    root.setDefaultButton(defaultButton);
                            }

                            public void ancestorRemoved(AncestorEvent event) {
                            }

                            public void ancestorMoved(AncestorEvent event) {
                            }
                        });
                    }
                }
            }

            ((BasicOptionPaneUI.ButtonAreaLayout)container.getLayout()).setSyncAllWidths(sizeButtonsToSame && createdAll);
            // Padding depends on the button count: 8 pixels for two or fewer buttons, 4 for three
            // or more, and 2 pixels top and bottom.
            if (sizeButtonsToSame && createdAll) {
                int padSize;

                // Use wider padding when there are two or fewer buttons.

                if (numButtons <= 2)
                    padSize = 8;
                else
                    padSize = 4;

                for (int counter = 0; counter < numButtons; counter++) {
                    JComponent comp = buttonComponents[counter];

                    if (comp instanceof JButton) {
                        ((JButton)comp).setMargin(new Insets(2, padSize, 2, padSize));
                    }
                }
            }
        }
    }

    /**
     * Returns the first button that is the object itself or whose stored option is the same object
     * or equal to it; returns null when none matches.
     */
    protected JComponent findButtonObject(Object obj) {
        for (int i = 0; i < buttonComponents.length; i++) {
            JComponent comp = buttonComponents[i];

            if (comp == obj)
                return comp;

            Object objectProperty = comp.getClientProperty(OBJECT_NAME);

            if (objectProperty == obj || obj.equals(objectProperty))
                return comp;
        }

        return null;
    }

    /**
     * Returns the field itself, so callers see the components from the most recent build.
     */
    public JComponent[] getButtonComponents() {
        return buttonComponents;
    }
}
