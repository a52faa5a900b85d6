/*
 * Checks that FontUtils lists the font families sorted and offers them all in an editable combo.
 * It also checks that on a 1280-pixel-wide screen ScreenAdapter scales nothing, that FontManager's
 * default font is 12 point in the Label font family, and that the settings font can be replaced.
 */
package com.peltalor.util.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltalor.swingext.FormComboBox;

import java.awt.Font;
import java.util.Arrays;

import javax.swing.UIManager;

import org.junit.Test;

public class FontTest {

	@Test
	public void fontListAndComboHoldEveryFamily() {
		String[] fonts = FontUtils.getAllFonts();
		// The logical family names must be present, and the list must already be in sorted order.
		assertTrue(Arrays.asList(fonts).containsAll(Arrays.asList("TimesRoman", "Helvetica", "Courier")));
		String[] sorted = fonts.clone();
		Arrays.sort(sorted);
		assertTrue(Arrays.equals(sorted, fonts));

		FormComboBox combo = FontUtils.getFontCombo();
		assertEquals(fonts.length, combo.getModel().getSize());
		assertTrue(combo.isEditable());
		// The combo is editable and completes strictly against the listed families.
		assertTrue(combo.isStrictCompletionEnabled());
	}

	@Test
	public void defaultFontFollowsTheScreenWidth() {
		// Xvfb's screen is 1280 pixels wide, so nothing is scaled.
		Object scrollBarWidth = UIManager.get("ScrollBar.width");
		ScreenAdapter.adaptOnResulution();
		assertFalse(ScreenAdapter.is4kDispaly());
		// ScrollBar.width is unchanged, so adaptOnResulution left the UI defaults alone at this
		// width.
		assertEquals(scrollBarWidth, UIManager.get("ScrollBar.width"));
		Font font = FontManager.getDefaultFont();
		assertEquals(12, font.getSize());
		assertEquals(UIManager.getFont("Label.font").getFamily(), font.getFamily());

		FontManager fonts = FontManager.getInstance();
		// With nothing set yet, the settings font equals the default; setting a font keeps that
		// same instance.
		assertEquals(font, fonts.getFontFromSettings());
		Font chosen = new Font("Courier", Font.BOLD, 14);
		fonts.setFontFromSettings(chosen);
		assertSame(chosen, fonts.getFontFromSettings());
	}
}
