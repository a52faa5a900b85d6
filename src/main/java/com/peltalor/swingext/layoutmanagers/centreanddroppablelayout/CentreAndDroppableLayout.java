/*
 * Lays out a container's children as full-width horizontal strips: an optional top, centre and
 * bottom component, plus two lists stacked in the gaps above and below the centre. Adding a
 * component stores it in a CaDStorage and updates running totals. layoutContainer first computes
 * every position from the parent size, then applies them by matching each child to its storage.
 * The list calculations read the positions the top, centre and bottom calculations wrote, so those
 * three must run first.
 */
package com.peltalor.swingext.layoutmanagers.centreanddroppablelayout;

import com.peltalor.swingext.layoutmanagers.AbstractLayoutManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CentreAndDroppableLayout extends AbstractLayoutManager implements CentreAndDroppableInterface {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";
	private static Logger logger = Logger.getLogger(CentreAndDroppableLayout.class);

	private CaDStorage centre = null;
	private CaDStorage top = null;
	private CaDStorage bottom = null;
	private ArrayList<CaDStorage> storeT2C = new ArrayList<CaDStorage>();
	private ArrayList<CaDStorage> storeC2B = new ArrayList<CaDStorage>();
	/**
	 * Largest preferred width seen by buildUp, reported as the preferred width; it is -1 until a
	 * component is added and is never lowered on removal.
	 */
	private int minimumX = -1;
	/**
	 * Sum of the preferred heights of all added components, used as the preferred height and as
	 * the minimum parent height for placing anything.
	 */
	private int totalHeight = 0;
	/** sum of the preferred heights of the components between the centre and the bottom */
	private int totalHeightOfC2B = 0;
	/** sum of the preferred heights of the components between the top and the centre */
	private int totalHeightOfT2C = 0;
	
	/**
	 * 
	 * @param comp
	 * @param constraints
	 * @throws IllegalArgumentException if the constraints is not a CentreAndDroppableLayoutConstraints
	 */
	public void addLayoutComponent(Component comp, Object constraints) {
		
		//check that the constraints are the correct type
		if (constraints instanceof CentreAndDroppableLayoutConstraints) {
			CentreAndDroppableLayoutConstraints cons = (CentreAndDroppableLayoutConstraints) constraints;
			buildUp(comp, cons);
		} else {
			logger.error("trying to not use a CentreAndDroppableLayoutConstraints - must alter!");
			// Any other constraints type, null included, fails here before any totals change.
			throw new IllegalArgumentException("MUST USE THE CentreAndDroppableLayoutConstraints");
		}		
	}

	public void removeLayoutComponent(Component comp) {
		// Uses the component's preferred height at removal time, which must equal the height added
		// in buildUp for totalHeight to stay consistent.
		this.workOutTheTotalHeight(comp.getPreferredSize().height, false);
		if (top != null && top.component.equals(comp)) {
			top = null;
		} else if (centre != null && centre.component.equals(comp)) {
			centre = null;
		} else if (bottom != null && bottom.component.equals(comp)) {
			bottom = null; 
		} else {
			for ( CaDStorage aStore : storeT2C) {
				if (aStore.component.equals(comp)) {
					this.totalHeightOfT2C = this.totalHeightOfT2C - comp.getPreferredSize().height;
					storeT2C.remove(aStore);
					return;
				}
			}
			
			for ( CaDStorage aStore : storeC2B) {
				if (aStore.component.equals(comp)) {
					this.totalHeightOfC2B = this.totalHeightOfC2B - comp.getPreferredSize().height;
					storeC2B.remove(aStore);
					return;
				}
			}
			
		}		
	}

	public Dimension preferredLayoutSize(Container parent) {
		// Strips are stacked vertically, so heights add up while the width is the widest one.
		return new Dimension(minimumX, totalHeight);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	public void layoutContainer(Container parent) {
 
		synchronized (parent.getTreeLock()) {
			
			// do the calculations for this panel
			doTheHardCalculationsForTheLocations(parent.getSize());
			// go through each component
			Component[] compArray = parent.getComponents();
			for (Component toPlace : compArray) {
				// Each child is checked against every slot and both lists; children not stored
				// here keep their bounds, and hidden or never-calculated ones are skipped.
				if (centre != null && toPlace != null && centre.component != null && centre.component.equals(toPlace)) {
					if (centre.component.isVisible() && centre.canBePlace) {
						toPlace.setBounds(centre.xLocation, centre.yLocation, centre.width, centre.height);
					}
				}
				if (top != null && toPlace != null && top.component != null && top.component.equals(toPlace)) {
					if (top.component.isVisible() && top.canBePlace) {
						toPlace.setBounds(top.xLocation, top.yLocation, top.width, top.height);
					}
				}
				if (bottom != null && toPlace != null && bottom.component != null && bottom.component.equals(toPlace)) {
					if (bottom.component.isVisible() && bottom.canBePlace) {
						toPlace.setBounds(bottom.xLocation, bottom.yLocation, bottom.width, bottom.height);
					}
				}
				for (CaDStorage c2b : storeC2B) {
					if (c2b != null && toPlace != null && c2b.component.equals(toPlace)) {
						if (c2b.component.isVisible() && c2b.canBePlace) {
							toPlace.setBounds(c2b.xLocation, c2b.yLocation, c2b.width, c2b.height);
						}
					}
				}
				for (CaDStorage c2b : storeT2C) {
					if (c2b != null && toPlace != null && c2b.component.equals(toPlace)) {
						if (c2b.component.isVisible() && c2b.canBePlace) {
							toPlace.setBounds(c2b.xLocation, c2b.yLocation, c2b.width, c2b.height);
						}
					}
				}
			}			
		}
	}
	private void doTheHardCalculationsForTheLocations(Dimension size) {
		boolean noWorries = false;
		
		// check that the parent is big enough!
		if (size.height >= totalHeight ) {
			// When the parent is too short no calc method runs, so canBePlace and the bounds stay
			// as the last successful pass left them.
			noWorries = true;
		}
		
		if ( centre != null && noWorries) { calcCentre(size); }
		if ( top != null && noWorries) { calcTop(size); }
		if ( bottom != null && noWorries) {	calcBottom(size); }
		if (storeC2B != null && !storeC2B.isEmpty() && noWorries) { calcCentreToBottom(size); }
		if (storeT2C != null && !storeT2C.isEmpty() && noWorries) { calcTopToCentre(size); }				
	}
	
	
	private void calcTopToCentre(Dimension sizeOfParent) {
		//get height of object
		int bottom = sizeOfParent.height /2;
		// Uses the centre's top edge once it has been placed, otherwise the middle of the parent.
		if ( centre != null && centre.canBePlace) {
			bottom = centre.yLocation;
		} 
		int nextPlace = 0;
		if (top != null  && top.canBePlace) {
			nextPlace = top.height;
		}
		//subtract
		int gap = bottom - nextPlace;
		//calc the spaces
		int space = roundDown(Math.abs( (gap - totalHeightOfT2C) / storeT2C.size())); 
		// Example: parent 200 high, top 20, centre 40 at y 80, two items of 10 each: gap 60, and
		// (60 - 20) / 2 = 20 goes to roundDown; with space 20 the items land at y 30 and 60,
		// leaving half a space above and below them.
		nextPlace += Math.round(space / 2);
		//loop through them all and align ok
		for (CaDStorage t : storeT2C) {
			// Each item fills the parent's width at its preferred height, stacked downward with
			// space between neighbours.
			t.canBePlace = true;
			t.width = sizeOfParent.width;
			t.height = t.component.getPreferredSize().height;
			t.yLocation = nextPlace;
			t.xLocation = 0;
			//update
			nextPlace += space + t.height;
		}
		
	}


	private void calcCentreToBottom(Dimension sizeOfParent) {
		//get height of object
		int nextPlace = sizeOfParent.height /2;
		if ( centre != null && centre.canBePlace) {
			nextPlace = centre.yLocation + centre.height;
		} 
		
		//subtract
		int gap = sizeOfParent.height - nextPlace;
		// The bottom strip's height is taken out of the gap so the list stops above it.
		if (bottom != null  && bottom.canBePlace) {
			gap = gap - bottom.height; 
		}
		//calc the spaces
		int space = roundDown(Math.abs((gap - totalHeightOfC2B) / storeC2B.size())); 
		//update the position
		nextPlace += space/2;
		//loop through them all and align ok
		for (CaDStorage t : storeC2B) {
			t.canBePlace = true;
			t.width = sizeOfParent.width;
			t.height = t.component.getPreferredSize().height;
			t.yLocation = nextPlace;
			t.xLocation = 0;
			//update
			nextPlace += space + t.height;			
		}
	}
	
	private void calcBottom(Dimension sizeOfParent) {
		bottom.width = sizeOfParent.width;
		bottom.height = bottom.component.getPreferredSize().height;
		bottom.xLocation = 0;
		// Pins the strip to the parent's bottom edge, e.g. parent 200 and preferred height 30
		// gives y 170.
		bottom.yLocation = sizeOfParent.height - bottom.component.getPreferredSize().height;
		bottom.canBePlace = true;
	}
	private void calcTop(Dimension sizeOfParent) {
		top.width = sizeOfParent.width;
		top.height = top.component.getPreferredSize().height;
		top.xLocation = 0;
		top.yLocation = 0;
		top.canBePlace = true;
	}
	private void calcCentre(Dimension sizeOfParent) {
		centre.width= sizeOfParent.width;
		centre.height = centre.component.getPreferredSize().height;
		centre.xLocation = 0;
		// Centres vertically by halving the spare height: parent 200 and preferred 40 gives y 80.
		centre.yLocation = (sizeOfParent.height - centre.component.getPreferredSize().height)/2;
		centre.canBePlace = true;
	} 	
	
	private void workOutMaxX(int xOfNewComponent) {
		if (xOfNewComponent> minimumX) {
			minimumX = xOfNewComponent;
		}
	}
	
	private void workOutTheTotalHeight(int height, boolean add) {
		if (add) {
			totalHeight = totalHeight + height;
		} else {
			totalHeight = totalHeight - height;
		}
		
	}

	/**
	 * Records the component's width and height in the running totals, then files it, with a copy
	 * of its constraints, by location.
	 */
	private void buildUp(Component comp, CentreAndDroppableLayoutConstraints cons) {
		workOutMaxX(comp.getPreferredSize().width);
		workOutTheTotalHeight(comp.getPreferredSize().height, true);
		
		//add this to the correct place
		switch (cons.location) {
		// CENTRE, TOP and BOTTOM hold one component each; a later add to the same slot replaces
		// the earlier storage.
		case (CENTRE) :
			centre = new CaDStorage(comp, cons);
			break;
		case (TOP) :
			top = new CaDStorage(comp, cons);
			break;
		case (BOTTOM) :
			bottom = new CaDStorage(comp, cons);
			break;
			
		// The list locations keep adding order, which is also their top-to-bottom order, and keep
		// their own height sums for the gap spacing.
		case (BETWEENTOPANDCENTRE) :
			this.totalHeightOfT2C = this.totalHeightOfT2C + comp.getPreferredSize().height;
			storeT2C.add(new CaDStorage(comp, cons));
			break;
		case (BETWEENBOTTOMANDCENTRE) :
			this.totalHeightOfC2B = this.totalHeightOfC2B + comp.getPreferredSize().height;
			storeC2B.add(new CaDStorage(comp, cons));
			break;
		// Any location outside 0 to 4 is rejected, including STICKMEWHEREVER (-1) and the values 5
		// to 8 of AdvancedCaDInterface.
		default :
			throw new IllegalArgumentException("Cannot place this component");
		}
	}

}
