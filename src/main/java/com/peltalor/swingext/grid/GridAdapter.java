/*
 * No-op implementation of GridListener, so a subclass overrides only the grid events it needs.
 */
package com.peltalor.swingext.grid;

/**
 * Adapter for receiving grid events.
 */
public class GridAdapter implements GridListener {

   public void gridRowSelectionChanged(GridEvent evt) { }

   public void gridFocusCellChanged(GridEvent evt) { }

   public void gridActiveCellChanged(GridEvent evt) { }

   public void gridCellClicked(GridEvent evt) { }

   public void gridCellDoubleClicked(GridEvent evt) { }
}
