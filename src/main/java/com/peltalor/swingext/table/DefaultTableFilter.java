package com.peltalor.swingext.table;

import com.peltalor.util.PreferenceConfigurable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.table.TableModel;

/**
 * A default table filter implementation.
 */
public class DefaultTableFilter implements TableFilter, Serializable, PreferenceConfigurable {

  /**
   * A table filter that includes all rows.
   */
  public final static TableFilter INCLUDE_ALL_FILTER = new DefaultTableFilter();

  /**
   * A comparable for 'less than' table filters...
   */
  public final static Comparator LESS_COMPARATOR = new Less();

  /**
   * A comparable for 'less than or equal to' table filters...
   */
  public final static Comparator LESS_OR_EQUAL_COMPARATOR = new LessEqual();

  /**
   * A comparable for 'greater than' table filters...
   */
  public final static Comparator GREATER_COMPARATOR = new Greater();

  /**
   * A comparable for 'greater than or equal to' table filters...
   */
  public final static Comparator GREATER_OR_EQUAL_COMPARATOR = new GreaterEqual();

  /**
   * A comparable for 'equal to' table filters...
   */
  public final static Comparator EQUAL_COMPARATOR = new Equal();

  /**
   * A comparable for 'not equal to' table filters...
   */
  public final static Comparator NOT_EQUAL_COMPARATOR = new NotEqual();

  /**
   * A comparator for 'like (case-sensitive)' table filters.
   */
  public final static Comparator LIKE_COMPARATOR = new Like();

  /**
   * A comparator for 'like (ignore case)' table filters.
   */
  public final static Comparator LIKE_IGNORE_CASE_COMPARATOR = new LikeIgnoreCase();

  /**
   * A comparator for 'begins with (case-sensitive)' table filters.
   */
  public final static Comparator BEGINS_COMPARATOR = new Begins();

  /**
   * A comparator for 'begins with (ignore case)' table filters.
   */
  public final static Comparator BEGINS_IGNORE_CASE_COMPARATOR = new BeginsIgnoreCase();

  /**
   * A comparator for '(All)' table filters: every cell meets it.
   */
  private final static Comparator INCLUDE_ALL_COMPARATOR = new IncludeAll();

  /**
   * Default description to comparator map...
   */
  private final static HashMap filterMap = new HashMap(11, 1);

  /**
   * Default comparator to description map...
   */
  private final static HashMap reverseFilterMap = new HashMap(11, 1);

  /**
   * Flag indicating whether all criteria must be met or any criterion must be met
   */
  private boolean isOrFilter;

  /**
   * List of added criteria (used to speed up addColumn when building complex filters)
   */
  private ArrayList criteriaList = new ArrayList();

  /**
   * List of filter criterion.
   */
  private Criterion[] criteria;

  static {
    // The text keys are the operator names that getStandardFilter accepts and that
    // Criterion.saveState stores under "name". Criterion.loadState looks them up here, so renaming
    // a key stops previously saved filters from loading.
    filterMap.put("(All)", INCLUDE_ALL_COMPARATOR);
    filterMap.put("<", LESS_COMPARATOR);
    filterMap.put("<=", LESS_OR_EQUAL_COMPARATOR);
    filterMap.put(">", GREATER_COMPARATOR);
    filterMap.put(">=", GREATER_OR_EQUAL_COMPARATOR);
    filterMap.put("==", EQUAL_COMPARATOR);
    // Both "=" and "==" resolve to the equal comparator, but reverseFilterMap holds only "==", so
    // a criterion entered as "=" is always saved back as "==".
    filterMap.put("=", EQUAL_COMPARATOR);
    filterMap.put("!=", NOT_EQUAL_COMPARATOR);
    filterMap.put("%", LIKE_COMPARATOR);
    filterMap.put("%%", LIKE_IGNORE_CASE_COMPARATOR);
    filterMap.put("^", BEGINS_COMPARATOR);
    filterMap.put("^^", BEGINS_IGNORE_CASE_COMPARATOR);
    // Lookup is by identity, because the comparators keep identity equals and Object.hashCode.
    // Only these singleton instances can be saved.
    reverseFilterMap.put(INCLUDE_ALL_COMPARATOR, "(All)");
    reverseFilterMap.put(LESS_COMPARATOR, "<");
    reverseFilterMap.put(LESS_OR_EQUAL_COMPARATOR, "<=");
    reverseFilterMap.put(GREATER_COMPARATOR, ">");
    reverseFilterMap.put(GREATER_OR_EQUAL_COMPARATOR, ">=");
    reverseFilterMap.put(EQUAL_COMPARATOR, "==");
    reverseFilterMap.put(NOT_EQUAL_COMPARATOR, "!=");
    reverseFilterMap.put(LIKE_COMPARATOR, "%");
    reverseFilterMap.put(LIKE_IGNORE_CASE_COMPARATOR, "%%");
    reverseFilterMap.put(BEGINS_COMPARATOR, "^");
    reverseFilterMap.put(BEGINS_IGNORE_CASE_COMPARATOR, "^^");
  }

