package com.peltalor.swingext.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * Patches a shortfall in <code>JTable</code>.
 * Weak cell editing:
 * 1) Click table
 * 2) Single-click on a cell that is editable
 * 3) Click on another cell in the table
 * 4) Return to the table and notice that the cell you were editing still has a "selected" highlight on it
 * (since the edit never stopped).
 * 5) Double-click on a new cell.
 * <p/>
 * Strong cell editing will apply any cell-editing updates the moment you leave that table.
 */
public final class StrongCellEditingGenerator {

  /**
   * Disallow instantiation.
   */
  private StrongCellEditingGenerator() {
    super();
  }

  /**
   * Decorates the table so that cell editing stops when focus leaves it.
   */
  public static void decorate(JTable t) throws IllegalArgumentException {
    // Validate that the table wasn't null...
    if (t == null) {
      throw new IllegalArgumentException("attempt to decorate a 'null' JTable");
    }

    t.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        // Without a cell editor no edit is in progress.
        if (t.getCellEditor() == null) {
          return;
        }

        // Focus going anywhere except into the editor component ends the edit at once.
        // stopCellEditing may refuse, and then editing continues.
        if (e.getOppositeComponent() != t.getEditorComponent()) {
          t.getCellEditor().stopCellEditing();
          return;
        }

        // At this point, we have to validate cell focus
        // loss when the user tabs out of the cell

        // Focus moved from the table into the editor, so the edit is stopped later, when the
        // editor component loses focus.
        Component comp = t.getEditorComponent();
        comp.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            // The listener removes itself first, so repeated edits do not stack listeners on the
            // component.
            comp.removeFocusListener(this);
            if (t.getCellEditor() != null) {
              t.getCellEditor().stopCellEditing();
            }
          }
        });
      }
    });
  }

  /**
   * main() method for testing
   */
  public static void main(String[] args) {
    JTable t = new JTable(3, 10);
    StrongCellEditingGenerator.decorate(t);

    JFrame fm = new JFrame("test table...");
    fm.getContentPane().setLayout(new BorderLayout());
    // The text area gives focus somewhere to go outside the table.
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        new JScrollPane(new JTextArea("text area")), new JScrollPane(t));
    fm.getContentPane().add(split, BorderLayout.CENTER);
    fm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    fm.setSize(500, 500);
    fm.setVisible(true);
  }
}
