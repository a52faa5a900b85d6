/*
 * Presents two table models with matching columns as one table, with the first model's rows on top
 * and the second model's rows below. The constructor checks that the columns match, caches each
 * model's row count and registers as a listener on both. Cell reads, writes and editability checks
 * go to whichever model owns the row, and row indexes at or past the first count are shifted down
 * by that count. Every change event from either model refreshes the cached counts and is re-fired
 * in compound row numbers.
 */
package com.peltalor.util;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model which consists of two other table models.
 */
public class CompoundTableModel
extends AbstractTableModel
implements TableModelListener
{


    protected TableModel firstModel;

    protected TableModel secondModel;

    protected int firstRowCount;

    protected int secondRowCount;

    protected int columnCount;


    public CompoundTableModel(TableModel firstModel,TableModel secondModel)
    {
        // Both models must have the same column count and the identical column class at each
        // index, or an IllegalArgumentException is thrown before any state is stored.
        columnCount=firstModel.getColumnCount();
        if(columnCount!=secondModel.getColumnCount())
        throw new IllegalArgumentException("Table models do not have the same number of columns");
        for(int i=0;i<columnCount;i++)
        {
            if(firstModel.getColumnClass(i)!=secondModel.getColumnClass(i))
            throw new IllegalArgumentException("Table models do not have compatible columns: "+i);
        }
        this.firstModel=firstModel;
        this.secondModel=secondModel;
        // These cached counts decide which model owns a row, so they must follow every change;
        // tableChanged refreshes them.
        firstRowCount=firstModel.getRowCount();
        secondRowCount=secondModel.getRowCount();
        firstModel.addTableModelListener(this);
        secondModel.addTableModelListener(this);
    }

    public int getRowCount()
    {
        return firstRowCount+secondRowCount;
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    /**
     * Column classes and names come only from the first model, which the constructor has shown to
     * share classes with the second.
     */
    @SuppressWarnings("unchecked")
    public Class getColumnClass(int column)
    {
        return firstModel.getColumnClass(column);
    }

    public String getColumnName(int column)
    {
        return firstModel.getColumnName(column);
    }

    public Object getValueAt(int row,int column)
    {
        // With three rows in the first model, compound row 4 maps to row 1 of the second model.
        return row<firstRowCount?firstModel.getValueAt(row,column):secondModel.getValueAt(row-firstRowCount,column);
    }

    public void setValueAt(Object value,int row,int column)
    {
        if(row<firstRowCount)
        firstModel.setValueAt(value,row,column);
        else
        secondModel.setValueAt(value,row-firstRowCount,column);
    }

    public boolean isCellEditable(int row,int column)
    {
        return row<firstRowCount?firstModel.isCellEditable(row,column):secondModel.isCellEditable(row-firstRowCount,column);
    }

    public void tableChanged(TableModelEvent evt)
    {
        // The counts are refreshed before translating, because the second model's rows start after
        // the first model's new row count.
        firstRowCount=firstModel.getRowCount();
        secondRowCount=secondModel.getRowCount();
        int firstRow=evt.getFirstRow();
        int lastRow=evt.getLastRow();
        // A first row of -1 marks a header change, which has no row to shift and is passed on
        // unchanged.
        if(firstRow!=-1)
        {
            if(evt.getSource()==secondModel)
            {
                firstRow+=firstRowCount;
                // Integer.MAX_VALUE means "through the last row" and must stay unshifted; rows 0
                // to 2 of the second model with three rows above become 3 to 5.
                if(lastRow!=Integer.MAX_VALUE)
                lastRow+=firstRowCount;
            }
        }
        fireTableChanged(new TableModelEvent(this,firstRow,lastRow,evt.getColumn(),evt.getType()));
    }


}
