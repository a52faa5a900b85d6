/*
 * Presents a Swing ListModel of CompoundObject elements as a table whose rows can be expanded to
 * show sub-objects, drilled down, coloured, resized, flashed and saved to preferences. A single
 * ArrayList of TableRowEntry objects (rowMap) maps table rows to list elements. The model listens
 * to the ListModel and rebuilds rowMap through addEntry and removeEntry. It also listens to each
 * element's property changes and refreshes or rebuilds that element's rows on the event thread. In
 * two-line mode every entry fills two consecutive rows that hold the same TableRowEntry instance,
 * so most loops step by two and incoming row indices are rounded down to the even row. Expansion,
 * drill-down and row height are saved to and restored from Preferences by each element's unique
 * name, and a RowFlashTimer toggles row colours on a background timer while firing table events on
 * the event thread.
 */
package com.peltalor.util.compound;

import com.peltalor.swingext.grid.ResizableRowTableModel;
import com.peltalor.util.DaemonThreadFactory;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.logging.Debug;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * Abstract base for the table model, where CLICK_HANDLER is the type of the left and right click
 * handlers kept per column. Subclasses supply unique names, drill-down rows and the add and remove
 * callbacks.
 */
public abstract class AbstractCompoundObjectTableModel<CLICK_HANDLER> extends AbstractTableModel
        implements ResizableRowTableModel, ListDataListener, PreferenceConfigurable, PropertyChangeListener, Disposable {

    public static final String COPYRIGHT = "Copyright (c) Acme Software Corp 2000-2006";
    private static final Logger logger = Logger.getLogger(AbstractCompoundObjectTableModel.class);

    /**
     * Limit checked by addEntry in entries, so a two-line pair counts once; reaching it is
     * reported through Debug.FULLERROR and the entry is inserted anyway.
     */
    public static final int MAX_ROWS = 10000;
    /**
     * Separators written into both preference keys and values by saveState and split on by
     * loadState; loadState checks for the drill-down one first when classifying a key.
     */
    private static final String ROW_HEIGHT_KEY_SUFFIX = "_ROW_HEIGHT_";
    private static final String ROW_DRILL_DOWN_SUFFIX = "_ROW_DRILL_DOWN_";

    /**
     * Source of the top-level elements, set at construction and compared by identity in
     * synchronize.
     */
    private ListModel listModel = null;
    private ArrayList<ColumnInfo<CLICK_HANDLER>> columnInfos = new ArrayList<ColumnInfo<CLICK_HANDLER>>();
    /**
     * One TableRowEntry per table row, in table order: each top-level element's head row, then any
     * drill-down rows, then child rows. In two-line mode each entry appears twice in a row.
     */
    protected ArrayList<TableRowEntry> rowMap = null;
    /**
     * getDomChildCount returns one less than this, and that value sets the drill-down row offsets
     * used elsewhere.
     */
    private int domChildCount = 5;
    protected boolean isTwoLine = false;
    /**
     * Expansion state of the entries removed by the latest list removal, keyed by object. addEntry
     * reads it, so a remove followed by an add of the same object keeps it expanded; both interval
     * handlers clear it.
     */
    private Map<CompoundObject, Boolean> savedItems;
    /**
     * Row heights of removed entries, keyed by object. Unlike savedItems this map is never cleared
     * here, so a re-added object gets its last height back.
     */
    private Map<CompoundObject, Integer> savedRowHeights;
    /**
     * Kept equal to the number of column definitions by the constructor and addColumnInfo.
     */
    public int columnInfoSize;

    /**
     * With a null column array nothing is initialised and no listener is registered, so rowMap
     * stays null. Otherwise the rows are built from the current list contents before the listener
     * is added, so later list events apply to a complete rowMap.
     */
    public AbstractCompoundObjectTableModel(ListModel lm, ColumnInfo<CLICK_HANDLER>[] cih, boolean isTwoLineIn) {
        listModel = lm;
        if (cih != null) {
            for (int i = 0; i < cih.length; i++) {
                columnInfos.add(cih[i]);
            }
            columnInfoSize = cih.length;
            isTwoLine = isTwoLineIn;
            rowMap = new ArrayList<TableRowEntry>();
            savedItems = new HashMap<CompoundObject, Boolean>();
            savedRowHeights = new HashMap<CompoundObject, Integer>();
            loadFromSource();
            lm.addListDataListener(this);
        }
    }

    public int getRowCount() {
        return rowMap.size();
    }

    public int getColumnCount() {
        return columnInfos.size();
    }

    /**
     * Returns null for a negative index; an index past the end is left to ArrayList.get.
     */
    protected ColumnInfo<CLICK_HANDLER> getColumnInfo(int index) {
        ColumnInfo<CLICK_HANDLER> ci = null;
        if (index >= 0) {
            ci = columnInfos.get(index);
        }
        return ci;
    }

    public String getColumnName(int columnIndex) {
        ColumnInfo<CLICK_HANDLER> ci = getColumnInfo(columnIndex);
        return ci.name;
    }

    /**
     * Falls back to String.class when getColumnInfo returns null, which happens for a negative
     * index.
     */
    public Class getColumnClass(int columnIndex) {
        ColumnInfo<CLICK_HANDLER> ci = getColumnInfo(columnIndex);
        if (ci == null) {
            return String.class;
        }
        return ci.clazz;
    }

    /**
     * A view row index may point at the second line of a pair, so the low bit is cleared to reach
     * the first: row 5 becomes 4. Only compound head rows whose state differs are changed.
     * Expanding a single-line row 3 that has two children reports rows 4 to 5 inserted. Expanding
     * a two-line row 4 with two children adds four rows, reported as 6 to 9.
     */
    public void setExpanded(int rowIndex, boolean isExpanded) {
        if (isTwoLine) {
            rowIndex = rowIndex & 0xfffffffe;
        }
        TableRowEntry tre = getTableRowEntry(rowIndex);
        if (tre.isCompound() && (tre.isExpanded != isExpanded)) {
            int count;
            if (isExpanded) {
                count = addChildEntries(rowIndex);
                fireTableRowsUpdated(rowIndex, rowIndex);
                fireTableRowsInserted(isTwoLine ? rowIndex + 2 : rowIndex + 1, isTwoLine ? rowIndex + 1 + count : rowIndex + count);
            } else {
                count = removeChildEntries(rowIndex);
                fireTableRowsUpdated(rowIndex, rowIndex);
                fireTableRowsDeleted(isTwoLine ? rowIndex + 2 : rowIndex + 1, isTwoLine ? rowIndex + 1 + count : rowIndex + count);
            }
            // Rows have shifted, so every entry's rowIndex is rewritten to match its position.
            updateRowIndices();
        }
    }

    /**
     * Sets each entry's rowIndex to its position in rowMap. In two-line mode both rows share one
     * entry, so the second assignment wins and the shared rowIndex lands on the odd row. saveState
     * and loadState rely on that.
     */
    private void updateRowIndices() {
        for (int i = 0; i < rowMap.size(); i++) {
            TableRowEntry tre = rowMap.get(i);
            tre.rowIndex = i;
        }
    }

    /**
     * Only head rows (drillDownIndex 0) can be drilled. The subclass drillDown inserts the rows,
     * and turning drill-down off removes rows after the head. With the default domChildCount the
     * delete event spans row+1 to row+3 for a single-line row.
     */
    public void setDrilledDown(int rowIndex, boolean isDrilledDown) {
        if (isTwoLine) {
            rowIndex = rowIndex & 0xfffffffe;
        }
        TableRowEntry tre = getTableRowEntry(rowIndex);
        if ((tre.isDrilledDown != isDrilledDown) && (tre.drillDownIndex == 0)) {
            if (isDrilledDown) {
                drillDown(rowIndex);
                fireTableRowsUpdated(rowIndex, rowIndex);
            } else {
                removeDrilldowns(rowIndex);
                fireTableRowsUpdated(rowIndex, rowIndex);
                fireTableRowsDeleted(isTwoLine ? rowIndex + 2 : rowIndex + 1, rowIndex + getDomChildCount() - 1);
            }
            updateRowIndices();
        }
    }

    public boolean isExpanded(int rowIndex) {
        return getTableRowEntry(rowIndex).isExpanded;
    }

    public boolean isDrilledDown(int rowIndex) {
        return getTableRowEntry(rowIndex).isDrilledDown;
    }

    public int getDrilldownIndex(int rowIndex) {
        return getTableRowEntry(rowIndex).drillDownIndex;
    }

    /**
     * Drill-down rows report false through TableRowEntry.isCompound even when their object is
     * compound.
     */
    public boolean isExpandable(int rowIndex) {
        return getTableRowEntry(rowIndex).isCompound();
    }

    public boolean isTwoLine() {
        return isTwoLine;
    }

    /**
     * Returns null for any index outside rowMap, and also for blank rows whose object is null.
     */
    public CompoundObject getCompoundObject(int tableRowIndex) {
        CompoundObject co = null;
        TableRowEntry tre;
        if (tableRowIndex < rowMap.size() && tableRowIndex >= 0) {
            tre = rowMap.get(tableRowIndex);
            co = tre.object;
        }
        return co;
    }

    /**
     * A linear scan that returns the first row with that list index. This is the head row, because
     * drill-down and child rows follow it and share its listIndex. Returns -1 when the index is
     * absent.
     */
    public int getTableRowIndex(int listIndex) {
        int count = rowMap.size();
        for (int i = 0; i < count; i++) {
            TableRowEntry tre = rowMap.get(i);
            if (tre.listIndex == listIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For an index past the end it returns the list index that would follow the last row. For
     * example, it gives 0 for an empty table, or 8 when the last row belongs to list entry 7.
     * Positions past the end therefore map to the next append position.
     */
    public int getListIndex(int tableRowIndex) {
        TableRowEntry tre;
        if (tableRowIndex < rowMap.size()) {
            tre = rowMap.get(tableRowIndex);
            return tre.listIndex;
        } else {
            if (rowMap.size() == 0) {
                return 0;
            } else {
                tre = rowMap.get(rowMap.size() - 1);
                return tre.listIndex + 1;
            }
        }
    }

    /**
     * Returns null for an empty table or for an index at or past the end. A negative index makes
     * ArrayList.get throw; that exception is caught and also yields null.
     */
    public TableRowEntry getTableRowEntry(int tableRowIndex) {
        try {
            int size = rowMap.size();
            if (size > 0 && tableRowIndex < size) {
                return rowMap.get(tableRowIndex);
            }
        } catch (IndexOutOfBoundsException e) {
            // invalid index, treated as no entry
        }
        return null;
    }

    /**
     * Copies this model's expansion and drill-down state onto another model built over the same
     * ListModel, which may use a different line mode. Rows are paired by walking both rowMaps in
     * step. A compound row here paired with a non-compound row there raises IllegalStateException.
     */
    public void synchronize(AbstractCompoundObjectTableModel acotmIn) {
        if (listModel != acotmIn.listModel) {
            throw new IllegalArgumentException("synchronize method for an inappropriate model");
        }
        int i, j, djump, ajump;
        TableRowEntry tre1, tre2;
        // Rows per entry, 2 in two-line mode and 1 otherwise, chosen separately for each model.
        djump = isTwoLine ? 2 : 1;
        ajump = acotmIn.isTwoLine ? 2 : 1;
        i = 0;
        j = 0;
        int count = rowMap.size();
        ArrayList<TableRowEntry> rowMap2 = acotmIn.rowMap;
        // The first pass removes every drill-down from the other model, stepping by its own line
        // count. removeDrilldowns shrinks rowMap2, so the size is re-read on each test.
        while (i < rowMap2.size()) {
            tre2 = rowMap2.get(i);
            if (tre2.isDrilledDown) {
                acotmIn.removeDrilldowns(i);
            }
            i += ajump;
        }
        i = 0;
        j = 0;
        // The second pass walks both models together. It drills down or undrills the other model's
        // row to match this one, then matches its expansion.
        while (i < count && j < rowMap2.size()) {
            tre1 = rowMap.get(i);
            tre2 = rowMap2.get(j);
            if (tre1.getDrilldownIndex() == 0 && tre1.isDrilledDown && !tre2.isDrilledDown) {
                acotmIn.drillDown(j);
            } else if (tre2.getDrilldownIndex() == 0 && tre2.isDrilledDown && !tre1.isDrilledDown) {
                acotmIn.removeDrilldowns(j);
            }
            if (tre1.isCompound) {
                if (!tre2.isCompound) {
                    throw new IllegalStateException("sync: error at index " + i);
                } else if (tre1.isExpanded != tre2.isExpanded) {
                    acotmIn.setExpanded(j, tre1.isExpanded);
                }
            }
            i += djump;
            j += ajump;
        }

    }

    public abstract String getUniqueName(Object object);

    protected abstract void entryAdded(Object o);

    protected abstract void tableRowEntryAdded(TableRowEntry tre);

    protected abstract void tableRowEntryRemoved(TableRowEntry tre);

    protected abstract void entryRemoved(Object o);

    /**
     * Inserts each new list index in ascending order, so each insertion position already includes
     * the earlier ones. It then clears savedItems, so saved expansion state is reused only by
     * additions that directly follow the removal that saved it.
     */
    public void intervalAdded(ListDataEvent e) {
        int index0 = e.getIndex0();
        int index1 = e.getIndex1();
        for (int i = index0; i <= index1; i++) {
            addEntry(i, false, true);
        }
        // null old reference to wipe out inactive objects from this list.
        // as each new it element is added that is no longer expired it
        // will be added to this map again.
        savedItems.clear();
    }

    /**
     * Clearing first means savedItems holds only the objects removed by this event. Removal runs
     * from the highest index down. Removing one entry decrements the list indices after it, so
     * this order never shifts an index that is still to be removed.
     */
    public void intervalRemoved(ListDataEvent e) {
        // null old reference to wipe out inactive objects from this list.
        // as each new it element is added that is no longer expired it
        // will be added to this map again.
        savedItems.clear();
        int index0 = e.getIndex0();
        int index1 = e.getIndex1();
        for (int i = index1; i >= index0; i--) {
            removeEntry(i, true);
        }
    }

    /**
     * Replaces the row list wholesale. No table event is fired and row indices are not refreshed
     * here.
     */
    public synchronized void setRowMap(ArrayList<TableRowEntry> rowMap_) {
        this.rowMap = rowMap_;
    }

    /**
     * Builds a new list of new entries through getCopy; the CompoundObjects themselves are shared
     * with the live rows.
     */
    public synchronized ArrayList<TableRowEntry> getCopyOfRowMap() {
        ArrayList<TableRowEntry> al = new ArrayList<TableRowEntry>();
        for (TableRowEntry aRowMap : rowMap) {
            al.add(aRowMap.getCopy());
        }
        return al;
    }

    /**
     * Maps the changed list range to table rows and reports them updated. A list index with no row
     * gives -1, which -(-1)-1 turns into row 0. The update ends at the head row of index1, not at
     * its children.
     */
    public void contentsChanged(ListDataEvent e) {
        synchronized (this) {
            int index0 = e.getIndex0();
            int index1 = e.getIndex1();
            int lowerTableRow = getTableRowIndex(index0);
            int upperTableRow = getTableRowIndex(index1);
            if (lowerTableRow < 0) {
                lowerTableRow = -lowerTableRow - 1;
            }
            if (upperTableRow < 0) {
                upperTableRow = -upperTableRow - 1;
            }
            this.fireTableRowsUpdated(lowerTableRow, upperTableRow);
        }
    }

    //PropertyChangeListener implementation
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        // Only CompoundObject sources are handled. The work is posted to the event thread, so the
        // lock held by this method does not cover it. Each row holding the source, compared by
        // identity, is refreshed. For a "subObjects" change, an expanded row is collapsed and
        // re-expanded to rebuild its child rows. Then the compound flag is re-read and the row,
        // plus its second line, is reported updated.
        final Object o = evt.getSource();
        if (o instanceof CompoundObject) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TableRowEntry tre;
                    for (int i = 0; i < rowMap.size(); i++) {
                        tre = rowMap.get(i);
                        if (tre.object == o) {
                            if (evt.getPropertyName().equals("subObjects")) {
                                if (tre.isExpanded) {
                                    setExpanded(i, false);
                                    setExpanded(i, true);
                                }
                            }
                            CompoundObject compound = (CompoundObject) o;
                            tre.setCompound(compound.isCompound());
                            if (compound.isCompound()) {
                                tre.setEntryType(TableRowEntry.COMPOUND_ENTRY);
                            }
                            fireTableRowsUpdated(i, isTwoLine ? i + 1 : i);
                        }
                    }
                }
            });
        }
    }

    public ListModel getListModel() {
        return listModel;
    }

    protected ArrayList<TableRowEntry> getRowMap() {
        return rowMap;
    }

    /**
     * Appends every list element in list order, with each addEntry call firing its own insert
     * events, and then reports the whole range inserted.
     */
    protected void loadFromSource() {
        ListModel lm = listModel;
        int count = lm.getSize();
        for (int i = 0; i < count; i++) {
            addEntry(i, true, false);
        }
        fireTableRowsInserted(0, count - 1);
    }

    /**
     * Builds the entry for one list element, inserts it at its table position and shifts the later
     * entries. A null element, or one whose getSubObjectCount() is -999, becomes a blank entry
     * with BLANK_LINE_COLOR and gets no listener. The entry's parity picks an even or odd colour,
     * using the pair number in two-line mode. For example, two-line tableIndex 6 is pair 3, so it
     * gets the odd colour.
     */
    protected synchronized TableRowEntry addEntry(int index, boolean append, boolean eventsRequired) {
        int count = 1;
        int rows = isTwoLine ? rowMap.size() / 2 : rowMap.size();
        if (rows >= MAX_ROWS) {
            Debug.FULLERROR("AbstractCompoundObjectTableModel.addEntry: Maximum rows reached (" + MAX_ROWS + ")", this);
        }
        // append is used for the initial load. Otherwise the entry goes before the first row whose
        // list index is at least the new one.
        int tableIndex = append ? rowMap.size() : getTableRowInsertionIndex(index);
        CompoundObject co = (CompoundObject) listModel.getElementAt(index);
        boolean isCompound = false;
        int type = TableRowEntry.BLANK_ENTRY;
        int colorType = TableRowEntry.BLANK_LINE_COLOR;
        if (co != null && -999 != co.getSubObjectCount()) {
            isCompound = co.isCompound();
            type = isCompound ? TableRowEntry.COMPOUND_ENTRY : TableRowEntry.SINGLE_ENTRY;
            colorType = TableRowEntry.SINGLE_ODD_COLOR;
            if (isTwoLine) {
                if ((tableIndex / 2) % 2 == 0) {
                    colorType = isCompound ? TableRowEntry.COMPOUND_EVEN_COLOR : TableRowEntry.SINGLE_EVEN_COLOR;
                }
            } else {
                if (tableIndex % 2 == 0) {
                    colorType = isCompound ? TableRowEntry.COMPOUND_EVEN_COLOR : TableRowEntry.SINGLE_EVEN_COLOR;
                }
            }

            co.addPropertyChangeListener(this);
            entryAdded(co);
        }
        // Restores the expansion state saved when the same object was last removed.
        Boolean bool = savedItems.get(co);
        boolean expanded = bool != null && bool.booleanValue();
        TableRowEntry tre = new TableRowEntry(co, index, -1, type, colorType, isCompound, false);
        Integer integer = savedRowHeights.get(co);
        if (integer != null) {
            tre.setRowHeight(integer);
        }
        // In two-line mode the same instance is inserted twice, so both rows of the pair share
        // their state.
        rowMap.add(tableIndex, tre);
        if (isTwoLine) {
            rowMap.add(tableIndex, tre);
            count++;
        }
        tableRowEntryAdded(tre);
        int start = tableIndex + count;
        int size = rowMap.size();
        int increment = isTwoLine ? 2 : 1;
        boolean colorsChanged = false;
        // Entries after the insertion now belong to list indices one higher. Stepping by two
        // visits each shared two-line entry once. Single and compound rows are recoloured by their
        // new parity, while child and blank rows only get the list index shift.
        for (int i = start; i < size; i += increment) {
            tre = rowMap.get(i);
            tre.listIndex++;
            int num = i / increment;
            if (tre.entryType == TableRowEntry.COMPOUND_ENTRY) {
                tre.colorType = (num % 2 == 0) ? TableRowEntry.COMPOUND_EVEN_COLOR : TableRowEntry.COMPOUND_ODD_COLOR;
                colorsChanged = true;
            } else if (tre.entryType == TableRowEntry.SINGLE_ENTRY) {
                tre.colorType = (num % 2 == 0) ? TableRowEntry.SINGLE_EVEN_COLOR : TableRowEntry.SINGLE_ODD_COLOR;
                colorsChanged = true;
            }
        }
        updateRowIndices();
        // Re-expands an object that was expanded when it was last removed; its children are
        // counted into the insert event.
        if (isCompound && expanded) {
            count += addChildEntries(tableIndex);
            updateRowIndices();
        }
        // Reports the new rows, then reports every later row updated if any colour was reassigned.
        fireTableRowsInserted(tableIndex, tableIndex + count - 1);
        if (colorsChanged) {
            int j = tableIndex + count;
            int k = rowMap.size() - 1;
            if (j <= k) {
                fireTableRowsUpdated(j, k);
            }
        }
        return tre;
    }

    /**
     * Removes the head row of a list entry together with its drill-down rows and, if expanded, its
     * child rows. Unless isObjectStillValid rejects the object, its expansion and height are
     * remembered so a later addEntry can restore them. An unknown list index is ignored.
     */
    protected synchronized void removeEntry(int listIndex, boolean eventsRequired) {
        int tableIndex = getTableRowIndex(listIndex);
        if (tableIndex < 0) {
            return;
        }
        TableRowEntry tre = rowMap.get(tableIndex);
        // Drill-down rows sit directly after the head and before any child rows. Both removed
        // counts go into the delete event range.
        int count = 1 + removeDrilldowns(tableIndex);
        boolean expanded = tre.isExpanded;
        if (expanded) {
            count += removeChildEntries(tableIndex);
        }
        CompoundObject co = tre.object;
        if (co != null) {
            boolean expired = !isObjectStillValid(co);
            if (!expired) {
                savedItems.put(co, expanded ? Boolean.TRUE : Boolean.FALSE);
                savedRowHeights.put(co, tre.getRowHeight());
            }
        }
        // In two-line mode the head is removed at the same index twice, once for each line.
        rowMap.remove(tableIndex);
        if (isTwoLine) {
            rowMap.remove(tableIndex);
            count++;
        }
        if (co != null) {
            co.removePropertyChangeListener(this);
            entryRemoved(co);
            tableRowEntryRemoved(tre);
        }
        updateRowIndices();
        // Rows from here on belonged to later list entries. Their list index drops by one, and
        // single and compound rows take colours from their new parity. In two-line mode the scan
        // starts on the second line of the next pair, which holds the same shared entry.
        int i = tableIndex + (isTwoLine ? 1 : 0);
        int size = rowMap.size();
        int increment = isTwoLine ? 2 : 1;
        boolean colorsChanged = false;
        for (int j = i; j < size; j += increment) {
            tre = rowMap.get(j);
            tre.listIndex--;
            int num = j / increment;
            if (tre.entryType == TableRowEntry.SINGLE_ENTRY) {
                tre.colorType = (num % 2 == 0) ? TableRowEntry.SINGLE_EVEN_COLOR : TableRowEntry.SINGLE_ODD_COLOR;
                colorsChanged = true;
            }
            if (tre.entryType == TableRowEntry.COMPOUND_ENTRY) {
                tre.colorType = (num % 2 == 0) ? TableRowEntry.COMPOUND_EVEN_COLOR : TableRowEntry.COMPOUND_ODD_COLOR;
                colorsChanged = true;
            }
        }
        // dispose passes false, so teardown fires no table events.
        if (eventsRequired) {
            fireTableRowsDeleted(tableIndex, tableIndex + count - 1);
            if (colorsChanged) {
                int k = rowMap.size();
                if (k > tableIndex) {
                    fireTableRowsUpdated(tableIndex, k - 1);
                }
            }
        }
    }

    /**
     * Hook: returning false stops the removed object's expansion and height from being remembered.
     */
    protected boolean isObjectStillValid(CompoundObject compoundObject) {
        return true;
    }

    /**
     * Subclass hook that inserts drill-down rows below a head row; setDrilledDown and synchronize
     * ignore its return value.
     */
    protected abstract int drillDown(int tableRowIndex);

    /**
     * Marks a compound, unexpanded entry as expanded and inserts one row per sub-object below it,
     * or two in two-line mode; returns the number of rows inserted. Children take the parent's
     * listIndex, so list-index scans move them with it. Each child also gets its sub-object
     * position, a nesting level one deeper and a child colour that alternates by position.
     * Compound children get COMPOUND_ENTRY, so they can be expanded in turn.
     */
    protected int addChildEntries(int tableRowIndex) {
        int count = 0;
        TableRowEntry tre = getTableRowEntry(tableRowIndex);
        if (tre.isCompound() && !tre.isExpanded) {
            tre.isExpanded = true;
            CompoundObject co = tre.getObject();
            int listIndex = tre.listIndex;
            List l = co.getSubObjects();
            int childCount = l.size();

            int increment = isTwoLine ? 2 : 1;
            int tmpSortIndex = 0;
            // When the row is drilled down, the children go after the drill-down rows.
            // getDomChildCount() is 4 by default, so the offset is 3 rows, or 6 in two-line mode.
            if (tre.isDrilledDown) {
                tmpSortIndex = isTwoLine ? 2 * (getDomChildCount() - 1) : getDomChildCount() - 1;
            }
            // Skips the head row, or both lines of its pair.
            tableRowIndex += increment;
            for (int i = 0; i < childCount; i++) {
                CompoundObject child = (CompoundObject) l.get(i);
                boolean compound = child.isCompound();
                int compoundEntryLevel = tre.getCompoundEntryLevel() + 1;
                TableRowEntry childTre
                        = new TableRowEntry(child,
                        listIndex,
                        i,
                        compound ? TableRowEntry.COMPOUND_ENTRY : TableRowEntry.CHILD_ENTRY,
                        i % 2 == 0 ? TableRowEntry.CHILD_EVEN_COLOR : TableRowEntry.CHILD_ODD_COLOR,
                        compound,
                        compoundEntryLevel,
                        false);
                registerTableRowEntryListeners(childTre);
                rowMap.add(tableRowIndex + tmpSortIndex, childTre);

                count++;
                if (isTwoLine) {
                    rowMap.add(tableRowIndex + tmpSortIndex + 1, childTre);
                    count++;
                }
                tableRowIndex += increment;
                // Each child is listened to like a top-level element, so changes to its own
                // sub-objects rebuild its rows.
                child.addPropertyChangeListener(this);
                childEntryAdded(childTre);
                tableRowEntryAdded(childTre);
            }
        }
        return count;
    }

    protected void registerTableRowEntryListeners(TableRowEntry newEntry) {
    }

    protected void childEntryAdded(TableRowEntry tre) {
    }

    protected void childEntryRemoved(TableRowEntry tre) {
    }

    /**
     * Clears the drill-down flag and removes the unbroken run of rows after the head that share
     * its list index and have drillDownIndex above zero; in two-line mode the run starts after the
     * pair. It stops at the first other row and returns how many rows were removed.
     */
    protected int removeDrilldowns(int tableRowIndex) {
        int count = 0;
        TableRowEntry tre = getTableRowEntry(tableRowIndex);
        if (tre.isDrilledDown) {
            tre.isDrilledDown = false;
            int max = rowMap.size() - 1;
            int listIndex = tre.listIndex;
            tableRowIndex += (isTwoLine ? 2 : 1);
            while (tableRowIndex <= max) {
                tre = getTableRowEntry(tableRowIndex);
                if (tre.listIndex == listIndex && tre.drillDownIndex > 0) {
                    count++;
                    rowMap.remove(tableRowIndex);
                    max--;
                    CompoundObject co = tre.object;
                    if (co != null) {
                        co.removePropertyChangeListener(this);
                        entryRemoved(co);
                        tableRowEntryRemoved(tre);
                    }
                } else {
                    break;
                }
            }
        }
        return count;
    }

    /**
     * One less than domChildCount. addChildEntries and setDrilledDown subtract one more, so the
     * default of 5 yields a three-row drill-down span.
     */
    protected int getDomChildCount() {
        return domChildCount - 1;
    }

    /**
     * Collapses an expanded entry, removing its child rows and returning how many were removed.
     */
    protected int removeChildEntries(int tableRowIndex) {
        int count = 0;
        TableRowEntry tre = getTableRowEntry(tableRowIndex);
        List<Object> childList = null;
        // A nested compound shares its listIndex with its siblings, so matching on list index
        // alone would remove them too. Above level zero, the rows to remove are limited to its
        // sub-objects, and the sub-objects of each removed row are added as it goes so expanded
        // grandchildren go too. Top-level entries leave childList null and remove every following
        // row of their list index.
        if (tre.getCompoundEntryLevel() > 0) {
            childList = new ArrayList<Object>(tre.getObject().getSubObjects().size());
            for (Object o : tre.getObject().getSubObjects()) {
                childList.add(o);
            }
        }

        if (tre.isExpanded) {
            tre.isExpanded = false;
            int max = rowMap.size() - 1;
            int listIndex = tre.listIndex;
            tableRowIndex += (isTwoLine ? 2 : 1);
            // Skips drill-down rows, which share the list index but have a non-zero
            // drillDownIndex.
            for (; tableRowIndex <= max; tableRowIndex++) {
                tre = getTableRowEntry(tableRowIndex);
                if (tre.drillDownIndex == 0 || tre.listIndex != listIndex) {
                    // found it.
                    break;
                }
            }
            // we are now pointing at the first real child
            while (tableRowIndex <= max) {
                tre = getTableRowEntry(tableRowIndex);
                if (tre.listIndex == listIndex) {
                    // contains compares with equals, so an equal but distinct sub-object also
                    // matches.
                    if (childList == null || childList.contains(tre.getObject())) {
                        List legs = tre.getObject().getSubObjects();
                        if (childList != null && legs != null && legs.size() > 0) {
                            for (Object o : legs) {
                                childList.add(o);
                            }
                        }
                        count++;
                        rowMap.remove(tableRowIndex);
                        // Only childEntryRemoved is called for these rows, not
                        // tableRowEntryRemoved.
                        childEntryRemoved(tre);
                        max--;
                        CompoundObject co = tre.object;
                        if (co != null) {
                            co.removePropertyChangeListener(this);
                            entryRemoved(co);
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Returns the first row whose list index is at least the given one, or the end of the table.
     * Example: with rows holding list indices 0, 0, 1, 2, a new entry at list index 1 gets row 2.
     * The old entry 1 then shifts down, and addEntry renumbers it to 2.
     */
    protected synchronized int getTableRowInsertionIndex(int listIndex) {
        TableRowEntry tre;
        for (int count = rowMap.size(), i = 0; i < count; i++) {
            tre = rowMap.get(i);
            if (tre.listIndex >= listIndex) {
                return i;
            }
        }
        return rowMap.size();
    }

    // Resizable implementation

    public boolean isResizableRow(int row) {
        // Only rows of single or compound entries can be resized; child and blank rows are
        // excluded.
        boolean result = false;
        AbstractCompoundObjectTableModel.TableRowEntry tableRowEntry = getTableRowEntry(row);
        if (tableRowEntry != null) {
            final int entryType = tableRowEntry.getEntryType();
            if (entryType == TableRowEntry.COMPOUND_ENTRY || entryType == TableRowEntry.SINGLE_ENTRY) {
                if (isTwoLine()) {
                    // only return true for odd numbered rows when twoline is true
                    result = (row % 2 == 1);
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Applies one height to every entry and reports all rows updated.
     */
    public void setRowHeight(int height) {
        for (TableRowEntry tableRowEntry : rowMap) {
            tableRowEntry.setRowHeight(height);
        }
        fireTableRowsUpdated(0, getRowCount() - 1);
    }

    /**
     * Ignored for a row outside the table.
     */
    public void setRowHeight(int row, int height) {
        AbstractCompoundObjectTableModel.TableRowEntry tableRowEntry = getTableRowEntry(row);
        if (tableRowEntry != null) {
            tableRowEntry.setRowHeight(height);
            fireTableRowsUpdated(row, row);
        }
    }

    /**
     * Returns -1 when the row has no entry; 0 means no height was ever set.
     */
    public int getRowHeight(int row) {
        int result = -1;
        AbstractCompoundObjectTableModel.TableRowEntry tableRowEntry = getTableRowEntry(row);
        if (tableRowEntry != null) {
            result = tableRowEntry.getRowHeight();
        }
        return result;
    }

    // PreferenceConfigurable
    public void saveState(Preferences prefs) throws BackingStoreException {

        // Writes preference keys for each entry, keyed by its table row as a string. The row
        // height is written only from the head row; in two-line mode it comes from the entry whose
        // rowIndex sits on the odd line after the head, as updateRowIndices leaves it. Expanded
        // entries store their unique name under the bare key. Drilled-down entries other than
        // child rows add a drill-down key. Titles of blank entries go to the titles child node.
        String key;
        AbstractCompoundObjectTableModel.TableRowEntry tableRowEntry;
        String uniqueObjectName;
        int count = getRowCount();
        int increment = isTwoLine ? 2 : 1;

        // clear saved rows and titles
        prefs.clear();
        prefs.node("titles").clear();

        for (int i = 0; i < count; i += increment) {
            tableRowEntry = rowMap.get(i);
            key = String.valueOf(i);

            if (tableRowEntry.getObject() != null) {
                uniqueObjectName = getUniqueName(tableRowEntry.object);
                if (tableRowEntry.getRowHeight() > 0) {
                    int headRowIndex = tableRowEntry.getHeadRowIndex();
                    if ((!isTwoLine && headRowIndex == tableRowEntry.rowIndex) ||
                            (isTwoLine && (tableRowEntry.rowIndex - 1) == headRowIndex)) {
                        // The value is height, then suffix, then unique name. A height of 20 for
                        // name A on row 4 gives key 4_ROW_HEIGHT_ and value 20_ROW_HEIGHT_A.
                        prefs.put(key + ROW_HEIGHT_KEY_SUFFIX, tableRowEntry.getRowHeight() + ROW_HEIGHT_KEY_SUFFIX + uniqueObjectName);
                    }
                }
                if (tableRowEntry.isExpanded) {
                    prefs.put(key, uniqueObjectName);
                }
                if (tableRowEntry.isDrilledDown && tableRowEntry.entryType != TableRowEntry.CHILD_ENTRY) {
                    // The value is name, suffix, then true, for example A_ROW_DRILL_DOWN_true;
                    // loadState reads only the part before the suffix.
                    prefs.put(key + ROW_DRILL_DOWN_SUFFIX, uniqueObjectName + ROW_DRILL_DOWN_SUFFIX + true);
                }
            }
            if (tableRowEntry.title != null && !tableRowEntry.title.isEmpty()
                    && tableRowEntry.getEntryType() == AbstractCompoundObjectTableModel.TableRowEntry.BLANK_ENTRY) {
                prefs.node("titles").put(key, tableRowEntry.title);
            }
        }
    }

    /**
     * Rebuilds state in two passes. The first merges all keys for the same unique name into one
     * objectStateMap value of the form height,expanded,drillDown with an optional title. Each kind
     * of key adds its own field to what earlier keys recorded. The second pass applies the merged
     * state to each row whose object's unique name matches, and then the titles are read.
     */
    public void loadState(Preferences prefs) throws BackingStoreException {
        String sep = ",";
        // storage map is to ensure necessary refreshes only happen once.
        // when reading in from preferences there may be many duplicate entries.
        // this is fine as we are not writing out values when we read them.
        Map<String, String> objectStateMap = new HashMap<String, String>();
        String uniqueObjectName = "";
        // prefs.keys() lists only this node's keys, so the titles child node is read separately by
        // loadTitles.
        for (String key : prefs.keys()) {
            String[] tokens;
            String title = null;
            int rowHeight = 0;
            boolean expanded = false;
            boolean drillDown = false;
            if (key.contains(ROW_DRILL_DOWN_SUFFIX)) {
                drillDown = true;
                // Drill-down key: the name is the part before the suffix, and height and expansion
                // come from any earlier key for the same name.
                tokens = prefs.get(key, null).split(ROW_DRILL_DOWN_SUFFIX);
                uniqueObjectName = tokens[0];
                String value = objectStateMap.get(uniqueObjectName);
                if (value != null) {
                    tokens = value.split(sep);
                    rowHeight = Integer.parseInt(tokens[0]);
                    expanded = Boolean.parseBoolean(tokens[1]);
                    if (tokens.length > 3) {
                        title = tokens[3];
                    }
                }
            } else {
                if (key.contains(ROW_HEIGHT_KEY_SUFFIX)) {
                    // Row-height key: splitting the value gives the height before the suffix and
                    // the name after it.
                    tokens = prefs.get(key, null).split(ROW_HEIGHT_KEY_SUFFIX);
                    uniqueObjectName = tokens[1];
                    rowHeight = Integer.parseInt(tokens[0]);
                    String value = objectStateMap.get(uniqueObjectName);
                    if (value != null) {
                        tokens = value.split(sep);
                        expanded = Boolean.parseBoolean(tokens[1]);
                        drillDown = Boolean.parseBoolean(tokens[2]);
                        if (tokens.length > 3) {
                            title = tokens[3];
                        }
                    }
                } else {
                    // Any other key is an expansion key whose value is the unique name.
                    uniqueObjectName = prefs.get(key, null);
                    expanded = true;
                    String value = objectStateMap.get(uniqueObjectName);
                    if (value != null) {
                        tokens = value.split(sep);
                        rowHeight = Integer.parseInt(tokens[0]);
                        drillDown = Boolean.parseBoolean(tokens[2]);
                        if (tokens.length > 3) {
                            title = tokens[3];
                        }
                    }
                }
            }
            if (title != null) {
                objectStateMap.put(uniqueObjectName, rowHeight + sep + expanded + sep + drillDown + sep +
                        title);
            } else {
                objectStateMap.put(uniqueObjectName, rowHeight + sep + expanded + sep + drillDown);
            }
        }
        // Every row is checked, so both lines of a two-line pair and any child rows with a
        // matching name are visited.
        for (int j = 0; j < rowMap.size(); j++) {
            final TableRowEntry tre = getTableRowEntry(j);
            if (tre != null) {
                uniqueObjectName = getUniqueName(tre.object);
                String value = objectStateMap.get(uniqueObjectName);
                if (value != null) {
                    String[] tokens = value.split(sep);
                    final boolean tmpDrillDown;
                    int rowHeight = Integer.parseInt(tokens[0]);
                    boolean expanded = Boolean.parseBoolean(tokens[1]);
                    tmpDrillDown = Boolean.parseBoolean(tokens[2]);
                    if (tokens.length > 3) {
                        tre.title = tokens[3];
                    }
                    int headRowIndex = tre.getHeadRowIndex();
                    // The height is set only on the head row, or in two-line mode on the odd
                    // second line whose predecessor is the head, matching where saveState read it.
                    if ((!isTwoLine && headRowIndex == tre.rowIndex) ||
                            (isTwoLine && ((tre.rowIndex % 2) == 1) && (tre.rowIndex - 1) == headRowIndex)) {
                        tre.setRowHeight(rowHeight);
                    }
                    // setExpanded inserts rows, which moves later rows and their rowIndex; the
                    // loop keeps going by position.
                    setExpanded(tre.rowIndex, expanded);
                    // Drill-down is deferred to the event thread and reads tre.rowIndex when it
                    // runs, so it uses the row's position after the expansions made in this pass.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            setDrilledDown(tre.rowIndex, tmpDrillDown);
                        }
                    });
                }
            }
        }
        loadTitles(prefs);
    }

    /**
     * Keys in the titles node are table row numbers. If that row no longer holds a blank entry,
     * the search walks back to the nearest blank row above it, stopping at row 0. populateTitles
     * then sets the title only if that row is blank.
     */
    private void loadTitles(Preferences prefs) throws BackingStoreException {
        TableRowEntry tre;
        for (String key : prefs.node("titles").keys()) {
            int row = Integer.parseInt(key);
            tre = getTableRowEntry(row);
            while (((tre == null) || tre.getEntryType() != AbstractCompoundObjectTableModel.TableRowEntry.BLANK_ENTRY) && row > 0) {
                tre = getTableRowEntry(--row);
            }
            populateTitles(prefs, key, tre);
        }
    }

    /**
     * A hook for subclasses. The base version sets a title only on a non-null, blank entry.
     */
    protected void populateTitles(Preferences prefs, String key, TableRowEntry tre) {
        if (tre != null && tre.getEntryType() == AbstractCompoundObjectTableModel.TableRowEntry.BLANK_ENTRY) {
            tre.title = prefs.node("titles").get(key, null);
        }
    }

    /**
     * State of one table row; in two-line mode one instance serves both lines of a pair. It is an
     * inner class because getHeadRowIndex reads the enclosing model's rowMap.
     */
    public final class TableRowEntry {
        public String title;

        /**
         * entryType values: COMPOUND_ENTRY marks any expandable row, head or child. SINGLE_ENTRY
         * is a non-compound head row, CHILD_ENTRY a non-compound sub-object row, and BLANK_ENTRY a
         * row without a usable object.
         */
        public static final int SINGLE_ENTRY = 0;
        public static final int COMPOUND_ENTRY = 1;
        public static final int CHILD_ENTRY = 2;
        public static final int BLANK_ENTRY = 3;
        /**
         * colorType values; FLASH is set only by the row flash timer while a row is in its
         * highlighted phase.
         */
        public static final int SINGLE_ODD_COLOR = 0;
        public static final int SINGLE_EVEN_COLOR = 1;
        public static final int COMPOUND_ODD_COLOR = 2;
        public static final int COMPOUND_EVEN_COLOR = 3;
        public static final int CHILD_ODD_COLOR = 4;
        public static final int CHILD_EVEN_COLOR = 5;
        public static final int BLANK_LINE_COLOR = 6;
        public static final int FLASH = 7;
        protected CompoundObject object;

        /**
         * Position in the ListModel of the top-level element. Drill-down and child rows copy their
         * head's value, which is how rows are grouped.
         */
        public int listIndex;
        /**
         * Position in rowMap, refreshed by updateRowIndices.
         */
        public int rowIndex;
        /**
         * Position among the parent's sub-objects; -1 for head rows.
         */
        protected int subObjectIndex;
        /**
         * 0 for head rows, and the parent's level plus one for child rows.
         */
        protected int compoundEntryLevel = 0;
        protected int entryType;
        protected int colorType;
        protected boolean isCompound;
        public boolean isExpanded;
        public boolean isDrilledDown;
        /**
         * 0 for head and child rows; removeDrilldowns and removeChildEntries treat rows above 0 as
         * drill-down rows.
         */
        public int drillDownIndex;


        /**
         * 0 until set; saveState stores only positive heights.
         */
        private int rowHeight;

        public void setCompound(boolean compound) {
            isCompound = compound;
        }

        public TableRowEntry(CompoundObject co, int listIndex, int subObjectIndex, int entryType, int colorType, boolean isCompound, int compoundEntryLevel, boolean isExpanded) {
            this(co, listIndex, subObjectIndex, entryType, colorType, isCompound, compoundEntryLevel, isExpanded, 0);
        }

        /**
         * Full constructor; drillDownIndex starts at 0 and isDrilledDown at false.
         */
        public TableRowEntry(CompoundObject co, int listIndex, int subObjectIndex, int entryType, int colorType, boolean isCompound, int compoundEntryLevel, boolean isExpanded, int rowHeight) {
            object = co;
            this.listIndex = listIndex;
            this.subObjectIndex = subObjectIndex;
            this.entryType = entryType;
            this.colorType = colorType;
            this.isCompound = isCompound;
            this.isExpanded = isExpanded;
            this.drillDownIndex = 0;
            this.compoundEntryLevel = 0;
            this.compoundEntryLevel = compoundEntryLevel;
            this.rowHeight = rowHeight;
        }

        public TableRowEntry(CompoundObject co, int listIndex, int subObjectIndex, int entryType, int colorType, boolean isCompound, boolean isExpanded) {
            this(co, listIndex, subObjectIndex, entryType, colorType, isCompound, 0, isExpanded);
        }

        public CompoundObject getObject() {
            return object;
        }

        /**
         * The copy carries the object, indices, types, expansion and height. Title, drill-down
         * state, rowIndex and nesting level start at their defaults.
         */
        public TableRowEntry getCopy() {
            TableRowEntry result = new TableRowEntry(object, listIndex, subObjectIndex, entryType, colorType, isCompound, isExpanded);
            result.setRowHeight(getRowHeight());
            return result;
        }

        public int getEntryType() {
            return entryType;
        }

        public void setEntryType(int entryType) {
            this.entryType = entryType;
        }

        public int getColorType() {
            return colorType;
        }

        /**
         * Drill-down rows never count as compound, so they cannot be expanded.
         */
        public boolean isCompound() {
            return isCompound && (drillDownIndex == 0);
        }

        public int getCompoundEntryLevel() {
            return compoundEntryLevel;
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public int getDrilldownIndex() {
            return drillDownIndex;
        }

        public int getRowHeight() {
            return rowHeight;
        }

        public void setRowHeight(int rowHeight) {
            this.rowHeight = rowHeight;
        }

        /**
         * Drops the object reference only; the entry stays in rowMap.
         */
        public void clear() {
            object = null;
        }

        /**
         * Returns the first row with this entry's list index, which is its head row, or its own
         * rowIndex when none matches.
         */
        public int getHeadRowIndex() {
            TableRowEntry tmpTableRowEntry;
            int count = rowMap.size();
            for (int i = 0; i < count; i++) {
                tmpTableRowEntry = rowMap.get(i);
                if (tmpTableRowEntry.listIndex == listIndex) {
                    return i;
                }
            }
            return rowIndex;
        }
    }

    /* Determines whether the current column is to be joined with the column above.
     * The return value should be set accordingly in subclasses.
     */
    public boolean isJoinedWithAbove(int rowIndex, int columnIndex) {
        return false;
    }


    /**
     * Column definition holding the title, cell class, left and right click handlers and a ticker
     * kind. The setters return this, so definitions can be chained.
     */
    public static class ColumnInfo<CLICK_HANDLER> {
        public String name;
        public Class clazz;
        public CLICK_HANDLER leftClick;
        public CLICK_HANDLER rightClick;
        /**
         * Ticker kinds stored in the ticker field; this class only stores the value.
         */
        public static final int NO_TICKER = 0;
        public static final int PRICE_TICKER = 1;
        public static final int VOLUME_TICKER = 2;
        public int ticker = NO_TICKER;

        public ColumnInfo<CLICK_HANDLER> setClass(Class _class) {
            this.clazz = _class;
            return this;
        }

        public ColumnInfo setLeftClick(CLICK_HANDLER leftClick) {
            this.leftClick = leftClick;
            return this;
        }

        public ColumnInfo setName(String name) {
            this.name = name;
            return this;
        }

        public ColumnInfo setRightClick(CLICK_HANDLER rightClick) {
            this.rightClick = rightClick;
            return this;
        }

        public ColumnInfo setTicker(int ticker) {
            this.ticker = ticker;
            return this;
        }

        /**
         * Leaves clazz and both handlers null and ticker at NO_TICKER.
         */
        public ColumnInfo(String name) {
            setName(name);
        }

        public ColumnInfo(String name, Class clazz, CLICK_HANDLER left, CLICK_HANDLER right) {
            this.name = name;
            this.clazz = clazz;
            this.leftClick = left;
            this.rightClick = right;
        }

        public ColumnInfo(String name, Class clazz, CLICK_HANDLER left, CLICK_HANDLER right, int tickerType) {
            this.name = name;
            this.clazz = clazz;
            this.leftClick = left;
            this.rightClick = right;
            this.ticker = tickerType;
        }

    }

    /* Adds the specified ColumnInfo object to the list of ColumnInfo's.
     */

    protected void addColumnInfo(ColumnInfo<CLICK_HANDLER> columnInfo) {
        // Keeps columnInfoSize in step with columnInfos; no structure-change event is fired.
        columnInfoSize++;
        columnInfos.add(columnInfo);
    }

    /* Determines whether the current row is to be highlighted as a blank row (a row within the table that
    * is not a row coming from the compound ret obj list model).
    */
    public boolean isBlankLine(int rowIndex) {
        return false;
    }


    /**
     * Stops listening to the list, removes every entry without table events while unregistering
     * each object's listener, and disposes the flash timer. Each pass removes row 0's entry by its
     * list index. removeEntry finds that same head row, so every pass shrinks rowMap.
     */
    public void dispose() {
        if (listModel != null) {
            listModel.removeListDataListener(this);
        }
        if (rowMap != null) {
            if (rowMap.size() > 0) {
                while (rowMap.size() > 0) {
                    TableRowEntry tre = rowMap.get(0);
                    removeEntry(tre.listIndex, false);
                }
            }
        }
        if (rowFlashTimer != null) {
            rowFlashTimer.dispose();
            rowFlashTimer = null;
        }
    }


    /**
     * Creates a timer only if none exists; the delay and count of an existing timer change through
     * alterTimer.
     */
    protected void startTimer(int delay, int numberOfFlashes) {
        if (rowFlashTimer == null) {
            rowFlashTimer = new RowFlashTimer(delay, numberOfFlashes);
        }
    }

    /**
     * cancel also clears the outer reference; setting null here covers the case where no timer
     * existed.
     */
    protected void stopTimer() {
        if (rowFlashTimer != null) {
            rowFlashTimer.cancel();
        }
        rowFlashTimer = null;
    }

    /**
     * Changes the flash count of a running timer, which shifts pending rows and runs one step,
     * then restarts the schedule with the new delay. Nothing happens when there is no timer.
     */
    protected void alterTimer(int delay, int numberOfFlashes) {
        if (rowFlashTimer != null) {
            int current = rowFlashTimer.getCurrentNumberOfFlashes();
            if (current != numberOfFlashes) {
                rowFlashTimer.setCurrentNumberOfFlashes(numberOfFlashes);
            }
            rowFlashTimer.resetTimer(delay);
        }
    }


    /**
     * No-op when no timer is running.
     */
    protected void flashRow(final TableRowEntry rowToAdd) {
        if (rowFlashTimer != null) rowFlashTimer.add(rowToAdd);
    }


    /**
     * On the event thread, queues every row holding o, compared by identity, for flashing;
     * arguments that are not a CompoundObject are ignored. The row count is read once, so an index
     * error from rows removed during the scan is logged instead of thrown.
     */
    protected void addEntryToFlashList(Object o) {
        if (!(o instanceof CompoundObject)) {
            return;
        }
        final Object o2 = o;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final int count = rowMap.size();
                for (int i = 0; i < count; i++) {
                    try {
                        TableRowEntry tre = rowMap.get(i);
                        if (tre.object == o2) {
                            if (rowFlashTimer != null) flashRow(tre);
                        }
                    } catch (IndexOutOfBoundsException ioe) {
                        logger.error(ioe.getLocalizedMessage(), ioe);
                    }
                }
            }
        });
    }

    /**
     * A row queued for flashing: its entry, the number of on/off steps left and the colour to
     * restore once flashing ends.
     */
    class TREStorageObject {
        static final String COPYRIGHT = "Copyright (c) Acme Software Corp 2000-2006";
        TableRowEntry tre;
        int currentCount;
        private int origianlState;

        public TREStorageObject(TableRowEntry tre2, int startVal) {
            tre = tre2;
            origianlState = tre.getColorType();
            currentCount = startVal;
        }

        int getOriginalState() {
            return origianlState;
        }

        /**
         * Copies the entry through getCopy and keeps the count and saved colour, so callers can
         * inspect the queue without touching live rows.
         */
        private TREStorageObject getDeepClone() {
            TREStorageObject rtn = new TREStorageObject(tre.getCopy(), currentCount);
            rtn.origianlState = this.origianlState;
            return rtn;
        }
    }

    /**
     * Null when flashing is off; RowFlashTimer.cancel and a failed restart set it back to null.
     */
    protected RowFlashTimer rowFlashTimer = null;

    /**
     * Flashes rows in the table a specified number of times.
     */
    class RowFlashTimer implements Disposable {
        static final String COPYRIGHT = "Copyright (c) Acme Software Corp 2000-2006";
        /**
         * Executor that drives RowFlashTimerTask; it is replaced on each restart.
         */
        private ScheduledExecutorService timer;
        private String name = "[ACOTM] row flash timer";
        /**
         * Number of on/off steps per queued row, twice the requested flashes.
         */
        private int numberOfFlashes;
        private int delay;
        /**
         * Queued rows, as a synchronized list; every iteration here happens while holding its
         * lock.
         */
        private final List<TREStorageObject> storage;
        /**
         * True while queued rows show the FLASH colour; each step toggles it.
         */
        private boolean currentlyFlashing = false;
        /**
         * Set after one failed restart, so that a later failure cancels instead of retrying.
         */
        private boolean threadRestarted = false;

        /* Constructor - Number of flashes is doubled as each flash is an on and an off step;
        * 0 flashes starts no timer.
        */
        protected RowFlashTimer(int delayIn, int numberOfFlashesIn) {
            // Three requested flashes become six steps. With zero, no executor is created, because
            // timer is still null at this point.
            storage = Collections.synchronizedList(new LinkedList<TREStorageObject>());
            numberOfFlashes = numberOfFlashesIn * 2;
            if (numberOfFlashesIn == 0) {
                if (timer != null) {
                    timer.shutdownNow();
                }
                synchronized (storage) {
                    storage.clear();
                }
            } else {
                startTheTimer(delayIn);
            }
        }

        protected int getCurrentNumberOfFlashes() {
            return numberOfFlashes;
        }

        /**
         * Shifts every pending count by the change in steps, so rows keep their progress; during
         * the on phase one less is added. Example: going from 3 to 2 flashes, that is 6 to 4
         * steps, outside the on phase subtracts 2 from each count. It then runs one step
         * immediately.
         */
        protected void setCurrentNumberOfFlashes(int in) {
            int oldflash = numberOfFlashes;
            numberOfFlashes = in * 2;
            if (storage == null || storage.size() < 1) return;
            synchronized (storage) {
                int flashes;
                if (!currentlyFlashing) {
                    flashes = numberOfFlashes - oldflash;
                } else {
                    flashes = (numberOfFlashes - 1) - oldflash;
                }
                for (TREStorageObject tochange : storage) {
                    tochange.currentCount = flashes + tochange.currentCount;
                }
            }
            updateTheRowFlashState();
        }

        /**
         * This method returns all remaining items.
         */
        protected List<TREStorageObject> getList() {
            // Returns the live synchronized list, so callers must lock it while iterating.
            if (storage == null) return null;
            synchronized (storage) {
                return storage;
            }
        }

        /**
         * This method returns a clone of the elements - should only really be used if you absolutely need a clone of the contents.
         *
         * @return List<TREStorageObject>
         */
        protected List<TREStorageObject> getCloneOfTheList() {
            List<TREStorageObject> list = new LinkedList<TREStorageObject>();
            synchronized (storage) {
                for (TREStorageObject s : storage) {
                    list.add(s.getDeepClone());
                }
            }
            return list;
        }

        protected int getTheDelay() {
            return delay;
        }

        /**
         * Restarts the schedule. If that throws, it retries once per timer object; after that, a
         * failure in a later call cancels flashing and clears rowFlashTimer.
         */
        protected void resetTimer(int delayIn) {
            try {
                startTheTimer(delayIn);
            } catch (Exception e) {
                if (!threadRestarted) {
                    logger.error("The timer thread inside the orderbook (to do flashing) has broken, attempting to restart the thread", e);
                    startTheTimer(delayIn);
                    threadRestarted = true;
                } else {
                    logger.error("The timer thread inside the orderbook (to do flashing) has broken, unable to restart it.", e);
                    rowFlashTimer.cancel();
                    rowFlashTimer = null;
                }

            }
        }

        /**
         * Empties the queue without restoring colours, stops the executor and clears the outer
         * reference.
         */
        public void cancel() {
            if (storage != null) {
                storage.clear();
                synchronized (storage) {
                    storage.clear();
                }
            }
            if (timer != null) {
                timer.shutdownNow();
            }
            rowFlashTimer = null;
        }

        /**
         * Shuts down any previous executor before creating the next, so only one task runs per
         * timer object. The task is handed to DaemonThreadFactory.newTimer with 0 and the delay.
         */
        private void startTheTimer(int delayIn) {
            delay = delayIn;
            if (timer != null) {
                timer.shutdownNow();
            }
            timer = DaemonThreadFactory.newTimer(new RowFlashTimerTask(), "Timer - RowFlashTimer", 0, delay);
        }

        /**
         * Queues a row for flashing. If a row for the same object is already queued, it is
         * replaced at the tail with a fresh count and keeps its saved original colour, since its
         * live colour may currently be FLASH. While the on phase is showing, the row gets one step
         * less. An empty queue resets the phase to off.
         */
        public void add(TableRowEntry tre) {
            synchronized (storage) {
                if (storage.size() > 0) {
                    for (int i = 0; i < storage.size(); i++) {
                        TREStorageObject theTre = storage.get(i);
                        if (theTre.tre.object == tre.object) {
                            storage.remove(theTre);
                            int count = numberOfFlashes;
                            TREStorageObject newSO;
                            if (!currentlyFlashing) {
                                newSO = new TREStorageObject(tre, count);
                            } else {
                                count--;
                                newSO = new TREStorageObject(tre, count);
                            }
                            newSO.origianlState = theTre.getOriginalState();
                            storage.add(newSO);
                            return;
                        }
                    }
                } else currentlyFlashing = false;
                TREStorageObject newSO;
                if (!currentlyFlashing) {
                    newSO = new TREStorageObject(tre, numberOfFlashes);
                } else {
                    newSO = new TREStorageObject(tre, (numberOfFlashes - 1));
                }
                storage.add(newSO);
            }
        }

        protected void updateTheRowFlashCount(int number) {
            setCurrentNumberOfFlashes(number);
        }


        /**
         * Runs one step. Expired rows, those with a count below 1, are removed from the front of
         * the queue and get their colour back. Then the phase flips, and every remaining row loses
         * one step and takes FLASH or its original colour. A row queued with 6 steps shows on and
         * off over six ticks and, once at the front, is removed on the next tick.
         */
        private void updateTheRowFlashState() {
            if (storage == null) return;
            synchronized (storage) {
                if (storage.size() == 0) return;
                while (storage.size() > 0 && storage.get(0) != null && storage.get(0).currentCount < 1) {
                    TREStorageObject theTre = storage.remove(0);
                    theTre.tre.colorType = theTre.getOriginalState();
                    fireRowEvent(theTre.tre);
                }
                currentlyFlashing = !currentlyFlashing;
                for (TREStorageObject theTre : storage) {
                    theTre.currentCount--;
                    if (currentlyFlashing) theTre.tre.colorType = TableRowEntry.FLASH;
                    else theTre.tre.colorType = theTre.getOriginalState();
                    fireRowEvent(theTre.tre);
                }
            }
        }

        /**
         * Posts to the event thread a search for the first row holding the same object, and
         * reports that row plus its second line updated.
         */
        protected void fireRowEvent(TableRowEntry tre) {
            final Object o = tre;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    final int count = rowMap.size();
                    for (int i = 0; i < count; i++) {
                        try {
                            TableRowEntry tre = rowMap.get(i);
                            if (tre.object != ((TableRowEntry) o).object) {
                                continue;
                            }
                            fireTableRowsUpdated(i, isTwoLine ? i + 1 : i);
                            break;

                        } catch (IndexOutOfBoundsException ioe) {
                            logger.error(ioe.getLocalizedMessage(), ioe);
                        }
                    }
                }
            });
        }

        /**
         * Each scheduled run advances every queued row by one step.
         */
        private class RowFlashTimerTask extends TimerTask {
            static final String COPYRIGHT = "Copyright (c) Acme Software Corp 2000-2006";

            public void run() {
                updateTheRowFlashState();
            }
        }

        public void dispose() {
            cancel();
        }


    }

    /**
     * Identity search that returns the entry's rowIndex, which for a two-line pair is the second
     * line, or null when the object is absent.
     */
    public Integer getRowIndexOf(CompoundObject compoundObject) {
        for (AbstractCompoundObjectTableModel.TableRowEntry entry : rowMap) {
            if (entry.getObject() == compoundObject) {
                return entry.rowIndex;
            }
        }
        return null;
    }

    /**
     * Identity search for the list index of the first row holding the object; returns null when it
     * is absent.
     */
    public Integer getListIndexOf(CompoundObject compoundObject) {
        for (AbstractCompoundObjectTableModel.TableRowEntry entry : rowMap) {
            if (entry.getObject() == compoundObject) {
                return entry.listIndex;
            }
        }
        return null;
    }

    /**
     * Returns null for rows outside the table.
     */
    public String getBlankLineTitle(int rowIndex) {
        TableRowEntry tre = getTableRowEntry(rowIndex);
        return tre == null ? null : tre.title;
    }

    /**
     * Ignored outside the table. Any row type accepts a title here, but saveState stores titles
     * only for blank entries.
     */
    public void setBlankLineTitle(int rowIndex, String s) {
        TableRowEntry tre = getTableRowEntry(rowIndex);
        if (tre != null) {
            tre.title = s;
        }
    }
}
