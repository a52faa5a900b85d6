/*
 * Tests the filtered grid's column filters end to end. Four fruit items sit in a DefaultListModel.
 * A MappedListModel with a GridListFilter wraps that list, and the compound Model wraps it in turn
 * for a FilterGrid whose columns carry filter factories. Each test drives a factory's dialog, a
 * filter panel or the two-row header, then checks the row count and the display text. JUnit builds
 * a fresh instance for each test, so the list and factories start empty. A test that uses the grid
 * fills the list through grid() once. Dialogs block the caller, so answer() edits and closes them
 * from a Swing timer.
 */
package com.peltalor.swingext.filteredgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.JTableHeader;

import org.junit.Test;

import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.guigrid.FilterGrid;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.compound.CompoundFixture.Item;
import com.peltalor.util.compound.CompoundFixture.Model;

public class FilteredGridTest
{
   /**
    * Rows flow from fruit through mlm, which hides filtered items, into model. The tests read
    * model's row count to see what the filters kept.
    */
   private final DefaultListModel<Item> fruit = new DefaultListModel<Item>();
   private final MappedListModel mlm = new MappedListModel(fruit);
   private final Model model = new Model(mlm, false);

   /**
    * Keys each row by the first letter of its name, so apple and avocado share "a", and the
    * checkbox dialog offers a, b and c.
    */
   private final ColumnFactoryWithMemory<String, Item> letters = new ColumnFactoryWithMemory<String, Item>(null) {
      protected String getObject(Item t) { return t.name.substring(0, 1); }
      protected String getName() { return "name"; }
   };
   /**
    * Matches against the whole name. The text dialog's wildcard patterns are tested against this
    * string.
    */
   private final ColumnFilterFactoryStrings<Item> text = new ColumnFilterFactoryStrings<Item>(null) {
      protected String getString(Item t) { return t.name; }
      protected String getName() { return "text"; }
   };
   /**
    * Filters on the item size, which grid() sets to the name length: 5, 6, 6 and 7.
    */
   private final ColumnRangeFilterFactory<Item> size = new ColumnRangeFilterFactory<Item>(null) {
      protected Integer getValue(Item t) { return t.size; }
      protected String getName() { return "size"; }
   };
   /**
    * Turns each size into that hour of today, so apple is at 05:00, banana and cherry at 06:00,
    * and avocado at 07:00.
    */
   private final ColumnTimeRangeFilterFactory<Item> time = new ColumnTimeRangeFilterFactory<Item>(null) {
      protected Date getValue(Item t) { return hoursToday(t.size); }
      protected String getName() { return "time"; }
   };

   /**
    * Keeps today's date and sets the hour. The minutes are zeroed, but seconds and milliseconds
    * stay as they are now. For example, hoursToday(7) is today at 07:00 plus the current seconds.
    */
   private static Date hoursToday(int hours)
   {
      Calendar c = Calendar.getInstance();
      c.set(Calendar.HOUR_OF_DAY, hours);
      c.set(Calendar.MINUTE, 0);
      return c.getTime();
   }

   /** apple, banana, cherry, avocado (sizes 5, 6, 6, 7) in a FilterGrid with a GridListFilter. */
   private FilterGrid grid(ColActionFilterFactory name, ColActionFilterFactory other)
   {
      // The size is the name length, so the sizes are 5, 6, 6 and 7 in list order.
      for (String s : new String[] {"apple", "banana", "cherry", "avocado"})
         fruit.addElement(new Item(s, s.length()));
      // The list filter goes onto mlm before the grid exists. The row counts the tests check come
      // from model, which sits on mlm.
      mlm.setFilter(fruitFilter(mlm));
      // Column "name" gets the first factory and column "size" the second. Either may be null, as
      // filterAreaClickWithoutFactorySorts does for the name column.
      return new FilterGrid(new GridDefinition("fruit", new ColumnDefinition[] {
         new ColumnDefinition("name", "name", "name", 80, SwingConstants.LEFT, SwingConstants.LEFT).setColActionFilterFactory(name),
         new ColumnDefinition("size", "size", "size", 80, SwingConstants.LEFT, SwingConstants.LEFT).setColActionFilterFactory(other)}),
         model);
   }

