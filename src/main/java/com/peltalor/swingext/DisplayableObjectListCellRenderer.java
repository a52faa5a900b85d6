package com.peltalor.swingext;

import com.peltalor.util.DisplayableObject;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List cell renderer showing a DisplayableObject by its short or full display name.
 * Other values are shown as their text and null as "". One instance is shared by
 * every DisplayableObjectComboBox, so it keeps no state between calls.
 */
public class DisplayableObjectListCellRenderer extends DefaultListCellRenderer implements GuiConstants {
    private final int renderingOption;

    /**
     * Construct a renderer with the given rendering option.
     *
     * @param renderingOption The rendering option to use: 0 for the short
     *                        display name, 1 for the full display name.
     */
    public DisplayableObjectListCellRenderer(int renderingOption) {
        this.renderingOption = renderingOption;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        if (value instanceof DisplayableObject) {
            DisplayableObject obj = (DisplayableObject)value;
            // Only option 1 shows the full name, the same rule the editor applies.
            value = (renderingOption == DISPLAY_FULL_NAME
                    ? obj.getFullDisplayName() : obj.getShortDisplayName());
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
