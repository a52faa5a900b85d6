package com.peltalor.swingext.desktop;

/**
 * Checked exception thrown by a desktop when it cannot create a defined window: the window ID is
 * unknown, or its class cannot be built with the given parameters. Every constructor passes its
 * arguments straight to Exception.
 */
public class DesktopException extends Exception {
	
	private static final long serialVersionUID = 4856813239440592377L;

	public DesktopException()
	{
		super();
	}
	
	public DesktopException( String msg )
	{
		super( msg );
	}

	public DesktopException( Throwable t )
	{
		super( t );
	}
	
	public DesktopException( String s, Throwable t )
	{
		super( s, t );
	}
}
