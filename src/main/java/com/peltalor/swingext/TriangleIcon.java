/*
 * Draws a filled triangle as a Swing icon, optionally outlined, pointing in a chosen direction. A
 * static block builds one unit-size template triangle. Each instance copies that template in init,
 * scales it and rotates it, and keeps the result as its own path. paintIcon shifts the origin to
 * the middle of the icon box, fills the path and then strokes it. setOrientation rebuilds the path
 * because the rotation is stored in it, while the color setters only change fields read at paint
 * time.
 */
package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;

/**
 * Swing icon that draws a filled triangle (arrow) to be used within another
 * component. Supports a scale, a direction, a fill color and an optional
 * stroke/border color.
 * 
 */
public class TriangleIcon implements Icon {

	/**
	 * Default radius in pixels of the circle through the three tips, so the default icon is 6 by
	 * 6.
	 */
	public static final double SCALE = 3.;
	double scale = SCALE;

	Color strokeColor;
	Color fillColor = Color.black;

	/**
	 * Converted by Direction.getDirection into the rotation angle applied in init; every
	 * constructor reaches init, so this initial value is always replaced.
	 */
	int orientation = 3;
	/**
	 * Shared by all instances and never changed after the static block; each instance transforms
	 * its own copy.
	 */
	static GeneralPath pathTemplate;
	static {
		// the three tips lie on the unit circle, 120 degrees apart
		double phi = Math.PI * 2. / 3.;
		// psy is 4π/3, so the tips are (1, 0), (-0.5, 0.866) and (-0.5, -0.866), which points
		// right before rotation.
		double psy = Math.PI * 2. / 3. * 2.;

		double x1 = 1, x2 = Math.cos(phi), x3 = Math.cos(psy);
		double y1 = 0, y2 = Math.sin(phi), y3 = Math.sin(psy);

		pathTemplate = new GeneralPath();
		pathTemplate.moveTo((float) x1, (float) y1);
		pathTemplate.lineTo((float) x2, (float) y2);
		pathTemplate.lineTo((float) x3, (float) y3);
		pathTemplate.closePath();
	}

	/**
	 * Centered on the origin, with coordinates within plus or minus scale, which is why paintIcon
	 * translates by scale.
	 */
	GeneralPath path;

	public TriangleIcon(double scale, int orientation) {
		this(Color.black, scale, orientation);
	}

	public TriangleIcon(Color c, double scale, int orientation) {
		init(c, scale, orientation);
	}

	public TriangleIcon setFillColor(Color fillColor) {
		this.fillColor = fillColor;

		return this;
	}
	public TriangleIcon setOrientation(int orientation) {
		// The path must be rebuilt because the rotation is stored in it; the current fill color
		// and scale are passed so they are kept.
		init(fillColor, scale, orientation);

		return this;
	}
	/**
	 * A null stroke color, the default, means only the fill is drawn.
	 */
	public void setStrokeColor(Color strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2d = (Graphics2D) g;

		// Moves the triangle's center to the middle of the 2*scale box; for example, scale 3 at x
		// = 10 gives 13, truncated to int.
		int xLoc = (int) (x + scale);
		int yLoc = (int) (y + scale);
		g2d.translate(xLoc, yLoc);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setColor(fillColor);
		g2d.fill(path);

		if (strokeColor != null) {
			g2d.setColor(strokeColor);
			g2d.draw(path);
		}

		// Resets to the default hint, not to whatever hint the caller had set.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		// Undoes the translation so the shared Graphics keeps its original origin for later
		// painting.
		g2d.translate(-xLoc, -yLoc);
	}

	public int getIconWidth() {
		// The diameter of the circumscribing circle, truncated: scale 3 gives 6, and scale 2.5
		// gives 5.
		return (int) (scale * 2.);
	}

	public int getIconHeight() {
		return (int) (scale * 2.);
	}

	public TriangleIcon(int orientation) {
		this(Color.black, SCALE, orientation);
	}

	private TriangleIcon init(Color c, double scale, int orientation) {
		fillColor = c;
		this.scale = scale;
		this.orientation = orientation;

		// scale the unit triangle and rotate it to the requested direction
		this.path = new GeneralPath(pathTemplate);
		// Scaling about the origin keeps the triangle centered there before the rotation.
		path.transform(AffineTransform.getScaleInstance(scale, scale));
		path.transform(AffineTransform.getRotateInstance(Direction.getDirection(orientation)));

		return this;
	}
}
