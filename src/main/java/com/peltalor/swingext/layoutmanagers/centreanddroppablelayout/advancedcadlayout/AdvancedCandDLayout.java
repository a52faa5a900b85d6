package com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.advancedcadlayout;

import com.peltalor.swingext.layoutmanagers.AbstractLayoutManager;
import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.CaDStorage;
import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.CentreAndDroppableLayoutConstraints;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A LayoutManager which has the ability to drop components in order to fit into the total height.
 *<P>
 *	Uses the constraints of the centre and droppable layout. In addition each component has a drop value.
 *	When the container is laid out, components with a lower priority are dropped until the rest fit.
 *	If there is space to show everything, everything is shown.
 *</P>
 *<P>
 *	The algorithm for dropping:
 *		<OL>
 *			<LI>The top, centre and bottom components are checked together with the T2C, C2T, B2C and C2B components. If all of them fit (first with the maximum gap, otherwise with a gap of 0 pixels) nothing is dropped.</LI>
 *			<LI>Otherwise the top, centre and bottom components are chosen first, then the components between the top and the centre and then those between the centre and the bottom.</LI>
 *			<LI>For each group the never dropped components are forced in, followed by drop value 3, then 2, then 1. A component that would exceed the space available is dropped.</LI>
 *			<LI>Finally the sizes and locations of the shown components are worked out, with the xspace taken from the constraints.</LI>
 *		</OL>
 *</P>
 */
public class AdvancedCandDLayout extends AbstractLayoutManager implements AdvancedCaDInterface {

	/** Copyright notice. */
	public static final String COPYRIGHT	= "Copyright (c) Example Software Limited 2000-2005";
	
	/** From the log4j library - for the debugging. */
	private static Logger logger				= Logger.getLogger(AdvancedCandDLayout.class);

	
	/** Variable which stores the centre location's component. */
	private CaDStorage centre						= null;
	/** Variable which stores the top location's component. */
	private CaDStorage top							= null;
	/** Variable which stores the bottom location's component. */
	private CaDStorage bottom						= null;

	
	/** ArrayList for storing the T2C components. */
	private ArrayList<CaDStorage> storeT2C 			= new ArrayList<CaDStorage>();
	/** ArrayList for storing the C2B components. */
	private ArrayList<CaDStorage> storeC2B 			= new ArrayList<CaDStorage>();
	/** ArrayList for storing the C2T components. */
	private ArrayList<CaDStorage> storeC2T  		= new ArrayList<CaDStorage>();
	/** ArrayList for storing the B2C components. */
	private ArrayList<CaDStorage> storeB2C			= new ArrayList<CaDStorage>();
	
	/** Variable for keeping track of the minimum X size. */
	private int minimumX							= -1;
	/** Variable for keeping track of the minimum Y size. This is twice the larger of the never dropped heights above and below the centre. */
	private int minimumY							= 0;
	
	/** Variable for keeping track of the total height. This is recalculated after each component is added and removed. */
	private int totalHeight							= 0;	//this includes the centre and the top and bottom if they end up running into the centre section
	/** Variable for keeping track of the total height of the CaD for the C2B components. */
	private int totalHeightOfC2B					= 0; 
	/** Variable for keeping track of the total height of the CaD for the T2C components. */
	private int totalHeightOfT2C					= 0; 
	/** Variable for keeping track of the total height of the CaD for the B2C components. */
	private int totalHeightOfB2C					= 0; 
	/** Variable for keeping track of the total height of the CaD for the C2T components. */
	private int totalHeightOfC2T					= 0; 

	/** Variable for keeping track of the maximum gap size between the CaDStorage. */
	private int maxGap								= 0;
	/** Variable for keeping track of the current gap size. */
	private int currentGap							= maxGap;
	/** Variable for keeping track of the total gap for the T2C components. */
	private int totalT2CGap							= 0;
	/** Variable for keeping track of the total gap for the B2C components. */
	private int totalB2CGap							= 0;
	/** Variable for keeping track of the bottom gap for the current run through the FIRST check (i.e with 3 the centre and 1 top and 1 bottom). */
	private int bottomGap							= 0;
	/** Variable for keeping track of the top gap for the current run through the FIRST check (i.e with 3 the centre and 1 top and 1 bottom).*/
	private int topGap								= 0;
	
	/** Variable for keeping track of the total T2C components added. */
	private int totNoOfT2CComps						= 0;
	/** Variable for keeping track of the total C2B components added. */
	private int totNoOfB2CComps						= 0;

