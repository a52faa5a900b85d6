/*
 * Stand-in for Oracle Help for Java (oracle.help.Help), which no registry serves.
 * It holds the icon image OracleHelpManager gives it and nothing more.
 */
package oracle.help;

import java.awt.Image;

public class Help
{
   private Image iconImage;

   public Help(boolean combineBooks, boolean showNavigatorWindow, boolean showTopicWindow)
   {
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
