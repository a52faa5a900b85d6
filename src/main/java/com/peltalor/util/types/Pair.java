/*
 * Holder for two values, set only in the constructor, with value-based hashing and equality and an
 * underscore-joined string form.
 */
package com.peltalor.util.types;

public class Pair<First, Second> {

	private First	first;
	private Second	second;

	public First getFirst() {
		return first;
	}

	public Second getSecond() {
		return second;
	}

	public Pair(First f, Second s) {
		first = f;
		second = s;
	}
	
	@Override
	public int hashCode() {
		// XOR of the two hashes, with null counting as 0; swapping first and second gives the same
		// hash.
		int hash = (first == null ? 0 : first.hashCode());
		hash ^= (second == null ? 0 : second.hashCode());
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Pair) {
			Pair p = (Pair) o;
			if (o == this) {
				return true;
			}
			// Fields are compared with equals; a pair with a null field equals only itself.
			return (first != null && first.equals(p.getFirst())) && (second != null && second.equals(p.getSecond()));
		} else {
			return false;
		}
	}

	public static final String SEPARATOR = "_";

	@Override
	public String toString() {
		return String.valueOf(first) + SEPARATOR + String.valueOf(second);
	}
}
