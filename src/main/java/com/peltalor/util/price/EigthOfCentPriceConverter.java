package com.peltalor.util.price;

public class EigthOfCentPriceConverter implements PriceConverter {

	public double getPriceValueFromPDD(String PDDPriceString) {
		String[] aParts = PDDPriceString.split("\\.");
		// Text without exactly one dot, such as "12", yields 0.0.
		if (aParts.length == 2) {
			int nWholePart = Integer.parseInt(aParts[0]);
			// Sign comes from the text, since "-0.50" parses its whole part as 0.
			return nWholePart + getFractionValue(aParts[1], PDDPriceString.startsWith("-"));
		}
		return 0.0;
	}

	// Two decimal digits of cents, an optional third digit counts eighths of a cent
	private double getFractionValue(String fraction, boolean bNegative) {
		if (fraction.length() == 0) {
			return 0.0;
		}
		if (fraction.length() == 1) {
			// A lone digit is tenths: "1.5" gives 1.5.
			double dSingleDigit = Integer.parseInt(fraction) / 10.0;
			return bNegative ? -dSingleDigit : dSingleDigit;
		}
		String sFractionDigit = fraction.substring(0, 2);
		double dDecimalPart = Integer.parseInt(sFractionDigit) / 100.0;
		if (fraction.length() > 2) {
			sFractionDigit = fraction.substring(2, 3);
			// "12.345" gives 12 + 0.34 + 5/800 = 12.34625.
			dDecimalPart += Integer.parseInt(sFractionDigit) / 800.0;
		}
		if (bNegative) {
			return -dDecimalPart;
		}
		return dDecimalPart;
	}

	public String getPDDPriceString(double dPrice) {
		boolean bNegative = dPrice < 0;
		if (bNegative) {
			dPrice = -dPrice;
		}
		int nOrdinaryPart = (int) (dPrice * 100);
		// The rest of the cent, in eighths; a rounding up to a whole cent carries over.
		int nEighths = (int) Math.round((dPrice * 100 - nOrdinaryPart) * 8);
		if (nEighths == 8) {
			nOrdinaryPart++;
			nEighths = 0;
		}
		String sPrice = (bNegative ? "-" : "") + nOrdinaryPart / 100 + "." + String.format("%02d", nOrdinaryPart % 100);
		return nEighths == 0 ? sPrice : sPrice + nEighths;
	}

}
