/*
 * Adds chainable setters to GridBagConstraints. Each one assigns the matching inherited public
 * field and returns this, so one expression can configure a constraint, e.g. new
 * GridBagConstraintsPlus().gridx(0).gridy(1).fill(HORIZONTAL).
 */
package com.peltalor.swingext;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GridBagConstraintsPlus extends GridBagConstraints {

	   public GridBagConstraintsPlus gridx(int gridx) {
		   this.gridx = gridx;
		   return this;
	   }

	   public GridBagConstraintsPlus gridy(int gridy) {
		   this.gridy = gridy;
		   return this;
	   }
	   
	   public GridBagConstraintsPlus gridwidth(int gridwidth) {
		   this.gridwidth = gridwidth;
		   return this;
	   }
	   
	   public GridBagConstraintsPlus gridheight(int gridheight) {
		   this.gridheight = gridheight;
		   return this;
	   }
	   public GridBagConstraintsPlus weightx(double weightx) {
		   this.weightx = weightx;
		   return this;
	   }
	   public GridBagConstraintsPlus weighty(double weighty) {
		   this.weighty = weighty;
		   return this;
	   }
	   public GridBagConstraintsPlus anchor(int anchor) {
		   this.anchor = anchor;
		   return this;
	   }
	   public GridBagConstraintsPlus fill(int fill) {
		   this.fill = fill;
		   return this;
	   }
	   /**
	    * The given Insets object is stored by reference, not copied, so sharing one instance
	    * across several constraints means a later change to it affects all of them.
	    */
	   public GridBagConstraintsPlus insets(Insets insets) {
		   this.insets = insets;
		   return this;
	   }
	   public GridBagConstraintsPlus ipadx(int ipadx) {
		   this.ipadx = ipadx;
		   return this;
	   }
	   public GridBagConstraintsPlus ipady(int ipady) {
		   this.ipady = ipady;
		   return this;
	   }
}
