/*
 * Tests the compound table model, its grid and its color rule with fixture items. P has two
 * sub-items and Q none, so a model over both starts with two rows. The tests cover expanding,
 * drilling down, two-line rows, list and sub-object changes, and keeping row state when a row is
 * removed and re-added. They also cover saving and loading row state through preferences, flashing
 * a row on a timer, clicking a filtered grid's expansion mark, and finding an entry from a view
 * row. Each test gets new items and a new list model, but the preference store and the event
 * dispatch thread are shared.
 */
package com.peltalor.util.compound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;

import org.junit.Test;

import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.render.CompoundObjectNameRenderer;
import com.peltalor.swingext.table.DefaultTableFilter;
import com.peltalor.swingext.table.MappedTableModel;

import com.peltalor.util.compound.AbstractCompoundObjectTableModel.TableRowEntry;
import com.peltalor.util.compound.CompoundFixture.Item;
import com.peltalor.util.compound.CompoundFixture.Model;

public class CompoundTest
{
   private final Item p = new Item("P", 2, new Item("c1", 1), new Item("c2", 1));
   private final Item q = new Item("Q", 3);
   private final DefaultListModel<Item> list = new DefaultListModel<Item>();

   /**
    * Grid with name and size columns. The name column uses the compound name renderer and is the
    * expansion column, so its cells carry the expand mark.
    */
   private static class NameGrid extends AbstractCompoundObjectGrid
   {
      NameGrid(Model m)
      {
         super(new GridDefinition("compound", new ColumnDefinition[] {
            new ColumnDefinition("name", "name", "name", 120, SwingConstants.LEFT, SwingConstants.LEFT,
               null, null, true, CompoundObjectNameRenderer.class.getName()),
            new ColumnDefinition("size", "size", "size", 60, SwingConstants.LEFT, SwingConstants.LEFT)}), m);
         setExpansionColumn(0);
      }

      public String getDefaultGridDefinitionsSettions(String s) { return null; }
      protected int getMinimumFontSizeFromSettings() { return 5; }
      protected int getMaximumFontSizeFromSettings() { return 20; }
   }

   /**
    * Depth-first search for a table header in the component tree, returning null when none is
    * found.
    */
   private static JTableHeader header(Container c)
   {
      for (Component child : c.getComponents())
      {
         if (child instanceof JTableHeader)
            return (JTableHeader) child;
         if (child instanceof Container && header((Container) child) != null)
            return header((Container) child);
      }
      return null;
   }

   /**
    * Queues an empty task and waits for it, so everything posted to the event dispatch thread
    * before it has already run.
    */
   private static void flushEdt() throws Exception
   {
      SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
   }

   /**
    * Adds the items to the shared list and builds a one-line model over it, so later list changes
    * reach this model too.
    */
   private Model model(Item... items)
   {
      for (Item i : items)
         list.addElement(i);
      return new Model(list, false);
   }

   private static Preferences node(String name) throws Exception
   {
      // Clears values left by earlier runs, so a load reads only what this test saved.
      Preferences n = Preferences.userRoot().node("compoundtest/" + name);
      n.clear();
      n.node("titles").clear();
      return n;
   }

   /** Expand, collapse, two-line, drill-down, list and sub-object changes, synchronize. */
   @Test
   public void modelFlattensCompoundRows() throws Exception
   {
      Model m = model(p, q);
      assertEquals(2, m.getRowCount());
      // Expanding P adds its two sub-items as rows 1 and 2, giving 4 rows, and row 1 sits one
      // level down.
      m.setExpanded(0, true);
      assertEquals(4, m.getRowCount());
      assertEquals("c2", m.getValueAt(2, 0));
      assertEquals(1, m.getTableRowEntry(1).getCompoundEntryLevel());
      // Row 3 is Q, and the fixture's drill-down inserts three rows after it: 4 + 3 = 7.
      m.setDrilledDown(3, true);
      assertEquals(7, m.getRowCount());
      m.setDrilledDown(3, false);
      m.setExpanded(0, false);
      assertEquals(2, m.getRowCount());

      Model two = new Model(list, true);
      // In two-line mode each item takes two rows, so two items give 4. Expanding P through row 1
      // adds two sub-items at two rows each, for 8.
      assertEquals(4, two.getRowCount());
      two.setExpanded(1, true);
      assertEquals(8, two.getRowCount());
      // After this, m shows P expanded again, even though m was collapsed above.
      two.synchronize(m);
      assertTrue(m.isExpanded(0));

      // Adding R reaches m through the list model: 4 rows with P expanded, plus one, gives 5.
      list.addElement(new Item("R", 1));
      assertEquals(5, m.getRowCount());
      p.subs.add(new Item("c3", 1));
      // Firing SUB_OBJECTS makes the model rebuild P's rows. flushEdt lets any work posted to the
      // event dispatch thread finish, which gives 6 rows with c3 at row 3.
      p.pcs.firePropertyChange(CompoundObject.SUB_OBJECTS, null, p.subs);
      flushEdt();
      assertEquals(6, m.getRowCount());
      assertEquals("c3", m.getValueAt(3, 0));
   }

