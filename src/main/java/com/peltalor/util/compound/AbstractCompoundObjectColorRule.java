/*
 * Lets color rules find the compound-object row entry behind a table row. A MappedTableModel
 * wrapper is unwrapped first, and the row is converted to the wrapped model's index before the
 * lookup. dispose does nothing.
 */
package com.peltalor.util.compound;

import com.peltalor.swingext.grid.ColorRule;
import com.peltalor.swingext.table.MappedTableModel;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Abstract superclass to simplify other rules working with compound objects
 */
public abstract class AbstractCompoundObjectColorRule implements ColorRule 
{
    protected AbstractCompoundObjectTableModel.TableRowEntry getTableRowEntry(JTable table, int row)
    {        
        TableModel tModel = table.getModel();
        if (tModel instanceof MappedTableModel)
        {
            MappedTableModel mappedModel = (MappedTableModel) tModel;
            tModel = mappedModel.getModel();
            // The row is converted together with the model so the index refers to the wrapped
            // model's rows.
            row = mappedModel.mappedRowToRealRow(row);            
        }
                
        if (tModel instanceof AbstractCompoundObjectTableModel)
        {
            AbstractCompoundObjectTableModel model = (AbstractCompoundObjectTableModel) tModel;
            
            return model.getTableRowEntry(row);
        }
        
        // Null when the model, after unwrapping, is not a compound-object model, so callers must
        // handle null.
        return null;
    }
    
    public void dispose()
    {
    }    
}
