/*
 * Tests GUIGrid through a subclass whose settings hooks give a fixed column order and font-size
 * limits. The first test checks the column order, that fonts are clamped to the limits, the
 * font-sizes property event, and a save and load through Preferences. The second test runs the
 * set-font action while a timer presses OK in the window it shows. tearDown closes every window
 * after each test.
 */
package com.peltalor.swingext.guigrid;

import static org.junit.Assert.assertEquals;

import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.junit.After;
import org.junit.Test;

public class GUIGridTest {

	/**
	 * A caller's grid: its settings put the columns in the order 1, 0.
	 */
	static class TestGrid extends GUIGrid {
		/**
		 * One grid named guitest with columns A and B over a one-row model holding 1 and 2; the
		 * settings hook below matches on that name.
		 */
		TestGrid() {
			super(new GridDefinition("guitest", Color.white, Color.black,
					new ColumnDefinition[] {col("A"), col("B")}), new DefaultTableModel(new Object[][] {{1, 2}}, new Object[] {"A", "B"}));
		}

		/**
		 * Returns the column-order setting only for the grid named guitest; any other name gets
		 * null.
		 */
		public String getDefaultGridDefinitionsSettions(String gridName) {
			return "guitest".equals(gridName) ? "1:0" : null;
		}

		/**
		 * These limits are what the first test sees before setFontSizes: the minimum reads 6 and a
		 * 60-point font is cut to 30.
		 */
		protected int getMinimumFontSizeFromSettings() {
			return 6;
		}

		protected int getMaximumFontSizeFromSettings() {
			return 30;
		}
	}

	private static ColumnDefinition col(String name) {
		return new ColumnDefinition(name, name, name, 5, SwingConstants.LEFT, SwingConstants.LEFT);
	}

	@After
	public void tearDown() {
		// Disposes every window, the frame and any dialog left open included, so none outlive the
		// test that made them.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	@Test
	public void fontManagementAndPerNameLayout() throws Exception {
		TestGrid grid = new TestGrid();
		// Scrollable columns come out B then A, the order the settings hook gives, not the model
		// order.
		List<TableColumn> columns = grid.getScrollableColumns();
		assertEquals("B", columns.get(0).getIdentifier());
		assertEquals("A", columns.get(1).getIdentifier());

		assertEquals(6, grid.getMinimumFontSize());
		// 60 points exceeds the maximum of 30 from the hook, so the grid keeps a 30-point font.
		grid.setFont(grid.getFont().deriveFont(60f));
		assertEquals(30, grid.getFont().getSize());
		final int[] events = new int[1];
		// The one-element array lets the lambda count events, since a captured local must be
		// effectively final.
		grid.addPropertyChangeListener(GUIGrid.FONT_SIZES_PROPERTY, e -> events[0]++);
		// Narrowing the range to 8 through 12 pulls the current 30-point font down to 12 and fires
		// FONT_SIZES_PROPERTY exactly once.
		grid.setFontSizes(8, 12);
		assertEquals(12, grid.getFont().getSize());
		assertEquals(1, events[0]);

		// A fresh grid that loads this node must match the saved font and the limits 8 and 12, not
		// the hook's 6 and 30.
		Preferences node = Preferences.userRoot().node("guigridtest");
		grid.saveState(node);
		TestGrid other = new TestGrid();
		other.loadState(node);
		assertEquals(grid.getFont(), other.getFont());
		assertEquals(8, other.getMinimumFontSize());
		assertEquals(12, other.getMaximumFontSize());
	}

	@Test(timeout = 20000)
	public void setFontActionOpensFontDialog() {
		TestGrid grid = new TestGrid();
		JFrame frame = new JFrame();
		frame.getContentPane().add(grid);
		frame.setSize(300, 200);
		frame.setVisible(true);
		// Fires on the event dispatch thread every 200 ms, looking for a showing window other than
		// the frame that holds an OK button; the timer stops before the click so it never presses
		// twice.
		Timer timer = new Timer(200, e -> {
			for (Window w : Window.getWindows()) {
				JButton ok = w.isShowing() && w != frame ? findButton(w, "OK") : null;
				if (ok != null) {
					((Timer) e.getSource()).stop();
					ok.doClick();
				}
			}
		});
		timer.start();
		Font font = grid.getFont();
		// Called from the test thread; the asserts below read the grid after the timer has pressed
		// OK, and the 20 second timeout fails the test if no such button ever turns up.
		grid.getActions().get(GUIGrid.SET_FONT_ACTION).actionPerformed(new ActionEvent(this, 0, null));
		// OK applies the dialog's settings: the current font and its size as both limits
		assertEquals(font, grid.getFont());
		assertEquals(font.getSize(), grid.getMinimumFontSize());
		assertEquals(font.getSize(), grid.getMaximumFontSize());
	}

	/**
	 * Depth-first search of the component tree for the first JButton whose text equals the given
	 * text; returns null if none matches.
	 */
	private static JButton findButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			if (child instanceof Container) {
				JButton found = findButton((Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
