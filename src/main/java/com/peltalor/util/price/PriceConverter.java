/*
 * Two-way mapping between a price string and its double value.
 */
package com.peltalor.util.price;

public interface PriceConverter {
	public double getPriceValueFromPDD(String sPriceItemString) throws InvalidPriceException;
	
	public String getPDDPriceString(double dPrice);

}
