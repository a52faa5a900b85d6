/*
 * Runs LogComponent in a real JFrame against a fake DingoPlayer whose items record each play in a
 * shared list. Tests drive it through table action-map entries, synthetic mouse and key events,
 * toolbar buttons, popups and dialogs. Every Swing change goes through edt, which blocks in
 * invokeAndWait, and results that arrive later, such as background loading, playing and proxied
 * menu actions, are polled with waitUntil. The find, shown and button helpers walk live component
 * trees by class or text, so the tests depend on the order and labels of components. Each test
 * builds its frame with open, and close disposes it afterwards.
 */
package com.peltalor.util.dingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the replay window as a host program does; the host's player, items and logged object are
 * the small fakes below.
 */
public class LogComponentTest {

	/**
	 * Gives the enum editor a property with two values to switch between.
	 */
	public enum Side { BUY, SELL }

	/** The logged object. */
	public static class Order {
		/**
		 * The defaults of 1, a and SELL are the starting values the editor tests check.
		 */
		private int qty = 1;
		private String[] tags = { "a" };
		private Side side = Side.SELL;

		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		/**
		 * Marks tags as view-only, so its String[] editor is shown but not editable.
		 */
		@dingo(viewOnly = true)
		public String[] getTags() { return tags; }
		public void setTags(String[] tags) { this.tags = tags; }
		/**
		 * Names SideBox as the editor for this property; the test then finds a SideBox in the
		 * frame.
		 */
		@dingo(displayClass = SideBox.class)
		public Side getSide() { return side; }
		public void setSide(Side side) { this.side = side; }
	}

	public static class SideBox extends EnumComponent<Side> {
		/**
		 * The choices are both Side values, in declaration order.
		 */
		public SideBox() { super(Side.values()); }
		/**
		 * Left empty, so a change to the Order's side can only come through the surrounding
		 * editor.
		 */
		@Override
		protected void selectionSetTo(Object selection) {}
	}

	/**
	 * Play item driven by its text: play records the text and fails when it starts with fail,
	 * match tests the whole text against the pattern, and the filter value alternates with
	 * sequence parity.
	 */
	static class Item implements DingoPlayItem {
		final Player player;
		final DingoLogHeader header;
		final String text;
		final Order order = new Order();
		String message, failure;
		boolean enabled = true;

		Item(Player player, long seq, String text, long time) {
			this.player = player;
			this.text = text;
			// Every item is tagged as received; the table shows this tag as recd in column 5.
			header = new DingoLogHeader(seq, 0, new Date(time), MessageLogger.LogMessageTag.RECEIVED_MESSAGE);
			// Built once here so the message reflects the Order's starting values before any edit.
			reCreateMessage();
		}
		public boolean play() { player.played.add(text); return !text.startsWith("fail"); }
		public boolean match(Pattern p) { return p.matcher(text).matches(); }
		public Date getTimeStamp() { return header.getTimeStamp(); }
		public DingoLogHeader getHeader() { return header; }
		public Object getObject() { return order; }
		public String getOriginalMessage() { return message; }
		/**
		 * Called after a property edit; with text beta and qty set to 7 it gives beta qty=7
		 * side=SELL.
		 */
		public void reCreateMessage() { message = text + " qty=" + order.getQty() + " side=" + order.getSide(); }
		public DingoPlayer getLogPlayer() { return player; }
		/**
		 * Sequences 0 and 2 give A0, and 1 and 3 give A1; the filter test enters A1 and expects
		 * the unplayed A0 item to be removed.
		 */
		public boolean isFilteredOut(DingoFilter filter) { return filter.isFilteredOut("acct", "A" + header.getSequence() % 2); }
		/**
		 * The copy keeps sequence, text and time but gets a new Order with default values, a
		 * rebuilt message and enabled set to true.
		 */
		public DingoPlayItem copy() { return new Item(player, header.getSequence(), text, getTimeStamp().getTime()); }
		public String getFailureReason() { return failure; }
		public void setFailureReason(String reason) { failure = reason; }
		public boolean isEnabled() { return enabled; }
		public void setEnabled(boolean flag) { enabled = flag; }
		public String toString() { return text; }
	}

