/*
 * Lets a component report the font size range it accepts, and whether it manages its children's
 * fonts.
 */
package com.peltalor.swingext.guigrid;

public interface FontManaged {

  int getMinimumFontSize();
  int getMaximumFontSize();
  boolean managesChildFonts();
}
