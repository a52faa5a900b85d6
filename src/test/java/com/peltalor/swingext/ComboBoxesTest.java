/*
 * Checks FormComboBox and DisplayableObjectComboBox through their FormTextField editors, feeding
 * edits, action events and focus events straight to the editor rather than through a shown window.
 * FormComboBox is checked for strict type-ahead, a single change report on focus loss, going
 * inactive, focus ownership and keeping a selection with no model; DisplayableObjectComboBox for
 * completing on a DisplayableObject's short name, showing the <Any> wildcard for a null selection,
 * and its renderers.
 */
package com.peltalor.swingext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltalor.swingext.CompletionModelTest.City;
import com.peltalor.util.DisplayableObjectComboBoxModel;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

public class ComboBoxesTest {

    private static FormTextField editor(FormComboBox combo) {
        return (FormTextField) combo.getEditor().getEditorComponent();
    }

    /**
     * Replaces the whole text in one edit, the way typing over a full selection would.
     */
    private static void type(JTextField field, String text) {
        field.selectAll();
        field.replaceSelection(text);
    }

    @Test
    public void formComboTypesAheadStrictlyAndReportsTheChange() {
        FormComboBox combo = new FormComboBox(new Object[] { "Arial", "Courier", "Dialog" }, 12);
        combo.setEditable(true);
        combo.setStrictCompletionEnabled(true);
        List<Object> changes = new ArrayList<>();
        // Collects the value of each field change event, to show how many are fired and with what.
        combo.addFieldChangeListener(e -> changes.add(e.getValue()));
        FormTextField editor = editor(combo);
        assertEquals(12, editor.getColumns());

        // Focus events go to the editor directly, so no window or real focus is needed.
        editor.processFocusEvent(new FocusEvent(editor, FocusEvent.FOCUS_GAINED));
        type(editor, "C");
        // Typing C completes to Courier, the only entry beginning with C.
        assertEquals("Courier", editor.getText());
        editor.replaceSelection("x");
        // Strict completion refuses an edit that would leave text matching no entry, so Courier
        // stays.
        assertEquals("Courier", editor.getText());
        // Fires the editor's action, which commits the text as the combo's selection.
        editor.postActionEvent();
        assertEquals("Courier", combo.getSelectedItem());
        editor.processFocusEvent(new FocusEvent(editor, FocusEvent.FOCUS_LOST));
        // Exactly one change is reported, with the committed value, once focus leaves.
        assertEquals(List.of("Courier"), changes);

        combo.setActive(false);
        assertFalse(combo.isEnabled());
        assertFalse(combo.isEditable());
        assertFalse(combo.isFocusable());
    }

    @Test
    public void formComboHasFocusOnlyWhenItOrItsEditorHasIt() {
        FormComboBox combo = new FormComboBox(new Object[] { "Arial", "Courier" });
        combo.setEditable(true);
        Component[] owner = { new JTextField() };
        KeyboardFocusManager old = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Fakes the focus owner through an overridden getFocusOwner, so no real focus is needed;
        // the old manager is put back in finally so later tests are not affected.
        KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager() {
            public Component getFocusOwner() {
                return owner[0];
            }
        });
        try {
            assertFalse(combo.hasGotFocus());
            owner[0] = editor(combo);
            assertTrue(combo.hasGotFocus());
        } finally {
            KeyboardFocusManager.setCurrentKeyboardFocusManager(old);
        }
    }

    @Test
    public void formCombosGivenNoModelKeepTheirOwnSelection() {
        FormComboBox first = new FormComboBox(), second = new FormComboBox();
        for (FormComboBox combo : new FormComboBox[] { first, second }) {
            combo.setEditable(true);
            // The cast picks the ComboBoxModel overload of setModel for the null argument.
            combo.setModel((ComboBoxModel) null);
        }
        first.setSelectedItem("Arial");
        assertEquals("Arial", first.getSelectedItem());
        assertNull(second.getSelectedItem());
    }

    private static DisplayableObjectComboBox cities(City... cities) {
        DefaultListModel<City> model = new DefaultListModel<>();
        for (City c : cities)
            model.addElement(c);
        // Built with the WILDCARD_ANY option, under which the tests below expect a null selection
        // to show as <Any>.
        return new DisplayableObjectComboBox(model, 8, DisplayableObjectComboBoxModel.WILDCARD_ANY);
    }

    @Test
    public void displayableComboCompletesByNameWithAWildcard() {
        City lon = new City("LON", "London"), par = new City("PAR", "Paris");
        DisplayableObjectComboBox combo = cities(lon, par);
        FormTextField editor = editor(combo);

        type(editor, "P");
        // The editor shows the short name PAR, not Paris, and committing selects the City object
        // itself.
        assertEquals("PAR", editor.getText());
        editor.postActionEvent();
        assertSame(par, combo.getSelectedItem());

        combo.setSelectedItem(null);
        assertNull(combo.getSelectedItem());
        assertEquals("<Any>", editor.getText());

        JList<Object> list = new JList<>();
        // Renderer 1 shows the full name; the combo's own renderer shows the short name, as the
        // editor does.
        assertEquals("Paris", ((javax.swing.JLabel) new DisplayableObjectListCellRenderer(1)
                .getListCellRendererComponent(list, par, 0, false, false)).getText());
        assertEquals("LON", ((javax.swing.JLabel) combo.getRenderer()
                .getListCellRendererComponent(list, lon, 0, false, false)).getText());
    }

    @Test
    public void clearingTheDisplayableComboSelectsTheWildcard() {
        City par = new City("PAR", "Paris");
        DisplayableObjectComboBox combo = cities(new City("LON", "London"), par);
        combo.setSelectedItem(par);
        FormTextField editor = editor(combo);

        editor.selectAll();
        // Runs the editor's backspace action over the whole selection, clearing the text as a user
        // would.
        editor.getActionMap().get("delete-previous").actionPerformed(new ActionEvent(editor, 0, ""));
        assertEquals("", editor.getText());
        editor.postActionEvent();
        // Committing empty text selects null, which the editor then shows as the wildcard text.
        assertNull(combo.getSelectedItem());
        assertEquals("<Any>", editor.getText());
    }
}
