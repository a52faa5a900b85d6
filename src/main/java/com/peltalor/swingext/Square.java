/*
 * Paints a square as a Swing Icon. A static template path with corners at plus and minus two
 * thirds of a unit is copied for each instance, scaled uniformly, and rotated about its centre by
 * the angle Direction gives for the orientation. paintIcon moves the origin by scale so the shape
 * lands inside a box 2 times scale wide, then fills and/or strokes it.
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

public class Square implements Icon {
	public static final double SCALE = 3.0;
	
	private final static float BUILD_SCALE = 3f;
	
	/**
	 * Dividing by BUILD_SCALE puts the corners at plus or minus 2/3, so with the default scale of
	 * 3 they end up at plus or minus 2.
	 */
	private final static float Qx = -2f / BUILD_SCALE;
	private final static float Qy = 2f / BUILD_SCALE;
	private final static float Rx = 2f / BUILD_SCALE;
	private final static float Ry = Qy;
	private final static float Sx = Rx;
	private final static float Sy = -Qy;
	private final static float Tx= Qx;
	private final static float Ty= Sy;
	
	double scale = SCALE;
	
	/**
	 * Every constructor sets this to null, so a fill appears only after setFillColor is called.
	 */
	Color fillColor = Color.black;
	Color strokeColor;
	int orientation = 3;
	
	/**
	 * Built once in the static block and never drawn directly; each instance transforms its own
	 * copy.
	 */
	static GeneralPath pathTemplate;
	GeneralPath path;
	
	static {
		GeneralPath path = pathTemplate = new GeneralPath();
		path.moveTo(Qx, Qy );
		path.lineTo( Rx, Ry );
		path.lineTo( Sx, Sy );
		path.lineTo( Tx, Ty );
		path.lineTo( Qx, Qy );
		path.closePath();
	}

	/**
	 * Returns this so that calls can be chained after construction.
	 */
	public Square setFillColor(Color fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public Square setStrokeColor(Color strokeColor) {
		this.strokeColor = strokeColor;
		return this;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2d = (Graphics2D) g;
		// The centre sits scale pixels in from the corner, truncated: with x = 10 and scale = 2.5,
		// xLoc is 12.
		int xLoc = (int) (x + scale);
		int yLoc = (int) (y + scale);
		g2d.translate( xLoc, yLoc );
		g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		if (fillColor != null) {
			g2d.setColor(fillColor);
			// The fill is drawn before the stroke, so the outline stays visible on top of it.
			g2d.fill( path );
		}
		if (strokeColor != null) {
			g2d.setColor(strokeColor);
			g2d.draw( path );
		}
		g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT );
		// Undoing the translation leaves the shared Graphics as the caller passed it.
		g2d.translate( -xLoc, -yLoc );
	}

	@Override
	public int getIconWidth() {
		// With the default scale of 3 this is 6, and the scaled corners at plus or minus 2 sit one
		// pixel inside the icon on each side.
		return (int) (2.0 * scale);
	}

	@Override
	public int getIconHeight() {
		return (int) (2.0 * scale);
	}
	
	/** Create a square outlined in black with default scaling. */
	public Square( int orientation ) {
		this( Color.black, SCALE, orientation );
	}
	
	/** Create a square outlined in black with the given scaling. */
	public Square( double scale, int orientation ) {
		this( Color.black, scale, orientation );
	}
	
	/** Construct an unfilled square outlined in the given colour, scaled and rotated to the given orientation. */ 
	public Square( Color c, double scale, int orientation ) {
		strokeColor = c;
		fillColor = null;
		this.scale = scale;
		this.orientation = orientation;

		// Copying the template keeps the transforms from changing the shared template; because the
		// path is centred on the origin, the rotation turns it in place.
		path = new GeneralPath(pathTemplate);
		path.transform( AffineTransform.getScaleInstance( scale, scale ));
		path.transform( AffineTransform.getRotateInstance( Direction.getDirection( orientation ) ) );
	}

	
}
