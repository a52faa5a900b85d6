/*
 * Checked exception whose message quotes the price string that failed to parse.
 */
package com.peltalor.util.price;

public class InvalidPriceException extends Exception {
	InvalidPriceException(String sPrice) {
		super("Not valid price String '" + sPrice + "'");
	}
}
