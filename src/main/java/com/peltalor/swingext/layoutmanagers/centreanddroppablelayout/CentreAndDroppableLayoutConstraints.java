package com.peltalor.swingext.layoutmanagers.centreanddroppablelayout;

/**
 * layout constraints for the centre and droppable layout, EG the constraints that are applied to the layout coming in <br>
 * 
 * <b>main constraints used are the drop and location values</b>
 */
public class CentreAndDroppableLayoutConstraints{
	/** copyright string */
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";
	/** drop value for the disappearance code */
	public int drop = 3;
	/** location - used in conjuntion with the CentreAndDroppableInterface.java file (import that one!)*/
	public int location = -1;
	/** None implemented for thsi layout. */
	public int xspace = 0;
	/** None implemented for thsi layout. */
	public int yspace = 0;
	
	
	/**
	 * the constructor initializes the drop and location to the parameter values
	 * 
	 * @param drop int the constraint has when disappearing
	 * @param location int the constraint has when disappearing
	 */
	public CentreAndDroppableLayoutConstraints(int drop, int location) {
      // CentreAndDroppableLayout places by location only; it never reads drop. The field default
      // of 3 equals DROP_LAST.
      this.drop = drop;
      // Must be 0 to 4 from CentreAndDroppableInterface when given to CentreAndDroppableLayout, or
      // adding the component throws IllegalArgumentException.
      this.location = location;
    }
	
	  
	  /**
	   * Constructor specifying the drop, location and xspace values.
	   *
	   * @param drop int the constraint has when disappearing
	   * @param location int the constraint has when disappearing
	   * @param xspace the x space value
	   */
	  public CentreAndDroppableLayoutConstraints(int drop, int location, int xspace) {
	    this(drop, location);
	    this.xspace = xspace;
	  }

	/**
	 * Constructor specifying the drop, location, xspace and yspace values.
	 * @param drop
	 * @param location
	 * @param xspace
	 * @param yspace
	 */
	  public CentreAndDroppableLayoutConstraints(
	      int drop, int location, int xspace, int yspace) {
		this(drop, location);
		this.xspace = xspace;
		this.yspace = yspace;
	  }
	  
	/**
	 * copies the drop, location, xspace and yspace values into new constraints.
	 * @return CentreAndDroppableLayoutConstraints
	 */
	public CentreAndDroppableLayoutConstraints clone() {
	   	return new CentreAndDroppableLayoutConstraints(drop, location,xspace, yspace);
	}
}