	/** Used in whatValueOfHeightOrWidthToUse to get the height of the component. */
	private static final int GET_HEIGHT				= 1;
	/** Used in whatValueOfHeightOrWidthToUse to get the width of the component. */
	private static final int GET_WIDTH				= 2;
	
	
	/**
	 * Constructor used to create an instance of this manager.
	 * 
	 */
	public AdvancedCandDLayout(){}

	/**
	 * Constructor used to create an instance of this manager.
	 * 
	 * @param gapSize - the size of the gap there should be aside from the top and bottom gaps.
	 */
	public AdvancedCandDLayout(int gapSize){
		// currentGap starts equal to maxGap. The no-argument constructor leaves both at 0.
		maxGap 			= gapSize;
		currentGap		= gapSize;
	}

	/** {@inheritDoc} */
	public void addLayoutComponent(Component comp, Object constraints) {
		// A null constraint also fails instanceof and is rejected.
		if (!(constraints instanceof CentreAndDroppableLayoutConstraints)) {
			logger.error("trying to use a non CentreAndDroppableLayoutConstraints - must alter!");
			throw new IllegalArgumentException("MUST USE THE CentreAndDroppableLayoutConstraints");
		}
		CentreAndDroppableLayoutConstraints cons = (CentreAndDroppableLayoutConstraints) constraints;
		buildUp(comp, cons);
	}

	/** {@inheritDoc} */
	public void removeLayoutComponent(Component comp) {
		// The totals are updated once the component is unlinked, so the minimumY recomputed then
		// no longer counts it.
		if (top != null && top.component.equals(comp)) {
			top = null;
			workOutTheTotalHeight(whatValueOfHeightOrWidthToUse(comp, GET_HEIGHT), false);
			return;
		} 
		if (centre != null && centre.component.equals(comp)){
			centre = null;
			workOutTheTotalHeight(whatValueOfHeightOrWidthToUse(comp, GET_HEIGHT), false);
			return;
		} 
		if (bottom != null && bottom.component.equals(comp)) {
			bottom = null;
			workOutTheTotalHeight(whatValueOfHeightOrWidthToUse(comp, GET_HEIGHT), false);
			return;
		}
		// Each band gives back the height and the count that buildUp added for the component.
		int height;
		if ((height = removeFrom(storeT2C, comp)) >= 0) {
			totalHeightOfT2C -= height;
			totNoOfT2CComps--;
		} else if ((height = removeFrom(storeC2T, comp)) >= 0) {
			totalHeightOfC2T -= height;
			totNoOfT2CComps--;
		} else if ((height = removeFrom(storeC2B, comp)) >= 0) {
			totalHeightOfC2B -= height;
			totNoOfB2CComps--;
		} else if ((height = removeFrom(storeB2C, comp)) >= 0) {
			totalHeightOfB2C -= height;
			totNoOfB2CComps--;
		}
		workOutTheTotalHeight(whatValueOfHeightOrWidthToUse(comp, GET_HEIGHT), false);
	}

	/**
	 * Removes the entry holding comp from one band's list.
	 * @return the height and yspace the entry took in its band, or -1 if comp is not in the list
	 */
	private static int removeFrom(ArrayList<CaDStorage> store, Component comp) {
		// Returning right after remove is what keeps the for-each loop from iterating a list that
		// has just been changed.
		for (CaDStorage aStore : store) {
			if (aStore.component.equals(comp)) {
				store.remove(aStore);
				return whatValueOfHeightOrWidthToUse(comp, GET_HEIGHT) + aStore.constraints.yspace;
			}
		}
		return -1;
	}

	/** {@inheritDoc} */
	public Dimension preferredLayoutSize(Container parent) {
		// The width is the widest component ever added. The height is the least one, from the
		// running sum of component heights up, at which the layout shows everything with the full
		// gaps: the gap checks also pass with a gap of 0, so topGap and bottomGap must stay maxGap.
		int height = totalHeight;
		while (!(checkTotal(height) && checkTopGap(height) && topGap == maxGap && checkBottomGap(height) && bottomGap == maxGap)) {
			height++;
		}
		return new Dimension(minimumX, height);
	}

	/** {@inheritDoc} */
	public Dimension minimumLayoutSize(Container parent) {
		// Besides returning the minimum, this writes it onto the parent as a side effect.
		parent.setMinimumSize(new Dimension(minimumX, minimumY));
		return new Dimension(minimumX, minimumY);
	}

