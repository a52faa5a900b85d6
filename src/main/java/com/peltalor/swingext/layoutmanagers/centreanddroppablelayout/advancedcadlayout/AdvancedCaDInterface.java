/*
 * Adds four location constants, 5 to 8, past the base interface's 0 to 4;
 * CentreAndDroppableLayout's buildUp rejects them with IllegalArgumentException.
 */
package com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.advancedcadlayout;

import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.CentreAndDroppableInterface;

public interface AdvancedCaDInterface extends CentreAndDroppableInterface {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	public static final int  FROMTHECENTRETOTHETOP = 5;
	
	public static final int  FROMTHEBOTTOMTOTHECENTRE = 6;

	public static final int  FROMTHECENTRETOTHEBOTTOM = 7;
	
	public static final int  FROMTHETOPTOTHECENTRE = 8;


}