	/** Gives its items by sequence number; item i is logged i * gap ms after the first. */
	static class Player implements DingoPlayer {
		/**
		 * Items not yet handed out; getLogItem removes them from the front.
		 */
		final LinkedList<Item> toLoad = new LinkedList<Item>();
		/**
		 * Synchronized so the test thread can read it while items may be played on another thread.
		 */
		final List<String> played = Collections.synchronizedList(new ArrayList<String>());
		final List<DingoPlayItem> saved = new ArrayList<DingoPlayItem>();
		File saveDir;
		/**
		 * Makes only the next save throw, because save clears the flag first; a failing save of
		 * two items therefore still stores one.
		 */
		boolean failSave;

		Player(long gap, String... texts) {
			for (int i = 0; i < texts.length; i++) {
				// Times start at 1000000 ms and grow by gap, so gap 300 with four items spans 900
				// ms.
				toLoad.add(new Item(this, i, texts[i], 1000000 + i * gap));
			}
		}
		public DingoPlayItem getLogItem(int index) {
			// Gives the head item only when index equals its sequence, otherwise null; because
			// each item is removed, it is handed out once and only in order.
			return !toLoad.isEmpty() && toLoad.peek().header.getSequence() == index ? toLoad.poll() : null;
		}
		public List<LogPlayerItemCreator> getCreators() {
			return Collections.<LogPlayerItemCreator>singletonList(new LogPlayerItemCreator() {
				// Items made here have the text new, which the add test looks for, and time 0.
				public DingoPlayItem createReceived(long sequence) { return new Item(Player.this, sequence, "new", 0); }
				// This text is the menu entry the popup test clicks.
				public String toString() { return "order"; }
			});
		}
		public String getDingoPlayerName() { return "fake"; }
		public boolean hasMoreToLoad() { return !toLoad.isEmpty(); }
		public void save(DingoPlayItem item) throws IOException {
			if (failSave) {
				failSave = false;
				throw new IOException("disk full");
			}
			saved.add(item);
		}
		public boolean setLoadDirectory(File dir) { return true; }
		public void setSaveDirectory(File dir) { saveDir = dir; }
		public String[] getFilterKeys() { return new String[] { "acct" }; }
		/**
		 * Both names are fake, the label the popup test opens and the key it looks up in
		 * MessageLogger.getLogs().
		 */
		public String toString() { return "fake"; }
	}

	/**
	 * Made absolute once and used as both the constructor directory and the load directory.
	 */
	private static final File DIR = new File("target/dingo-logs").getAbsoluteFile();
	private LogComponent component;
	private JFrame frame;
	private JTable table;
	private DingoTableModel model;

	@After
	public void close() throws Exception {
		// Disposing after each test keeps old frames from being found by shown, which only
		// searches showing windows.
		edt(() -> frame.dispose());
	}

