/*
 * Lets an object supply the help identifier that should be shown for it.
 */
package com.peltalor.util.help;

public interface HelpProvider
{
   public String getHelpId();

}
