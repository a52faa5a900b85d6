/*
 * One callback per kind of grid notification, each taking a GridEvent: row selection, focus cell,
 * active cell, click, double click.
 */
package com.peltalor.swingext.grid;

import java.util.EventListener;

public interface GridListener extends EventListener
{
	public void gridRowSelectionChanged( GridEvent evt );

	public void gridFocusCellChanged( GridEvent evt );

    public void gridActiveCellChanged( GridEvent evt );

	public void gridCellClicked( GridEvent evt );

	public void gridCellDoubleClicked( GridEvent evt );
}
