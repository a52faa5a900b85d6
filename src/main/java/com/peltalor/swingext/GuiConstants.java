package com.peltalor.swingext;

/**
 * Values for choosing how a user's name is displayed.
 */
public interface GuiConstants {

	/** Display the abbreviated version of the user's name
	 */

	public static final int DISPLAY_SHORT_NAME = 0;

	/** Display the full version of the user's name
	 */

	public static final int DISPLAY_FULL_NAME = 1;

}
