/*
 * Builds small JPanel trees under each layout manager and checks the bounds their children get.
 * Every child is a box whose preferred and minimum sizes are equal. The layout helper sets the
 * parent's size and calls doLayout directly, so no window or event thread is involved. The
 * expected numbers follow from the parent size, insets, gaps and child sizes, and are traced at
 * each test.
 */
package com.peltalor.swingext.layoutmanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.CentreAndDroppableLayout;
import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.CentreAndDroppableLayoutConstraints;
import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.advancedcadlayout.AdvancedCaDInterface;
import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.advancedcadlayout.AdvancedCandDLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.Test;

public class LayoutManagersTest
{
   /**
    * Preferred and minimum are set to the same size, so a layout that reads either one gets the
    * same numbers.
    */
   private static JPanel box(int w, int h)
   {
      JPanel p = new JPanel();
      p.setPreferredSize(new Dimension(w, h));
      p.setMinimumSize(new Dimension(w, h));
      return p;
   }

   /**
    * Sizing the parent first matters: doLayout works from the current size, and a new panel is 0
    * by 0.
    */
   private static void layout(JComponent parent, int w, int h)
   {
      parent.setSize(w, h);
      parent.doLayout();
   }

   @Test
   public void sandwichSplitsByPercentages()
   {
      // A vertical split of 320 with a gap of 10: two gaps take 20, leaving 300. So 50% is 150 and
      // each 25% is 75. a runs from 0 to 150, b from 160 to 235, and c from 245 to 320.
      JPanel parent = new JPanel(new SandwichLayout(new int[] { 50, 25, 25 }, SandwichLayout.VERTICAL, 10));
      JPanel a = box(10, 10), b = box(10, 10), c = box(10, 10);
      parent.add(a);
      parent.add(b);
      parent.add(c);
      layout(parent, 100, 320);
      assertEquals(new Rectangle(0, 0, 100, 150), a.getBounds());
      assertEquals(new Rectangle(0, 160, 100, 75), b.getBounds());
      assertEquals(new Rectangle(0, 245, 100, 75), c.getBounds());
   }

   /** East and west get the centre's band, not height 0; every side is measured from the inner edges. */
   @Test
   public void inverseBorderPlacesEdgesAroundTheCentre()
   {
      JPanel parent = new JPanel(new InverseBorderLayout(0));
      parent.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
      JPanel centre = box(100, 50), north = box(1, 1), south = box(1, 1), east = box(1, 1), west = box(1, 1);
      parent.add(centre, BorderLayout.CENTER);
      parent.add(north, BorderLayout.NORTH);
      parent.add(south, BorderLayout.SOUTH);
      parent.add(east, BorderLayout.EAST);
      parent.add(west, BorderLayout.WEST);
      // Insets of 10 leave a 400 by 300 area at (10,10). The centre sits at x 10+(400-100)/2=160
      // and y 10+(300-50)/2=135. North fills 10 to 135 and south 185 to 310; west fills 10 to 160
      // and east 260 to 410.
      layout(parent, 420, 320);
      assertEquals(new Rectangle(160, 135, 100, 50), centre.getBounds());
      assertEquals(new Rectangle(10, 10, 400, 125), north.getBounds());
      assertEquals(new Rectangle(10, 185, 400, 125), south.getBounds());
      assertEquals(new Rectangle(260, 135, 150, 50), east.getBounds());
      assertEquals(new Rectangle(10, 135, 150, 50), west.getBounds());
   }

