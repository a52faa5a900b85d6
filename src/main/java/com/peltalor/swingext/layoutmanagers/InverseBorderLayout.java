/*
 * Places a center component at its preferred size in the middle of the container's inner area and
 * gives the other four named slots the space around it. North and south span the full inner width
 * above and below it, and east and west fill the sides between those bands. Each slot is one
 * field, set by name in addLayoutComponent and cleared by identity in removeLayoutComponent. The
 * gap only enters the preferred size, never the layout itself.
 */
package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Centres the center component at its preferred size and lets the
 * surrounding components fill the remaining space.
 */
public class InverseBorderLayout implements LayoutManager, Serializable {
  
    public static final String NORTH  = "North";

    public static final String SOUTH  = "South";
   
    public static final String EAST   = "East";

    public static final String WEST   = "West";

    public static final String CENTER = "Center";

    private Component north, south, east, west, center;
    
    private int gap;
      
    public InverseBorderLayout(int gap) {
      this.gap = gap;
    }
    
    /**
     * Names are compared with equals, so a null name throws; an unknown name is ignored, and a
     * repeated name replaces the earlier component.
     */
    public void addLayoutComponent(String name, Component comp) {
        if (name.equals(SOUTH))  south  = comp;
        if (name.equals(NORTH))  north  = comp;
        if (name.equals(CENTER)) center = comp;
        if (name.equals(EAST))   east   = comp;
        if (name.equals(WEST))   west   = comp;
    }
    
    public void removeLayoutComponent(Component comp) {
        if (comp == south)  south  = null;
        if (comp == north)  north  = null;
        if (comp == east)   east   = null;
        if (comp == west)   west   = null;
        if (comp == center) center = null;
    }
    
    public Dimension preferredLayoutSize(Container container) {
      Dimension size, result = new Dimension(0, 0);
      
      if (center != null) {
          size = center.getPreferredSize();
          result.height = size.height; result.width = size.width;
      }
      
      // The wider side plus the gap is counted twice, because the centred component needs equal
      // room on both sides: west 80, east 120 and gap 5 add 2 * 125 = 250.
      int sideToAdd = 0;

      if (west != null) {
          size = west.getPreferredSize();
          sideToAdd = size.width + gap;
          size = west.getMinimumSize();
          // Side components only raise the height to their minimum heights, never to their
          // preferred ones.
          if (size.height > result.height) result.height = size.height;
      }

      if (east != null) {
          size = east.getPreferredSize();
          if (size.width + gap > sideToAdd) sideToAdd = size.width + gap;
          size = east.getMinimumSize();
          if (size.height > result.height) result.height = size.height;
      }

      result.width += 2 * sideToAdd;
      
      if (north != null) {
          size = north.getPreferredSize();
          // North and south stack their preferred heights on the middle row, while their minimum
          // widths can only widen the result.
          result.height += size.height;
          size = north.getMinimumSize();
          if (size.width > result.width) result.width = size.width;
      }
      if (south != null) {
          size = south.getPreferredSize();
          result.height += size.height;
          size = south.getMinimumSize();
          if (size.width > result.width) result.width = size.width;
      }

      Insets i = container.getInsets();
      if (i != null) {
          result.width += i.left + i.right;
          result.height += i.top + i.bottom;
      }
      return result;
    }
    
    /**
     * Minimum and preferred sizes are always the same.
     */
    public Dimension minimumLayoutSize(Container cont) {
      return preferredLayoutSize(cont);
    }
    
    public void layoutContainer(Container container) {
      Dimension containerSize = container.getSize();
      Insets containerInsets = container.getInsets();
      
      containerSize.width -= containerInsets.left + containerInsets.right;
      containerSize.height -= containerInsets.top + containerInsets.bottom;

      // Without a center component, all four edges meet at the middle point, so north takes the
      // top half and south the bottom half of the inner area.
      int componentLeft = containerSize.width / 2;
      int componentTop = containerSize.height / 2;
      int componentRight = componentLeft;
      int componentBottom = componentTop;

      if (center != null) {
        // getSize returns a copy, so clamping it below changes only the bounds passed to
        // setBounds.
        center.setSize(center.getPreferredSize());
        Dimension size = center.getSize();
        
        // Every edge is measured from the inner edges: an inner area of 400x300 with a 100x50
        // centre gives left 150 and top 125, whatever the insets.
        componentLeft -= size.width / 2;
        componentTop -= size.height / 2;

        if (componentLeft < 0) componentLeft = 0;
        if (componentTop < 0) componentTop = 0;

        // A center wider or taller than the inner area is clipped to it; the top needs no reset,
        // because the clamp above has already set it to 0 in that case.
        if (size.width > containerSize.width) {
          size.width = containerSize.width;
          componentLeft = 0;
        }
      
        if (size.height > containerSize.height)
            size.height = containerSize.height;
        
        componentRight = componentLeft + size.width;
        componentBottom = componentTop + size.height;
        center.setBounds(containerInsets.left + componentLeft, containerInsets.top + componentTop, size.width, size.height);
      }

      if (north != null) 
        north.setBounds(containerInsets.left, containerInsets.top, containerSize.width, componentTop);
        
      if (south != null)
        south.setBounds(containerInsets.left, containerInsets.top + componentBottom, containerSize.width, containerSize.height - componentBottom);

      if (east != null) {
        int y = containerInsets.top;
        int height = containerSize.height;

        // The east and west columns lose the north band and south band only when those components
        // exist; otherwise they run to the inner edge.
        if (north != null) {
          y += componentTop;
          height -= componentTop;
        }

        if (south != null)
          height -= containerSize.height - componentBottom;

        east.setBounds(containerInsets.left + componentRight, y, containerSize.width - componentRight, height);
      }

      if (west != null) {
        int y = containerInsets.top;
        int height = containerSize.height;

        if (north != null) {
          y += componentTop;
          height -= componentTop;
        }

        if (south != null)
          height -= containerSize.height - componentBottom;

        west.setBounds(containerInsets.left, y, componentLeft, height);
      }
    }
}
