/*
 * Splits a container along one axis into slices whose sizes are percentages of the space left
 * after insets and gaps, and stretches each component across the other axis. Component i takes
 * percentages[i], in container order. Preferred and minimum sizes ignore the percentages: they sum
 * the components' own sizes along the axis, add the gaps and insets, and take the largest size
 * across it.
 */
package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class SandwichLayout implements LayoutManager {
    /**
     * Any orientation other than these two makes layoutContainer place nothing, and the size
     * methods then return the container's current size.
     */
    public static final int VERTICAL = 7;
    public static final int HORIZONTAL = 5;
    private int[] percentages;
    private int orientation;
    private int gap;

    public SandwichLayout(int[] percentages, int orientation, int gap)
    {
        // The array is stored as passed, so later changes to it by the caller affect later
        // layouts.
        this.percentages = percentages;
        this.orientation = orientation;
        this.gap = gap;
    }

    private int getSize(int availableSpace, int percentageWidth)
    {
        double quotient = ((double) percentageWidth) / 100;
        // The result is truncated toward zero: 33 percent of 333 pixels is 109.89, giving 109.
        // Percentages need not sum to 100, so any remainder stays empty at the far end.
        return (int) (((double) availableSpace) * quotient);
    }
    public void layoutContainer(Container parent)
    {
        // The AWT tree lock keeps the component list stable while it is read and bounds are set.
        synchronized (parent.getTreeLock())
        {
            Component[] comps = parent.getComponents();
            // Fewer components than percentages is allowed; the unused percentages are ignored.
            if (comps.length > percentages.length)
                throw new RuntimeException("Number of components for a SandwichLayout should not exceed the size of the int[] of percentages passed to the constructor");

            // Gaps fall only between components. Example: width 1020, no insets, gap 10 and
            // percentages 50, 30, 20 for three components leave 1000 pixels, giving slices of 500,
            // 300 and 200 at 0, 510 and 820.
            int totalGap = (comps.length - 1) * gap;

            Insets insets = parent.getInsets();

            if (orientation == VERTICAL)
            {
                int position = insets.top;
                // Available space goes negative when insets and gaps exceed the height, and the
                // slice sizes then come out negative too.
                int availableSpace = parent.getSize().height - totalGap - insets.top - insets.bottom;
                for (int i = 0; i < comps.length; i++)
                {
                    int size = getSize(availableSpace, percentages[i]);
                    comps[i].setBounds(insets.left, position,  parent.getSize().width - insets.left - insets.right, size);
                    position += size;
                    position += gap;
                }
            } else if (orientation == HORIZONTAL) {
                int position = insets.left;
                int availableSpace = parent.getSize().width - totalGap - insets.left - insets.right;
                for (int i = 0; i < comps.length; i++)
                {
                    int size = getSize(availableSpace, percentages[i]);
                    comps[i].setBounds(position, insets.top,  size, parent.getSize().height - insets.top - insets.bottom);
                    position += size;
                    position += gap;
                }
            }
        }
    }

    public void addLayoutComponent(String name, Component comp) { }
    public void removeLayoutComponent(Component comp) {}

    public Dimension preferredLayoutSize(Container parent)
    {
        Component[] comps = parent.getComponents();
        Insets insets = parent.getInsets();

        // With no components totalGap is -gap and is still added, so the size along the axis ends
        // one gap below the insets.
        int totalGap = gap * (comps.length-1);

        if (orientation == SandwichLayout.HORIZONTAL)
        {
            int componentTotalWidth = 0;
            int maxHeight = 0;
            for(int i = 0; i < comps.length; i++)
            {
                componentTotalWidth += comps[i].getPreferredSize().width;

                maxHeight = maxHeight > comps[i].getPreferredSize().height
                           ? maxHeight
                           : comps[i].getPreferredSize().height;
            }
            int width = componentTotalWidth + totalGap + insets.left + insets.right;
            int height = maxHeight + insets.top + insets.bottom;
            return new Dimension(width, height);
        } else if (orientation == SandwichLayout.VERTICAL) {
            int componentTotalHeight = 0;
            int maxWidth = 0;
            for(int i = 0; i < comps.length; i++)
            {
                componentTotalHeight += comps[i].getPreferredSize().height;

                maxWidth = maxWidth > comps[i].getPreferredSize().width
                           ? maxWidth
                           : comps[i].getPreferredSize().width;
            }
            int width = maxWidth + insets.left + insets.right;
            int height = componentTotalHeight + totalGap + insets.top + insets.bottom;
            return new Dimension(width, height);
        }
        return parent.getSize();
    }

    /**
     * Makes the same sums as preferredLayoutSize, but from minimum sizes.
     */
    public Dimension minimumLayoutSize(Container parent)
    {
        Component[] comps = parent.getComponents();
        Insets insets = parent.getInsets();

        int totalGap = gap * (comps.length-1);

        if (orientation == SandwichLayout.HORIZONTAL)
        {
            int componentTotalWidth = 0;
            int maxHeight = 0;
            for(int i = 0; i < comps.length; i++)
            {
                componentTotalWidth += comps[i].getMinimumSize().width;

                maxHeight = maxHeight > comps[i].getMinimumSize().height
                           ? maxHeight
                           : comps[i].getMinimumSize().height;
            }
            int width = componentTotalWidth + totalGap + insets.left + insets.right;
            int height = maxHeight + insets.top + insets.bottom;
            return new Dimension(width, height);
        } else if (orientation == SandwichLayout.VERTICAL) {
            int componentTotalHeight = 0;
            int maxWidth = 0;
            for(int i = 0; i < comps.length; i++)
            {
                componentTotalHeight += comps[i].getMinimumSize().height;

                maxWidth = maxWidth > comps[i].getMinimumSize().width
                           ? maxWidth
                           : comps[i].getMinimumSize().width;
            }
            int width = maxWidth + insets.left + insets.right;
            int height = componentTotalHeight + totalGap + insets.top + insets.bottom;
            return new Dimension(width, height);
        }
        return parent.getSize();
    }
}
