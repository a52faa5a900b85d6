/*
 * Converts prices with Java's double parsing and formatting, so the string is the plain decimal
 * form of the value.
 */
package com.peltalor.util.price;

class DecimalPriceConverter implements PriceConverter {

	public DecimalPriceConverter(int tpp) {
	}
	
	public double getPriceValueFromPDD(String PDDPriceString) {
		return Double.parseDouble(PDDPriceString);
	}

	public String getPDDPriceString(double dPrice) {
		return Double.toString(dPrice);
	}
}