	private static void edt(Runnable r) throws Exception {
		// Returns only after r has run on the event thread, so the lines after it see its effects;
		// an exception in r arrives wrapped in InvocationTargetException.
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Polls up to 200 times, 25 ms apart, about 5 s in all, then asserts, which fails the test if
	 * the condition is still false.
	 */
	private static void waitUntil(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
		}
		// Drains the event queue once more, so events queued by background work are handled before
		// the final check.
		edt(() -> {});
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Depth-first search returning the first showing component of the type; a hidden match is
	 * passed over, but its children are still searched.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c) && c.isShowing()) {
			return type.cast(c);
		}
		// A JMenu keeps its items in its popup rather than as children, so getMenuComponents is
		// used to reach them.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			T found = find(child, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Searches every showing window, dialogs included, and returns the first match in
	 * Window.getWindows order.
	 */
	private static <T> T shown(Class<T> type) {
		for (Window w : Window.getWindows()) {
			T found = w.isShowing() ? find(w, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Finds a button by exact text anywhere under c, showing or not; a JMenu is itself a button,
	 * so it can be returned by its own label, and otherwise its items are searched.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			AbstractButton b = child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
					? (AbstractButton) child : child instanceof Container ? button((Container) child, text) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Builds the component on the event thread, optionally starting a load before the panel is in
	 * a window, then waits until the table holds every item when loading, or stays empty
	 * otherwise.
	 */
	private void open(final Player player, final boolean load) throws Exception {
		// Counted before building, because loading drains toLoad.
		final int items = player.toLoad.size();
		edt(() -> {
			component = new LogComponent(new DingoPlayer[] { player }, DIR, new DingoStatusComponent(null));
			if (load) {
				// Loading starts before the panel is in a window.
				component.setLoadDirectory(DIR);
			}
			frame = new JFrame();
			frame.add(component);
			frame.pack();
			frame.setVisible(true);
		});
		// Looked up after edt returns, when the frame is already visible, so the showing check in
		// find passes.
		table = find(frame, JTable.class);
		model = (DingoTableModel) table.getModel();
		waitUntil(() -> model.getRowCount() == (load ? items : 0));
	}

	private void action(String name) throws Exception {
		// Runs a table action by its action-map key, passing a null event.
		edt(() -> table.getActionMap().get(name).actionPerformed(null));
	}

	private void select(int row) throws Exception {
		edt(() -> table.setRowSelectionInterval(row, row));
	}

	private void click(int row, int column, int button) throws Exception {
		edt(() -> {
			Rectangle r = table.getCellRect(row, column, true);
			// Clicks one pixel inside the cell with a click count of 1; BUTTON1 sets breakpoints
			// in column 0, and BUTTON3 opens the popup.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 1, r.y + 1, 1, false, button));
		});
	}

	private Component rendered(int row, int column) {
		// Uses the table's own prepareRenderer, so the per-row colours and fonts seen here are the
		// ones the table would paint.
		return table.prepareRenderer(table.getCellRenderer(row, column), row, column);
	}

	private List<Object> rows() {
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < model.getRowCount(); i++) {
			// Column 3 holds the item text, so rows lists the texts in table order.
			result.add(model.getValueAt(i, 3));
		}
		return result;
	}

	@Test
	public void replayWindowLoadsAndEditsProperties() throws Exception {
		// Gap 0 gives both items the same time stamp.
		open(new Player(0, "alpha", "beta"), true);
		assertEquals(Arrays.asList("alpha", "beta"), rows());
		assertEquals("recd", model.getValueAt(1, 5));
		select(1);
		// The underlying list model gives the row's Item, whose Order the editors below change.
		Item item = (Item) model.getModel().getElementAt(1);
		final IntegerSpinner qty = find(frame, IntegerSpinner.class);
		// Setting the spinner writes through to the Order and refreshes the message shown in the
		// text area.
		edt(() -> qty.setValue(7));
		assertEquals(7, item.order.getQty());
		assertEquals("beta qty=7 side=SELL", find(frame, JTextArea.class).getText());
		// A view-only String[] property cannot be edited.
		assertFalse(find(frame, DingoStringArrayComponent.class).isEditable());
		// The enum editor shows the property's value and sets it.
		final SideBox side = find(frame, SideBox.class);
		assertEquals(Side.SELL, side.getSelectedItem());
		// The editor is named after the property, Side from getSide.
		assertEquals("Side", side.getName());
		edt(() -> side.setSelectedItem(Side.BUY));
		assertEquals(Side.BUY, item.order.getSide());
		assertEquals("beta qty=7 side=BUY", find(frame, JTextArea.class).getText());
	}

	@Test
	public void playStepsStopsAtBreakpointsAndPacesInRealTime() throws Exception {
		// Items are 300 ms apart, and fail b returns false from play.
		Player player = new Player(300, "a", "fail b", "c", "d");
		open(player, true);
		// A left click in column 0 of row 2 sets a breakpoint, kept as sequence number 2.
		click(2, 0, MouseEvent.BUTTON1);
		assertEquals(Arrays.asList(2L), model.getBreakpoints());
		// STEP plays only the next row, a.
		action("STEP");
		waitUntil(() -> !model.isPlaying());
		assertEquals(Arrays.asList("a"), player.played);
		// PLAY continues from row 1; it stops with row 2 next, so c is not played, and fail b is
		// recorded as the one failure.
		action("PLAY");
		waitUntil(() -> !model.isPlaying());
		assertEquals(Arrays.asList("a", "fail b"), player.played);
		assertEquals(2, model.getRowToBePlayed());
		assertEquals(1, model.getFailures().getSize());
		// the breakpoint strip: played, failed, breakpoint
		assertEquals(Color.GREEN, rendered(0, 0).getBackground());
		assertEquals(Color.ORANGE, rendered(1, 0).getBackground());
		assertEquals(Color.RED, rendered(2, 0).getBackground());

		final JCheckBox realTime = find(find(frame, JToolBar.class), JCheckBox.class);
		// Real-time pacing waits the logged gap between items; c and d are 300 ms apart, and the
		// assert allows 50 ms of slack.
		edt(() -> realTime.doClick());
		long start = System.currentTimeMillis();
		action("PLAY");
		waitUntil(() -> !model.isPlaying());
		assertTrue(System.currentTimeMillis() - start >= 250);
		assertEquals(Arrays.asList("a", "fail b", "c", "d"), player.played);
	}

	@Test
	public void searchAndBreakpointsByRegexIncludeTheFirstRow() throws Exception {
		// Rows 0 and 3 contain alph; the second SEARCH moves on from the selected row 0 to row 3.
		open(new Player(0, "alpha", "beta", "gamma", "alpha2"), true);
		final JTextField regexp = find(find(frame, JToolBar.class), JTextField.class);
		edt(() -> regexp.setText("alph"));
		// A search with no selection finds row 0.
		action("SEARCH");
		assertEquals(0, table.getSelectedRow());
		action("SEARCH");
		assertEquals(3, table.getSelectedRow());
		// Row 0 gets a breakpoint too.
		action("ADD_ALL_BREAKPOINTS");
		assertEquals(Arrays.asList(0L, 3L), model.getBreakpoints());
	}

	@Test
	public void breakpointListSelectsItsRowAndRemovesAll() throws Exception {
		open(new Player(0, "a", "b", "c"), true);
		edt(() -> {
			// Sets breakpoints directly in the model, on the event thread.
			model.toggleBreakpoint(0);
			model.toggleBreakpoint(2);
		});
		select(1);
		// BREAKPOINT opens the breakpoint list as a DingoBreakPointDlg, which shown finds among
		// the showing windows.
		action("BREAKPOINT");
		final JDialog dialog = shown(DingoBreakPointDlg.class);
		final JTable list = find(dialog, JTable.class);
		assertEquals(2, list.getRowCount());
		// Column 2 of the list shows the item text; the second breakpoint belongs to c.
		assertEquals("c", list.getValueAt(1, 2));
		// The breakpoint on row 0 selects row 0.
		edt(() -> list.setRowSelectionInterval(0, 0));
		assertEquals(0, table.getSelectedRow());
		// One click clears both the list and the model's breakpoints.
		edt(() -> button(dialog, "remove all").doClick());
		assertEquals(0, list.getRowCount());
		assertTrue(model.getBreakpoints().isEmpty());
	}

	@Test
	public void resequenceKeepsBreakpointsOnTheirItems() throws Exception {
		open(new Player(0, "a", "b", "c"), true);
		select(2);
		// Cuts c, then pastes with row 0 selected, which inserts before that row and gives c, a,
		// b.
		action("CUT");
		select(0);
		action("PASTE");
		assertEquals(Arrays.asList("c", "a", "b"), rows());
		edt(() -> {
			// The breakpoint is expected to end up on a, so 0 names a's old sequence number, not
			// the row c now occupies; resequence renumbers the rows and the breakpoint moves with
			// a.
			model.toggleBreakpoint(0);
			component.resequence();
		});
		// "a" is now row 1, so its breakpoint is sequence 1.
		assertEquals(Arrays.asList(1L), model.getBreakpoints());
	}

	@Test
	public void filterDialogRemovesUnplayedItemsThatDoNotMatch() throws Exception {
		// Opens without loading, so the listener below can be attached before any row arrives.
		open(new Player(0, "a", "b", "c", "d"), false);
		// Rows are added and removed on the event thread only.
		final List<Boolean> onEdt = Collections.synchronizedList(new ArrayList<Boolean>());
		// Records, for each insertion or removal, whether it ran on the event thread.
		model.getModel().addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) { onEdt.add(SwingUtilities.isEventDispatchThread()); }
			public void intervalRemoved(ListDataEvent e) { onEdt.add(SwingUtilities.isEventDispatchThread()); }
			public void contentsChanged(ListDataEvent e) {}
		});
		// Loading starts only now, so all four insertions reach the listener.
		edt(() -> component.setLoadDirectory(DIR));
		waitUntil(() -> model.getRowCount() == 4);
		assertEquals(Arrays.asList(true, true, true, true), onEdt);
		action("STEP");
		waitUntil(() -> !model.isPlaying());
		// The filter dialog is answered by a Swing timer that types A1 and presses Ok; its events
		// run while the click that opened the dialog is still waiting inside invokeAndWait.
		Timer timer = new Timer(50, e -> {
			DingoFilterDialog dialog = shown(DingoFilterDialog.class);
			if (dialog != null) {
				find(dialog, JTextField.class).setText("A1");
				button(dialog, "Ok").doClick();
			}
		});
		timer.start();
		List<AbstractButton> tools = new ArrayList<AbstractButton>();
		for (Component c : find(frame, JToolBar.class).getComponents()) {
			if (c instanceof AbstractButton) {
				tools.add((AbstractButton) c);
			}
		}
		// The last toolbar button is the filter button.
		edt(() -> tools.get(tools.size() - 1).doClick());
		timer.stop();
		// a (A0) was played and stays; c (A0) goes.
		waitUntil(() -> rows().equals(Arrays.asList("a", "b", "d")));
		// The fifth entry is the removal of c, also made on the event thread.
		assertEquals(Arrays.asList(true, true, true, true, true), onEdt);
	}

	@Test
	public void searchBreakpointAndFilterButtonsCanBeSeen() throws Exception {
		// A player with no items, since only the toolbar is needed.
		open(new Player(0), false);
		Component[] tools = find(frame, JToolBar.class).getComponents();
		// the last three: search, add breakpoints, filter
		for (int i = tools.length - 3; i < tools.length; i++) {
			Icon icon = ((AbstractButton) tools[i]).getIcon();
			// Paints each icon into a transparent ARGB image so its pixels can be read.
			BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			icon.paintIcon(null, image.getGraphics(), 0, 0);
			// Shifting by 24 leaves the alpha byte; 255 means the icon drew an opaque pixel at
			// (10, 10).
			assertEquals(255, image.getRGB(10, 10) >>> 24);
		}
	}

	@Test
	public void rowsAreCopiedPastedClonedCutDeletedDisabledAndAdded() throws Exception {
		open(new Player(0, "a", "b", "c"), true);
		select(0);
		// Copy leaves the row in place; pasting with row 2 selected inserts before it, giving a,
		// b, a, c.
		action("COPY");
		select(2);
		action("PASTE");
		assertEquals(Arrays.asList("a", "b", "a", "c"), rows());
		select(1);
		// CLONE inserts a copy right after the selected row.
		action("CLONE");
		assertEquals(Arrays.asList("a", "b", "b", "a", "c"), rows());
		// Cutting three rows at once leaves a and c.
		edt(() -> table.setRowSelectionInterval(1, 3));
		action("CUT");
		assertEquals(Arrays.asList("a", "c"), rows());
		select(0);
		edt(() -> {
			// The Delete key is sent straight to the table's key listeners rather than through
			// keyboard focus.
			for (KeyListener l : table.getKeyListeners()) {
				l.keyPressed(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			}
		});
		assertEquals(Arrays.asList("c"), rows());

		select(0);
		// A right click opens the row popup.
		click(0, 1, MouseEvent.BUTTON3);
		final JPopupMenu popup = shown(JPopupMenu.class);
		edt(() -> button(popup, "enable/disable").doClick());
		// menu actions run through the action proxy, a moment later
		waitUntil(() -> Color.GRAY.equals(rendered(0, 1).getForeground()));
		// Disabled rows are drawn grey and in italics.
		assertTrue(rendered(0, 1).getFont().isItalic());
		// Opens the player's submenu and its creator entry, which appends a new item after c.
		edt(() -> button((JMenu) button(popup, "fake"), "order").doClick());
		assertEquals(Arrays.asList("c", "new"), rows());
		// The new row's column 1 is expected to be 3, the number of items loaded, although only
		// one row was left before adding.
		assertEquals(3L, model.getValueAt(1, 1));
	}

	@Test
	public void failureListIsTitledByTheLoadDirectory() throws Exception {
		// ok plays and fail x fails.
		Player player = new Player(0, "ok", "fail x");
		open(player, false);
		// The directory given to the constructor is the load directory.
		action("FAILURE");
		final DingoFaileureDialog dialog = shown(DingoFaileureDialog.class);
		assertEquals("Errors " + DIR.getCanonicalPath(), dialog.getTitle());
		edt(() -> component.setLoadDirectory(DIR));
		waitUntil(() -> model.getRowCount() == 2);
		// Plays both items; the failure list gets one row, for fail x with sequence 1.
		action("PLAY");
		final JTable failures = find(dialog, JTable.class);
		waitUntil(() -> failures.getRowCount() == 1);
		assertEquals(1L, failures.getValueAt(0, 0));
	}

	@Test
	public void itemsAreSavedAndReplayedWithoutTheTable() throws Exception {
		Player player = new Player(0, "a", "b");
		open(player, true);
		File saveDir = new File("target/dingo-save");
		// Save gives the directory to the player and then saves each item.
		edt(() -> component.save(saveDir));
		assertEquals(saveDir, player.saveDir);
		assertEquals(2, player.saved.size());
		// After a save, MessageLogger holds an entry named after the player, with level 10.
		assertEquals(10, MessageLogger.getLogs().get("fake").level);
		// A save error is an error message, not a question.
		final List<Integer> types = new ArrayList<Integer>();
		// The timer answers the option pane, recording its message and option types before closing
		// it.
		Timer timer = new Timer(50, e -> {
			JOptionPane pane = shown(JOptionPane.class);
			if (pane != null) {
				types.add(pane.getMessageType());
				types.add(pane.getOptionType());
				pane.setValue(JOptionPane.OK_OPTION);
			}
		});
		timer.start();
		// The first of the next two saves throws and the second goes through, so saved grows from
		// 2 to 3.
		player.failSave = true;
		edt(() -> component.save(saveDir));
		timer.stop();
		assertEquals(Arrays.asList(JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION), types);
		assertEquals(3, player.saved.size());

		Player all = new Player(0, "x", "y");
		// playAll runs every item without a frame or table and has played both by the time it
		// returns.
		new LogComponent(new DingoPlayer[] { all }, DIR, new DingoStatusComponent(null)).playAll();
		assertEquals(Arrays.asList("x", "y"), all.played);
		Player paced = new Player(300, "p", "q");
		long start = System.currentTimeMillis();
		// p and q are 300 ms apart, so the real-time replay takes at least about that long.
		new LogComponent(new DingoPlayer[] { paced }, DIR, new DingoStatusComponent(null)).playAllRealTime();
		assertTrue(System.currentTimeMillis() - start >= 250);
		assertEquals(Arrays.asList("p", "q"), paced.played);
	}
}
