/*
 * Lays components out in one left-to-right row, in the order their Constraints were registered,
 * and hides droppable ones when the row runs out of width. layoutContainer first walks the entries
 * by descending dropOrder, totalling minimum widths and clearing the shared visible flag on
 * droppable entries past the container width. It then places each entry at its preferred width,
 * right-aligns the last entry and lets a stretchy second-to-last visible entry fill the space
 * before it. getLastVisibleComponent reads the visible flags, so its answers depend on that first
 * pass.
 */
package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollapsingTicketLayout implements LayoutManager2
{
    private List<Constraints> constraints = new ArrayList<Constraints>();

    /**
     * The constraints object must be a Constraints, or the cast throws; the comp argument is
     * ignored, and the Constraints' own component is the one laid out. Entries are never removed,
     * because removeLayoutComponent does nothing.
     */
    public void addLayoutComponent(Component comp, Object constraints) {
        this.constraints.add((Constraints) constraints);
    }

    public void addLayoutComponent(String name, Component comp) {}

    public void removeLayoutComponent(Component comp) {}

    public Dimension preferredLayoutSize(Container parent)
    {
        int maxHeight = 0;
        int totalWidth = 0;

        for (Constraints cp : constraints)
        {
            maxHeight =  cp.component.getPreferredSize().height > maxHeight ? cp.component.getPreferredSize().height : maxHeight ;
            totalWidth += cp.component.getPreferredSize().width;
        }

        return new Dimension(totalWidth, maxHeight);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        int minHeight = 0;
        int totalWidth = 0;

        for (Constraints cp : constraints)
        {
            // Minimum height comes from each component's current height rather than its minimum
            // size, so it is 0 before the component has been given bounds.
            minHeight =  cp.component.getHeight() > minHeight ? cp.component.getHeight() : minHeight ;
            totalWidth += cp.component.getMinimumSize().width;
        }

        return new Dimension(totalWidth, minHeight);
    }

    public Dimension maximumLayoutSize(Container target)
    {
        int maxHeight = 0;
        int totalWidth = 0;

        for (Constraints cp : constraints)
        {
            maxHeight =  cp.component.getHeight() > maxHeight ? cp.component.getHeight() : maxHeight ;
            totalWidth += cp.component.getMaximumSize().width;
        }

        return new Dimension(totalWidth, maxHeight);
    }

    public float getLayoutAlignmentX(Container target)
    {
        return 0;
    }

    public float getLayoutAlignmentY(Container target)
    {
        return 0;
    }

    public void invalidateLayout(Container target) {}

    public void layoutContainer(Container parent)
    {
        int availableWidth = parent.getSize().width;
        List<Constraints> constraintsInDropOrder = new ArrayList<Constraints>(constraints);

        Collections.sort(constraintsInDropOrder, DROP_ORDER_COMPARATOR);

        // hide droppable components once their minimum widths no longer fit
        int xOffset = 0;
        for (Constraints c : constraintsInDropOrder)
        {
            xOffset += c.minWidth;
            // Once the running total passes the width it never falls back, so every later
            // droppable entry is hidden too; entries with canDrop false stay visible however wide
            // the row gets. Example: width 100 and minimum widths 40, 40, 40 in drop order hide
            // only the third.
            if (xOffset > availableWidth && c.canDrop)
            {
                c.visible = false;
                continue;
            }
            c.visible = true;
        }

        xOffset = 0;

        for (int i = 0; i < constraints.size(); i++)
        {
            Constraints c = constraints.get(i);
            // Hidden entries get zero-width bounds rather than having their visibility changed.
            int width = c.visible ? c.component.getPreferredSize().width : 0;

            if (c == getLastVisibleComponent(1) && c.visible && c == constraints.get(constraints.size() - 1)) // right-align the last component when it is visible
                c.component.setBounds(availableWidth - c.component.getPreferredSize().width, 0, c.component.getPreferredSize().width, parent.getSize().height);
            else if (c == getLastVisibleComponent(2) && c.visible && c.type == Constraints.STRETCHY)
            {
                Constraints last = getLastVisibleComponent(1);
                // The stretchy entry takes what is left after the running offset and the last
                // entry's minimum width: width 500, offset 200 and minWidth 80 give 220.
                int widthOfStretchyComp = availableWidth - xOffset - last.minWidth;
                c.component.setBounds(xOffset, 0, widthOfStretchyComp, parent.getSize().height);
            }
            else
                c.component.setBounds(xOffset, 0, width, parent.getSize().height);

            xOffset += width;
        }
    }

    private Constraints getLastVisibleComponent(int indexFromEnd)
    {
        int count = 0;
        for (int i = constraints.size() - 1; i >= 0 ; i--)
        {
            Constraints c = constraints.get(i);
            if (c.visible)
                count++;

            if (c.visible && count == indexFromEnd)
                return c;
        }

        // With fewer visible entries than indexFromEnd, the last registered entry is returned
        // whether it is visible or not; an empty list makes get(-1) throw.
        return constraints.get(constraints.size() - 1);
    }

    private Comparator DROP_ORDER_COMPARATOR = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            // The arguments are swapped so entries sort by descending dropOrder; higher values are
            // counted first and so are the last to be hidden.
            return Integer.compare(((Constraints )o2).dropOrder, ((Constraints) o1).dropOrder);
        }
    };

    public static class Constraints
    {
        Component component;
        int minWidth;
        int dropOrder;
        boolean visible;
        int type;
        boolean canDrop;

        public static final int FIXED = 0;
        public static final int STRETCHY = 1;

        public Constraints(Component component, int minWidth, int dropOrder, int type, boolean canDrop)
        {
            this.component = component;
            this.minWidth = minWidth;
            this.dropOrder = dropOrder;
            this.type = type;
            this.canDrop = canDrop;
        }
    }
}
