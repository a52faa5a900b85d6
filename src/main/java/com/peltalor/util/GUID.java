/*
 * Holds a 128-bit identifier as two longs that are parsed from and printed as 32 hex digits, the
 * first 16 being the high half. The hash code is cached in a transient field, so the constructor
 * fills it and readObject fills it again after default deserialization.
 */
package com.peltalor.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An immutable 128-bit identifier held as two longs and written as 32 hex digits.
 */
public final class GUID implements Serializable{
	
	
	
	private static final long serialVersionUID = -7087075909933948772L;
	private final static String HEX_RADIX = "0x";
	private final long mostSigBits;
	private final long leastSigBits;
	private transient int hashCode;
	
	private GUID(long mostSigBits, long leastSigBits){
		this.mostSigBits = mostSigBits;
		this.leastSigBits = leastSigBits;
		hashCode = generateHashCode(mostSigBits, leastSigBits);
	}
	
	/**
	 * Folds all four 32-bit halves together with XOR.
	 */
	private int generateHashCode(long mostSigBits, long leastSigBits){
		return (int) ((mostSigBits >>> 32) ^ mostSigBits ^ (leastSigBits >>> 32) ^ leastSigBits);
	}
	
	public static GUID fromString(String s){		
		String msb = s.substring(0, 16);
		String lsb = s.substring(16, 32);
		// Each long is decoded as two 8-digit pieces because a single 16-digit value with its top
		// bit set is above Long.MAX_VALUE, and Long.decode would throw on it. Input shorter than
		// 32 characters fails in substring, and characters after the 32nd are ignored.
		long mostSigBits = Long.decode(HEX_RADIX +msb.substring(0, 8));
		mostSigBits <<= 32;
		mostSigBits |= Long.decode(HEX_RADIX +msb.substring(8, 16));
		long leastSigBits = Long.decode(HEX_RADIX +lsb.substring(0,8));
		leastSigBits<<=32;
		leastSigBits |= Long.decode(HEX_RADIX +lsb.substring(8,16));
		return new GUID(mostSigBits,leastSigBits);	
	}
	
	private long getMostSigBits(){
		return mostSigBits;
	}
	
	private long getLeastSigBits(){
		return leastSigBits;
	}
	
	public boolean equals(Object o){
		boolean result = false;
		if(o instanceof GUID){
			GUID guid = (GUID)o;
			if(guid.getMostSigBits() == getMostSigBits() && guid.getLeastSigBits() == getLeastSigBits()){
				result = true;
			}
		}
		return result;
	}
	
	public int hashCode(){
		return hashCode;
	}
	
	
	public String toString(){
		return new StringBuffer(toHexString(mostSigBits)).append(toHexString(leastSigBits)).toString();
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException{
		out.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		in.defaultReadObject();
		hashCode = generateHashCode(mostSigBits, leastSigBits);
	}
	
	private static String toHexString(long digits){
		// ORing in bit 32 forces a ninth leading hex digit, and substring(1) drops it, leaving
		// exactly 8 zero-padded digits; for example, a half of 0x1 becomes 100000001 and then
		// 00000001.
		long digitsHigh = (digits >>> 32 | 0x100000000L);
		long digitsLow = (digits & 0xFFFFFFFFL | 0x100000000L);
		return new StringBuffer(Long.toHexString(digitsHigh).substring(1)).append(Long.toHexString(digitsLow).substring(1)).toString();	
	}

}
