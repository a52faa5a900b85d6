package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * Defines an extension for list cell renderers.
 */
public interface ExtendedListCellRenderer extends ListCellRenderer {
    /**
	 * Returns the preferred size for the renderer.
	 *
	 * @param list Listmodel
	 * @param component Component
	 * @return Dimension
	 */
	Dimension getPreferredRenderedSize (ListModel list, Component component);
}
