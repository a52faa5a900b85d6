/*
 * Stand-in for Oracle Help for Java (oracle.help.CSHManager), which no registry serves.
 * It keeps the default book and the component-to-topic map it is given, and shows the topic
 * registered for a component in a plain window.
 */
package oracle.help;

import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JFrame;
import javax.swing.JLabel;

import oracle.help.library.Book;

public class CSHManager
{
   private final Help help;
   private final Map<Component, String> topics = new WeakHashMap<Component, String>();
   private Book defaultBook;
   private JFrame window;

   public CSHManager(Help help)
   {
      this.help = help;
   }

   public void setDefaultBook(Book book)
   {
      defaultBook = book;
   }

   public void addBook(Book book, boolean merge)
   {
   }

   public void addComponent(Component comp, String topicId, boolean recursive, boolean replace)
   {
      topics.put(comp, topicId);
   }

   public void removeComponent(Component comp)
   {
      topics.remove(comp);
   }

   /**
    * Shows the topic of the component, or of its nearest registered ancestor, from the default
    * book in a plain window.
    */
   public void showHelpForComponent(Component comp)
   {
      String topic = null;
      for (Component c = comp; c != null && topic == null; c = c.getParent())
      {
         topic = topics.get(c);
      }
      if (window == null)
      {
         window = new JFrame("Help");
         window.setIconImage(help.getIconImage());
      }
      String book = defaultBook == null ? "" : String.valueOf(defaultBook.getBookURL());
      window.getContentPane().removeAll();
      window.getContentPane().add(new JLabel(book + " : " + (topic == null ? "" : topic)));
      window.pack();
      window.setVisible(true);
   }
}