  /**
   * Get one of the standard filters by name.
   *
   * @throws IllegalArgumentException if the specified name is not a standard filter name
   */
  public final static Comparator getStandardFilter(String filterName) throws IllegalArgumentException {
    // An unknown or null name has no entry here and is reported as an IllegalArgumentException,
    // never returned as null.
    Comparator comp = (Comparator) filterMap.get(filterName);
    if (comp == null) {
      throw new IllegalArgumentException("Unknown filter - " + filterName);
    }

    return comp;
  }

  /**
   * Sets whether or not this filter is an 'or' filter.  If it is not an 'or'
   * filter then it will be an 'and' filter.  (The default is an 'and').
   *
   * @param cond if true, this is an 'or' filter
   */
  public void setOrFilter(boolean cond) {
    isOrFilter = cond;
  }

  /**
   * Adds a column and filter to use.
   *
   * @param index the column index
   * @param comp the comparator to use
   * @param value the value to compare
   */
  public void addColumn(int index, Comparator comp, Object value) {
    // This drops the array that accept reads, so the next accept or saveState rebuilds it once
    // from the list. Adding several criteria in a row therefore costs no per-add copy.
    criteriaList.add(new Criterion(index, comp, value));
    criteria = null;
  }

  /**
   * @see TableFilter#accept
   */
  public boolean accept(TableModel model, int rowIndex) {
    // Was any more criterion added?
    if (criteria == null) {
      // The array is rebuilt only after addColumn or loadState cleared it, so the per-row path
      // reads a plain array.
      criteria = new Criterion[criteriaList.size()];
      criteriaList.toArray(criteria);
    }
    int count = criteria.length;

    // An empty filter accepts every row
    if (count == 0) {
      return true;
    }
    // 'Or' stops at the first criterion met and 'and' at the first one failed. A criterion that
    // throws counts as not met in both modes.
    if (isOrFilter) {
      for (int i = 0; i < count; i++) {
        if (criteria[i].meetsCriterion(model, rowIndex)) {
          return true;
        }
      }

      return false;
    } else {
      for (int i = 0; i < count; i++) {
        if (!criteria[i].meetsCriterion(model, rowIndex)) {
          return false;
        }
      }

      return true;
    }
  }

  /**
   * @see PreferenceConfigurable#saveState
   */
  public void saveState(Preferences node) throws BackingStoreException {
    // Was any more criterion added?
    if (criteria == null) {
      criteria = new Criterion[criteriaList.size()];
      criteriaList.toArray(criteria);
    }

    // Only criteria that could be saved are counted
    int count = 0;
    for (int i = 0, n = criteria.length; i < n; i++) {
      Criterion c = criteria[i];
      // The child name is the count of criteria saved so far, so a criterion that cannot be saved
      // leaves its node to be overwritten by the next one. Children stay numbered 0..count-1 with
      // no gaps. Example: criteria A, B (unsaveable), C are written to children 0, 1, 1, and count
      // ends at 2.
      Preferences compNode = node.node(String.valueOf(count));
      if (c.saveState(compNode)) {
        count++;
      }
    }

    // Save the count of criteria
    node.putInt("count", count);
    node.putBoolean("or", isOrFilter);
  }

