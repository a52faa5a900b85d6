/*
 * Exercises Swing helpers that need a live toolkit: the caps lock marker and flashing label,
 * driven by a real key press from Robot, the label and field that shrink their font to fit, and
 * the sound manager's cached loading and play queue. Component work goes through onEdt, which runs
 * a task on the event thread and waits for it, so Swing state is read and written on that thread.
 */
package com.peltalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SwingHelpersTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * The one-element array carries the result out of the lambda; a checked exception is wrapped in
    * a RuntimeException, which invokeAndWait reports to the caller as an
    * InvocationTargetException.
    */
   private static <T> T onEdt(Callable<T> call) throws Exception
   {
      Object[] result = new Object[1];
      SwingUtilities.invokeAndWait(() -> {
         try
         {
            result[0] = call.call();
         }
         catch (Exception e)
         {
            throw new RuntimeException(e);
         }
      });
      @SuppressWarnings("unchecked")
      T t = (T) result[0];
      return t;
   }

   private static void toggleCapsLock(Robot robot)
   {
      robot.keyPress(KeyEvent.VK_CAPS_LOCK);
      robot.keyRelease(KeyEvent.VK_CAPS_LOCK);
      // waitForIdle lets the toolkit handle both key events before the lock state is read.
      robot.waitForIdle();
   }

   @Test
   public void capsLockMarkerAndFlashingLabel() throws Exception
   {
      // Skipped when caps lock is already on, since the test turns it on and then off again.
      assumeFalse(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
      JFrame frame = onEdt(() -> new JFrame());
      CapsLockControl control = onEdt(() -> new CapsLockControl());
      JLabel label = onEdt(() -> new JLabel("ready"));
      CapsLockMonitor monitor = new CapsLockMonitor(label);
      onEdt(() -> {
         frame.getContentPane().setLayout(new FlowLayout());
         frame.add(control);
         frame.add(label);
         frame.pack();
         return null;
      });
      // Shown after the control's first tick, which finds the window hidden.
      Thread.sleep(700);
      onEdt(() -> {
         frame.setVisible(true);
         return null;
      });
      // The marker is the control's first child component.
      JComponent marker = (JComponent) control.getComponent(0);
      Robot robot = new Robot();
      Set<String> texts = new HashSet<String>();
      toggleCapsLock(robot);
      try
      {
         // Polls up to 30 times, 100 ms apart, keeping every text seen, since the label flashes
         // and a single read may miss "CAPS LOCK".
         for (int i = 0; i < 30 && !texts.contains("CAPS LOCK"); i++)
         {
            Thread.sleep(100);
            texts.add(onEdt(() -> label.getText()));
         }
         assertTrue(texts.contains("CAPS LOCK"));
         assertEquals(Color.RED, onEdt(() -> label.getForeground()));
         assertTrue(onEdt(() -> marker.isVisible()));
      }
      finally
      {
         // Turns caps lock back off even when an assertion fails, leaving the keyboard as it was
         // found.
         toggleCapsLock(robot);
      }
      // Waits up to 2 seconds for the label to show its own text again.
      for (int i = 0; i < 20 && !"ready".equals(onEdt(() -> label.getText())); i++)
         Thread.sleep(100);
      assertEquals("ready", onEdt(() -> label.getText()));
      assertFalse(onEdt(() -> marker.isVisible()));
      monitor.dispose();
      control.dispose();
      onEdt(() -> {
         frame.dispose();
         return null;
      });
   }

   @Test
   public void fontShrinksToFitAndGrowsBack()
   {
      // The image gives a graphics context to paint into without showing a window.
      BufferedImage image = new BufferedImage(400, 40, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      Font big = new Font("Dialog", Font.PLAIN, 20);
      FontAdjustingLabel label = new FontAdjustingLabel("a rather long label text");
      FontAdjustingTextField field = new FontAdjustingTextField();
      field.setText("a rather long field text");
      for (JComponent c : new JComponent[] {label, field})
      {
         c.setFont(big);
         // At 60 by 20 pixels painting is expected to shrink the font from 20 to 8; at 400 by 40
         // it must grow back to the set size of 20.
         c.setBounds(0, 0, 60, 20);
         c.paint(g);
         assertEquals(8, c.getFont().getSize());
         c.setBounds(0, 0, 400, 40);
         c.paint(g);
         assertEquals(20, c.getFont().getSize());
      }
      g.dispose();
   }

   @Test
   public void soundsAreLoadedOnceAndQueuedToPlay() throws Exception
   {
      List<String> log = new CopyOnWriteArrayList<String>();
      // Collects the sound manager's log messages, so the test can tell whether loading or playing
      // failed.
      Logger.getLogger(PlaySoundsManager.class).addAppender(new AppenderSkeleton() {
         protected void append(LoggingEvent event)
         {
            log.add(String.valueOf(event.getMessage()));
         }

         public void close()
         {
         }

         public boolean requiresLayout()
         {
            return false;
         }
      });
      // 8 kHz, 8-bit signed mono: the 800 zero bytes are 800 frames, a tenth of a second of
      // silence.
      AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
      File wav = tmp.newFile("beep.wav");
      AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), format, 800),
            AudioFileFormat.Type.WAVE, wav);

      PlaySoundsManager manager = PlaySoundsManager.getInstance();
      manager.initialize(new java.net.URL[] {wav.toURI().toURL()});
      // Cached: the second initialise does not read the file again.
      assertTrue(wav.delete());
      manager.initialize(new java.net.URL[] {wav.toURI().toURL()});
      assertTrue(log.toString(), log.isEmpty());

      // Without a sound device the queued sound fails to open a line, which shows it was taken.
      assumeFalse(AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, format)));
      manager.setSoundIndexForQueue(0);
      // Polls up to 40 times, 50 ms apart, for the playing thread to log its error.
      for (int i = 0; i < 40 && log.isEmpty(); i++)
         Thread.sleep(50);
      assertEquals("Error playing sound file", log.get(0));
   }
}
