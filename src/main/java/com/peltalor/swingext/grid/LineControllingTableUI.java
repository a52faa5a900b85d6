/*
 * Paints a JTable row by row as a GridModel directs, in place of the basic UI's cell painting.
 * paint finds the rows and columns inside the clip and maps each view row through the table's
 * MappedTableModel to a GridModel row. It then either fills the row as a blank line or paints each
 * of its cells. A cell the model hides gets the table background, and the line under a cell is
 * left out when the next row's cell joins it.
 */
package com.peltalor.swingext.grid;

import com.peltalor.swingext.table.MappedTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableModel;

/**
 * Table UI that paints the cells as a GridModel asks: invisible cells are left blank, a cell
 * joined with the one above has no dividing line between them, and blank lines are filled with
 * the table's blank line color and show their title.
 */
public class LineControllingTableUI extends BasicTableUI
{
    /**
     * Queried only with model rows and model columns, never with view indexes.
     */
    private final GridModel gridModel;

    public LineControllingTableUI( GridModel gridModel )
    {
        this.gridModel = gridModel;
    }

    public void paint( Graphics g, JComponent c )
    {
        Rectangle clip = g.getClipBounds();
        int rowCount = table.getRowCount();
        int columnCount = table.getColumnCount();
        // An empty table has no cells to paint, so nothing is drawn.
        if ( rowCount <= 0 || columnCount <= 0 )
            return;

        Point upperLeft = clip.getLocation();
        // The lower right corner is the last pixel inside the clip. A clip at y 0 of height 32
        // ends at y 31, which lies in row 1 for 16 pixel rows rather than row 2.
        Point lowerRight = new Point( clip.x + clip.width - 1, clip.y + clip.height - 1 );
        int rMin = table.rowAtPoint( upperLeft );
        int rMax = table.rowAtPoint( lowerRight );
        // rowAtPoint returns -1 for a point outside every row. A clip running past the top or
        // bottom is then painted from row 0 or to the last row.
        if ( rMin == -1 )
            rMin = 0;
        if ( rMax == -1 )
            rMax = rowCount - 1;
        int cLeft = table.columnAtPoint( upperLeft );
        int cRight = table.columnAtPoint( lowerRight );
        int cMin = 0;
        int cMax = columnCount - 1;
        // If either corner lies outside the columns, every column is painted. Taking min and max
        // keeps the range ordered when columns run right to left.
        if ( cLeft != -1 && cRight != -1 )
        {
            cMin = Math.min( cLeft, cRight );
            cMax = Math.max( cLeft, cRight );
        }

        for ( int row = rMin; row <= rMax; row++ )
        {
            // The view row gives the geometry and the model row drives every GridModel question.
            int modelRow = toModelRow( row );
            if ( gridModel.isBlankLine( modelRow ) )
                paintBlankLine( g, row, modelRow );
            else
                for ( int column = cMin; column <= cMax; column++ )
                    paintCell( g, row, modelRow, column );
        }
        // Emptying the renderer pane stops renderer components staying attached to it after
        // painting.
        rendererPane.removeAll();
    }

    /**
     * Converts a view row through the table's MappedTableModel, if any, to a GridModel row.
     */
    private int toModelRow( int row )
    {
        TableModel model = table.getModel();
        // Rows are converted only when the table's model is a MappedTableModel; otherwise view and
        // model rows are equal.
        return model instanceof MappedTableModel ? ( (MappedTableModel) model ).mappedRowToRealRow( row ) : row;
    }

    private void paintCell( Graphics g, int row, int modelRow, int column )
    {
        // This rectangle includes the intercell spacing, so the fill and the grid lines cover the
        // whole cell area.
        Rectangle rect = table.getCellRect( row, column, true );
        // Visibility is asked by model column, so a moved column keeps its own cells hidden.
        int modelColumn = table.convertColumnIndexToModel( column );

        // A hidden cell is filled with the table background. A visible cell is rendered inside its
        // spacing-free rectangle, except the cell being edited, which the editor component paints.
        if ( !gridModel.isCellVisible( modelRow, modelColumn ) )
        {
            g.setColor( table.getBackground() );
            g.fillRect( rect.x, rect.y, rect.width, rect.height );
        }
        else if ( !( table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column ) )
        {
            Rectangle cellRect = table.getCellRect( row, column, false );
            Component component = table.prepareRenderer( table.getCellRenderer( row, column ), row, column );
            rendererPane.paintComponent( g, component, table, cellRect.x, cellRect.y,
                    cellRect.width, cellRect.height, true );
        }

        // Grid lines are drawn around hidden cells as well as visible ones.
        g.setColor( table.getGridColor() );
        int right = rect.x + rect.width - 1;
        int bottom = rect.y + rect.height - 1;
        if ( table.getShowVerticalLines() )
            g.drawLine( right, rect.y, right, bottom );
        // no dividing line when the cell below joins this one
        boolean joinedBelow = row + 1 < table.getRowCount()
                && gridModel.isJoinedWithAbove( toModelRow( row + 1 ), modelColumn );
        // The next view row is mapped to its own model row before the join is asked, and the last
        // row keeps its bottom line.
        if ( table.getShowHorizontalLines() && !joinedBelow )
            g.drawLine( rect.x, bottom, right, bottom );
    }

    private void paintBlankLine( Graphics g, int row, int modelRow )
    {
        // The blank line spans the full table width, so its title is not cut at column edges.
        Rectangle rect = table.getCellRect( row, 0, true );
        rect.x = 0;
        rect.width = table.getWidth();
        // Tables other than GridTable fill blank lines with their plain background.
        Color color = table instanceof GridTable ? ( (GridTable) table ).getBlankLineColor() : table.getBackground();
        g.setColor( color );
        g.fillRect( rect.x, rect.y, rect.width, rect.height );

        String title = gridModel.getBlankLineTitle( modelRow );
        if ( title != null )
        {
            g.setColor( table.getForeground() );
            g.setFont( table.getFont() );
            FontMetrics fm = g.getFontMetrics();
            // The baseline centres the text. For a row height of 16, a font height of 12 and an
            // ascent of 10, it falls 12 pixels below the row top.
            g.drawString( title, rect.x + 2, rect.y + ( rect.height - fm.getHeight() ) / 2 + fm.getAscent() );
        }
        if ( table.getShowHorizontalLines() )
        {
            g.setColor( table.getGridColor() );
            g.drawLine( rect.x, rect.y + rect.height - 1, rect.x + rect.width - 1, rect.y + rect.height - 1 );
        }
    }
}
