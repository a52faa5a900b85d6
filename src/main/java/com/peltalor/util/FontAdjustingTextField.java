/*
 * Text field counterpart of the shrinking label. At each paint it measures the current text from
 * the saved base font; when the fitting size differs from the current font, it stores the base in
 * originalFont and applies the smaller font before normal painting.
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

import javax.swing.JTextField;

public class FontAdjustingTextField extends JTextField {

	private Font originalFont;
	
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
	     
		// Ends once both the height and the width of the text fit inside the bounds minus the
		// insets, or when the size reaches 8; a base font already at 8 points or less is returned
		// unchanged.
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
		
		Font smallFont = reduceFont(f, this.getText(), (Graphics2D)g);
		if (!previous.equals(smallFont)) {
			originalFont = f;
			setFont(smallFont);
		}
		super.paint(g);
	}

}
