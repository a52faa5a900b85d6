/*
 * Measures the default screen once, when the class loads, and treats it as 4K when it is wider
 * than 2500 pixels. From that it fixes the font size: 25 on such screens and 12 otherwise.
 * adaptOnResulution enlarges scroll bars, color swatches and all default fonts, but only on a 4K
 * screen.
 */
package com.peltalor.util.font;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class ScreenAdapter {

	private static final Logger LOGGER = Logger.getLogger(ScreenAdapter.class);
	private static final int FOUR_K_RESULUTION_WIDTH = 2500;

	private static Dimension CURRENT_DIMENSION = new Dimension();
	private static final boolean IS_4K_DISPLAY;
	private static final int FONT_SIZE;

	static {
		//get screen resolution
		GraphicsEnvironment graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsConfiguration graphicsConfig = graphicsEnv.getDefaultScreenDevice().getDefaultConfiguration();
		Rectangle bounds = graphicsConfig.getBounds();
		CURRENT_DIMENSION = new Dimension(bounds.width,bounds.height);

		LOGGER.warn("Current resolution from GraphicsConfiguration is: " + CURRENT_DIMENSION);

		// Only the width counts, so 2560 x 1440 already counts as 4K while 1920 x 1080 does not.
		IS_4K_DISPLAY = CURRENT_DIMENSION.getWidth() > FOUR_K_RESULUTION_WIDTH;

		FONT_SIZE = IS_4K_DISPLAY?25 : 12;
	}
	public static final boolean is4kDispaly() {
		return IS_4K_DISPLAY;
	}

	public static final void adaptOnResulution() {

		LOGGER.warn("4k display=" + IS_4K_DISPLAY + ", default font size=" + FONT_SIZE);

		// The scroll bar entry must be an Integer. Its width is multiplied by 1.5 and truncated,
		// so 17 becomes 25.
		if (IS_4K_DISPLAY) {
			// enlarge scroll bar
			UIManager.put("ScrollBar.width", (int) (1.5 * ((Integer) UIManager.get("ScrollBar.width"))));

			// enlarge color chooser swatches
			UIManager.put("ColorChooser.swatchesRecentSwatchSize", new Dimension(32,32));
			UIManager.put("ColorChooser.swatchesSwatchSize", new Dimension(32,32));

			// apply the adapted font size to the whole app
			FontManager.setFontSizeToWholeApp((float)FONT_SIZE);

			LOGGER.warn("Set font size for 4k monitor completed");

		}
	}

	public static final int getResolutionAdaptedFontSize() {
		return FONT_SIZE;
	}
}
