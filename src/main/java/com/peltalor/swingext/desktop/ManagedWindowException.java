package com.peltalor.swingext.desktop;

/**
 * Checked exception for managed window failures. Every constructor passes its arguments straight
 * to Exception.
 */
public class ManagedWindowException extends Exception {
	
	private static final long serialVersionUID = 4856813239440592377L;

	public ManagedWindowException()
	{
		super();
	}
	
	public ManagedWindowException( String msg )
	{
		super( msg );
	}

	public ManagedWindowException( Throwable t )
	{
		super( t );
	}
	
	public ManagedWindowException( String s, Throwable t )
	{
		super( s, t );
	}
}
