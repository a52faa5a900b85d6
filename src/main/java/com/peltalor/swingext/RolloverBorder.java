package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Shows a button's original border only while the button is selected,
 * or enabled and armed.
 * <P>
 * To use this class, install this border on a component that already
 * has another border.
 *
 */
public class RolloverBorder implements Border
{
    // Client property key holding the original border.
    private static final String ROLLOVER_OLD_BORDER_NAME =
                                    "RolloverOldBorder";

    // Keep a reference to this border so it can be reused.
    private static RolloverBorder rolloverBorder =
                                    null;
    
    // Empty insets.
    private static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);

    /**********************************************
     * Install the border.
     *********************************************/
    public static void installBorder(JComponent comp)
    {
        // Keep a refernce to the current border.
        Border oldBorder = comp.getBorder();

        // If this is already a Rollover Border, don't do anything.
        if (!( oldBorder instanceof RolloverBorder ) )
        {
            // The original border is stored on each component, so the one shared instance can
            // serve any number of components. A component that already carries this border is
            // skipped, so it never stores itself as its own original.
            comp.putClientProperty(ROLLOVER_OLD_BORDER_NAME, oldBorder);
            comp.setBorder(getRolloverBorder());
        }
    }

    /**********************************************
     * See Border.java
     *********************************************/
    public Insets getBorderInsets(Component comp)
    {
        // Only JComponents are handled here; any other component fails this cast.
        JComponent jcomp = (JComponent) comp;
        Object oldBorder = jcomp.getClientProperty(ROLLOVER_OLD_BORDER_NAME);

        // Insets always come from the original border, even while it is not drawn, so showing or
        // hiding it never changes the layout. With no original border the insets are zero.
        if (oldBorder instanceof Border)
        {
            return (((Border) oldBorder).getBorderInsets(comp));
        }
        return (EMPTY_INSETS);
    }

    /**********************************************
     * See Border.java
     *********************************************/
    public boolean isBorderOpaque()
    {
        // Not opaque, since most of the time it paints nothing.
        return(false);
    }

    /**********************************************
     * See Border.java
     *********************************************/
    public void paintBorder(Component comp, Graphics g, int x, int y, 
                            int width, int height)
    {
        // Get the border from the Component.
        if (comp instanceof JComponent)
        {
            JComponent jcomp = (JComponent) comp;
            Object oldBorder = 
                jcomp.getClientProperty(ROLLOVER_OLD_BORDER_NAME);

            if (oldBorder instanceof Border)
            {
                if (jcomp instanceof AbstractButton)
                {
                    ButtonModel model = ((AbstractButton)
                                         jcomp).getModel();
                    
                    // On a button the original border shows only while selected, or while armed
                    // and enabled; otherwise nothing is drawn.
                    if (model.isSelected() || 
                       (jcomp.isEnabled() && model.isArmed()))
                    {
                        ((Border) oldBorder).paintBorder(comp, g, 
                                                         x, y, 
                                                         width, 
                                                         height);
                    }
                }
                else
                {
                    // If the component is not a button,
                    // then go ahead and paint the border.
                    ((Border) oldBorder).paintBorder(comp, g, 
                                                     x, y, 
                                                     width, 
                                                     height);
                }
            }
        }
    }

    //*************************************************************
    // PRIVATE METHODS
    //*************************************************************
    private RolloverBorder()
    {
    }

    /**********************************************
     * Returns the rollover border.
     *********************************************/
    private static RolloverBorder getRolloverBorder()
    {
        // Created on first use and shared from then on.
        if (rolloverBorder == null)
        {
            rolloverBorder = new RolloverBorder();
        }
        return(rolloverBorder);
    }

}
