/*
 * Checks ListCompletionModel's prefix lookup, wrap-around stepping and change events, and
 * DisplayableObjectListCompletionModel matching on a chosen display name; City is also used by
 * ComboBoxesTest.
 */
package com.peltalor.swingext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltalor.util.DisplayableObject;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.junit.Test;

public class CompletionModelTest {

    /**
     * A DisplayableObject with its code as short name and its name as full name.
     */
    static class City implements DisplayableObject {
        final String code, name;
        City(String code, String name) { this.code = code; this.name = name; }
        public String getShortDisplayName() { return code; }
        public String getFullDisplayName() { return name; }
    }

    @Test
    public void listModelLooksUpByPrefixAndReportsListChanges() {
        DefaultListModel<String> cities = new DefaultListModel<>();
        cities.addElement("LONDON");
        cities.addElement("LISBON");
        cities.addElement("PARIS");
        ListCompletionModel model = new ListCompletionModel(cities);
        AtomicInteger changes = new AtomicInteger();
        model.addChangeListener(e -> changes.incrementAndGet());

        // Matching ignores case by default, so li finds LISBON.
        assertEquals("LISBON", model.findMatch("li"));
        assertEquals("LISBON", model.getEntryAfter("LONDON"));
        // Stepping wraps: before LONDON, the first entry, comes PARIS, the last, and after PARIS
        // comes LONDON.
        assertEquals("PARIS", model.getEntryBefore("LONDON"));
        assertEquals("LONDON", model.getEntryAfter("PARIS"));
        assertNull(model.findMatch("x"));

        model.setCaseSensitive(true);
        assertNull(model.findMatch("li"));
        // Turning on case sensitivity fires one change event, and adding to the underlying list
        // fires another.
        assertEquals(1, changes.get());
        cities.addElement("LIMA");
        assertEquals(2, changes.get());
    }

    /** With the list model taken away, stepping finds no entry. */
    @Test
    public void steppingWithoutAListFindsNothing() {
        ListCompletionModel model = new ListCompletionModel(new String[] { "LONDON" });
        // The cast picks the ListModel overload of setList for null.
        model.setList((ListModel) null);
        assertNull(model.getEntryAfter("L"));
        assertNull(model.getEntryBefore("L"));
    }

    @Test
    public void displayableModelMatchesTheShownName() {
        Object[] values = { "Any", new City("LON", "London"), new City("PAR", "Paris") };
        // The second argument picks the display name matched on: 1 the full name, 0 the short
        // name.
        DisplayableObjectListCompletionModel full = new DisplayableObjectListCompletionModel(values, 1);
        DisplayableObjectListCompletionModel shortNames = new DisplayableObjectListCompletionModel(values, 0);

        assertEquals(values[2], full.findMatch("pa"));
        assertEquals("Paris", full.getStringValue(full.findMatch("pa")));
        assertEquals(values[1], shortNames.findMatch("LO"));
        // Lond is no prefix of the short name LON, so nothing matches.
        assertNull(shortNames.findMatch("Lond"));
        // The plain string Any is not matched, though its text starts with An.
        assertNull(full.findMatch("An"));
    }
}
