package com.peltalor.util;

import java.util.Collection;

/**
 * Provides utility method for parameter checking without writing bloatware.
 * 
 */
public class Validator
{

	/**
	 * Constructor.
	 */
	private Validator()
	{
		// Throwing here blocks even reflective instantiation.
		throw new UnsupportedOperationException();
	}

	/**
	 * Checks if an object is <code>null</code> to not.
	 * 
	 * @param o
	 *            The object to check for <code>null</code>. May be <code>null</code>.
	 * 
	 * @throws IllegalArgumentException
	 *             If the object is <code>null</code>
	 */
	public static void checkNotNull(Object o) throws IllegalArgumentException
	{
		// Throws IllegalArgumentException, not NullPointerException. This overload gives no
		// message.
		if (o == null)
		{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Checks if an object is <code>null</code> or not.
	 * 
	 * @param o
	 *            The object o check for <code>null</code>. May be <code>null</code>.
	 * 
	 * @throws IllegalArgumentException
	 *             If the object is <code>null</code>
	 */
	public static void checkNotNull(Object o, String exceptionMessage) throws IllegalArgumentException
	{
		// The exception message is passed through as given and may itself be null.
		if (o == null)
		{
			throw new IllegalArgumentException(exceptionMessage);
		}
	}

	/**
	 * Checks if a condition is true or not.
	 * 
	 * @param condition
	 *            The condition to check.
	 * @throws IllegalArgumentException
	 *             The condition is not true.
	 */
	public static void checkTrue(boolean condition) throws IllegalArgumentException
	{
		// Suited to range checks such as checkTrue(count >= 0).
		if (!condition)
		{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Checks if a condition is true or not.
	 * 
	 * @param condition
	 *            The condition to check.
	 * @throws IllegalArgumentException
	 *             The condition is not true.
	 */
	public static void checkTrue(boolean condition, String exceptionMessage) throws IllegalArgumentException
	{
		if (!condition)
		{
			throw new IllegalArgumentException(exceptionMessage);
		}
	}

	/**
	 * Checks that the string is not empty or <code>null</code>.
	 * 
	 * @param s
	 *            The string to check
	 * @throws IllegalArgumentException
	 *             If the string is <code>null</code> or {@link String#isEmpty() empty}.
	 */
	public static void checkNotEmpty(String s) throws IllegalArgumentException
	{
		// A string of only spaces passes, because isEmpty checks length alone.
		if (!(s != null && !s.isEmpty()))
		{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Checks that the string is not empty or <code>null</code>.
	 * 
	 * @param s
	 *            The string to check
	 * @throws IllegalArgumentException
	 *             If the string is <code>null</code> or {@link String#isEmpty() empty}.
	 */
	public static void checkNotEmpty(String s, String exceptionMessage) throws IllegalArgumentException
	{
		if (!(s != null && !s.isEmpty()))
		{
			throw new IllegalArgumentException(exceptionMessage);
		}
	}

	/**
	 * Checks that the collection is not empty or <code>null</code>.
	 * 
	 * @param c
	 *            The collection to check
	 * @throws IllegalArgumentException
	 *             If the collection is <code>null</code> or {@link Collection#isEmpty() empty}.
	 */
	public static void checkNotEmpty(Collection c) throws IllegalArgumentException
	{
		// Only the collection is checked, so null elements in a non-empty collection pass.
		if (!(c != null && !c.isEmpty()))
		{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Checks that the collection is not empty or <code>null</code>.
	 * 
	 * @param c
	 *            The collection to check
	 * @throws IllegalArgumentException
	 *             If the collection is <code>null</code> or {@link Collection#isEmpty() empty}.
	 */
	public static void checkNotEmpty(Collection c, String exceptionMessage) throws IllegalArgumentException
	{
		if (!(c != null && !c.isEmpty()))
		{
			throw new IllegalArgumentException(exceptionMessage);
		}
	}
}
