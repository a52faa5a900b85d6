/*
 * Font dialog pane for a TimerPanel. initialize stores the panel and loads its current font into
 * fontPanel, and applyFontSettings later sets the chosen font back on that same panel.
 */
package com.peltalor.swingext;

import java.awt.Font;

/**
 * Font dialog pane for a TimerPanel.
 */
public class TimerPanelFontDialogPane extends FontDialogPane<TimerPanel> {
	private static final long serialVersionUID = 3979820387689504504L;
	private TimerPanel panel = null;
	
	@Override
	protected void initialize(TimerPanel panel) {
		Font currentFont = panel.getFont();
		Font defaultFont = getDefaultFontFromGeneralSettings();
		this.panel = panel;
		
		fontPanel.setDefaultFont(defaultFont);
		
		// isDefault is true only when both fonts are non-null and their style, size and
		// case-insensitive name all match.
		boolean isDefault = (currentFont != null && defaultFont != null) 
			&& (currentFont.getStyle() == defaultFont.getStyle() && currentFont.getSize() == defaultFont.getSize()
					&& currentFont.getName().equalsIgnoreCase(defaultFont.getName()));
		int minFontSize = -1;
		int maxFontSize = -1;
		fontPanel.setAttributes(panel.getFont(), minFontSize, maxFontSize, isDefault);
	}
	
	@Override
	protected void applyFontSettings() {
		Font newFont = fontPanel.getSelectedFont();
		// Uses the selected font face at the size given by getMaximumFontSize. It relies on
		// initialize having stored the panel first.
		panel.setFont(newFont.deriveFont((float)fontPanel.getMaximumFontSize()));
	}
}
