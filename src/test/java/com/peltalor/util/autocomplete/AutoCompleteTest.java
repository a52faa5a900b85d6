/*
 * Exercises the auto-complete widgets against an in-memory source. The tests cover inline
 * completion in a text field and its combo box, the max input cap, rejection of text that matches
 * nothing, a popup of matches on the event dispatch thread, and saving and loading history through
 * preferences. The source helper adds entries oldest first, so the last argument is the newest,
 * and that is the entry the combo editor starts with.
 */
package com.peltalor.util.autocomplete;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AutoCompleteTest {

	private static AutoSource source(String... newestLast) {
		AutoSource source = new AutoSource("test");
		for (String s : newestLast)
			source.add(s);
		return source;
	}

	@Test
	public void textFieldCompletesInlineAndSelectsTheComboEntry() {
		AutoComboBox combo = new AutoComboBox(source("banana", "apple"));
		// The combo's editor component is an AutoTextField, so typing into it also drives the
		// combo selection.
		AutoTextField field = (AutoTextField) combo.getEditor().getEditorComponent();
		assertEquals("apple", field.getText());

		field.selectAll();
		// Replacing all text with "b" completes to "banana" and selects the typed-ahead tail, 1 to
		// 6, so the next keystroke overwrites only the completion.
		field.replaceSelection("b");
		assertEquals("banana", field.getText());
		assertEquals(1, field.getSelectionStart());
		assertEquals(6, field.getSelectionEnd());
		assertEquals("banana", combo.getSelectedItem());

		// "x" would give "bx", which matches no entry, so the text stays "banana".
		field.replaceSelection("x");
		assertEquals("banana", field.getText());

		AutoTextField capped = new AutoTextField(source("banana"));
		// With a cap of 3, the completion "banana" is cut to "ban".
		capped.setMaxInput(3);
		capped.selectAll();
		capped.replaceSelection("b");
		assertEquals("ban", capped.getText());
	}

	@Test
	public void strictFieldDropsAPastedMismatchAndSelectsTheCompletedTail() {
		AutoTextField field = new AutoTextField(source("apple"));
		// Selection 2 to 5 covers "ple". Pasting "xyz" would give "apxyz", which matches nothing,
		// so both the text and the selection come back unchanged.
		field.select(2, 5);
		field.replaceSelection("xyz");
		assertEquals("apple", field.getText());
		assertEquals(2, field.getSelectionStart());
		assertEquals(5, field.getSelectionEnd());
	}

	@Test
	public void comboTextFieldPopsUpMatchesAndTakesAPick() throws Exception {
		// Runs on the event dispatch thread because a visible frame and a popup are created.
		SwingUtilities.invokeAndWait(() -> {
			AutoComboTextField field = new AutoComboTextField(source("apricot", "banana", "apple"));
			JFrame frame = new JFrame();
			frame.add(field);
			frame.pack();
			frame.setVisible(true);
			try {
				// Auto complete is off by default, so no popup shows until it is turned on.
				field.setText("ap");
				assertFalse(field.isPopupVisible());
				// The flag is static, so the finally block switches it back off to keep it from
				// leaking into other tests.
				AutoComboTextField.setAutoComplete(true);
				field.setText("ap");
				assertTrue(field.isPopupVisible());
				JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
				// Only "apple" and "apricot" start with "ap", and the newest, "apple", is listed
				// first.
				assertEquals(2, popup.getComponentCount());
				JMenuItem first = (JMenuItem) popup.getComponent(0);
				assertEquals("apple", first.getText());
				first.doClick();
				assertEquals("apple", field.getText());
				assertFalse(field.isPopupVisible());
			} finally {
				AutoComboTextField.setAutoComplete(false);
				frame.dispose();
			}
		});
	}

	@Test
	public void historyIsSavedAndLoadedInOrder() throws Exception {
		AutoSource saved = PersistantAutoSourceFactory.getInstance().getAutoSource("history");
		// Twelve entries are added, and the loaded list must match in full and in order, with the
		// newest, e11, first.
		for (int i = 0; i < 12; i++)
			saved.add("e" + i);
		Preferences node = Preferences.userRoot().node("autoCompleteTest");
		PersistantAutoSourceFactory.getInstance().saveState(node);

		AutoSource loaded = new AutoSource("history");
		loaded.loadState(node.node(PersistantAutoSourceFactory.NODE_NAME));
		assertArrayEquals(saved.toArray(), loaded.toArray());
		assertEquals("e11", loaded.getFirst());
		// Removes the test node so the shared user preference store keeps no leftovers.
		node.removeNode();
	}
}