   /**
    * Opens the factory's dialog, and from a Swing timer lets edit work on it, then presses the
    * button with the given text. The dialog is taken on the tick after it shows, once JOptionPane
    * has handled its own "shown" event, which would reset the chosen value.
    */
   private static void answer(ColActionFilterFactory f, FilterGrid g, final Consumer<JDialog> edit, final String button)
   {
      // The timer listener runs on the event thread, so an exception from edit cannot reach the
      // caller directly. It is parked here and rethrown once the dialog call returns.
      final Throwable[] failure = new Throwable[1];
      // Holds the dialog seen on the previous tick. A dialog is acted on only on the second tick
      // that finds it, about 50 ms after it first shows.
      final Window[] seen = new Window[1];
      // The listener is added after construction because it has to refer to t in order to stop it.
      final Timer t = new Timer(50, null);
      t.addActionListener(e -> {
         for (Window w : Window.getWindows())
         {
            // The first showing JDialog in window order is the one used, and other windows are
            // skipped.
            if (w instanceof JDialog && w.isShowing())
            {
               // First sighting: the dialog is remembered and the tick ends, so JOptionPane can
               // handle its shown event first.
               if (seen[0] != w)
               {
                  seen[0] = w;
                  return;
               }
               // Stopping before the edit means no later tick acts on the same dialog, which stays
               // showing until the click below closes it.
               t.stop();
               try
               {
                  edit.accept((JDialog) w);
               }
               catch (Throwable x)
               {
                  failure[0] = x;
               }
               // The button is pressed even when edit failed, so the dialog closes and
               // displayFilterOptionsDialog can return instead of waiting forever.
               find(w, AbstractButton.class, button).doClick();
               return;
            }
         }
      });
      t.start();
      try
      {
         // Returns once the timer's button press has closed the dialog.
         f.displayFilterOptionsDialog(g, null);
      }
      finally
      {
         // The timer stops even when the call throws, so it cannot press a button in a later
         // dialog.
         t.stop();
      }
      if (failure[0] != null)
         throw new AssertionError(failure[0]);
   }

   /**
    * A depth-first search that returns the first match in component order. A null label matches
    * any component of the type. A non-null label is compared with the button text, so it is passed
    * only for button types.
    */
   private static <T extends Component> T find(Container c, Class<T> type, String label)
   {
      for (Component child : c.getComponents())
      {
         if (type.isInstance(child) && (label == null || label.equals(((AbstractButton) child).getText())))
            return type.cast(child);
         // The search recurses only into children that did not match themselves.
         if (child instanceof Container)
         {
            T found = find((Container) child, type, label);
            if (found != null)
               return found;
         }
      }
      return null;
   }

   /**
    * Counts the text fields in depth-first order. In the range and time dialogs, index 0 is the
    * lower bound or From, and index 1 is the upper bound or Until.
    */
   private static JTextField field(Container c, int index)
   {
      return fields(c, new ArrayList<JTextField>()).get(index);
   }
   /**
    * invokeAndWait on an empty task returns only after every event queued before it has run. Work
    * already posted to the event thread, such as a header label update, is therefore done by then.
    */
   private static void flushEdt() throws Exception
   {
      SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
   }

   /**
    * Does not look inside a JTextField's own children. Fields are appended to the given list in
    * depth-first order.
    */
   private static List<JTextField> fields(Container c, List<JTextField> into)
   {
      for (Component child : c.getComponents())
      {
         if (child instanceof JTextField)
            into.add((JTextField) child);
         else if (child instanceof Container)
            fields((Container) child, into);
      }
      return into;
   }

   /**
    * A list filter named "fruit" that excludes no item and has no clear icons. The name appears in
    * the header label, for example "fruit (1 of 4)".
    */
   private static <T> GridListFilter<T> fruitFilter(MappedListModel mlm)
   {
      return new GridListFilter<T>(mlm, "fruit") {
         protected boolean alwaysExclude(T item) { return false; }
         protected Icon getClearFilterIcon() { return null; }
         protected Icon getClearFilterInactiveIcon() { return null; }
      };
   }

