/*
 * Carries one grid occurrence to listeners: a type code, the view row and column, the model row
 * and column, a point, and the event behind it. The constructor fixes every value and the getters
 * only read them; -1 in a position field means it was not given.
 */
package com.peltalor.swingext.grid;

import java.util.EventObject;

public class GridEvent extends EventObject
{
    /**
     * The codes are not in declaration order: left click 2, left double click 3, active-cell
     * change 4, right click 5, right double click 6.
     */
    public static final int ROW_SELECTION_CHANGED = 0;
    public static final int FOCUS_CELL_CHANGED = 1;
    public static final int CELL_LEFT_CLICKED = 2;
    public static final int CELL_RIGHT_CLICKED = 5;
    public static final int CELL_LEFT_DOUBLE_CLICKED = 3;
    public static final int CELL_RIGHT_DOUBLE_CLICKED = 6;
    public static final int ACTIVE_CELL_CHANGED = 4;

    private int type;
    private int row;
    private int column;
    private int modelRow;
    private int modelColumn;
    private int x;
    private int y;
    private EventObject event;

    public GridEvent( Grid source )
    {
        // Yields a row-selection event with no underlying event and every position set to -1.
        this( source, null, ROW_SELECTION_CHANGED, -1, -1, -1, -1, -1, -1 );
    }

    public GridEvent( Grid source, EventObject event, int type, int row,
                      int column, int modelRow, int modelColumn, int x, int y )
    {
        super( source );

        this.event = event;
        this.type = type;
        this.row = row;
        this.column = column;
        this.modelRow = modelRow;
        this.modelColumn = modelColumn;
        this.x = x;
        this.y = y;
    }

    public EventObject getEvent()
    {
        return event;
    }

    public int getType()
    {
        return type;
    }

    public int getRow()
    {
        return row;
    }

    public int getColumn()
    {
        return column;
    }

    public int getModelRow()
    {
        return modelRow;
    }

    public int getModelColumn()
    {
        return modelColumn;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }
}