   /** An expanded row whose sub-object list shrinks is rebuilt without an error. */
   @Test
   public void shorterSubObjectListRebuildsWithoutError() throws Exception
   {
      Model m = model(p, q);
      m.setExpanded(0, true);
      final List<Throwable> errors = new ArrayList<Throwable>();
      Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
      // Errors on the event dispatch thread do not reach the test thread, so a default handler
      // collects them, and finally restores the old handler.
      Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
      try
      {
         p.subs.remove(1);
         p.pcs.firePropertyChange(CompoundObject.SUB_OBJECTS, null, p.subs);
         flushEdt();
      }
      finally
      {
         Thread.setDefaultUncaughtExceptionHandler(old);
      }
      assertEquals(List.of(), errors);
      // P expanded with one sub-item left, plus Q, gives 3 rows.
      assertEquals(3, m.getRowCount());
   }

   /** Fault 2: a removed and re-added row keeps its expansion and height. */
   @Test
   public void readdedRowRestoresExpansionAndHeight()
   {
      Model m = model(p, q);
      m.setExpanded(0, true);
      m.setRowHeight(0, 30);
      // Removing P leaves only Q. Adding P back at index 0 must bring back its expansion and its
      // height of 30, giving 4 rows.
      list.removeElement(p);
      assertEquals(1, m.getRowCount());
      list.add(0, p);
      assertEquals(4, m.getRowCount());
      assertTrue(m.isExpanded(0));
      assertEquals(30, m.getRowHeight(0));
   }