  /**
   * @see PreferenceConfigurable#loadState
   */
  public void loadState(Preferences node) throws BackingStoreException {
    // Existing criteria are discarded before reading. A node with no "count" key therefore leaves
    // an empty 'and' filter that accepts every row.
    criteriaList.clear();
    criteria = null;

    // Get the total count
    int count = node.getInt("count", 0);
    isOrFilter = node.getBoolean("or", false);
    for (int i = 0; i < count; i++) {
      String index = String.valueOf(i);
      // Missing children and entries that fail to load are skipped, so the loaded filter can hold
      // fewer than count criteria.
      if (node.nodeExists(index)) {
        Preferences compNode = node.node(index);
        // This placeholder has no comparator and is added only once loadState has filled all three
        // fields.
        Criterion c = new Criterion(-1, null, null);
        if (c.loadState(compNode)) {
          criteriaList.add(c);
        }
      }
    }
  }

  /**
   * '(All)' comparator for table filters; identity equals as for the others.
   */
  private static class IncludeAll implements Comparator, Serializable {

    public int compare(Object obj1, Object obj2) {
      return 0;
    }

    public String toString() {
      return "(All)";
    }
  }

  /**
   * 'less than' comparable for table filters.
   */
  private static class Less implements Comparator, Serializable {

    /**
     * @see Comparator#compare
     */
    public int compare(Object obj1, Object obj2) {
      try {
        // All comparators here share one contract: 0 means the cell (obj1) meets the criterion
        // against the filter value (obj2), and -1 means it does not. A null filter value matches
        // every cell. A null cell, or mixed types such as an Integer cell against a String value,
        // throws inside and is rejected. Example: cell 3 with value 5 gives 3.compareTo(5) < 0, so
        // it returns 0 and the row passes.
        return ((obj2 != null) && (((Comparable) obj1).compareTo(obj2) >= 0))
            ? -1 : 0;
      } catch (Throwable t) {
        return -1;
      }
    }

    /**
     * @see Object#equals
     */
    public boolean equals(Object o) {
      // Identity equality keeps these singletons usable as reverseFilterMap keys.
      return o == this;
    }

    /**
     * @see Object#toString
     */
    public String toString() {
      return "<";
    }
  }

  /**
   * 'less than or equal' comparable for table filters
   */
  private static class LessEqual implements Comparator, Serializable {

    /**
     * @see Comparator#compare
     */
    public int compare(Object obj1, Object obj2) {
      try {
        // This rejects only when obj1 > obj2, so a cell equal to the value passes.
        return ((obj2 != null) && (((Comparable) obj1).compareTo(obj2) > 0))
            ? -1 : 0;
      } catch (Throwable t) {
        return -1;
      }
    }

    /**
     * @see Object#equals
     */
    public boolean equals(Object o) {
      return o == this;
    }

    /**
     * @see Object#toString
     */
    public String toString() {
      return "<=";
    }
  }

  /**
   * 'greater than' comparable for table filters.
   */
  private static class Greater implements Comparator, Serializable {

    /**
     * @see Comparator#compare
     */
    public int compare(Object obj1, Object obj2) {
      try {
        return ((obj2 != null) && (((Comparable) obj1).compareTo(obj2) <= 0))
            ? -1 : 0;
      } catch (Throwable t) {
        return -1;
      }
    }

    /**
     * @see Object#equals
     */
    public boolean equals(Object o) {
      return o == this;
    }

    /**
     * @see Object#toString
     */
    public String toString() {
      return ">";
    }
  }

  /**
   * 'greater than or equal' comparable for table filters.
   */
  private static class GreaterEqual implements Comparator, Serializable {

    /**
     * @see Comparator#compare
     */
    public int compare(Object obj1, Object obj2) {
      try {
        return ((obj2 != null) && (((Comparable) obj1).compareTo(obj2) < 0))
            ? -1 : 0;
      } catch (Throwable t) {
        return -1;
      }
    }

    /**
     * @see Object#equals
     */
    public boolean equals(Object o) {
      return o == this;
    }

    /**
     * @see Object#toString
     */
    public String toString() {
      return ">=";
    }
  }

  /**
   * 'equal to' comparable for table filter
   */
  private static class Equal implements Comparator, Serializable {

    /**
     * @see Comparator#compare
     */
    public int compare(Object obj1, Object obj2) {
      try {
        // Equality goes through compareTo, not equals.
        return ((obj2 != null) && (((Comparable) obj1).compareTo(obj2) != 0))
            ? -1 : 0;
      } catch (Throwable t) {
        return -1;
      }
    }