   /** Column filters combine with AND, the label counts, clear-all resets. */
   @Test
   public void gridListFilterCombinesColumnFilters() throws Exception
   {
      DefaultListModel<String> list = new DefaultListModel<String>();
      for (String s : new String[] {"apple", "banana", "cherry", "avocado"})
         list.addElement(s);
      MappedListModel mlm = new MappedListModel(list);
      GridListFilter<String> glf = fruitFilter(mlm);
      mlm.setFilter(glf);

      // Keys each string by its first character. The possible values come from the rows actually
      // in the list.
      ColumnFilterWithMemory<Character, String> letter = new ColumnFilterWithMemory<Character, String>() {
         public Character getColumnObject(String t) { return t.charAt(0); }
      };
      glf.setFilter("letter", letter);
      assertEquals(Set.of('a', 'b', 'c'), new TreeSet<Character>(letter.getAllPossibleValues()));
      // Ticking 'a' only marks the value. setFiltered applies it, which keeps apple and avocado.
      letter.setFiltered('a', true);
      glf.setFiltered();
      assertEquals(2, mlm.getSize());
      assertEquals("a", letter.getDisplayValue());

      ColumnRangeFilter<String> length = new ColumnRangeFilter<String>() {
         public Integer getColumnObject(String t) { return t.length(); }
      };
      // Sets a lower bound of 6 with no upper bound, which displays as "6 - ...". Apple (5) fails
      // the length filter and banana (6) fails the letter filter, so the filters combine with AND
      // and only avocado (7) is left.
      length.addFilterValue(6);
      glf.setFilter("length", length);
      assertEquals(1, mlm.getSize());
      assertEquals("avocado", mlm.getElementAt(0));
      assertEquals("6 - ...", length.getDisplayValue());
      assertTrue(glf.getClearFilterAction().isEnabled());
      // The header label is read only after the event queue has been flushed.
      flushEdt();
      assertEquals("fruit (1 of 4)", ((JLabel) glf.getHeaderText()).getText());

      // Clear-all drops both column filters. All 4 rows return, the action disables, and the label
      // loses its "of" part.
      glf.getClearFilterAction().actionPerformed(null);
      assertEquals(4, mlm.getSize());
      assertFalse(glf.getClearFilterAction().isEnabled());
      flushEdt();
      assertEquals("fruit (4)", ((JLabel) glf.getHeaderText()).getText());

      // The header label listens to mlm for list changes, and dispose unregisters it.
      assertTrue(Arrays.asList(mlm.getListDataListeners()).contains(glf.getHeaderText()));
      glf.dispose();
      assertFalse(Arrays.asList(mlm.getListDataListeners()).contains(glf.getHeaderText()));
   }

   /** Gap 2: the time panel reads "HH:mm" as today and the date form as that day. */
   @Test
   public void timeRangePanelSetsBounds() throws Exception
   {
      // The filter tests the Date values directly.
      ColumnTimeRangeFilter<Date> filter = new ColumnTimeRangeFilter<Date>() {
         public Date getColumnObject(Date t) { return t; }
      };
      final int[] updates = new int[1];
      // updateFilter is overridden to count calls, so the panel works without a grid.
      TimeRangePanel panel = new TimeRangePanel(filter) {
         public void updateFilter() { updates[0]++; }
      };
      List<JTextField> f = fields(panel, new ArrayList<JTextField>());
      // Field 0 is From. A time alone is read as today, and with no Until the display ends in "
      // --".
      f.get(0).setText("09:30");
      assertEquals("09:30 --", filter.getDisplayValue());
      Calendar c = Calendar.getInstance();
      // Three days ago, written in the default locale's date format, which is what the panel is
      // expected to parse.
      c.add(Calendar.DAY_OF_YEAR, -3);
      String day = DateFormat.getDateInstance().format(c.getTime());
      f.get(1).setText(day);
      assertEquals("09:30-" + day, filter.getDisplayValue());
      // c holds a time three days before now, which is earlier than today's 09:30 From bound, so
      // the filter rejects it.
      assertFalse(filter.accepts(c.getTime()));
      // Text that does not parse as a date clears the Until bound instead of keeping the old one.
      f.get(1).setText("soon");
      assertNull(filter.getUntil());
      assertTrue(updates[0] > 0);

      // A new panel on the same filter shows the stored From value, which shows the panel reads
      // its fields back from the filter.
      TimeRangePanel again = new TimeRangePanel(filter) {
         public void updateFilter() { }
      };
      assertEquals("09:30", fields(again, new ArrayList<JTextField>()).get(0).getText());
   }

