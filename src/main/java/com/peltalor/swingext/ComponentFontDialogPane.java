package com.peltalor.swingext;

import java.awt.Font;

import javax.swing.JComponent;

public class ComponentFontDialogPane extends FontDialogPane<JComponent>
{
    private static final int MIN_FONT_SIZE = 8;
    private static final int MAX_FONT_SIZE = 25;
    private JComponent component;

    protected void initialize(JComponent c)
    {
        // keep reference for application of new font settings
        this.component = c;
        
        // apply global defaults
        fontPanel.setDefaultFont(DEFAULT_FONT);
        // The panel offers sizes between 8 and 25. The last argument below tells it whether the
        // component still uses DEFAULT_FONT.
        fontPanel.setDefaultMinimumFontSize(MIN_FONT_SIZE);
        fontPanel.setDefaultMaximumFontSize(MAX_FONT_SIZE);
        
        // apply current state to components
        fontPanel.setAttributes(c.getFont(), MIN_FONT_SIZE, MAX_FONT_SIZE, 
        	DEFAULT_FONT.equals(c.getFont()));
    }

    protected void applyFontSettings()
    {
        // apply the settings back to the passed in object
        Font newFont = fontPanel.getSelectedFont();
        // The size comes from the panel's maximum font size, which replaces the selected font's
        // own size.
        component.setFont(newFont.deriveFont((float)fontPanel.getMaximumFontSize()));
    }
}
