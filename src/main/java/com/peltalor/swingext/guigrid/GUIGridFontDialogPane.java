/*
 * Connects a font dialog panel to a GUIGrid. initialize loads the default font, the default size
 * limits and the grid's current font into the panel. applyFontSettings writes the chosen limits,
 * and then the chosen name and style, back to the grid. initialize must run first, because it
 * stores the grid.
 */
package com.peltalor.swingext.guigrid;

import com.peltalor.swingext.FontDialogPane;
import com.peltalor.util.font.FontManager;

public class GUIGridFontDialogPane extends FontDialogPane<GUIGrid> {

    private GUIGrid grid;

    protected void initialize(GUIGrid grid) {
        this.grid = grid;

        fontPanel.setDefaultFont(FontManager.getInstance().getFontFromSettings());
        fontPanel.setDefaultMinimumFontSize(grid.getDefaultMinimumFontSize());
        fontPanel.setDefaultMaximumFontSize(grid.getDefaultMaximumFontSize());
        // Both the minimum and the maximum start at the grid's current font size, not at its
        // stored limits.
        fontPanel.setAttributes(grid.getFont(),
            grid.getFont().getSize(),
            grid.getFont().getSize(),
            grid.isUsingDefaultFont());
    }

    protected void applyFontSettings() {
        // The limits are applied first, which may resize the font. setFontNameAndStyle then keeps
        // that resized current size.
        grid.setFontSizes(fontPanel.getMinimumFontSize(),
            fontPanel.getMaximumFontSize());
        grid.setFontNameAndStyle(fontPanel.getSelectedFont());
    }

}
