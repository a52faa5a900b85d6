/*
 * Wraps the Oracle Help context-sensitive help manager: a help set is loaded once at construction
 * and every enable or disable call then works through the shared CSHManager. When loading fails,
 * book stays null, so the enable methods return false and disable does nothing. Buttons get a
 * click listener kept as a client property so it can be removed later, and JComponents get Help
 * and F1 key bindings that show the topic of the component they were bound on.
 */
package com.peltalor.util.help;

import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.util.MessageHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import oracle.help.CSHManager;
import oracle.help.Help;
import oracle.help.library.Book;
import oracle.help.library.helpset.HelpSet;

import org.apache.log4j.Logger;

public class OracleHelpManager implements HelpManager
{
   private static final Logger logger = Logger.getLogger(HelpManager.class);
   
   private CSHManager helpManager;
   
   private Book book;
   
   private LocalImageIcon icon;

   public OracleHelpManager(String helpSetName, LocalImageIcon icon)
   {
      try
      {
         // Assigned before setHelpSetUrl because loading reads icon.getImage() for the help
         // window.
         this.icon = icon;
         
         URL helpSetURL = getClass().getClassLoader().getResource(helpSetName);
         setHelpSetUrl(helpSetURL);
      }
      catch (Exception e)
      {
         logger.error(e.getMessage());
         MessageHandler.warn("Unable to find help file " + helpSetName, "HELP");
      }
   }

   public OracleHelpManager(URL helpSetUrl, LocalImageIcon icon)
   {
      this.icon = icon;
      
      // No try block is needed here because setHelpSetUrl catches its own failures and just leaves
      // book null.
      setHelpSetUrl(helpSetUrl);
   }

   public boolean enableHelpForButton(final AbstractButton button, String helpId)
   {
      boolean result = false;

      // The button is registered with its help id, so a click shows that topic.
      if (book != null)
      {
         helpManager.addComponent(button, helpId, true, false);

         ActionListener showHelp = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
               try
               {
                  helpManager.showHelpForComponent(button);
               }
               catch (Exception ex)
               {
                  logger.error(ex.getMessage());
               }
            }
         };
         button.addActionListener(showHelp);
         // Stored under this class as key so disableHelpForComponent can find and remove exactly
         // this listener.
         button.putClientProperty(OracleHelpManager.class, showHelp);

         result = true;
      }

      return result;
   }

   public boolean enableHelpForComponent(Component comp, String helpId)
   {
      boolean result = false;

      if (book != null)
      {
         if (comp instanceof JComponent)
         {
            // registerKeyboardAction exists only on JComponent, so other components rely solely on
            // the addComponent registration below.
            registerKeyBoardHelpAction((JComponent) comp);
         }

         helpManager.addComponent(comp, helpId, true, false);

         result = true;
      }

      return result;
   }

   public void disableHelpForComponent(Component comp)
   {
      if (book != null)
      {
         helpManager.removeComponent(comp);

         if (comp instanceof JComponent)
         {
            JComponent jcomp = (JComponent) comp;
            // Removes the Help and F1 bindings made by registerKeyBoardHelpAction.
            jcomp.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_HELP, 0));
            jcomp.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
            Object listener = jcomp.getClientProperty(OracleHelpManager.class);
            // Only buttons enabled through enableHelpForButton carry the stored listener; clearing
            // the property afterwards means a repeated disable finds no listener to remove.
            if (comp instanceof AbstractButton && listener instanceof ActionListener)
            {
               ((AbstractButton) comp).removeActionListener((ActionListener) listener);
               jcomp.putClientProperty(OracleHelpManager.class, null);
            }
         }
      }
   }

   /**
    * book is assigned last, so it is non-null only when every step succeeded.
    */
   private void setHelpSetUrl(URL helpSetUrl)
   {
      try
      {
         Book loaded = new HelpSet(helpSetUrl);
         Help help = new Help(true, true, true);
         help.setIconImage(icon.getImage());
         helpManager = new CSHManager(help);
         helpManager.setDefaultBook(loaded);
         helpManager.addBook(loaded, true);
         book = loaded;
      }
      catch (Exception e)
      {
		 e.printStackTrace();
         logger.error(e.getMessage());
         MessageHandler.warn("Unable to find help file " + helpSetUrl, "HELP");
      }
   }

   private void registerKeyBoardHelpAction(JComponent jcomp)
   {
      KeyBoardHelpAction helpAction = new KeyBoardHelpAction();
      // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires while focus is on jcomp or any component inside
      // it, so F1 in a child field shows the enclosing component's help topic.
      jcomp.registerKeyboardAction(helpAction, KeyStroke.getKeyStroke(KeyEvent.VK_HELP, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      jcomp.registerKeyboardAction(helpAction, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
   }

   private class KeyBoardHelpAction implements ActionListener
   {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
         // The event source is the component the binding was registered on, not the focused child,
         // so the cast holds.
         JComponent jcomp = (JComponent) e.getSource();

         try
         {
            helpManager.showHelpForComponent(jcomp);
         }
         catch (Exception ex)
         {
            logger.error(ex.getMessage());
         }
      }
   }
}
