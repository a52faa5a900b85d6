/*
 * Checks that the font dialog writes the chosen family, bold style and size back to the label on
 * OK, and leaves the label's font as it was on Cancel.
 */
package com.peltalor.swingext;

import static com.peltalor.swingext.DialogDriver.click;
import static com.peltalor.swingext.DialogDriver.find;
import static com.peltalor.swingext.DialogDriver.whenShown;
import static org.junit.Assert.assertEquals;

import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.Test;

public class FontDialogPaneTest
{
   @Test
   public void okAppliesTheChosenFontToTheComponent()
   {
      JLabel label = new JLabel("text");
      label.setFont(new Font("Dialog", Font.PLAIN, 14));
      JFrame frame = new JFrame();
      frame.add(label);
      frame.pack();
      frame.setVisible(true);
      // The answers are queued before displayDialog is called, because the assertion straight
      // after it expects the dialog to have already been answered and closed.
      whenShown(d -> {
         find(d, JComboBox.class, null).setSelectedItem("Serif");
         find(d, JCheckBox.class, null).setSelected(true);
         find(d, JSpinner.class, null).setValue(20);
         click(d, "OK");
      });
      FontDialogPane.displayDialog(label);
      // Font equality compares name, style and size, so this checks all three choices: Serif, BOLD
      // from the checkbox, and 20.
      assertEquals(new Font("Serif", Font.BOLD, 20), label.getFont());

      whenShown(d -> {
         find(d, JSpinner.class, null).setValue(22);
         click(d, "Cancel");
      });
      FontDialogPane.displayDialog(label);
      // The spinner moved to 22 before Cancel, yet the size stays at the 20 set by the OK round.
      assertEquals(20, label.getFont().getSize());
      frame.dispose();
   }
}
