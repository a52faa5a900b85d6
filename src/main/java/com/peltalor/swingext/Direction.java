package com.peltalor.swingext;

import javax.swing.SwingConstants;

/**
 * Turns the SwingConstants compass values into rotations for shapes drawn pointing east.
 */
public final class Direction
{
   private Direction()
   {
   }

   /**
    * The rotation in radians, clockwise on screen, for a compass value from NORTH (1) to
    * NORTH_WEST (8); EAST is 0.
    */
   public static double getDirection(int orientation)
   {
      return (orientation - SwingConstants.EAST) * Math.PI / 4;
   }
}
