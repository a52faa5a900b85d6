package com.peltalor.swingext.layoutmanagers.centreanddroppablelayout;

import java.awt.Component;

/**
 * internal storage object for the CentreAndDroppable Layout
 */
public class CaDStorage {

	public Component component;
	public CentreAndDroppableLayoutConstraints constraints;
	public boolean canBePlace = false;
	public static int NOT_SET = -1;
	public int xLocation = NOT_SET;
	public int yLocation = NOT_SET;
	public int width = NOT_SET; 
	public int height = NOT_SET; 
	public boolean wePreviouslyHidThisComponent = false;
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";	
	
	
	/**
	 * Location and size stay NOT_SET (-1) and canBePlace false until the layout calculates them;
	 * only then does the component get bounds.
	 */
	public CaDStorage(Component component, CentreAndDroppableLayoutConstraints constraints) {
		this.component = component;
		//keep a copy so the caller's constraints object is not shared
		this.constraints = constraints.clone();
		
	}

}
