package com.peltalor.util.help;

import com.peltalor.util.MessageHandler;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class JavaHelpManager implements HelpManager
{
   /**
    * Logs under the HelpManager category, the same one OracleHelpManager uses.
    */
   private static final Logger logger = Logger.getLogger(HelpManager.class);

   private HelpSet helpSet;

   private HelpBroker helpBroker;

   /**
    * Resolves the name through this class's loader; on HelpSetException a warning is shown and
    * both fields stay null, so every enable call returns false.
    */
   public JavaHelpManager(String helpSetName)
   {
      try
      {
         URL helpSetUrl = HelpSet.findHelpSet(getClass().getClassLoader(), helpSetName);
         setHelpSetUrl(helpSetUrl);
      }
      catch (HelpSetException e)
      {
         logger.error("Unable to find help file " + helpSetName);
         MessageHandler.warn("Unable to find help file " + helpSetName, "HELP");
      }
   }

   public JavaHelpManager(URL helpSetUrl)
   {
      try
      {
         setHelpSetUrl(helpSetUrl);
      }
      catch (HelpSetException e)
      {
         logger.error("Unable to find help file " + helpSetUrl);
         MessageHandler.warn("Unable to find help file " + helpSetUrl, "HELP");
      }
   }

   /**
    * If the HelpSet constructor throws, neither field is assigned, which is what the null checks
    * in the enable methods rely on.
    */
   private void setHelpSetUrl(URL url) throws HelpSetException
   {
      helpSet = new HelpSet(null, url);
      helpBroker = helpSet.createHelpBroker();
   }

   public boolean enableHelpForButton(AbstractButton button, String helpId)
   {
      boolean result = false;

      // False means no help set was loaded and nothing was registered on the button.
      if (helpSet != null && helpBroker != null)
      {
         //Enable button help and delegate application help
         //requests on the button to the javax broker object.
         helpBroker.enableHelpOnButton(button, helpId, helpSet);

         result = true;
      }

      return result;
   }

   public boolean enableHelpForComponent(Component comp, String helpId)
   {
      boolean result = false;

      // Registers both the general help request and the Help/F1 key for the same id.
      if (helpSet != null && helpBroker != null)
      {
         //Delegate application help requests on our
         //component to the javax broker object.
         helpBroker.enableHelp(comp, helpId, helpSet);

         //Delegate KeyEvents for help key, F1 key to helpkey "Help"
         helpBroker.enableHelpKey(comp, helpId, helpSet);

         result = true;
      }

      return result;
   }

   /**
    * Undoes enableHelpForComponent: the component loses its help id and help set, and the
    * Help/F1 key no longer opens help on it.
    */
   public void disableHelpForComponent(Component comp)
   {
      CSH.setHelpIDString(comp, null);
      CSH.setHelpSet(comp, null);
      if (comp instanceof JComponent)
      {
         ((JComponent) comp).unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_HELP, 0));
         ((JComponent) comp).unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
      }
      else if (helpBroker instanceof KeyListener)
      {
         // The broker listens for the help key itself on components that are not JComponents.
         comp.removeKeyListener((KeyListener) helpBroker);
      }
   }
}
