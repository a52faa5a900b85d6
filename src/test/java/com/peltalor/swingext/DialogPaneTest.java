/*
 * Drives DialogPane's modal dialogs with DialogDriver: each whenShown call comes before the show
 * call, because showing blocks until the dialog closes and the driver's timer must already be
 * waiting to click or close it. The tests check the value each button or closing the window
 * returns, that RETURN_CANCEL from actionApproved closes the dialog with a null value, and the
 * text an input dialog returns.
 */
package com.peltalor.swingext;

import static com.peltalor.swingext.DialogDriver.click;
import static com.peltalor.swingext.DialogDriver.find;
import static com.peltalor.swingext.DialogDriver.whenShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

public class DialogPaneTest
{
   @Test
   public void confirmDialogsUseTheirOwnButtons()
   {
      whenShown(d -> click(d, "Disagree"));
      assertEquals(DialogPane.DISAGREE_OPTION, DialogPane.showConfirmDialog(null, "Agree?", "t", DialogPane.AGREE_DISAGREE_OPTION));

      whenShown(d -> click(d, "Agree"));
      assertEquals(DialogPane.AGREE_OPTION, DialogPane.showConfirmDialog(null, "Agree?", "t", DialogPane.AGREE_DISAGREE_OPTION));

      whenShown(d -> {
         assertNotNull(find(d, JButton.class, "Retry"));
         assertNotNull(find(d, JButton.class, "Cancel"));
         click(d, "Ignore");
      });
      assertEquals(DialogPane.IGNORE_OPTION, DialogPane.showConfirmDialog(null, "Again?", "t", DialogPane.RETRY_IGNORE_CANCEL_OPTION));

      // Closes the dialog as the window system would, without any button.
      whenShown(d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
      assertEquals(DialogPane.CLOSED_OPTION, DialogPane.showConfirmDialog(null, "Agree?", "t", DialogPane.AGREE_DISAGREE_OPTION));
   }

   @Test
   public void returnCancelClosesTheDialogAsDismissed()
   {
      DialogPane pane = new DialogPane("Go on?", DialogPane.QUESTION_MESSAGE, DialogPane.OK_CANCEL_OPTION) {
         public int actionApproved()
         {
            return RETURN_CANCEL;
         }
      };
      JDialog dialog = pane.createDialog(null, "t");
      boolean[] open = new boolean[1];
      whenShown(d -> {
         click(d, "OK");
         open[0] = d.isVisible();
         // Hides the dialog in case OK left it open, so setVisible below returns and the test
         // fails instead of hanging.
         d.setVisible(false);
      });
      dialog.setVisible(true);
      dialog.dispose();
      assertFalse(open[0]);
      // Cancelling through actionApproved leaves the pane without a value.
      assertNull(pane.getValue());
   }

   @Test
   public void inputDialogReturnsTheTypedText()
   {
      whenShown(d -> {
         find(d, JTextField.class, null).setText("Bob");
         click(d, "OK");
      });
      assertEquals("Bob", DialogPane.showInputDialog("Name?"));

      whenShown(d -> click(d, "Cancel"));
      assertNull(DialogPane.showInputDialog("Name?"));
   }
}
