/*
 * Check box that draws itself with one fixed painted icon and has a selection type of full or
 * partial. The partial type draws the box and check in the Metal shadow colour, so the box can
 * show a mixed state. Every public icon setter is overridden to throw, so the icon set in the
 * constructor is the only one used.
 */
package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class TriStateCheckBox extends JCheckBox {
	public static final int FULL_SELECTION_TYPE = 0;
	public static final int PARTIAL_SELECTION_TYPE = 1;
	
	/**
	 * The icon instance is shared by all check boxes; it holds no per-box state and reads the
	 * model and selection type from the component at paint time.
	 */
	private final static Icon icon = new TriStateCheckBoxIcon();


    private int selectionType;
    
    public TriStateCheckBox() {
        this(null, false, FULL_SELECTION_TYPE);
    }
    public TriStateCheckBox(String text) {
        this(text, false, FULL_SELECTION_TYPE);
    }
    public TriStateCheckBox(String text, int selectionType) {
        this(text, false, selectionType);
    }
    public TriStateCheckBox(String text, boolean selected) {
        this(text, selected, FULL_SELECTION_TYPE);
    }
    public TriStateCheckBox(String text, boolean selected, int selectionType) {
        super(text, null, selected);
        this.selectionType = selectionType;
        // This goes through super because the overridden setIcon always throws.
        super.setIcon(icon);
    }
	
    public void setSelectionType(int selectionType) {
    	// Repainting only on a real change avoids redundant repaints when the same type is set
    	// again.
    	if (selectionType != this.selectionType) {
    		this.selectionType = selectionType;
    		repaint();
    	}
    }
    public int getSelectionType() {
    	return selectionType;
    }
    
	@Override
    public void setDisabledIcon(Icon disabledIcon) {
        // Throwing keeps look-and-feel or caller code from replacing the single icon that carries
        // the tri-state drawing.
        throw new IllegalStateException("Disabled icon cannot be set for TriStateCheckBox");
    }
	@Override
    public void setDisabledSelectedIcon(Icon disabledIcon) {
        throw new IllegalStateException("Disabled selected icon cannot be set for TriStateCheckBox");
    }
	@Override
    public void setIcon(Icon defaultIcon) {
        throw new IllegalStateException("Default icon cannot be set for TriStateCheckBox");
    }
	@Override
    public void setPressedIcon(Icon pressedIcon) {
        throw new IllegalStateException("Pressed icon cannot be set for TriStateCheckBox");
    }
	@Override
    public void setRolloverIcon(Icon rolloverIcon) {
        throw new IllegalStateException("Rollover icon cannot be set for TriStateCheckBox");
    }
	@Override
    public void setRolloverSelectedIcon(Icon rolloverSelectedIcon) {
        throw new IllegalStateException("Rollover selected icon cannot be set for TriStateCheckBox");
    }
	@Override
    public void setSelectedIcon(Icon disabledIcon) {
        throw new IllegalStateException("Selected icon cannot be set for TriStateCheckBox");
    }

	/**
	 * Draws a 13 by 13 Metal-style box whose colours depend on the enabled, pressed, armed and
	 * selected states and on the selection type.
	 */
	private static class TriStateCheckBoxIcon implements Icon {
	    private int size = 13;
	
		public int getIconHeight() { return size; }
		public int getIconWidth() { return size; }
	    public void paintIcon(Component comp, Graphics g, int x, int y) {
	        // This cast means the icon can only paint a TriStateCheckBox; any other component
	        // throws ClassCastException.
	        TriStateCheckBox cb = (TriStateCheckBox)comp;
	
	        ButtonModel model = cb.getModel();
	        boolean selected = model.isSelected();
	
	        // Only an enabled box of the full type uses the control-info colour; a disabled box or
	        // a partial one uses the shadow colour for the fill and check.
	        Color color = (model.isEnabled() && cb.getSelectionType()  != PARTIAL_SELECTION_TYPE ?
	               MetalLookAndFeel.getControlInfo() :
	               MetalLookAndFeel.getControlShadow());
	        // A non-null override makes drawFlush3DBorder draw a single shadow rectangle in place
	        // of the two-tone border.
	        Color overrideColor = (cb.getSelectionType() == PARTIAL_SELECTION_TYPE ? MetalLookAndFeel.getControlShadow() : null);
	
	        g.setColor(color);
	
	        // Draw the control
	        if (model.isEnabled()) {
	            // While the mouse is held down over the box, it is filled and given the pressed
	            // border.
	            if (model.isPressed() && model.isArmed()) {
	                g.fillRect(x, y, size-1, size-1);
	                drawPressed3DBorder(g, x, y, size, size);
	            } else {
	                drawFlush3DBorder(overrideColor, g, x, y, size, size);
	            }
	        } else {
	            // A disabled box gets only a plain rectangle in the current colour.
	            g.drawRect(x, y, size-1, size-1);
	        }
	        
	        // Draw check mark
	        if (model.isSelected()) {
	            g.setColor(color);
	            drawCheck(g, x, y);
	        }
	    }
	
	    private void drawCheck(Graphics g, int x, int y) {
	        // With size 13 this fills a 2 by 5 bar at (x+3, y+5), then draws two lines from (x+9,
	        // y+3) to (x+5, y+7) and from (x+9, y+4) to (x+5, y+8), forming the check.
	        g.fillRect(x + 3, y + 5, 2, size-8);
	        g.drawLine(x + (size-4), y + 3, x + 5, y + (size-6));
	        g.drawLine(x + (size-4), y + 4, x + 5, y + (size-5));
	    }
		
	    private void drawPressed3DBorder(Graphics g, int x, int y, int w, int h) {
	        // Translating to the box origin lets the border be drawn at zero offsets; the
	        // translation is undone at the end so the caller's Graphics is left as it was.
	        g.translate(x, y);
	        drawFlush3DBorder(null, g, 0, 0, w, h);
	        g.setColor(MetalLookAndFeel.getControlShadow());
	        // Two shadow lines along the inner top and left edges give the sunken look of a
	        // pressed box.
	        g.drawLine(1, 1, 1, h-2);
	        g.drawLine(1, 1, w-2, 1);
	        g.translate(-x, -y);
	    }
	    private void drawFlush3DBorder(Color color, Graphics g, int x, int y, int w, int h) {
	        g.translate(x, y);
	        g.setColor(color != null ? color : MetalLookAndFeel.getControlDarkShadow());
	        g.drawRect(0, 0, w-2, h-2);
	        // Only the default border, with a null colour, adds a highlight rectangle offset by
	        // one pixel and control-coloured pixels at the bottom-left and top-right corners.
	        if (color == null) {
		        g.setColor(color != null ? color : MetalLookAndFeel.getControlHighlight());
		        g.drawRect(1, 1, w-2, h-2);
		        g.setColor(color != null ? color : MetalLookAndFeel.getControl());
		        g.drawLine(0, h-1, 1, h-2);
		        g.drawLine(w-1, 0, w-2, 1);
	        }
	        g.translate(-x, -y);
	    }
	
	}
}