   /** A centre wider than the inset area is cut to the inner width once, not twice. */
   @Test
   public void inverseBorderSubtractsInsetsOnce()
   {
      JPanel parent = new JPanel(new InverseBorderLayout(0));
      parent.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 0, 10));
      JPanel centre = box(500, 50);
      parent.add(centre, BorderLayout.CENTER);
      // 400 minus left and right insets of 10 gives 380, to which the 500 preferred width is cut.
      layout(parent, 400, 300);
      assertEquals(380, centre.getWidth());
   }

   @Test
   public void centreAndDroppablePlacesTopCentreBottom()
   {
      JPanel parent = new JPanel(new CentreAndDroppableLayout());
      JPanel top = box(50, 40), centre = box(50, 100), bottom = box(50, 30);
      parent.add(top, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_LAST, AdvancedCaDInterface.TOP));
      parent.add(centre, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_NEVER, AdvancedCaDInterface.CENTRE));
      parent.add(bottom, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_LAST, AdvancedCaDInterface.BOTTOM));
      // Top sits at 0 and bottom at 400-30=370, while the centre is centred in the full height at
      // (400-100)/2=150.
      layout(parent, 200, 400);
      assertEquals(0, top.getY());
      assertEquals(150, centre.getY());
      assertEquals(370, bottom.getY());
   }

   /** A parent exactly at the preferred height, as after pack, still places its children. */
   @Test
   public void centreAndDroppablePlacesAtItsPreferredHeight()
   {
      JPanel parent = new JPanel(new CentreAndDroppableLayout());
      JPanel top = box(50, 40), centre = box(50, 100);
      parent.add(top, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_LAST, AdvancedCaDInterface.TOP));
      parent.add(centre, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_NEVER, AdvancedCaDInterface.CENTRE));
      // No preferred size is set on the panel, so getPreferredSize asks the layout for it, giving
      // the height pack would choose.
      layout(parent, 200, parent.getPreferredSize().height);
      assertEquals(new Rectangle(0, 0, 200, 40), top.getBounds());
      assertEquals(new Rectangle(0, 20, 200, 100), centre.getBounds());
   }

   /** Removing a child gives its place in the band back, its yspace included. */
   @Test
   public void advancedCaDRemovalFreesTheBand()
   {
      JPanel parent = new JPanel(new AdvancedCandDLayout(5));
      JPanel centre = box(50, 100), extra = box(50, 60), kept = box(50, 120);
      parent.add(centre, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_NEVER, AdvancedCaDInterface.CENTRE));
      parent.add(extra, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_FIRST, AdvancedCaDInterface.FROMTHETOPTOTHECENTRE, 0, 40));
      parent.add(kept, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_LAST, AdvancedCaDInterface.FROMTHETOPTOTHECENTRE));
      // With extra still present, kept ends up at height 0; the second layout at the same size
      // after removing extra must place kept at the top with its full 120.
      layout(parent, 200, 300);
      assertEquals(0, kept.getHeight());
      parent.remove(extra);
      layout(parent, 200, 300);
      // Where a layout that never held extra puts it.
      assertEquals(new Rectangle(0, 0, 200, 120), kept.getBounds());
   }

   /** The first layout already keeps a band child that does not fit below the top out of the centre. */
   @Test
   public void advancedCaDBandStartsBelowTheTop()
   {
      JPanel parent = new JPanel(new AdvancedCandDLayout());
      JPanel top = box(50, 40), centre = box(50, 100), between = box(50, 30);
      parent.add(top, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_NEVER, AdvancedCaDInterface.TOP));
      parent.add(centre, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_NEVER, AdvancedCaDInterface.CENTRE));
      parent.add(between, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_FIRST, AdvancedCaDInterface.FROMTHETOPTOTHECENTRE));
      // In 200 rows the centre is centred at (200-100)/2=50. Top ends at 40, so the band above the
      // centre is 10 rows, too short for between's 30, and between gets height 0.
      layout(parent, 200, 200);
      assertEquals(50, centre.getY());
      assertEquals(0, between.getHeight());
   }

   /** A parent at the preferred height, as after pack, shows every child with the gaps. */
   @Test
   public void advancedCaDShowsEverythingAtItsPreferredHeight()
   {
      JPanel parent = new JPanel(new AdvancedCandDLayout(5));
      JPanel top = box(50, 40), centre = box(50, 100), bottom = box(50, 40), between = box(50, 20);
      parent.add(top, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_LAST, AdvancedCaDInterface.TOP));
      parent.add(centre, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_NEVER, AdvancedCaDInterface.CENTRE));
      parent.add(bottom, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_LAST, AdvancedCaDInterface.BOTTOM));
      parent.add(between, new CentreAndDroppableLayoutConstraints(AdvancedCaDInterface.DROP_FIRST, AdvancedCaDInterface.FROMTHETOPTOTHECENTRE, 0, 3));
      // Between starts at 45, which is top's 40 rows plus the 5 passed to the constructor.
      layout(parent, 200, parent.getPreferredSize().height);
      assertEquals(new Rectangle(0, 0, 200, 40), top.getBounds());
      assertEquals(new Rectangle(0, 45, 200, 20), between.getBounds());
      assertEquals(100, centre.getHeight());
      assertEquals(40, bottom.getHeight());
   }

   /** Neither layout asks its container for the maximum size, which would ask the layout again. */
   @Test
   public void centreAndDroppableLayoutsHaveNoMaximumLimit()
   {
      // JComponent.getMaximumSize falls back to the container, which asks a LayoutManager2 for
      // maximumLayoutSize; both layouts are expected to answer with the unbounded size.
      Dimension unlimited = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
      assertEquals(unlimited, new JPanel(new AdvancedCandDLayout()).getMaximumSize());
      assertEquals(unlimited, new JPanel(new CentreAndDroppableLayout()).getMaximumSize());
   }

   /** Minimum height is the tallest child's; equal drop orders compare as equal. */
   @Test
   public void collapsingTicketDropsLowestOrderFirst()
   {
      // Forty children of width 10 and height 20, 21 or 22 by i % 3; the third constraint argument
      // gives children 0 and 1 drop orders 0 and 1, and all others 5.
      CollapsingTicketLayout ctl = new CollapsingTicketLayout();
      JPanel parent = new JPanel(ctl);
      JPanel[] kids = new JPanel[40];
      for (int i = 0; i < kids.length; i++)
      {
         kids[i] = box(10, 20 + (i % 3));
         parent.add(kids[i], new CollapsingTicketLayout.Constraints(kids[i], 10, i < 2 ? i : 5, CollapsingTicketLayout.Constraints.FIXED, true));
      }
      // 385 is less than the 400 that forty widths of 10 add up to. So the two lowest drop orders,
      // children 0 and 1, collapse to width 0, child 2 keeps its 10, and the last child stays
      // visible.
      layout(parent, 385, 30);
      assertEquals(0, kids[0].getWidth());
      assertEquals(0, kids[1].getWidth());
      assertEquals(10, kids[2].getWidth());
      assertEquals(30, ctl.minimumLayoutSize(parent).height);
      assertFalse(kids[39].getWidth() == 0);

      // Equal drop orders keep the order added, so the last one added is dropped first.
      JPanel few = new JPanel(new CollapsingTicketLayout());
      for (int i = 0; i < 3; i++)
      {
         kids[i] = box(10, 20);
         few.add(kids[i], new CollapsingTicketLayout.Constraints(kids[i], 10, 1, CollapsingTicketLayout.Constraints.FIXED, true));
      }
      // Width 25 holds two children of 10 but not three; with every drop order equal to 1, child 2
      // is the one dropped and child 0 stays.
      layout(few, 25, 30);
      assertEquals(10, kids[0].getWidth());
      assertEquals(0, kids[2].getWidth());
   }
}
