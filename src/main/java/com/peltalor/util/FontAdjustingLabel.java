/*
 * Shrinks a label's font at paint time until its text fits inside the bounds minus the insets, one
 * point per step and never below 8 points. paint keeps the pre-shrink font in originalFont and
 * always measures from it, so a label that widens again regains a larger size, and empty text
 * restores the base font.
 */
package com.peltalor.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * This label will test the text length against the size of the label and adjust the font size accordingly.
 */
public class FontAdjustingLabel extends JLabel {
	
	
	public FontAdjustingLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
	}
	public FontAdjustingLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
	}
	public FontAdjustingLabel(String text) {
		super(text);
	}
	public FontAdjustingLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
	}
	public FontAdjustingLabel(Icon image) {
		super(image);
	}
	public FontAdjustingLabel() {	
	}

	private Font originalFont;
	
	/**
	 * Measures tight text bounds with TextLayout under the graphics' render context. For example,
	 * a 14-point base whose text is too wide at 14 and 13 but fits at 12 returns a 12-point font
	 * of the same style.
	 */
	private Font reduceFont(Font font, String txt, Graphics2D g) {
		
		if (txt == null || txt.length() == 0) return font;
		
		Rectangle bounds = this.getBounds();
		Insets insets = this.getInsets();
		
		int size = font.getSize();
		Font smallerFont = font;
		
		FontRenderContext frc = g.getFontRenderContext();
		TextLayout tl = new TextLayout(txt, smallerFont, frc);
		Rectangle2D rect = tl.getBounds();
		
		double width = bounds.getWidth();
		double height = bounds.getHeight();
	     
		while ((rect.getHeight() > height - insets.top - insets.bottom || rect.getWidth() > width - insets.left - insets.right) && size > 8) {
			int style = font.getStyle();
            	size--;
		smallerFont = font.deriveFont(style, size);
		tl = new TextLayout(txt, smallerFont, frc);
		rect = tl.getBounds();
		}
			
		if (font != smallerFont) {
			g.setFont(smallerFont);
		}
		
		return smallerFont;
	}
	
	
	public void paint(Graphics g) {
		
		Font f = getFont();
		Font previous = f;
		if (originalFont != null) f = originalFont;
		
		getSize();
		
		Font smallFont = reduceFont(f, this.getText(), (Graphics2D)g);
		// setFont runs only when the chosen font differs from the current one, and the base is
		// stored first so the next paint measures from it again.
		if (!previous.equals(smallFont)) {
			originalFont = f;
			setFont(smallFont);
		}
		
		super.paint(g);
	}
	
}
