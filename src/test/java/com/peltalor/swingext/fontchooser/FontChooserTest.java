/*
 * Runs the font chooser's demo harness and drives it through DialogDriver. whenShown is registered
 * before the click that opens the dialog, and its callback edits the dialog and clicks a button.
 * Choosing Serif at 20 with OK adds that font to the frame's list. Reopening with that entry
 * selected shows it as the chooser's starting font, and Cancel leaves the list at one entry.
 */
package com.peltalor.swingext.fontchooser;

import static com.peltalor.swingext.DialogDriver.click;
import static com.peltalor.swingext.DialogDriver.find;
import static com.peltalor.swingext.DialogDriver.whenShown;
import static org.junit.Assert.assertEquals;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FontChooserTest
{
   @Test
   public void harnessAddsTheChosenFont() throws Exception
   {
      TestFontChooser.main(new String[0]);
      JFrame frame = null;
      // Picks the last frame whose title starts with the prefix. frame stays null if no such frame
      // exists.
      for (Frame f : Frame.getFrames())
         if (f.getTitle().startsWith("Test The FontChooser"))
            frame = (JFrame)f;
      JButton show = find(frame, JButton.class, "show fonts...");
      JList<?> list = find(frame, JList.class, null);

      whenShown(d -> {
         find(d, JComboBox.class, null).setSelectedItem("Serif");
         find(d, JSpinner.class, null).setValue(20);
         click(d, "OK");
      });
      // The show button is clicked on the event thread, and the check waits until that click has
      // finished.
      SwingUtilities.invokeAndWait(show::doClick);
      assertEquals(1, list.getModel().getSize());
      assertEquals(new Font("Serif", Font.PLAIN, 20), list.getModel().getElementAt(0));

      // The selected font is the chooser's initial font; cancel adds nothing.
      Object[] shown = new Object[2];
      whenShown(d -> {
         shown[0] = find(d, JComboBox.class, null).getSelectedItem();
         shown[1] = find(d, JSpinner.class, null).getValue();
         click(d, "Cancel");
      });
      SwingUtilities.invokeAndWait(() -> {
         list.setSelectedIndex(0);
         show.doClick();
      });
      assertEquals("Serif", shown[0]);
      assertEquals(20, shown[1]);
      assertEquals(1, list.getModel().getSize());
      frame.dispose();
   }
}
