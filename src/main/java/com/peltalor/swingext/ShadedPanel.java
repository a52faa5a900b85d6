package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 *
 * JPanel with shading.  This is experimental.
 *
 */

public class ShadedPanel extends JPanel
{
    //***************************************************************
    // PUBLIC FIELDS
    //***************************************************************

    /**
     * Shade color going from top to bottom.
     */
    public final static int SHADE_VERTICAL =      1;

    /**
     * Shade color going from left to right.
     */
    public final static int SHADE_HORIZONTAL =    2;

    /**
     * Shade going from top left to bottom right.
     */
    public final static int SHADE_DIAGONAL =      3;

    //***************************************************************
    // PRIVATE FIELDS
    //***************************************************************

    /**
     * The shading cycle.
     */
    private int cycles =                    3;

    /**
     * The shading direction.
     */
    private int direction =                 SHADE_DIAGONAL;

    /**
     * The starting shade color.
     */
    private Color startCol =                null;

    /**
     * The ending shade color.  If null, then use background.
     */
    private Color endCol =                  null;

    /**
     * The gradient paint which will be used.
     */
    private GradientPaint gp;

    //***************************************************************
    // PUBLIC METHODS
    //***************************************************************

    /**
     *********************************************************
     * Constructor.
     *********************************************************
     */
    public ShadedPanel() {}

    /**
     *********************************************************
     * Constructor.
     *********************************************************
     */
    public ShadedPanel(LayoutManager layout)
    {
        // Call super.
        super(layout);
    }

    /**
     *********************************************************
     *
     * Sets the starting shade color.
     *
     *********************************************************
     */
    public void setStartColor(Color col)
    {
        // Takes effect at the next repaint; none of the setters call repaint themselves.
        startCol = col;
    }

    /**
     *********************************************************
     *
     * Gets the starting shade color.
     *
     *********************************************************
     */
    public Color getStartColor()
    {
        return(startCol);
    }

    /**
     *********************************************************
     *
     * Sets the ending shade color.
     *
     *********************************************************
     */
    public void setEndColor(Color col)
    {
        // Null means the panel background is used at paint time.
        endCol = col;
    }

    /**
     *********************************************************
     *
     * Gets the ending shade color.
     *
     *********************************************************
     */
    public Color getEndColor()
    {
        return(endCol);
    }

    /**
     *********************************************************
     *
     * Sets how many times the gradient should come around.
     * <P>
     * The number of cycles must not be zero.
     *
     * @throws IllegalArgumentException if cycles is zero.
     *
     *********************************************************
     */
    public void setCycles(int cycles)
    {
        // Only zero is rejected, because cycles divides the panel size when painting.
        if (cycles == 0)
        {
            throw new IllegalArgumentException(
                "Cycles must be greater than zero.");
        }
        this.cycles = cycles;
    }

    /**
     *********************************************************
     *
     * Gets how many times the gradient should come around.
     *
     *********************************************************
     */
    public int getCycles()
    {
        return(cycles);
    }

    /**
     *********************************************************
     *
     * Sets the switch which determines the direction of the 
     * shade.
     * <P>
     * For this, use the constants SHADE_VERTICAL, SHADE_HORIZONTAL,
     * or SHADE_DIAGONAL.
     *
     * @throws IllegalArgumentException if direction is not
     * valid.
     *
     *********************************************************
     */
    public void setDirection(int direction)
    {
        if ((direction != SHADE_DIAGONAL) &&
            (direction != SHADE_VERTICAL) &&
            (direction != SHADE_HORIZONTAL))
        {
            throw new IllegalArgumentException(
                "Illegal direction argument (" + direction + ")");
        }
        this.direction = direction;
    }

    /**
     *********************************************************
     *
     * Gets the switch which determines the direction of the 
     * shade.
     * <P>
     * The value returned by this method will be equal to
     * one of the constants SHADE_VERTICAL, SHADE_HORIZONTAL,
     * or SHADE_DIAGONAL.
     *
     *********************************************************
     */
    public int getDirection()
    {
        return(direction);
    }

    /**
     *********************************************************
     *
     * Override the paint method.
     *
     *********************************************************
     */
    public void paint(Graphics g)
    {
        // If the panel is opaque, fill in the shading.
        if (isOpaque())
        {
            // The gradient replaces the normal background fill, because paint is overridden
            // instead of paintComponent. A non-opaque panel therefore draws no background at all,
            // only its children and then its border on top. An unset start color falls back to
            // white, and an unset end color to the current background.
            Color sCol = (startCol == null) ?
                 Color.white : startCol;

            Color eCol = (endCol == null) ?
                 getBackground() : endCol;

            // Get the size.
            Dimension size = getSize();

            // The gradient is cyclic. Colors run from start to end over size / cycles pixels and
            // then back again. For a 300-pixel-high vertical panel with 3 cycles, the end color is
            // reached at 100, the start color at 200 and the end color again at 300. The division
            // is integer, so a height of 305 gives a period of 101. The paint is rebuilt on every
            // call, so size changes are picked up.
            switch(direction)
            {
            case SHADE_VERTICAL:
                gp =
                    new GradientPaint(0f, 0f, sCol, 0f,
                          size.height / cycles, eCol, true);
                break;

            case SHADE_HORIZONTAL:
                gp =
                    new GradientPaint(0f, 0f, sCol,
                           size.width / cycles, 0f, 
                           eCol, true);
                break;

            case SHADE_DIAGONAL:
                gp =
                    new GradientPaint(0f, 0f, sCol,
                           size.width / cycles,
                           size.height / cycles, 
                           eCol, true);
                break;

            // Any other direction value is shaded diagonally.
            default:
                gp =
                    new GradientPaint(0f, 0f, sCol,
                           size.width / cycles,
                           size.height / cycles, 
                           eCol, true);
            }

            // Paint.
            ((Graphics2D) g).setPaint(gp);

            // Fill.
            g.fillRect(0, 0, size.width, size.height);
        }

        // Paint the children.
        super.paintChildren(g);

        // Paint the border.
        super.paintBorder(g);
    }
}
