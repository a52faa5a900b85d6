/*
 * Contract for attaching a help id to buttons or components and detaching it; enable methods
 * report success.
 */
package com.peltalor.util.help;

import java.awt.Component;

import javax.swing.AbstractButton;

public interface HelpManager
{
   public boolean enableHelpForButton(AbstractButton button, String helpId);

   public boolean enableHelpForComponent(Component comp, String helpId);

   public void disableHelpForComponent(Component comp);

}
