package com.peltalor.swingext.layoutmanagers.centreanddroppablelayout;

/**
 * constants used with the CentreAndDroppableLayout
 */
public interface CentreAndDroppableInterface {
		
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";
		
	/**
	 * These overlap TOP and BOTTOM (1 and 2), so one field must hold one group or the other. The
	 * layout accepts only CENTRE to BETWEENBOTTOMANDCENTRE (0 to 4) as a location; STICKMEWHEREVER
	 * and any other value throw.
	 */
	public final static int TOP2BOTTOM = 1;
	public final static int LEFT2RIGHT = 2;
	
	/** place ths component in the centre */
	public final static int CENTRE = 0;
	/** place ths component in the centre (USE CENTRE instead) */
	public final static int CENTER = 0;// US SPELLING!
	/** place this component at the top */
	public final static int TOP = 1;
	/** place this component at the bottom */
	public final static int BOTTOM = 2;
	
	/** place this component inbetween the top and centre with the other components between the top and centre */
	public final static int BETWEENTOPANDCENTRE = 3;
	/** place this component inbetween the bottom and centre with the other components between the bottom and centre */
	public final static int BETWEENBOTTOMANDCENTRE = 4;
	
	
	/** 
	 * STICKMEWHEREVER is the constraint element to tell the layout to place this element where I think is best.
	 */
	public final static int STICKMEWHEREVER = -1;
	/**
	 * NEVER_DROP defines this element as never dropped.
	 */
	public final static int NEVER_DROP = 0;
	
	/** setting a component as NEVER_DROP it will never go away */
	public final static int DROP_NEVER = NEVER_DROP;
	
	/**
	 * This component should be dropped first 
	 */
	public final static int DROP_FIRST = 1;
	
	/**
	 * This component should be dropped second
	 */
	public final static int DROP_SECOND = 2;
	
	/**
	 * This componentshould be dropped last!
	 */
	public final static int DROP_LAST = 3;
	
	
	public static final boolean TIGHT_TO_THE_NEXT_ONE = true;
	
}
