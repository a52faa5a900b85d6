/*
 * Table model with sixteen named columns that listens to a Swing ListModel and relays its add,
 * remove and change events as table row events. Cell values come from the row and column indices
 * rather than from the list: there are ten rows, the last column yields a cycling Color, and every
 * other column yields a "row/col" string.
 */
package com.peltalor.swingext.grid;

import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

class ContractTableModel extends AbstractTableModel implements ListDataListener {
    public static final int BID_PRICE_COLUMN = 1;
    public static final int OFFER_PRICE_COLUMN = 3;

    /**
     * Shared empty list used when no model is supplied, so contractData is never null. This model
     * never registers itself as a listener on it.
     */
    private static final ListModel emptyModel = new DefaultListModel();

    private ListModel contractData;

    private static final String[] columnNames = { "Contract", "Bid", "Bid Vol",
        "Offer", "Offer Vol", "Last", "Open", "High", "Low", "Settle",
        "Close", "Prev Close", "Open Interest", "Theoretical",
        "Change on Day", "Crap"};

    public ContractTableModel() {
        this(null);
    }

    public ContractTableModel(ListModel model) {
        setContractData(model);
    }

    /**
     * Detaches from the previous model first, so its events stop reaching this table. It then
     * fires a structure change so views rebuild their columns.
     */
    public void setContractData(ListModel contractData) {
        if (this.contractData != null) {
            this.contractData.removeListDataListener(this);
        }
        this.contractData = (contractData == null ? emptyModel : contractData);
        if (contractData != null) {
            contractData.addListDataListener(this);
        }
        fireTableStructureChanged();
    }

    public Class getColumnClass(int col) {
        return String.class;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public int getRowCount() {
        return 10;
    }

    private static final Color[] colors = { Color.white, Color.yellow, Color.pink, Color.green};

    public Object getValueAt(int row, int col) {
        // Column 15 is the last column. For example, row 5 gives colors[5 % 4], yellow, so the
        // four colors repeat every four rows.
        if (col == 15) {
            return colors[row % 4];
        } else {
            // For example, row 2, column 3 yields "2/3".
            return String.valueOf(row + "/" + col);
        }
    }

    public boolean isEditable(int rwo, int col) {
        return false;
    }

    public void setValueAt(Object value, int row, int col) {

    }

    public void contentsChanged(ListDataEvent evt) {
        fireTableRowsUpdated(evt.getIndex0(), evt.getIndex1());
    }

    public void intervalAdded(ListDataEvent evt) {
        fireTableRowsInserted(evt.getIndex0(), evt.getIndex1());
    }

    public void intervalRemoved(ListDataEvent evt) {
        fireTableRowsDeleted(evt.getIndex0(), evt.getIndex1());
    }
}
