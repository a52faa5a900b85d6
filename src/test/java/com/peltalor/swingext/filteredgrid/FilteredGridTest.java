package com.peltalor.swingext.filteredgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.util.MappedListModel;

public class FilteredGridTest
{
   private static void flushEdt() throws Exception
   {
      SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
   }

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

   private static GridListFilter<String> fruitFilter(MappedListModel mlm)
   {
      return new GridListFilter<String>(mlm, "fruit") {
         protected boolean alwaysExclude(String item) { return false; }
         protected Icon getClearFilterIcon() { return null; }
         protected Icon getClearFilterInactiveIcon() { return null; }
      };
   }

   /** J1 and fault 11: column filters combine with AND, the label counts, clear-all resets. */
   @Test
   public void gridListFilterCombinesColumnFilters() throws Exception
   {
      DefaultListModel<String> list = new DefaultListModel<String>();
      for (String s : new String[] {"apple", "banana", "cherry", "avocado"})
         list.addElement(s);
      MappedListModel mlm = new MappedListModel(list);
      GridListFilter<String> glf = fruitFilter(mlm);
      mlm.setFilter(glf);

      ColumnFilterWithMemory<Character, String> letter = new ColumnFilterWithMemory<Character, String>() {
         public Character getColumnObject(String t) { return t.charAt(0); }
      };
      glf.setFilter("letter", letter);
      assertEquals(Set.of('a', 'b', 'c'), new TreeSet<Character>(letter.getAllPossibleValues()));
      letter.setFiltered('a', true);
      glf.setFiltered();
      assertEquals(2, mlm.getSize());
      assertEquals("a", letter.getDisplayValue());

      ColumnRangeFilter<String> length = new ColumnRangeFilter<String>() {
         public Integer getColumnObject(String t) { return t.length(); }
      };
      length.addFilterValue(6);
      glf.setFilter("length", length);
      assertEquals(1, mlm.getSize());
      assertEquals("avocado", mlm.getElementAt(0));
      assertEquals("6 - ...", length.getDisplayValue());
      assertTrue(glf.getClearFilterAction().isEnabled());
      flushEdt();
      assertEquals("fruit (1 of 4)", ((JLabel) glf.getHeaderText()).getText());

      glf.getClearFilterAction().actionPerformed(null);
      assertEquals(4, mlm.getSize());
      assertFalse(glf.getClearFilterAction().isEnabled());
      flushEdt();
      assertEquals("fruit (4)", ((JLabel) glf.getHeaderText()).getText());

      assertTrue(Arrays.asList(mlm.getListDataListeners()).contains(glf.getHeaderText()));
      glf.dispose();
      assertFalse(Arrays.asList(mlm.getListDataListeners()).contains(glf.getHeaderText()));
   }

   /** Gap 2: the time panel reads "HH:mm" as today and the date form as that day. */
   @Test
   public void timeRangePanelSetsBounds() throws Exception
   {
      ColumnTimeRangeFilter<Date> filter = new ColumnTimeRangeFilter<Date>() {
         public Date getColumnObject(Date t) { return t; }
      };
      final int[] updates = new int[1];
      TimeRangePanel panel = new TimeRangePanel(filter) {
         public void updateFilter() { updates[0]++; }
      };
      List<JTextField> f = fields(panel, new ArrayList<JTextField>());
      f.get(0).setText("09:30");
      assertEquals("09:30 --", filter.getDisplayValue());
      Calendar c = Calendar.getInstance();
      c.add(Calendar.DAY_OF_YEAR, -3);
      String day = DateFormat.getDateInstance().format(c.getTime());
      f.get(1).setText(day);
      assertEquals("09:30-" + day, filter.getDisplayValue());
      assertFalse(filter.accepts(c.getTime()));
      f.get(1).setText("soon");
      assertNull(filter.getUntil());
      assertTrue(updates[0] > 0);

      TimeRangePanel again = new TimeRangePanel(filter) {
         public void updateFilter() { }
      };
      assertEquals("09:30", fields(again, new ArrayList<JTextField>()).get(0).getText());
   }
}