    /**
     * @see Object#equals
     */
    public boolean equals(Object o) {
      return o == this;
    }

    /**
     * @see Object#toString
     */
    public String toString() {
      return "==";
    }
  }

  /**
   * 'not equal to' comparable for table filter
   */
  private static class NotEqual implements Comparator, Serializable {

    /**
     * @see Comparator#compare
     */
    public int compare(Object obj1, Object obj2) {
      try {
        return ((obj2 != null) && (((Comparable) obj1).compareTo(obj2) == 0))
            ? -1 : 0;
      } catch (Throwable t) {
        return -1;
      }
    }

    /**
     * @see Object#equals
     */
    public boolean equals(Object o) {
      return o == this;
    }

    /**
     * @see Object#toString
     */
    public String toString() {
      return "!=";
    }
  }

  /**
   * 'like' comparator for table filters (case sensitive).
   */
  private static class Like implements Comparator, Serializable {

    /**
     * @see Comparator#compare
     */
    public int compare(Object obj1, Object obj2) {
      // This is plain substring containment: "%" in the value is matched literally. String.valueOf
      // turns a null cell into the text "null", which is then searched like any other cell text.
      String str1 = String.valueOf(obj1);
      String str2 = String.valueOf(obj2);
      return ((obj2 != null) && (str1.indexOf(str2) == -1)) ? -1 : 0;
    }

    /**
     * @see Object#equals
     */
    public boolean equals(Object o) {
      return o == this;
    }

    /**
     * @see Object#toString
     */
    public String toString() {
      return "%";
    }
  }

  /**
   * 'like ignore case' comparator for table filters.
   */
  private static class LikeIgnoreCase implements Comparator, Serializable {

    /**
     * @see Comparator#compare
     */
    public int compare(Object obj1, Object obj2) {
      // Both sides are upper-cased with the default locale, so matches can differ between platform
      // locales.
      String str1 = String.valueOf(obj1).toUpperCase();
      String str2 = String.valueOf(obj2).toUpperCase();
      return ((obj2 != null) && (str1.indexOf(str2) == -1)) ? -1 : 0;
    }

    /**
     * @see Object#equals
     */
    public boolean equals(Object o) {
      return o == this;
    }

    /**
     * @see Object#toString
     */
    public String toString() {
      return "%%";
    }
  }

  /**
   * 'begins with' comparator for table filters (case sensitive).
   */
  private static class Begins implements Comparator, Serializable {

    /**
     * @see Comparator#compare
     */
    public int compare(Object obj1, Object obj2) {
      String str1 = String.valueOf(obj1);
      String str2 = String.valueOf(obj2);
      // This is a prefix test on the toString text of cell and value.
      return ((obj2 != null) && !str1.startsWith(str2)) ? -1 : 0;
    }

    /**
     * @see Object#equals
     */
    public boolean equals(Object o) {
      return o == this;
    }

    /**
     * @see Object#toString
     */
    public String toString() {
      return "^";
    }
  }

  /**
   * 'begins with ignore case' comparator for table filters.
   */
  private static class BeginsIgnoreCase implements Comparator, Serializable {

    /**
     * @see Comparator#compare
     */
    public int compare(Object obj1, Object obj2) {
      String str1 = String.valueOf(obj1).toUpperCase();
      String str2 = String.valueOf(obj2).toUpperCase();
      return ((obj2 != null) && !str1.startsWith(str2)) ? -1 : 0;
    }

    /**
     * @see Object#equals
     */
    public boolean equals(Object o) {
      return o == this;
    }

    /**
     * @see Object#toString
     */
    public String toString() {
      return "^^";
    }
  }

  /**
   * Private criterion cell for filter.
   */
  private static class Criterion implements Serializable {

    /**
     * Comparator to use.
     */
    private Comparator comparator;

    /**
     * Index of column to use when filtering.
     */
    private int columnIndex;

    /**
     * Value to use when compairing a column
     */
    private Object value;

    /**
     * Constructor.
     *
     * @param columnIndex the column index
     * @param comparator the comparator object
     * @param value the value for comparison
     */
    Criterion(int columnIndex, Comparator comparator, Object value) {
      this.comparator = comparator;
      this.columnIndex = columnIndex;
      this.value = value;
    }

