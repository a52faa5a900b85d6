package com.peltalor.swingext;

import com.peltalor.swingext.fontchooser.FontPanel;
import com.peltalor.swingext.guigrid.GUIGrid;
import com.peltalor.swingext.guigrid.GUIGridFontDialogPane;
import com.peltalor.util.font.FontManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * A DialogPane to prompt the user for a Font.
 */
public abstract class FontDialogPane<T extends Component> extends DialogPane {
    // public fields
    public static final Font DEFAULT_FONT = FontManager.getDefaultFont();

    // private static fields
    private static String title = GuiUtils.getResourceBundle().getString("FontDialogPaneTitle");
    /**
     * Looked up once when the class loads, so a locale change afterwards does not affect these
     * labels.
     */
    private static String applyLabel =  GuiUtils.getResourceBundle().getString("Apply");
    private static String applyMnemonic = GuiUtils.getResourceBundle().getString("ApplyMnemonic");

    // static fields
    private static FontDialogPane<GUIGrid> gridFontDialogPane;
    /**
     * One cached pane per target type, reused across calls.
     */
    private static FontDialogPane<JComponent> componentFontDialogPane;
    private static FontDialogPane<TimerPanel> timerPanelFontDialogPane;

    // instance fields
    protected FontPanel fontPanel = new FontPanel();


/**
 * Display this dialog pane for a GUIGrid and wait for the user to make a selection.
 *
 * @param grid    The GUIGrid to change the font for
 */
public static void displayDialog(GUIGrid grid) {
    FontDialogPane<GUIGrid> pane = gridFontDialogPane;
    // The slot is emptied while the pane is in use, so a call made during display builds its own
    // pane instead of re-initializing the one on screen.
    gridFontDialogPane = null;
    if (pane == null) {
        pane = new GUIGridFontDialogPane();
    }
    // The pane is initialized before display so it shows the target's current font.
    pane.initialize(grid);
    displayDialog(pane, grid);
    // The pane is only returned to the cache after the dialog has closed.
    gridFontDialogPane = pane;
}


/**
 * Display this dialog pane for a JComponent and wait for the user to make a selection.
 *
 * @param component    The JComponent to change the font for
 */
public static void displayDialog(JComponent component) {

    FontDialogPane<JComponent> dialogPane = componentFontDialogPane;
    componentFontDialogPane = null;

    if (dialogPane == null) {
        dialogPane = new ComponentFontDialogPane();
    }

    dialogPane.initialize(component);

    displayDialog(dialogPane, component);

    componentFontDialogPane = dialogPane;
}

/**
 * Display this dialog pane for a TimerPanel and wait for the user to make a selection.
 *
 * @param timerPanel The TimerPanel to change the font for
 */
public static void displayDialog(TimerPanel timerPanel) {

    FontDialogPane<TimerPanel> dialogPane = timerPanelFontDialogPane;
    timerPanelFontDialogPane = null;

    if (dialogPane == null) {
        dialogPane = new TimerPanelFontDialogPane();
    }

    dialogPane.initialize(timerPanel);

    displayDialog(dialogPane, timerPanel);

    timerPanelFontDialogPane = dialogPane;
}

/**
 * Display this dialog pane on the given component and wait for the user to make a selection.
 *
 * @param pane The dialog pane that implements the FontDialogPane abstract methods
 * @param component The component that the dialog is associated with
 */
private static void displayDialog(FontDialogPane pane, Component component) {

    JDialog dialog = pane.createDialog(component, title);
    dialog.pack();
    dialog.setResizable(false);
    // getValue() is read right after this call, so the choice is seen only if this call blocks
    // until the dialog closes.
    dialog.setVisible(true);

    // check the selected value for OK
    if (pane.getValue() == DialogPane.OK_BUTTON) {
        // Only OK applies here. Cancel leaves any earlier Apply presses in effect.
        pane.applyFontSettings();
    }
}

/**
 * Construct a FontDialogPane.
 */
public FontDialogPane() {
    // set the message - that is, the UI Components
    super(null, -1, -1, null, null, DialogPane.OK_BUTTON);
    // The font panel is the dialog's whole content.
    setMessage(fontPanel);

    // set the options
    setOptions(new Object[] {
            DialogPane.OK_BUTTON,
            new ApplyAction(),
            DialogPane.CANCEL_BUTTON,
    });

    // set the location of the DialogPane
    setDisplayLocation(11);
}

/**
 * Get the default font as indicated in the GeneralSettings.
 *
 * @return The default font.
 */
public Font getDefaultFontFromGeneralSettings() {
    return FontManager.getInstance().getFontFromSettings();
}

/**
 * Subclases must implement.
 *
 * @param component The component to initialize from
 */

abstract protected void initialize(T component);

/**
 * Subclasses must implement.
 */
abstract protected void applyFontSettings();

/**
 * An Action to handle when the user presses "Apply".
 */
private class ApplyAction extends BasicAction {
    ApplyAction() {
        super(applyLabel, null, ImageManager.getLocalizedApplyIcon());
        putValue(Action.MNEMONIC_KEY, applyMnemonic);
    }

    public void actionPerformed(ActionEvent evt) {
        // Applies the current settings without closing the dialog.
        applyFontSettings();
    }
}
}