	/** {@inheritDoc} */
	public Dimension maximumLayoutSize(Container parent) {
		// The maximum size is not limited.
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/** {@inheritDoc} */
	public void layoutContainer(Container parent) {
		synchronized(parent.getTreeLock()){
				doTheHardCalculationsForTheLocations(parent.getSize());
				ArrayList<CaDStorage> temp 	= new ArrayList<CaDStorage>();
				// Empty slots are added as null, which is why the loop checks cad for null.
				temp.add(bottom);
				temp.add(top);
				temp.add(centre);
				temp.addAll(storeB2C);
				temp.addAll(storeT2C);
				temp.addAll(storeC2B);
				temp.addAll(storeC2T);
				for (Component toPlace : parent.getComponents()) {
					boolean cont = true;
					if (toPlace != null) {
						for(CaDStorage cad : temp) {
							// cont stops the search once a child has been given real bounds. An
							// earlier hidden entry may zero the child first, but a later shown
							// entry for the same component still overrides that. Children matching
							// no entry keep their bounds.
							if (cad != null && cad.component != null && cad.component.equals(toPlace) && cont) {
								// Invisible or dropped components get zero bounds rather than
								// being removed.
								if (!cad.component.isVisible() || !cad.canBePlace) {
									toPlace.setBounds(0,0,0,0);
								} else {
									toPlace.setBounds(cad.xLocation, cad.yLocation, cad.width, cad.height);
									cont 	= false;
								}
							}
						}
					}
					// This is called once per child and also sets the parent's minimum size each
					// time.
					minimumLayoutSize(parent);
				}
			}
		}

	/**
	 * Method used to do all the logic for drawing the components onto the parent.
	 * @param containerSize - The size given to us from the parent.
	 */
	private void doTheHardCalculationsForTheLocations(Dimension containerSize) {
		// The drop logic must run first because every calc method reads canBePlace. The centre is
		// placed before C2T and C2B, which read its yLocation, and bottom before B2C, which reads
		// bottom.yLocation.
		doTheDropLogic(containerSize);
		
		//the centre is placed first
		if (centre != null) 		calcCentre	(containerSize);
		if (top	 != null) 			calcTop		(containerSize);
		if (bottom != null) 		calcBottom	(containerSize);
		if (this.storeC2B != null && this.storeC2B.size() > 0)	calcCentreToBottom(containerSize);
		if (this.storeB2C != null && this.storeB2C.size() > 0)	calcBottomToCentre(containerSize);
		if (this.storeT2C != null && this.storeT2C.size() > 0)	calcTopToCentre   (containerSize);
		if (this.storeC2T != null && this.storeC2T.size() > 0)	calcCentreToTop   (containerSize);
	}	

	/**
	 * Method used to calculate the CentreToTop components size and location.
	 * @param sizeOfParent
	 */
	private void calcCentreToTop(Dimension sizeOfParent) {
		int nextPlace = sizeOfParent.height / 2;
		if (this.centre != null && this.centre.canBePlace) {
			nextPlace = this.centre.yLocation;
		}
		for (CaDStorage t : this.storeC2T) {
			if (!t.canBePlace) {
				continue;
			}
			// Components stack upward, so the first one in the list sits nearest the centre. With
			// the centre at 200, heights of 30 and a topGap of 5, they land at 165, then 130.
			nextPlace = nextPlace - whatValueOfHeightOrWidthToUse(t, GET_HEIGHT) - this.topGap;
			t.canBePlace 		= true;
			// xspace is left on both sides, so the width is the parent width less twice xspace.
			t.width 			= sizeOfParent.width - 2*t.constraints.xspace;
			t.height 			= whatValueOfHeightOrWidthToUse(t, GET_HEIGHT);
			t.yLocation			= nextPlace;
			t.xLocation			= t.constraints.xspace;
		}
	}	
	
	/**
	 * Method used to calculate the TopToCentre components size and location.
	 * @param sizeOfParent
	 */
	private void calcTopToCentre(Dimension sizeOfParent) {
		int nextPlace = 0;
		if (this.top != null && this.top.canBePlace) {
			// calcTop always puts the top at y 0, so its height is also its lower edge.
			nextPlace = this.top.height;
		} else {
			// With no top shown, the start is -topGap so that the first increment lands at 0. For
			// example, a topGap of 4 starts at -4 and places the first component at 0.
			nextPlace = nextPlace - topGap;
		}
		for (CaDStorage t : this.storeT2C) {
			if (!t.canBePlace) {
				continue;
			}
			nextPlace += this.topGap;
			t.canBePlace 		= true;
			t.width 			= sizeOfParent.width - 2*t.constraints.xspace;
			t.height 			= whatValueOfHeightOrWidthToUse(t, GET_HEIGHT);
			t.yLocation			= nextPlace;
			t.xLocation			= t.constraints.xspace;
			nextPlace += whatValueOfHeightOrWidthToUse(t, GET_HEIGHT);
		}
		
	}	

	/**
	 * Method used to calculate the BottomToCentre components size and location.
	 * @param sizeOfParent
	 */
	private void calcBottomToCentre(Dimension sizeOfParent) {
		int nextPlace = sizeOfParent.height;
		if (this.bottom != null && this.bottom.canBePlace) {
			nextPlace = this.bottom.yLocation;
		} else {
			// With no bottom shown, the start is height + bottomGap so that the first component
			// ends on the bottom edge. For example, 400 + 5 - 30 - 5 gives y 370 and a lower edge
			// of 400.
			nextPlace += this.bottomGap;
		}
		for (CaDStorage t : this.storeB2C) {
			if (!t.canBePlace) {
				continue;
			}
			nextPlace = nextPlace - whatValueOfHeightOrWidthToUse(t, GET_HEIGHT) - this.bottomGap;
			t.width 			= sizeOfParent.width - 2*t.constraints.xspace;
			t.height 			= whatValueOfHeightOrWidthToUse(t, GET_HEIGHT);
			t.yLocation			= nextPlace;
			t.xLocation			= t.constraints.xspace;
		}
	}	
	
	/**
	 * Method used to calculate the CentreToBottom components size and location.
	 * @param sizeOfParent
	 */
	private void calcCentreToBottom(Dimension sizeOfParent) {
		int nextPlace = sizeOfParent.height/2;
		if (this.centre != null && this.centre.canBePlace) {
			nextPlace = this.centre.height + this.centre.yLocation;
		}
		for (CaDStorage t : this.storeC2B) {
			if (!t.canBePlace) {
				continue;
			}
			t.width 			= sizeOfParent.width - 2*t.constraints.xspace;
			t.height 			= whatValueOfHeightOrWidthToUse(t, GET_HEIGHT);
			// Each component is preceded by bottomGap, counted from the centre's lower edge, or
			// from the midpoint if no centre is shown.
			t.yLocation			= nextPlace + this.bottomGap;
			t.xLocation			= t.constraints.xspace;
			nextPlace = nextPlace + whatValueOfHeightOrWidthToUse(t, GET_HEIGHT) + this.bottomGap;
		}
	}

	/**
	 * Method used to calculate the bottom components size and location.
	 * @param sizeOfParent
	 */
	private void calcBottom(Dimension sizeOfParent) {
		if (!this.bottom.canBePlace) {
			return;
		}
		this.bottom.width 		= sizeOfParent.width - 2*this.bottom.constraints.xspace;
		this.bottom.height 		= whatValueOfHeightOrWidthToUse(this.bottom, GET_HEIGHT);
		this.bottom.xLocation 	= this.bottom.constraints.xspace;
		// The bottom component sits flush with the bottom edge of the container.
		this.bottom.yLocation 	= sizeOfParent.height - whatValueOfHeightOrWidthToUse(this.bottom, GET_HEIGHT);
		this.bottom.canBePlace	= true;
	}

	/**
	 * Method used to calculate the top components size and location.
	 * @param sizeOfParent
	 */
	private void calcTop(Dimension sizeOfParent) {
		if (!this.top.canBePlace) {
			return;
		}
		this.top.width 		= sizeOfParent.width - 2*this.top.constraints.xspace;
		this.top.height 	= whatValueOfHeightOrWidthToUse(this.top, GET_HEIGHT);
		this.top.xLocation 	= this.top.constraints.xspace;
		this.top.yLocation 	= 0;
		this.top.canBePlace	= true;
	}

	/**
	 * Method used to calculate the centre components size and location.
	 * @param sizeOfParent
	 */
	private void calcCentre(Dimension sizeOfParent) {
		if (!this.centre.canBePlace) {
			return;
		}
		this.centre.width 		= sizeOfParent.width - 2*this.centre.constraints.xspace;
		this.centre.height 		= whatValueOfHeightOrWidthToUse(this.centre, GET_HEIGHT);
		this.centre.xLocation 	= this.centre.constraints.xspace;
		// Integer division rounds down, so a height of 401 with a centre of 100 gives y 150.
		this.centre.yLocation 	= (sizeOfParent.height - whatValueOfHeightOrWidthToUse(this.centre, GET_HEIGHT))/2;
		this.centre.canBePlace	= true;
	}
	
	/**
	 * Method used to perform the logic when dropping a component.
	 *<P>
	 *		<OL>
	 *			<LI>If the top, centre and bottom together with the t2cs, c2ts, b2cs and c2bs fit, everything is shown.</LI>
	 *			<LI>Otherwise the top, centre and bottom are chosen first.</LI>
	 *			<LI>Then the components between the top and the centre are chosen, then those between the centre and the bottom.</LI>
	 *		</OL>
	 *</P>
	 * @param size
	 */
	private void doTheDropLogic(Dimension size) {
		int height			= size.height;
		
		if (dealWithTopBottomAndCentre(size.height)) {
			return;
		}
		int topLoc				= 0;
		// These flags have just been set for this layout by dealWithTopBottomAndCentre.
		if (top != null && top.canBePlace) {
			topLoc		  = whatValueOfHeightOrWidthToUse(top, GET_HEIGHT);
		}

		int bottomLoc			= height;
		if (bottom != null && bottom.canBePlace) {
			bottomLoc		  = height - whatValueOfHeightOrWidthToUse(bottom, GET_HEIGHT);
		}

		int centreLoc			= height / 2;
		if (centre != null && centre.canBePlace) {
			// centreLoc is the top edge of the centre. With a height of 400, a centre of 100 and a
			// top of 40, centreLoc is 150 and the band above is 110.
			centreLoc 	= (height/2) - whatValueOfHeightOrWidthToUse(centre, GET_HEIGHT)/2;
		}
		int t2cGap				= centreLoc - topLoc;
		dealWithTheTop(topLoc, t2cGap);
		
		if (centre != null && centre.canBePlace) {
			// From here centreLoc is the bottom edge of the centre, and the band below runs from
			// it to bottomLoc.
			centreLoc		+= whatValueOfHeightOrWidthToUse(centre, GET_HEIGHT);
		} 
		int c2bGap				= bottomLoc - centreLoc;
		dealWithTheBottom(centreLoc, c2bGap);
	}

	
	/**
	 * Method used to check if all the top bottom and centres are present.
	 * @param totalH TOTAL height we're using.
	 * @return true if everything fits and is shown
	 */
	private boolean dealWithTopBottomAndCentre(int totalH) {
		currentGap = maxGap;
		bottomGap = 0;
		topGap = 0;
		// The checks set topGap and bottomGap as a side effect. Because && stops at the first
		// false check, a gap whose check did not run stays 0 for the rest of this layout.
		if (checkTotal(totalH) && checkTopGap(totalH) && checkBottomGap(totalH)) {//meaning if we can fit in the t2c's and c2b's with a bit of space aside them then we can fit it all in with space aside. Otherwise no space
			resetEverthing(true);
			return true;
		}
		resetEverthing(false);
		ArrayList<CaDStorage> temp 	= new ArrayList<CaDStorage>();
		if (top != null) temp.add(top);
		if (centre != null) temp.add(centre);
		if (bottom != null) temp.add(bottom);
		// On the drop path everything is cleared first, and then top, centre and bottom compete
		// for the whole height starting from 0. The lists are cleared again afterwards, so only
		// the band passes can show them.
		workOutWhichComponentsWeShowOrNot(temp, 0, totalH);//first total=0
		resetAllTheLists(false);
		return false;
	}
	
	/**
	 * Method used to check if all the top bottom and centres are present in the set space.
	 * @param totalH TOTAL height we're using.
	 * @return true if the total fits in the given height
	 */
	private boolean checkTotal(int totalH) {
		int tot = 0;
		if (bottom != null) tot += whatValueOfHeightOrWidthToUse(bottom, GET_HEIGHT);
		if (top != null)	tot += whatValueOfHeightOrWidthToUse(top, GET_HEIGHT);
		if (centre != null)	tot += whatValueOfHeightOrWidthToUse(centre, GET_HEIGHT);
		tot = tot + totalHeightOfB2C + totalHeightOfC2B + totalHeightOfC2T + totalHeightOfT2C + ((totalT2CGap + totalB2CGap + 2) * 2);
		// Strictly less than, so an exact fit counts as not fitting. The reserve is (totalT2CGap +
		// totalB2CGap + 2) * 2, which is 4 pixels when both totals are 0.
		return (tot < totalH ? true : false);
	}
	
	/**
	 * Method used to check if we can add in the top gap to these top bottom and centres are present in the set space.
	 * @param totalH TOTAL height we're using.
	 * @return true if the components between the top and the centre fit
	 */
	private boolean checkTopGap(int totalH) {
		//not including top and bottom and centre
		int half		= totalH/2;		
		int topLoc 		= 0;
		int centreLoc 	= half;
		if (top != null) {
			topLoc		  = whatValueOfHeightOrWidthToUse(top, GET_HEIGHT);
		}
		if (centre != null && top != null) {
			centreLoc 	-= (whatValueOfHeightOrWidthToUse(centre, GET_HEIGHT)/2);
		}
		topGap = maxGap;
		// The number of gaps is one more than the number of components. totNoOfT2CComps also
		// counts C2T components, so 3 components with maxGap 5 need 20 pixels of gaps. Unlike
		// checkTotal, an exact fit passes here.
		if (centreLoc - topLoc >= (totalHeightOfC2T + totalHeightOfT2C) + ((totNoOfT2CComps + 1) * maxGap)) {//if there is enough space with the gaps then continue with everything present
			return true;
		}
		topGap = 0;
		return (centreLoc - topLoc >= (totalHeightOfC2T + totalHeightOfT2C));// if there is enough space with the gaps of 0 then continue with everything present
	}		
	
	/**
	 * Method used to check if we can add in the bottom gap to these top bottom and centres are present in the set space.
	 * @param totalH TOTAL height we're using.
	 * @return true if the components between the centre and the bottom fit
	 */
	private boolean checkBottomGap(int totalH) {
		//not including top and bottom and centre
		int half		= totalH/2;		
		int bottomLoc 	= totalH;
		int centreLoc 	= half;
		if (bottom != null) {
			bottomLoc	 	-= whatValueOfHeightOrWidthToUse(bottom, GET_HEIGHT);
		}
		if (centre != null && bottom != null) {
			centreLoc 	+= (whatValueOfHeightOrWidthToUse(centre, GET_HEIGHT)/2);
		}
		bottomGap = maxGap;
		// totNoOfB2CComps counts both B2C and C2B components, and the gaps are added in the same
		// way as for the top.
		if (bottomLoc - centreLoc >= (totalHeightOfC2B + totalHeightOfB2C) + ((totNoOfB2CComps + 1)* maxGap)) {//if there is enough space with the gaps then continue with everything present
			return true;
		}
		bottomGap = 0;
		return (bottomLoc - centreLoc >= (totalHeightOfC2B + totalHeightOfB2C));// if there is enough space with the gaps of 0 then continue with everything present
	}

	/**
	 * Method used to set which components will be displayed and which will be dropped.
	 *<P>
	 *		<OL>
	 *			<LI>do the drop 0, followed by 3 and then 2 and then 1</LI>
	 *		</OL>
	 *</P>
	 * @param in - the components needing to be looked at
	 * @param currentSize - the current total size
	 * @param maxSize - the size available from the current total size
	 */
	private void workOutWhichComponentsWeShowOrNot(ArrayList<CaDStorage> in, int currentSize, int maxSize) {
		//we do the never drop first; those must be put in whether they fit or not
		//then the others in order 3 then 2 then 1, each only if it still fits
		
		int[] never		= findTheValues(in, 0);
		int[] first		= findTheValues(in, 1);
		int[] second	= findTheValues(in, 2);
		int[] last		= findTheValues(in, 3);
		
		// This turns the band size into an absolute limit. For example, a start of 40 with a band
		// of 110 gives a limit of 150, and heights are added from 40 up to it.
		maxSize		= maxSize + currentSize;
		// Never-dropped components come first and are always shown. The arrays named last, second
		// and first hold drop values 3, 2 and 1, so the passes run in the order 0, 3, 2, 1. Once a
		// pass reports a component that did not fit, the remaining lower-priority passes are
		// skipped.
		int rtn[] 	= doShowOrNot(in, maxSize, currentSize, never, true);
		if (rtn[0] == 1) return;
		rtn 		= doShowOrNot(in, maxSize, rtn[1], last, false);
		if (rtn[0] == 1) return;
		rtn 		= doShowOrNot(in, maxSize, rtn[1], second, false);
		if (rtn[0] == 1) return;
		doShowOrNot(in, maxSize, rtn[1], first, false);
	}

	/**
	 * Method used to set which components will be displayed and which will be dropped.
	 * @param in - the components needing to be looked at
	 * @param maxSize - the total max size of the gap (i.e with gap aside)
	 * @param currentSize - the 0 or the previous currentsize (if continuing)
	 * @param values - the int's for which components are checked.
	 * @param force - the variable of whether it is forced in (if there isn't enough room) or not
	 * @return - the state (1 if a component did not fit) and the current size
	 */
	private int[] doShowOrNot(ArrayList<CaDStorage> in, int maxSize, int currentSize, int[] values, boolean force) {
		int state = 0;
		//state=0 means everything fitted
		//state=1 means at least one component did not fit
		int count = 0;
		for (int value : values) {
			CaDStorage temp 	= in.get(value);
			int val				= currentSize + whatValueOfHeightOrWidthToUse(temp, GET_HEIGHT);
			if (force) {//if it must fit in just fit it in
				if (val > maxSize) {
					state 		= 1;
				}
				// In the forced pass the component is shown and its height counted even past the
				// limit. canBePlace is only ever set to true here, so this relies on the caller
				// having cleared the flags beforehand.
				temp.canBePlace	= true;
				currentSize		= val;
			} else {
				// The test is strictly less than, so a component that would end exactly on the
				// limit is dropped. A component that does not fit does not stop the loop, so
				// smaller ones later in the same pass can still be shown.
				if (val < maxSize) {//fits, so it is shown
					temp.canBePlace		= true;
					currentSize			= val;
				} else {//too big
					state = 1;
				}
			}
		}
		return new int[] {state, currentSize};
	}

	/**
	 * Method used to find the locations in the ArrayList where are the ints of that type are there
	 * @param in - the ArrayList we're checking through
	 * @param whatImLookingFor - the drop value being searched for.
	 * @return - the location of the drops
	 */
	private int[] findTheValues(ArrayList<CaDStorage> in, int whatImLookingFor) {
		int[] temp 		= new int[in.size()];
		int count		= 0;
		int arrayCount 	= 0;
		for (CaDStorage c : in) {
			// Only drop values 0 to 3 are ever searched for, so a component with any other drop
			// value is never shown on the drop path.
			if (c.constraints.drop == whatImLookingFor) {
				// The indexes are kept in list order, which is the order doShowOrNot tries the
				// components in.
				temp[count] = arrayCount;
				count++;
			}
			arrayCount++;
		}
		int rtn[] = new int[count];
		System.arraycopy(temp, 0, rtn, 0, count);
		return rtn;
	}

	/**
	 * Method used to set all values ON or OFF
	 * @param canBeShown
	 */
	private void resetEverthing(boolean canBeShown) {
		if (centre != null) centre.canBePlace 			= canBeShown;
		if (top != null) top.canBePlace 				= canBeShown;
		if (bottom != null) bottom.canBePlace 			= canBeShown;
		resetAllTheLists(canBeShown);
	}

	/**
	 * Method used to set all values in the 4 lists  ON or OFF
	 * @param canBeShown
	 */
	private void resetAllTheLists(boolean canBeShown) {
		for (CaDStorage c : storeT2C) c.canBePlace	= canBeShown;
		for (CaDStorage c : storeB2C) c.canBePlace	= canBeShown;
		for (CaDStorage c : storeC2T) c.canBePlace	= canBeShown;
		for (CaDStorage c : storeC2B) c.canBePlace	= canBeShown;
	}

	/**
	 * Method used to deal with the logic regarding the top.
	 * @param current
	 * @param gapSize
	 */
	private void dealWithTheTop(int current, int gapSize) {
		ArrayList<CaDStorage> temp 	= new ArrayList<CaDStorage>();
		temp.addAll(storeT2C);
		temp.addAll(storeC2T);
		workOutWhichComponentsWeShowOrNot(temp, current, gapSize);
	}

	/**
	 * Method used to deal with the logic regarding the bottom.
	 * @param current
	 * @param gapSize
	 */
	private void dealWithTheBottom(int current, int gapSize) {
		ArrayList<CaDStorage> temp 	= new ArrayList<CaDStorage>();
		temp.addAll(storeB2C);
		temp.addAll(storeC2B);
		workOutWhichComponentsWeShowOrNot(temp, current, gapSize);
	}
	
	/**
	 * Method used to calculate the minimum Xsize
	 * @param xOfNewComponent
	 */
	private void workOutMaxX(int xOfNewComponent) {
		// minimumX starts at -1 so that the first component sets it. It is only ever raised, never
		// lowered.
		if (xOfNewComponent > minimumX) {
			minimumX = xOfNewComponent;
		}
	}
	
	/**
	 * Method used to update the total height and calculate the minimum Ysize
	 * <P>The heights of the never dropped components above the centre (plus half the centre) and below the centre (plus half the centre) are added up.
	 * The larger of the two is doubled.</P>
	 * @param height
	 * @param add
	 */
	private void workOutTheTotalHeight(int height, boolean add) {
		if (add) {
			totalHeight += (height);
		} else {
			totalHeight -= (height);
		}

		int minT2C = 0;
		if (top != null && top.constraints.drop == 0) minT2C += whatValueOfHeightOrWidthToUse(top,GET_HEIGHT);
		for (CaDStorage c : storeT2C) {
			if (c.constraints.drop == 0) minT2C += whatValueOfHeightOrWidthToUse(c,GET_HEIGHT);
		}
		for (CaDStorage c : storeC2T) {
			if (c.constraints.drop == 0) minT2C += whatValueOfHeightOrWidthToUse(c,GET_HEIGHT);
		}
		// Half of the centre is counted on each side. Integer division drops the odd pixel.
		if (centre != null && centre.constraints.drop == 0) minT2C += whatValueOfHeightOrWidthToUse(centre,GET_HEIGHT)/2;

		int minB2C = 0;
		if (bottom != null && bottom.constraints.drop == 0) minB2C += whatValueOfHeightOrWidthToUse(bottom,GET_HEIGHT);
		for (CaDStorage c : storeC2B) {
			if (c.constraints.drop == 0) minB2C += whatValueOfHeightOrWidthToUse(c,GET_HEIGHT);
		}
		for (CaDStorage c : storeB2C) {
			if (c.constraints.drop == 0) minB2C += whatValueOfHeightOrWidthToUse(c,GET_HEIGHT);
		}
		if (centre != null && centre.constraints.drop == 0) minB2C += whatValueOfHeightOrWidthToUse(centre,GET_HEIGHT)/2;
		
		if (minB2C > minT2C) {
			// minimumY is twice the larger half. For example, a top of 40, a T2C of 30 and half a
			// centre of 100 give 120 above. A bottom of 40 with 50 below gives 90 below, so
			// minimumY is 240. Only drop value 0 counts.
			minimumY = 2 * minB2C;
		} else {
			minimumY = 2 * minT2C;
		}
	}
	
	/**
	 * Method used to store a new component at the location given by its constraints.
	 * @param comp - the component to be added
	 * @param cons - the constraints for the component being added
	 */
	private void buildUp(Component comp, CentreAndDroppableLayoutConstraints cons) {
		workOutMaxX(whatValueOfHeightOrWidthToUse(comp,GET_WIDTH));
		workOutTheTotalHeight(whatValueOfHeightOrWidthToUse(comp,GET_HEIGHT), true);
		switch (cons.location) {
			case 0://centre
				centre = new CaDStorage(comp, cons);
				break;
			case 1://top
				top = new CaDStorage(comp, cons);
				// topGap is overwritten on every layout by dealWithTopBottomAndCentre.
				topGap 					= currentGap;
				break;
			case 2://bottom
				bottom = new CaDStorage(comp, cons);
				bottomGap 				= currentGap;
				break;
			case 5://centre to top
				// The band totals include cons.yspace, but totalHeight does not. C2T components
				// are counted with the T2C components.
				totalHeightOfC2T += (whatValueOfHeightOrWidthToUse(comp,GET_HEIGHT) + cons.yspace);
				totNoOfT2CComps++;
				storeC2T.add(new CaDStorage(comp, cons));
				break;
			case 6://bottom to centre
				totalHeightOfB2C += (whatValueOfHeightOrWidthToUse(comp,GET_HEIGHT) + cons.yspace);
				totNoOfB2CComps++;
				storeB2C.add(new CaDStorage(comp, cons));
				break;
			case 7://centre to bottom
				totalHeightOfC2B += (whatValueOfHeightOrWidthToUse(comp,GET_HEIGHT) + cons.yspace);
				// C2B components are counted with the B2C components.
				totNoOfB2CComps++;
				storeC2B.add(new CaDStorage(comp, cons));
				break;
			case 8://top to centre
				totalHeightOfT2C += (whatValueOfHeightOrWidthToUse(comp,GET_HEIGHT) + cons.yspace);
				totNoOfT2CComps++;
				storeT2C.add(new CaDStorage(comp, cons));
				break;
			// Location codes 3 and 4, and any other code not listed, are rejected.
			default:
				throw new IllegalArgumentException("Cannot place this component");
		}
	}
	
	/**
	 * Method used to work out the correct value for a component. 
	 *<P>
	 *	The height or width of the component is taken from its preferred size, or from its minimum size
	 *	if the preferred size is smaller than the minimum in that direction.
	 *</P>
	 * @param c
	 * @param type
	 * @return
	 */
	private static int whatValueOfHeightOrWidthToUse(Component c, int type) {
		if (type == GET_HEIGHT) {
			// The larger of the preferred and minimum sizes is used. For example, a preferred
			// height of 20 with a minimum of 30 gives 30.
			if ((int)c.getPreferredSize().height < (int)c.getMinimumSize().height) {
				return (int)c.getMinimumSize().height;
			}
			return (int)c.getPreferredSize().height;
		} else if (type == GET_WIDTH) {
			if ((int)c.getPreferredSize().width < (int)c.getMinimumSize().width) {
				return (int)c.getMinimumSize().width;
			}
			return (int)c.getPreferredSize().width;
		} else {
			throw new IllegalArgumentException("Must be GET_HEIGHT or GET_WIDTH");
		}
	}
	
	/**
	 * Method used to work out the correct value for a stored component. 
	 * @param temp
	 * @param type
	 * @return
	 */
	private static int whatValueOfHeightOrWidthToUse(CaDStorage temp, int type) {
		return whatValueOfHeightOrWidthToUse(temp.component, type);
	}

}
