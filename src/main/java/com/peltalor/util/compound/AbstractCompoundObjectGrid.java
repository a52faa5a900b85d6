package com.peltalor.util.compound;

import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.swingext.guigrid.GUIGrid;
import com.peltalor.swingext.render.CompoundObjectNameRenderer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

/**
 * Abstract base implementation of a grid with compound, expandable objects
 * Assumes the existence of one index corresponding to a column with expandable
 * graphics
 */
public abstract class AbstractCompoundObjectGrid extends GUIGrid
{
    /**
     * Built once when the class loads, so it keeps the look and feel's label foreground from that
     * moment.
     */
    protected final static Color TEXT_COLOR = new JLabel().getForeground();

    /** For consistent rendering of price columns across different systems/table types, 
     *  make price column WIDTH = PRICE_WIDTH characters
     */ 
    protected final static int PRICE_WIDTH = 8; 
    protected final static String NAME_RENDERER = "com.peltalor.generalgui.ui.rendering.TradableNameRenderer";
    protected final static String PRICE_RENDERER = "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer";
    
    public AbstractCompoundObjectTableModel getModel()
    {
        return (AbstractCompoundObjectTableModel) super.getModel();
    }

    public void setModel(AbstractCompoundObjectTableModel tableModel)
    {
    	super.setModel(tableModel);
    }
    
    /**
     * Global Index of column which can be "expanded"
     */
    protected int expansionColumn = -1;
    
    /**
     * Constructor; initializes table and adds listener
     * @param def GridDefinition
     * @param model Table Model that is a compound tradable table model
     */
    public AbstractCompoundObjectGrid(GridDefinition def, 
                                  AbstractCompoundObjectTableModel model)
    {
        super(def, model);

    	setSelectionForeground(SystemColor.textHighlightText);
    	setSelectionBackground(SystemColor.textHighlight);
    	
        // Single and double clicks both go to handleCellClick, so each click event delivered on
        // the expansion icon toggles the row once.
        GridListener mouseListener = new GridListener()
        {
            public void gridRowSelectionChanged(GridEvent evt)
            {
                handleGridRowSelectionChange(evt);
            }

            public void gridActiveCellChanged(GridEvent ge)
            {
            }

            public void gridFocusCellChanged(GridEvent ge)
            {
            }

            public void gridCellClicked(GridEvent ge)
            {
                handleCellClick(ge);
            }

            public void gridCellDoubleClicked(GridEvent ge)
            {
                handleCellClick(ge);
            }
        };

        addGridListener(mouseListener);
    }

    /**
     * Set the column which can be "expanded" using the small expampansion icons
     * @param column Index of the column (in global coordinates)
     */
    protected void setExpansionColumn(int column)
    {
        // The field defaults to -1, which matches no column, so clicks never toggle expansion
        // until this is called.
        expansionColumn = column;
    }
    
    /**
     * To be implemented by custom grids
     * @param evt
     */
    protected void handleGridRowSelectionChange(GridEvent evt)
    {
        
    }
    
    /**
     * Handle the cell clicking of the table.  If the user clicks one of the small 
     * expansion icons, toggle the expansion of that row.
     * @param evt
     */
    protected void handleCellClick(GridEvent evt)
    {
        int row = evt.getModelRow();
        int column = evt.getModelColumn();

        // The comparison uses the model column, so the expansion column must be given in model
        // coordinates and stays valid when columns are moved.
        if (!this.isExpansionColumn(column))
        {
            return;
        }

        int x = evt.getX();
        int y = evt.getY();

        // The entry level goes to the renderer together with the row height to locate the
        // expansion icon within the cell.
        int compoundEntryLevel = getModel().getTableRowEntry(row).getCompoundEntryLevel();
        TableCellRenderer r = getCellRenderer(evt.getRow(), evt.getColumn());
        if (r instanceof CompoundObjectNameRenderer &&
            getModel().isExpandable(row))
        {
            int rowHeight = 0;
            // If no cell rectangle is available, the click is ignored.
            java.awt.Rectangle cellR = getCellRect(evt.getRow(), evt.getColumn(), true);
            if (cellR != null)
            {
                rowHeight = cellR.height;
            }
            else
            {
                return;
            }

            Rectangle visBox =
                ((CompoundObjectNameRenderer) r).getExpansionArea(rowHeight, compoundEntryLevel);
            // The area comes only from the row height and the level, so it is relative to the
            // cell. The event's x and y must use the same space.
            if (visBox != null && visBox.contains(x, y))
            {
                getModel().setExpanded(row, !getModel().isExpanded(row));
            }
        }
    }
    
    protected boolean isExpansionColumn(int column)
    {
        return column == this.expansionColumn;
    }

    public void saveState(Preferences node) throws BackingStoreException
    {
        super.saveState(node);

        // Model state is stored in a child node named "model", which loadState reads back under
        // MODEL_NODE.
        getModel().saveState(node.node("model"));
    }

    private static final String MODEL_NODE = "model";

    public void loadState(Preferences node) throws BackingStoreException
    {
        super.loadState(node);

        // A saved node without model state leaves the model unchanged instead of creating an empty
        // child node.
        if (node.nodeExists(MODEL_NODE))
        {
        	getModel().loadState(node.node(MODEL_NODE));
        }
    }
    
    protected boolean isDrilled(int row)
    {
        return getModel().isDrilledDown(row);        
    }
    
    protected void drill(int row, boolean down)
    {
    	getModel().setDrilledDown(row, down);
    }
}