   /** Expansion, drill-down and height come back on a new model through save and load. */
   @Test
   public void saveAndLoadRestoreRowState() throws Exception
   {
      Model m = model(p, q);
      m.setExpanded(0, true);
      // Row 3 is Q after P's expansion, so the saved state has 2 items, 2 sub-items and 3 drill
      // rows, which is the 7 rows m2 must rebuild.
      m.setDrilledDown(3, true);
      m.setRowHeight(3, 30);
      final Preferences n = node("state");
      m.saveState(n);

      final Model m2 = new Model(list, false);
      // loadState runs on the event dispatch thread with checked exceptions wrapped, so a failure
      // fails the test. flushEdt then lets work it queued finish.
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run()
         {
            try
            {
               m2.loadState(n);
            }
            catch (Exception e)
            {
               throw new RuntimeException(e);
            }
         }
      });
      flushEdt();
      assertEquals(7, m2.getRowCount());
      assertTrue(m2.isExpanded(0));
      assertTrue(m2.isDrilledDown(3));
      assertEquals(30, m2.getRowHeight(3));
   }

   /** Faults 4 and 5: titles return to their blank rows, and collapsed rows stay collapsed. */
   @Test
   public void loadKeepsTitlesAndCollapsedRows() throws Exception
   {
      // The null entry makes row 1 a blank line, which can carry a title.
      Model m = model(p, null, q);
      m.setBlankLineTitle(1, "Totals");
      m.setExpanded(0, true);
      Preferences n = node("titles");
      // The second save, made after collapsing, goes to the same node, so m2 must load P collapsed
      // and show 3 rows.
      m.saveState(n);
      m.setExpanded(0, false);
      m.saveState(n);

      Model m2 = new Model(list, false);
      m2.loadState(n);
      assertEquals(3, m2.getRowCount());
      assertEquals("Totals", m2.getBlankLineTitle(1));
      assertNull(m2.getBlankLineTitle(0));
   }

   /** A flashed row alternates FLASH and its own colour twice, then keeps its own colour. */
   @Test
   public void flashedRowAlternatesThenRestores() throws Exception
   {
      final Model m = model(p);
      // The row's normal color type, which the flash must alternate with and return to.
      final int original = m.getTableRowEntry(0).getColorType();
      final List<Integer> seen = new ArrayList<Integer>();
      m.addTableModelListener(new TableModelListener() {
         public void tableChanged(TableModelEvent e)
         {
            int c = m.getTableRowEntry(0).getColorType();
            // Records only changes of color type, so repeated table events for the same color
            // leave one entry.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != c)
               seen.add(c);
         }
      });
      // The test expects two FLASH phases, each followed by the row's own color, before the entry
      // leaves the flash list.
      m.startTimer(250, 2);
      m.addEntryToFlashList(p);
      flushEdt();
      // Polls up to 200 times at 20 ms, about 4 seconds, until the flash list is empty and four
      // color changes have been seen.
      for (int i = 0; i < 200 && (m.rowFlashTimer.getList().size() > 0 || seen.size() < 4); i++)
      {
         Thread.sleep(20);
         flushEdt();
      }
      m.stopTimer();
      flushEdt();
      assertEquals(List.of(TableRowEntry.FLASH, original, TableRowEntry.FLASH, original), seen);
      assertEquals(original, m.getTableRowEntry(0).getColorType());
   }

   /**
    * A click on the mark of a filtered grid's row toggles that model row, and the
    * grid keeps the model's state under "model".
    */
   @Test
   public void gridClickOnMarkTogglesModelRow() throws Exception
   {
      // T holds c1, which holds g1, so c1 is compound itself and shows an expansion mark.
      Item top = new Item("T", 1, new Item("c1", 1, new Item("g1", 1)));
      final Model m = model(top);
      // Expanding T gives rows T and c1, and the filter below hides T, which leaves c1 at view row
      // 0.
      m.setExpanded(0, true);
      final NameGrid grid = new NameGrid(m);
      final JFrame frame = new JFrame();
      frame.getContentPane().add(grid);
      frame.setSize(400, 300);
      frame.setVisible(true);
      final DefaultTableFilter hideTop = new DefaultTableFilter();
      // NOT_EQUAL on column 0 with "T" keeps every row whose name is not T.
      hideTop.addColumn(0, DefaultTableFilter.NOT_EQUAL_COMPARATOR, "T");
      SwingUtilities.invokeAndWait(() -> {
         grid.setFilter(hideTop);
         JTable table = header(grid).getTable();
         Rectangle cell = table.getCellRect(0, 0, true);
         CompoundObjectNameRenderer r = (CompoundObjectNameRenderer) table.getCellRenderer(0, 0);
         // Gets the mark's rectangle for level 1 within the cell height, and its center is shifted
         // by the cell's origin to table coordinates.
         Rectangle mark = r.getExpansionArea(cell.height, 1);
         MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0,
            cell.x + mark.x + mark.width / 2, cell.y + mark.y + mark.height / 2, 1, false, MouseEvent.BUTTON1);
         // Calls the listeners directly instead of posting the event, so the click is handled
         // before the frame is disposed.
         for (MouseListener l : table.getMouseListeners())
            l.mouseClicked(click);
         frame.dispose();
      });
      // View row 0 maps to model row 1, c1, whose expansion adds g1, giving 3 rows.
      assertTrue(m.isExpanded(1));
      assertEquals(3, m.getRowCount());

      final Preferences n = node("grid");
      grid.saveState(n);
      assertTrue(n.nodeExists("model"));
      final Model m2 = new Model(list, false);
      SwingUtilities.invokeAndWait(() -> {
         try
         {
            // A new grid over the same list loads the saved state, and m2 picks up T's expansion
            // through the model node.
            new NameGrid(m2).loadState(n);
         }
         catch (Exception e)
         {
            throw new RuntimeException(e);
         }
      });
      assertTrue(m2.isExpanded(0));
   }

   /** A colour rule finds a view row's entry; a row past the end has none. */
   @Test
   public void colorRuleFindsEntryOfViewRow()
   {
      Model m = model(p, q);
      // The filter keeps only Q, so view row 0 is Q and view row 5 lies past the end.
      MappedTableModel mapped = new MappedTableModel(m);
      DefaultTableFilter onlyQ = new DefaultTableFilter();
      onlyQ.addColumn(0, DefaultTableFilter.EQUAL_COMPARATOR, "Q");
      mapped.setFilter(onlyQ);
      final List<Object> found = new ArrayList<Object>();
      AbstractCompoundObjectColorRule rule = new AbstractCompoundObjectColorRule() {
         public Color[] getCellColors(JTable t, Object v, int row, int col, boolean sel, boolean focus)
         {
            TableRowEntry e = getTableRowEntry(t, row);
            found.add(e == null ? null : e.getObject());
            // The returned colors play no part in the test, which checks only the entries
            // collected in found.
            return new Color[2];
         }
      };
      JTable table = new JTable(mapped);
      rule.getCellColors(table, null, 0, 0, false, false);
      rule.getCellColors(table, null, 5, 0, false, false);
      assertEquals(Arrays.asList(q, null), found);
   }
}
