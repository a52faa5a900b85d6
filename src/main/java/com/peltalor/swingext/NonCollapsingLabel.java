package com.peltalor.swingext;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
* This is a JLabel which will not collapse if things are put into it or
* taken out of it (or if the font changes by some 'setFont'.
* This is especially useful when it appears in a GridBagLayout with a relative
* width or height and when its text is changing as it never collapses the row
* it is in.
*/
public class NonCollapsingLabel extends JLabel {

  public NonCollapsingLabel() { super(); }

  public NonCollapsingLabel(Icon image) { super(image); }

  public NonCollapsingLabel(Icon image, int horizontalAlignment) { super(image, horizontalAlignment); }

  public NonCollapsingLabel(String text) { super(text); }

  public NonCollapsingLabel(String text, Icon icon, int horizontalAlignment) { super(text, icon, horizontalAlignment); }

  public NonCollapsingLabel(String text, int horizontalAlignment) { super(text, horizontalAlignment); }

  //override setText to put a single space in place of a null or empty string
  public void setText(String text) {
    // An empty JLabel has no text height, so a GridBagLayout row holding it can shrink to nothing.
    // A single space keeps the row's height.
    super.setText((text == null || text.equals("")) ? " " : text);
  }
}
