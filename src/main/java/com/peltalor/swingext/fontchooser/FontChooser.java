package com.peltalor.swingext.fontchooser;

import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JDialog;

/**
 * Modal dialog that lets the user pick a font with a FontPanel.
 */
public class FontChooser
{
    /**
     * Shows a modal font dialog and waits for the user to close it.
     *
     * @param parent The component the dialog is placed on, or null.
     * @param initFont The font shown first, or null for the default font.
     * @return The chosen font, or null if the dialog was cancelled or closed.
     */
    public static Font show(final Component parent, final Font initFont)
    {
        FontPanel fontPanel = new FontPanel(false, false);
        fontPanel.setAttributes(initFont, 0, 0, false);

        DialogPane pane = new DialogPane(fontPanel, DialogPane.PLAIN_MESSAGE,
                                         DialogPane.DEFAULT_OPTION, null,
                                         new Object[] {DialogPane.OK_BUTTON,
                                                       DialogPane.CANCEL_BUTTON},
                                         DialogPane.OK_BUTTON);

        JDialog dialog = pane.createDialog(parent, 
                             GuiUtils.getResourceBundle().getString("FontDialogPaneTitle"));
        dialog.pack();
        // Modal, so this blocks until the dialog closes.
        dialog.setVisible(true);
        dialog.dispose();

        if (pane.getValue() != DialogPane.OK_BUTTON)
            return null;

        // The panel's font is at its preview size; the size the user picked is in the spinner.
        return fontPanel.getSelectedFont().deriveFont((float)fontPanel.getMaximumFontSize());
    }
}