   /** Ticking values keeps those rows; a value can also be added from an item. */
   @Test
   public void checkboxDialogFiltersByTickedValues() throws Exception
   {
      FilterGrid g = grid(letters, size);
      final List<String> boxes = new ArrayList<String>();
      // Each check box is found by its text, and the texts are recorded in the order a, b, c.
      // Ticking a and b keeps apple, banana and avocado.
      answer(letters, g, d -> {
         for (String v : new String[] {"a", "b", "c"})
            boxes.add(find(d, JCheckBox.class, v).getText());
         find(d, JCheckBox.class, "a").doClick();
         find(d, JCheckBox.class, "b").doClick();
      }, "OK");
      assertEquals(List.of("a", "b", "c"), boxes);
      assertEquals(3, model.getRowCount());
      // The display value joins the ticked values with " / ", so both sides are compared as sets.
      assertEquals(Set.of("a", "b"), Set.of(letters.getCurrentFilterDisplayValue(g.getModel()).split(" / ")));

      // Pressing Clear with no edits removes the letter filter.
      answer(letters, g, d -> { }, "Clear");
      assertEquals(4, model.getRowCount());
      // Adding cherry's item filters on its letter 'c'. Nothing else is ticked after the clear, so
      // only cherry remains.
      letters.addFilterValue(g.getModel(), fruit.get(2));
      assertEquals(1, model.getRowCount());
      assertEquals("cherry", model.getValueAt(0, 0));
   }

   /** The checkbox dialog also opens on a grid whose model is a MappedTableModel wrapper. */
   @Test
   public void checkboxDialogOpensOnMappedTableModel() throws Exception
   {
      FilterGrid g = grid(letters, size);
      // model sits inside a MappedTableModel, yet its own row count still reflects the filter.
      g.setModel(new MappedTableModel(model));
      answer(letters, g, d -> find(d, JCheckBox.class, "b").doClick(), "OK");
      assertEquals(1, model.getRowCount());
      assertEquals("banana", model.getValueAt(0, 0));
   }

   /** A wildcard text filters live, and empty text clears it. */
   @Test
   public void textDialogFiltersByWildcard() throws Exception
   {
      FilterGrid g = grid(text, size);
      final int[] rows = new int[2];
      // Filtering happens as the text changes, so the row count is read between edits while the
      // dialog is open. "a*o" leaves only avocado, empty text shows all 4 rows, and the final
      // "an*a" is kept by OK, which leaves banana.
      answer(text, g, d -> {
         field(d, 0).setText("a*o");
         rows[0] = model.getRowCount();
         field(d, 0).setText("");
         rows[1] = model.getRowCount();
         field(d, 0).setText("an*a");
      }, "OK");
      assertEquals(1, rows[0]);
      assertEquals(4, rows[1]);
      assertEquals(1, model.getRowCount());
      assertEquals("banana", model.getValueAt(0, 0));
   }

   /** Min and max bounds, a bad bound is null, range columns are apart. */
   @Test
   public void rangeDialogFiltersByBounds() throws Exception
   {
      FilterGrid g = grid(letters, size);
      // Any earlier size filter is cleared first.
      size.getClearFilterAction(g.getModel()).actionPerformed(null);
      final String[] title = new String[1];
      // The dialog title is built from the factory name. A lower bound of 6 with an upper bound of
      // "x" that does not parse keeps banana, cherry and avocado, and displays as "6 - ...".
      answer(size, g, d -> {
         title[0] = d.getTitle();
         field(d, 0).setText("6");
         field(d, 1).setText("x");
      }, "OK");
      assertEquals("Filter size", title[0]);
      assertEquals(3, model.getRowCount());
      assertEquals("6 - ...", size.getCurrentFilterDisplayValue(g.getModel()));
      // A second range factory with a different name reports no filter on the same model, so each
      // factory keeps its own filter state.
      ColumnRangeFilterFactory<Item> other = new ColumnRangeFilterFactory<Item>(null) {
         protected Integer getValue(Item t) { return 0; }
         protected String getName() { return "other"; }
      };
      assertFalse(other.isFilteringApplied(g.getModel()));
   }

   /** A From time today keeps the later rows and shows as "06:30 --". */
   @Test
   public void timeDialogFiltersFromTimeToday() throws Exception
   {
      FilterGrid g = grid(letters, time);
      // From 06:30 today passes only the 07:00 item, avocado. Banana and cherry at 06:00 fall
      // before the bound.
      answer(time, g, d -> field(d, 0).setText("06:30"), "OK");
      assertEquals(1, model.getRowCount());
      assertEquals("avocado", model.getValueAt(0, 0));
      assertEquals("06:30 --", time.getCurrentFilterDisplayValue(g.getModel()));
   }