    /**
     * Restores the fields and maps a standard comparator back to its shared instance.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      Object std = filterMap.get(String.valueOf(comparator));
      if ((std != null) && (std.getClass() == comparator.getClass())) {
        comparator = (Comparator) std;
      }
    }

    /**
     * Checks to see if the current value meets the criterion.
     *
     * @param sourceValue the value to check
     * @return true if the value meets the criterion
     */
    boolean meetsCriterion(Object sourceValue) {
      try {
        // Any exception from the comparator, including one from a null comparator, counts as not
        // met.
        return comparator.compare(sourceValue, value) == 0;
      } catch (Throwable t) {
        return false;
      }
    }

    /**
     * Checks to see if the current value meets the criterion.
     *
     * @param model the model that contains the column
     * @param rowIndex the row index to look in
     * @return true if the value meets the criterion
     */
    boolean meetsCriterion(TableModel model, int rowIndex) {
      try {
        // If the model throws for this row or column, the row is treated as not meeting the
        // criterion.
        Object object = model.getValueAt(rowIndex, columnIndex);
        return meetsCriterion(object);
      } catch (Throwable t) {
        return false;
      }
    }

    /**
     * Saves the current state of the criterion...
     *
     * @param node where to save the information to...
     * @return true if the criterion is complete and was saved
     * @throws BackingStoreException if a save error occurs and the state could not be saved...
     */
    boolean saveState(Preferences node) throws BackingStoreException {
      // Make sure that this is a criterion that is kinda complete...
      String name = (String) reverseFilterMap.get(comparator);
      // Only the standard comparator instances, with a value that is null, String, Boolean,
      // Integer, Double, Long or Float, are written. Anything else returns false, and the caller
      // reuses the node.
      if (name != null) {
        String saveValue = null;
        String saveType = null;
        if (value == null) {
          // A null value is stored as type "N" with no "value" key. It loads back as null, which
          // matches every row.
          saveType = "N";
        } else if (value instanceof String) {
          saveValue = (String) value;
          saveType = "S";
        } else if (value instanceof Boolean) {
          saveValue = value.toString();
          saveType = "B";
        } else if (value instanceof Integer) {
          saveValue = ((Integer) value).toString();
          saveType = "I";
        } else if (value instanceof Double) {
          saveValue = ((Double) value).toString();
          saveType = "D";
        } else if (value instanceof Long) {
          saveValue = ((Long) value).toString();
          saveType = "L";
        } else if (value instanceof Float) {
          saveValue = ((Float) value).toString();
          saveType = "F";
        }

        if (saveType != null) {
          node.put("name", name);
          node.putInt("index", columnIndex);
          node.put("type", saveType);
          if (saveValue != null) {
            node.put("value", saveValue);
          }
          return true;
        }
      }

      // This is not a completed filter...
      return false;
    }

    /**
     * Loads the current state of the criterion...
     *
     * @param node where to load the information
     * @return true if the criterion was loaded successfully
     * @throws BackingStoreException if a load error occurs and the state could not be loaded...
     */
    boolean loadState(Preferences node) throws BackingStoreException {
      int index = node.getInt("index", -1);
      String name = node.get("name", "");
      Comparator comp = (Comparator) filterMap.get(name);
      // Entries without a non-negative index or with an unknown operator name are rejected before
      // any field changes.
      if ((index >= 0) && (comp != null)) {
        String type = node.get("type", null);
        String stringValue = node.get("value", null);
        Object value = null;
        if (type != null) {
          try {
            // A missing or unparsable number throws here and the entry is rejected. A missing
            // value loads as false for "B" and as null for "S".
            char c = type.charAt(0);
            switch (c) {
              case 'N':
                break;
              case 'S':
                value = stringValue;
                break;
              case 'B':
                value = Boolean.valueOf(stringValue);
                break;
              case 'I':
                value = Integer.valueOf(stringValue);
                break;
              case 'D':
                value = Double.valueOf(stringValue);
                break;
              case 'L':
                value = Long.valueOf(stringValue);
                break;
              case 'F':
                value = Float.valueOf(stringValue);
                break;
              default:
                return false;
            }
          } catch (Throwable t) {
            return false;
          }

          // Everything is ready
          this.columnIndex = index;
          this.comparator = comp;
          this.value = value;
          return true;
        }
      }

      return false;
    }
  }
}
