/*
 * Stand-in for Oracle Help for Java (oracle.help.Help), which no registry serves.
 * It holds the window settings OracleHelpManager gives it and nothing more.
 */
package oracle.help;

import java.awt.Image;

public class Help
{
   private final boolean combineBooks;
   private final boolean showNavigatorWindow;
   private final boolean showTopicWindow;

   private Image iconImage;

   public Help(boolean combineBooks, boolean showNavigatorWindow, boolean showTopicWindow)
   {
      this.combineBooks = combineBooks;
      this.showNavigatorWindow = showNavigatorWindow;
      this.showTopicWindow = showTopicWindow;
   }

   public void setIconImage(Image iconImage)
   {
      this.iconImage = iconImage;
   }

   Image getIconImage()
   {
      return iconImage;
   }
}