   /** Pixels in the lower half, inside the border, that differ from the background. */
   private static int inkBelowMiddle(Component c, int width, int height)
   {
      // Counts the pixels from just below the middle to 4 pixels above the bottom, 4 pixels in
      // from each side, that differ from the pixel at (4, height - 4), which is taken as the
      // background. For example, with width 80 and height 40, it scans rows 21 to 36 and columns 4
      // to 75.
      c.setSize(width, height);
      BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      c.paint(g);
      g.dispose();
      int ink = 0;
      for (int y = height / 2 + 1; y < height - 3; y++)
         for (int x = 4; x < width - 4; x++)
            if (img.getRGB(x, y) != img.getRGB(4, height - 4))
               ink++;
      return ink;
   }

   /**
    * The two-row header shows the badge of a filtered column, keeps its
    * height after painting, and marks the column under the pointer for the table it is handed.
    */
   @Test
   public void doubleHeaderShowsBadgesAndMark() throws Exception
   {
      final FilterGrid g = grid(letters, size);
      // Filtering on apple's letter makes column 0 filtered while column 1 stays unfiltered.
      letters.addFilterValue(g.getModel(), fruit.get(0));
      final JFrame frame = new JFrame();
      frame.getContentPane().add(g);
      frame.setSize(400, 300);
      // The frame is shown so the header has a real size. The checks then run on the event thread.
      frame.setVisible(true);
      SwingUtilities.invokeAndWait(() -> {
         g.setFilterVisible(true);
         JTableHeader header = find(g, JTableHeader.class, null);
         JTable table = header.getTable();
         // Once the filter row is visible, the column's header renderer is a DoubleHeaderRenderer.
         DoubleHeaderRenderer r = (DoubleHeaderRenderer) table.getColumnModel().getColumn(0).getHeaderRenderer();
         Component c = r.getTableCellRendererComponent(table, "name", false, false, -1, 0);
         int height = c.getPreferredSize().height;
         // The filtered column draws something in its lower half, and painting does not change its
         // preferred height.
         assertTrue(inkBelowMiddle(c, 80, height) > 0);
         assertEquals(height, c.getPreferredSize().height);
         // The unfiltered size column, with no mark on it yet, leaves its lower half blank.
         assertEquals(0, inkBelowMiddle(r.getTableCellRendererComponent(table, "size", false, false, -1, 1), 80, height));

         Rectangle cell = header.getHeaderRect(1);
         // y at three quarters of the header height falls in the lower, filter row of column 1,
         // which sets the filter mark to column 1.
         g.mouseMoved(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, cell.x + 5, height * 3 / 4, 0, false));
         assertEquals(1, g.getFilterMark());
         DoubleHeaderRenderer fresh = new DoubleHeaderRenderer();
         // A new renderer handed the same table and column 1 draws the mark, so the mark comes
         // from the table state and not from the renderer instance.
         fresh.setAttributes(table, "size", false, false, -1, 1);
         assertTrue(inkBelowMiddle(fresh, 80, height) > 0);
         frame.dispose();
      });
   }

   /** A click on the filter area of a column with no factory opens nothing and sorts it. */
   @Test
   public void filterAreaClickWithoutFactorySorts() throws Exception
   {
      // The name column has no filter factory.
      final FilterGrid g = grid(null, size);
      final JFrame frame = new JFrame();
      frame.getContentPane().add(g);
      frame.setSize(400, 300);
      frame.setVisible(true);
      SwingUtilities.invokeAndWait(() -> g.setFilterVisible(true));
      SwingUtilities.invokeAndWait(() -> {
         JTableHeader header = find(g, JTableHeader.class, null);
         Rectangle cell = header.getHeaderRect(0);
         frame.dispose();
         // y is 3 pixels below the middle of the header cell, in the filter half.
         g.mouseReleased(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, 0, 0,
            cell.x + cell.width / 2, cell.y + cell.height / 2 + 3, 1, false, MouseEvent.BUTTON1));
      });
      // Sort type 1 is the type a single plain header click gives, as GridTest's sorting test also
      // shows.
      assertEquals(1, g.getComparator().getColumnSortType(0));
   }
}
