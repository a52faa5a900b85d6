/*
 * Picks a converter by tpp: each power of ten from 1 to 100000000 gets the decimal converter, and
 * 800 gets the eighth-of-cent converter.
 */
package com.peltalor.util.price;

public class PriceConverterFactory {
	public PriceConverter getPriceConverter(int tpp) {
		switch (tpp) {
			// Powers of ten are plain decimal scales
			case 1:
			case 10:
			case 100:
			case 1000:
			case 10000:
			case 100000:
			case 1000000:
			case 10000000:
			case 100000000:
				return new DecimalPriceConverter(tpp);
			case 800:
				return new EigthOfCentPriceConverter();
			default:
				// Any other tpp yields null, so callers must check before use.
				return null;
		}
	}
}
