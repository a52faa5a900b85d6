/*
 * A JTable that a Grid uses either for its fixed columns or for its scrolling columns. It adds the
 * 0x7fff resize mode, which switches between fitting the columns to the viewport and scrolling
 * them, depending on whether the preferred width fits. It also tracks one active cell, decides
 * editability through the GridDefinition, the ColumnDefinition and the Grid in turn, and hands
 * boundary arrow-key presses to the Grid so that focus crosses between the two tables. Row height
 * is scaled by the subrows of a CompoundGridModel that sits behind a MappedTableModel.
 */
package com.peltalor.swingext.grid;

import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.swingext.table.TableUtilities;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table used by a Grid, either for its fixed columns or for its scrolling
 * columns.
 */
class GridTable extends JTable
{
    private Grid grid;
    /**
     * True for the fixed-column table; this selects whether a Right press or a Left press is
     * passed to the grid.
     */
    private boolean fixedTable;
    /**
     * -1 in either index means there is no active cell.
     */
    private int activeRow = -1;
    private int activeColumn = -1;
    /**
     * Taken from the active column's ColumnDefinition each time the active cell changes, and false
     * when there is no active cell.
     */
    private boolean activeFilled;
    // 0x7fff: resize mode that fits the columns to the viewport when they fit
    private int autoResizeMode = 0x7fff;

    GridTable( Grid grid, boolean fixed )
    {
        this.grid = grid;
        this.fixedTable = fixed;
        enableEvents( AWTEvent.KEY_EVENT_MASK );
        // Columns are not rebuilt from the model, so the ExtendedTableColumns set by the caller
        // stay in place; setActiveCell and isCellEditable read their ColumnDefinitions.
        setAutoCreateColumnsFromModel( false );
        setTransferHandler( new TableTransferHandler() );
        setUpEnterkey();
    }

    /**
     * Binds Enter in the focused input map to an action that does nothing. While the table has
     * focus, this takes precedence over JTable's own Enter handling, so Enter has no effect.
     */
    private void setUpEnterkey()
    {
        String key = "ENTER";
        getActionMap().put(key, new AbstractAction(key)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // do nothing
            }
        });
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), key);
    }

    /**
     * The requested mode is always stored, and the stored value drives
     * getScrollableTracksViewportWidth. Standard modes pass straight through. 0x7fff becomes
     * AUTO_RESIZE_ALL_COLUMNS when the preferred width fits the viewport and AUTO_RESIZE_OFF when
     * it does not, and force picks ALL_COLUMNS either way. Any other value leaves JTable's own
     * mode unchanged.
     */
    public void setAutoResizeMode( int resizeMode, boolean force )
    {
        autoResizeMode = resizeMode;

        switch ( resizeMode )
        {
        case JTable.AUTO_RESIZE_OFF:
        case JTable.AUTO_RESIZE_LAST_COLUMN:
        case JTable.AUTO_RESIZE_ALL_COLUMNS:
            super.setAutoResizeMode( resizeMode );
            return;

        case 0x7fff:
            if ( !force )
                super.setAutoResizeMode( shouldFitToViewport() ? JTable.AUTO_RESIZE_ALL_COLUMNS
                        : JTable.AUTO_RESIZE_OFF );
            else
                super.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
            return;

        default:
            return;
        }
    }

    public void setAutoResizeMode( int resizeMode )
    {
        setAutoResizeMode( resizeMode, false );
    }

    // /CLOVER:OFF
	public boolean getScrollableTracksViewportWidth()
    {
        // Every mode except AUTO_RESIZE_OFF tracks the viewport width. For 0x7fff the fit is
        // recomputed on each call and JTable's mode is synced to it. For example, with a preferred
        // width of 600 in a 500-wide viewport this returns false with mode OFF and the table
        // scrolls; after widening the viewport to 700 it returns true and switches to ALL_COLUMNS.
        switch ( autoResizeMode )
        {

        default:
            return true;

        case JTable.AUTO_RESIZE_OFF:
            return false;

        case 0x7fff:
            boolean result = shouldFitToViewport();
            int targetResizeMode = result ? JTable.AUTO_RESIZE_ALL_COLUMNS
                    : JTable.AUTO_RESIZE_OFF;
            if ( targetResizeMode != super.getAutoResizeMode() )
                super.setAutoResizeMode( targetResizeMode );
            return result;
        }
    }
    // /CLOVER:ON

    public void columnMarginChanged( ChangeEvent evt )
    {
        int oldMode = super.getAutoResizeMode();
        boolean changedMode = false;
        // In the 0x7fff mode JTable is switched to OFF before it handles the margin change, so
        // only the dragged column changes width.
        if(tableHeader != null && (autoResizeMode == 0x7fff))
        {
            // The header's resizing column must be an ExtendedTableColumn, or this cast fails.
            ExtendedTableColumn column = (ExtendedTableColumn)tableHeader.getResizingColumn();
            if(column != null && column.isGrowing())
                changedMode = true;
            super.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        }

        super.columnMarginChanged( evt );

        // The earlier mode is restored only when the resizing column reports growing; otherwise
        // the mode stays OFF until the next viewport-width check sets it again.
        if ( changedMode )
            super.setAutoResizeMode( oldMode );
    }

    /**
     * True only inside a JViewport whose width is at least the preferred width, for example 480
     * against 500. Outside a viewport it returns false, so 0x7fff resolves to OFF.
     */
    protected boolean shouldFitToViewport()
    {
        if(getParent() instanceof JViewport)
        {
            JViewport viewport = (JViewport)getParent();
            int width = viewport.getWidth();
            Dimension prefSize = getPreferredSize();
            return prefSize.width <= width;
        }
        return false;
    }

    protected void paintComponent( Graphics g )
    {
        if ( getParent() != null )
        {
            // The clip is filled with the parent's background first, so whatever JTable leaves
            // unpainted matches the container.
            Rectangle clip = g.getClipBounds();
            g.setColor( getParent().getBackground() );
            g.fillRect( clip.x, clip.y, clip.width, clip.height );
        }
        super.paintComponent( g );
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        // An enclosing scroll pane is asked for room for every row and column, instead of JTable's
        // fixed default viewport size.
        return getPreferredSize();
    }
    
    // /CLOVER:OFF
    public void setActiveCell(int row, int column)
    {
        // Nothing happens when the same cell is passed again. Otherwise the old cell is repainted,
        // and then the new cell is repainted with its fill flag looked up; -1 for either index
        // clears the active cell. The column is a view index and must be valid in this column
        // model.
        if(row != activeRow || column != activeColumn)
        {
            if(activeRow != -1 && activeColumn != -1)
            {
                Rectangle rect = getCellRect(activeRow, activeColumn, true);
                repaint(rect);
            }
            activeRow = row;
            activeColumn = column;
            if(row != -1 && column != -1)
            {
                TableColumn col = getColumnModel().getColumn(column);
                activeFilled = false;
                if(col instanceof ExtendedTableColumn)
                {
                    ColumnDefinition colDef = ((ExtendedTableColumn)col).getColumnDefinition();
                    activeFilled = colDef.getFillsWhenActive();
                }
                Rectangle rect = getCellRect(activeRow, activeColumn, true);
                repaint(rect);
            }
            else
                activeFilled = false;
        }
    }

    public int getActiveRow()
    {
        return activeRow;
    }

    public int getActiveColumn()
    {
        return activeColumn;
    }

    public boolean isCellActive( int row, int column )
    {
        return row == activeRow && column == activeColumn;
    }

    public boolean isActiveAndFilled( int row, int column )
    {
        return isCellActive( row, column ) && activeFilled;
    }
    
    /**
     * Any Throwable raised during the lookup, including one from out-of-range indexes, becomes
     * null instead of reaching the caller.
     */
    public Object getValueAt( int row, int column)
    {
        try
        {
            return super.getValueAt( row, column );
        }
        catch(Throwable t)
        {
            return null;
        }
    }
    // /CLOVER:ON

    public boolean isCellEditable(int row, int column)
    {
        // Three gates in order: the grid definition must be editable and both indexes set, the
        // column's definition must be editable, and finally the Grid decides, receiving this table
        // and the view indexes.
        if(!grid.getGridDefinition().isEditable() || row == -1 || column == -1)
            return false;
        TableColumn col = getColumnModel().getColumn(column);
        if(col instanceof ExtendedTableColumn)
        {
            ColumnDefinition colDef = ((ExtendedTableColumn)col).getColumnDefinition();
            if(!colDef.isEditable())
                return false;
        }

        return grid.isCellEditable(this, row, column);
    }

    public int resizeColumns( boolean toMinimum )
    {
        return resizeColumns( getColumnModel(), toMinimum );
    }

    /**
     * Column widths are set through TableUtilities, and the row height computed for the current
     * font is returned; this method does not apply it.
     */
    public int resizeColumns( TableColumnModel columnModel, boolean toMinimum )
    {
        TableUtilities.resizeColumns( this, columnModel, toMinimum );
        return computeRowHeight();
    }

    public int resizeColumn( TableColumn col, int columnIndex,
            boolean toMinimum )
    {
        TableUtilities.resizeColumn( this, col, columnIndex, toMinimum );
        return computeRowHeight();
    }

    /**
     * Every column is scaled by the ratio of the average character widths, rounded up. For
     * example, a width of 95 with averages of 6 and 6.6 gives a ratio of 1.1 and 104.5, so 105.
     * Both the preferred and the current width are set, so that layout keeps the new size. A null
     * column model means this table's own.
     */
    public int rescaleColumns( TableColumnModel columnModel, Font oldFont,
            Font newFont )
    {
        if ( columnModel == null )
            columnModel = getColumnModel();

        float oldWidth = TableUtilities.getAverageWidth( oldFont );
        float newWidth = TableUtilities.getAverageWidth( newFont );

        double ratio = newWidth / oldWidth;

        getModel();
        int count = columnModel.getColumnCount();

        for ( int i = 0; i < count; i++ )
        {
            TableColumn col = columnModel.getColumn( i );
            int width = col.getWidth();
            width = (int) Math.ceil( width * ratio );
            col.setPreferredWidth( width );
            col.setWidth( width );
        }

        return computeRowHeight();
    }

    public void sizeColumnsToFit( int resizingColumn )
    {
        // A negative width means there is nothing yet to fit the columns into.
        if ( getWidth() < 0 )
            return;
        super.sizeColumnsToFit( resizingColumn );
    }

    public int computeRowHeight()
    {
        return computeRowHeight( getFont() );
    }

    public int computeRowHeight( Font font )
    {
        FontMetrics fm = getFontMetrics( font );
        // Height is (max ascent + leading + row margin) times subrows times scaling factor,
        // truncated. For example, ascent 12, leading 2 and margin 1 give 15; with 2 subrows and
        // factor 1.1 the result is 33.
        return (int) ( ( fm.getMaxAscent() + fm.getLeading() + rowMargin ) * getFontHeights() * getRowScalingFactor() );
    }

    public void resizeAndRepaint()
    {
        // only resize and repaint while the table is showing on the screen
        if(isShowing())
            super.resizeAndRepaint();
    }

    /**
     * JTable's default would install the header into an enclosing JScrollPane's column header;
     * here that never happens.
     */
    protected void configureEnclosingScrollPane()
    {
        // prevent the container check
    }

    protected void unconfigureEnclosingScrollPane()
    {
        // prevent the container check
    }

    /**
     * Only unmodified key presses are checked. Right on the fixed table's last column, or Left on
     * the scrolling table's first column, with a row anchor set, moves focus through the Grid to
     * the other table. The event is then consumed, so JTable does not also act on it.
     */
    protected void processKeyEvent(KeyEvent evt)
    {
        if((evt.getID() == KeyEvent.KEY_PRESSED) && (evt.getModifiers() == 0))
        {
            if(fixedTable && (evt.getKeyCode() == KeyEvent.VK_RIGHT))
            {
                ListSelectionModel rsm = getSelectionModel();
                int anchorRow = rsm.getAnchorSelectionIndex();
                ListSelectionModel csm = getColumnModel().getSelectionModel();
                int anchorColumn = csm.getAnchorSelectionIndex();
                if((anchorRow != -1) && (anchorColumn == getColumnModel().getColumnCount()-1))
                {
                    grid.moveFocusRight(anchorRow);
                    evt.consume();
                }
            }
            else if(!fixedTable && (evt.getKeyCode() == KeyEvent.VK_LEFT))
            {
                ListSelectionModel rsm = getSelectionModel();
                int anchorRow = rsm.getAnchorSelectionIndex();
                ListSelectionModel csm = getColumnModel().getSelectionModel();
                int anchorColumn = csm.getAnchorSelectionIndex();
                if((anchorRow != -1) && (anchorColumn == 0))
                {
                    grid.moveFocusLeft(anchorRow);
                    evt.consume();
                }
            }
        }
        if(!evt.isConsumed())
            super.processKeyEvent(evt);
    }

    /**
     * Gives the subrow count only for a CompoundGridModel wrapped in a MappedTableModel; any other
     * model, including an unwrapped CompoundGridModel, counts as 1.
     */
    private int getFontHeights()
    {
        TableModel model = getModel();

        if (model instanceof MappedTableModel)
        {
            TableModel realModel = ((MappedTableModel)model).getModel();
            if (realModel instanceof CompoundGridModel)
                return ((CompoundGridModel)realModel).getNumberOfSubrows();
            else
                return 1;
        }
        else
            return 1;

    }

    /**
     * Follows the same unwrapping rule as getFontHeights, with 1.0 as the default.
     */
    private double getRowScalingFactor()
    {
        TableModel model = getModel();

        if (model instanceof MappedTableModel)
        {
            TableModel realModel = ((MappedTableModel)model).getModel();
            if (realModel instanceof CompoundGridModel)
                return ((CompoundGridModel)realModel).getRowScalingFactor();
            else
                return 1.0;
        }
        else
            return 1.0;

    }
    
    public Color getBlankLineColor()
    {
        return grid.getBlankLineColor();
    }
}
