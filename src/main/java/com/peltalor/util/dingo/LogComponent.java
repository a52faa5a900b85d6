/*
 * A Swing panel that pulls items from several DingoPlayer sources into one list model, shows them
 * in a six-column table, and lets the user edit, copy, cut, paste, disable, filter and mark break
 * points before the table model plays them. Loading runs through getNextItem on a background
 * SwingWorker, and every list change is pushed to the event thread. Selecting a row builds an
 * editor panel by reflection from the item object's getter/setter pairs, and each edit calls the
 * setter and rebuilds the item's original message. playAll and playAllRealTime read straight from
 * the players and bypass the table, pacing playback by log timestamps when run in real time.
 */
package com.peltalor.util.dingo;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.TriangleIcon;
import com.peltalor.swingext.grid.DateRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

/**
 * The panel also listens to the table's own row selection, which is what drives the message area
 * and the detail panel.
 */
public class LogComponent extends JPanel implements ListSelectionListener {
	private JTable objectList;

	private JTextArea originalMessage;
	private JPanel detailPanel;
	private final static Logger logger = Logger.getLogger(LogComponent.class);
	private JPopupMenu popupMenu;

	/**
	 * Holds every player passed in, in the order given; getNextItem asks them in this order.
	 */
	private ArrayList<DingoPlayer> players;

	private DingoTableModel model;
	private DingoFilter filter;
	private DingoFilterDialog filterDialog;
	private DingoBreakPointDlg breakPointDialog;
	JFileChooser chooser;


	/**
	 * Java runs field initializers such as failureAction, mouseListener, realTime and pasteBuffer
	 * before this body, so the listeners and key actions below can use them. playItems must exist
	 * before the table model and the renderers, because both read rows from it directly.
	 */
	public LogComponent(DingoPlayer[] players, File directory, DingoStatusComponent status) {
		this.players = new ArrayList<DingoPlayer>();
		popupMenu = new JPopupMenu();
		
		this.status = status;
		originalMessage = new JTextArea("-", 3, 30);
		this.playItems = new DefaultListModel();

		for (DingoPlayer lp : players) {
			lp.setLoadDirectory(directory);
			addPlayer(lp);
		}
		loadDirectory = directory;

		setLayout(new BorderLayout());
		objectList = new JTable();

		objectList.setShowGrid(false);
		model = new DingoTableModel(playItems);

		// Each batch added to the model's failure list opens the failure dialog, the same action
		// that F11 triggers.
		model.getFailures().addListDataListener(new ListDataListener(){

			@Override
			public void intervalAdded(ListDataEvent e) {
				failureAction.actionPerformed(null);
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
			}});
		objectList.setModel(model);
		// Follows the model's row to be played: when it changes and is still inside the table,
		// that row is selected and scrolled into view. For example, a move from row 4 to row 5 in
		// a 10-row table selects row 5, while a value of 10 only updates the remembered row.
		// Because the remembered row starts at 0, the first move onto row 0 is not selected.
		model.addTableModelListener(new TableModelListener() {
			private int lastPlayedRow = 0;
			@Override
			public void tableChanged(TableModelEvent e) {
				if( model.getRowToBePlayed()!= lastPlayedRow ) {
					lastPlayedRow = model.getRowToBePlayed();
					if( lastPlayedRow  < model.getRowCount() ) {
						objectList.setRowSelectionInterval(lastPlayedRow, lastPlayedRow);
						objectList.scrollRectToVisible(objectList.getCellRect(lastPlayedRow, 0, true));
					}

				}

			}});
		createTableHeader();

		add(createControlPanel(), BorderLayout.NORTH);
		add(createMiddlePanel(), BorderLayout.CENTER);

		objectList.getSelectionModel().addListSelectionListener(this);
		objectList.addKeyListener(new ListKeyListener());
		objectList.addMouseListener(mouseListener);
		filter = new DingoFilter();

		// Every filter key offered by every player is registered, so the filter dialog can present
		// them all.
		for(DingoPlayer player : players ){
			for(String key : player.getFilterKeys()) {
				filter.addFilerKey(key);
			}
		}
		// Keyboard shortcuts are bound on the table's input map, so they work only while the table
		// has focus; the action map below links each name to its action.
		objectList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK, false), "COPY");
		objectList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK, false), "CLONE");
		objectList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK, false), "PASTE");
		objectList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK, false), "CUT");
		objectList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK, false), "BREAKPOINT");
		objectList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, false), "PLAY");
		objectList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, false), "STEP");
		objectList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.CTRL_DOWN_MASK, false), "ADD_ALL_BREAKPOINTS");
		objectList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false), "SEARCH");
		objectList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0, false), "FAILURE");

		objectList.getActionMap().put("COPY", new CopyAction());
		objectList.getActionMap().put("PASTE", new PasteAction());
		objectList.getActionMap().put("CLONE", new CloneAction());
		objectList.getActionMap().put("CUT", new CutAction());
		objectList.getActionMap().put("BREAKPOINT", new BreakpointAction());
		objectList.getActionMap().put("PLAY", new PlayAction());
		objectList.getActionMap().put("STEP", new StepAction());
		objectList.getActionMap().put("ADD_ALL_BREAKPOINTS", new AddBreakPointsAction());
		objectList.getActionMap().put("SEARCH", new SearchAction());
		objectList.getActionMap().put("FAILURE", failureAction);
	}

	/**
	 * Configures the six model columns by index: a narrow break point marker, sequence, time of
	 * day in milliseconds, event, log and message. Every column except the first two uses the
	 * renderer that greys out disabled items.
	 */
	private void createTableHeader(){
		EnableDisableRenderer enableDisableRenderer = new EnableDisableRenderer();
		TableColumn breakpointColumn = objectList.getColumnModel().getColumn(0);
		breakpointColumn.setMaxWidth(5);
		breakpointColumn.setCellRenderer(new BreakpointRenderer());
		breakpointColumn.setHeaderValue("");


		TableColumn seq = objectList.getColumnModel().getColumn(1);
		seq.setMaxWidth(50);
		seq.setHeaderValue("SEQ");
		seq.setCellRenderer(enableDisableRenderer);

		TableColumn time = objectList.getColumnModel().getColumn(2);
		time.setMaxWidth(120);
		time.setMinWidth(80);
		time.setPreferredWidth(80);
		time.setHeaderValue("Time");
		time.setCellRenderer(new DateRenderer("HH:mm:ss.SSS", playItems));

		TableColumn name = objectList.getColumnModel().getColumn(3);
		name.setPreferredWidth(300);
		name.setHeaderValue("Event");
		name.setCellRenderer(enableDisableRenderer);

		TableColumn log = objectList.getColumnModel().getColumn(4);
		log.setPreferredWidth(70);
		log.setMaxWidth(80);
		log.setHeaderValue("Log");
		log.setCellRenderer(enableDisableRenderer);

		TableColumn msg = objectList.getColumnModel().getColumn(5);
		msg.setCellRenderer(enableDisableRenderer);

		// A click in column 0 toggles the break point for the sequence number of the item on that
		// row. Table rows map straight onto playItems indices, because the table is neither sorted
		// nor filtered.
		objectList.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = objectList.rowAtPoint(e.getPoint());
				int col = objectList.columnAtPoint(e.getPoint());
				if( col == 0 && row >= 0 ) {
					DingoPlayItem item = (DingoPlayItem) playItems.getElementAt(row);
					if( item != null ) {
						model.toggleBreakpoint(item.getHeader().getSequence());
					}
				}

			}});
	}
	
	
	private File loadDirectory;
	/**
	 * Starts a fresh load from another directory: each player is pointed at it, the list and the
	 * model's sequence are cleared, the load counter goes back to 0, and loadMore refills the
	 * table.
	 */
	public void setLoadDirectory(File directory) {
		for(DingoPlayer p : players) {
			p.setLoadDirectory(directory);
		}
		playItems.clear();
		model.resetSequence();
		sequenceNumberLoaded = 0;
		loadDirectory = directory;
		loadMore();
		
	}


	private ListMouseListener mouseListener = new ListMouseListener();

	private DefaultListModel playItems;
	private JMenu add;

	/**
	 * Adds one submenu per player under the popup's "add" menu, with one entry for each item
	 * creator. The first call also builds the shared "add" menu and the edit actions, so they
	 * appear only once however many players are added.
	 */
	private void addPlayer(DingoPlayer lp){
		players.add(lp);

		JMenu menu = new JMenu(lp.toString());
		for(final LogPlayerItemCreator creator : lp.getCreators()){
			JMenuItem item = new JMenuItem(creator.toString());

			item.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					createNewItem(creator);
				}});
			menu.add(item);
		}
		if(add == null){
			add = new JMenu("add");
			popupMenu.add(add);
			new CloneAction().addTo(popupMenu);
			new CopyAction().addTo(popupMenu);
			new PasteAction().addTo(popupMenu);
			new DisableAction().addTo(popupMenu);
			new BreakpointAction().addTo(popupMenu);

		}
		add.add(menu);
	}


	/**
	 * The new item takes the selected item's sequence plus one, or 0 when nothing valid is
	 * selected, and goes right after the selection or at the end. For example, with row 3 selected
	 * and its sequence 42, an item with sequence 43 is inserted at index 4.
	 */
	private void createNewItem(LogPlayerItemCreator creator){
		int i = objectList.getSelectedRow();

		DingoPlayItem current = (i<0 || i>=playItems.getSize()) ? null : (DingoPlayItem) playItems.get(i);
		DingoPlayItem newItem = creator.createReceived(current!= null ? current.getHeader().getSequence()+1 : 0);
		if( i>= 0 ){
			playItems.add(i+1, newItem);
		}else{
			playItems.addElement(newItem);
		}
	}

	/**
	 * Default cap on the number of rows loaded; setMaxItems replaces it.
	 */
	private static final int MAX = 100000;

	private int lastSequence = 0;
	/**
	 * Index that getNextItem passes to every player; it advances only after no player returns an
	 * item for it.
	 */
	int  sequenceNumberLoaded;
	private boolean realtimePlaying;
	private DingoWait wait; 
	private int max_items = MAX;

	private DingoStatusComponent status;
	private JCheckBox realTime = new JCheckBox("RT");
	private JTextField regexp;
	/**
	 * The wait dialog is created on first use and owned by this panel's window, then reused for
	 * every later load or filter.
	 */
	private void showWaitDlg(boolean show, String s){
		if( wait == null ){
			wait = new DingoWait(SwingUtilities.getWindowAncestor(this));
		}
		wait.setVisible(show);
		wait.setText(s);
	}


	public void setMaxItems(int max) {
		this.max_items = max;
	}

	/**
	 * Fills playItems in the background until the cap is passed or no player has more. Items the
	 * current filter rejects are dropped, and each kept item is added through invokeAndWait so the
	 * list model only changes on the event thread. The loop test is size <= max_items, so with the
	 * default 100000 it can end with 100001 rows.
	 */
	public void loadMore() {
		showWaitDlg(true, "loading data");
		SwingWorker<List<DingoPlayItem> , String> sw = new SwingWorker<List<DingoPlayItem>, String>(){
			String errorString;

			@Override
			protected List<DingoPlayItem> doInBackground()  {
				errorString = null;
				try {
					// A null from getNextItem means the current sequence number is used up; the
					// loop keeps going and asks for the next one.
					while (playItems.size() <= max_items && hasMoreToLoad() ) {
						final DingoPlayItem item = getNextItem();
						if (item != null && !item.isFilteredOut(filter)) {
							SwingUtilities.invokeAndWait(new Runnable(){
								@Override
								public void run() {
									playItems.addElement(item);
								}});
						}
					}
				} catch (Exception e) {
					errorString = e.toString();
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void done() {
				showWaitDlg(false, "");
				if( errorString != null ){
					status.warning(errorString);
				}else{
					if( hasMoreToLoad() ) {
						status.warning("logs too big, please use filter");
					}else{
						status.warning(null);
					}
				}

			}};
		sw.execute();
	}

	/**
	 * True as long as any one player still has data to load.
	 */
	boolean hasMoreToLoad(){
		for (DingoPlayer player : players) {
			if (player.hasMoreToLoad()) {
				return true;
			}
		}
		return false;
		
	}

	/**
	 * Asks the players in list order for the item at the current sequence number and returns the
	 * first non-null one without advancing the counter. Only when every player that still has data
	 * returns null does the counter go up, and null comes back. Callers must therefore loop past
	 * nulls.
	 */
	DingoPlayItem getNextItem() throws Exception {
		int i = sequenceNumberLoaded;
		for (DingoPlayer player : players) {
			if (player.hasMoreToLoad()) {
				DingoPlayItem item = player.getLogItem(i);

				if (item != null) {
					if (item.getHeader().getSequence() == 0) {
						System.out.println("seq 0");
					}
					return item;
				}
			}
		}
		sequenceNumberLoaded++;
		return null;
	}

	/**
	 * Builds a vertical split: the table with the original message text under it on top, and the
	 * scrollable property editor panel below.
	 */
	private JComponent createMiddlePanel(){
		JPanel listAndOriginal = new JPanel(new BorderLayout());
		listAndOriginal.setPreferredSize(new Dimension(300, 200));

		JScrollPane pane = new JScrollPane();
		pane.setViewportView(objectList);
		pane.addMouseListener(mouseListener);

		listAndOriginal.add(pane);
		originalMessage.setLineWrap(true);
		originalMessage.setWrapStyleWord(true);
		originalMessage.setBackground(Color.DARK_GRAY);
		originalMessage.setForeground(Color.WHITE);
		listAndOriginal.add(originalMessage, BorderLayout.SOUTH);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		split.setTopComponent(listAndOriginal);

		pane = new JScrollPane();
		detailPanel = new JPanel(new LabelEditLayout());
		detailPanel.setBorder(BorderFactory.createEmptyBorder(0,10,0,10));

		pane.setViewportView(detailPanel);
		pane.setPreferredSize(new Dimension(300, 200));

		split.setBottomComponent(pane);

		return split;
	}


	@Override
	public void valueChanged(ListSelectionEvent e) {
		if( objectList.getSelectedRow()<0 ) return;
		DingoPlayItem lpi = (DingoPlayItem) playItems.getElementAt(objectList.getSelectedRow());
		if(lpi != null){
			originalMessage.setText(lpi.getOriginalMessage());
			populateDetailsPanel(lpi);
			revalidate();
			repaint();
		}

	}

	/**
	 * The toolbar holds play, step, the real-time checkbox, the search text, search,
	 * add-all-break-points and the filter button. Icons come from the class path and are scaled to
	 * 20 by 20 pixels.
	 */
	private JToolBar createControlPanel(){
		JToolBar result = new JToolBar();
		JButton play = new JButton(new PlayAction());
		JButton step = new JButton(new StepAction());
		SearchAction searchAction = new SearchAction();
		final JButton search = new JButton(searchAction);
		JButton addBreakPoints = new JButton(new AddBreakPointsAction());


		URL url = this.getClass().getResource("/com/peltalor/util/dingo/filter.gif");
		ImageIcon icon = new ImageIcon(url);
		Image scale = icon.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH);
		final JButton filter = new JButton(new ImageIcon(scale));
		addBreakPoints.setBorder(null);
		addBreakPoints.setOpaque(false);
		search.setBorder(null);
		search.setOpaque(false);
		filter.setBorder(null);
		filter.setOpaque(false);
		step.setBorder(null);
		step.setOpaque(false);
		regexp = new JTextField(50);
		// Giving the text field the search action makes Enter in the field run a search.
		regexp.setAction(searchAction);
		play.setBorder(null);

		search.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {

			}});

		filter.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				showFilterDlg();
			}});

		// The RT checkbox starts from the model's real-time setting and writes every change back
		// to it.
		this.realTime.setSelected(model.isRealTimeExecution());
		this.realTime.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				model.setRealTimeExecution(realTime.isSelected());
			}});

		
		result.add(play);
		result.add(step);
		result.add(realTime);
		result.add(regexp);
		result.add(search);
		result.add(addBreakPoints);
		result.add(filter);
		return result;
	}

	/**
	 * Filtering is applied only when the filter dialog returns true.
	 */
	private void showFilterDlg(){
		if( this.filterDialog == null ) {
			if(DingoFilterDialog.showDialog(this.filter, SwingUtilities.getWindowAncestor(this),this.players)){
				doFilter();
			}
		}
	}

	/**
	 * Handles "dingo" property changes from custom editors by writing the editor's value back to
	 * the item object. The setter is named "set" plus the property name and is looked up with the
	 * value's class. For Integer and Double values it falls back to int and double parameters, so
	 * a property "Count" holding an Integer tries setCount(Integer) and then setCount(int).
	 */
	private class DingoListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() instanceof DingoPropertyComponent) {
				DingoPropertyComponent ldc = (DingoPropertyComponent) evt.getSource();
				DingoPlayItem lpi = ldc.getLogPlayItem();
				String propertyName = ldc.getName();
				String setterName = "set" + propertyName;
				Method setter = null;
				Class<? extends Object> clazz = ldc.getDisplayValue().getClass();

				Object object = lpi.getObject();
				try {
					setter = object.getClass().getMethod(setterName, clazz);
				} catch (NoSuchMethodException e) {
					setter = null;
				}
				try {
					if (setter == null && clazz == Integer.class) {
						setter = object.getClass().getMethod(setterName,
								int.class);

					}
					if (setter == null && clazz == Double.class) {
						setter = object.getClass().getMethod(setterName,
								double.class);

					}
				} catch (NoSuchMethodException e) {
					setter = null;
				}

				// Only public setters are invoked, but the message is rebuilt and redisplayed in
				// every case.
				if (ldc != null && setter != null

						&& (setter.getModifiers() & Modifier.PUBLIC) != 0) {
					invokeSetter(lpi, ldc.getDisplayValue(), setter);
				}
				lpi.reCreateMessage();
				originalMessage.setText(lpi.getOriginalMessage());
			}
		}

	}

	private DingoListener displayComponentListener = new DingoListener();

	/**
	 * Searches the superclasses for a dingo annotation on a no-argument method with the same name,
	 * returning the first one found, or null when the chain ends or a superclass has no such
	 * method.
	 */
	private dingo getDingoAnnotations(Method m, Class clazz){
		dingo result = m.getAnnotation(dingo.class);
		while( result == null){
			clazz = clazz.getSuperclass();
			if( clazz == null ) return result;
			try {
				m = clazz.getMethod(m.getName());
			} catch (NoSuchMethodException e) {
				return result;
			}
			result = m.getAnnotation(dingo.class);
		}
		return result;
	}


	/**
	 * Rebuilds the editor panel from every public is/get method that takes no parameters,
	 * including inherited ones such as getClass, unless its dingo annotation suppresses it.
	 * Nothing is rebuilt while the model is playing.
	 */
	private void populateDetailsPanel(DingoPlayItem lpi) {
		if( model.isPlaying() ) return;
		Object object = lpi.getObject();

		detailPanel.removeAll();
		for (Method m : object.getClass().getMethods()) {
			String nm = m.getName();
			
			dingo annotation = getDingoAnnotations(m, object.getClass());

			if( annotation == null || !annotation.suppress() ) {
				boolean getter = false;
				if (nm.startsWith("is")) {
					nm = nm.substring(2);
					getter = true;
				} else if (nm.startsWith("get")) {
					nm = nm.substring(3);
					getter = true;
				}
				if (getter && (m.getModifiers() & Modifier.PUBLIC) != 0
						&& m.getParameterTypes().length == 0) {
					try {
						
						// Each getter is called on the live object. A matching setter must take
						// exactly the getter's return type, and without one the value is shown
						// read-only.
						Object returnVal = m.invoke(object);
						Method setter = null;
						try {
							setter = object.getClass()
									.getMethod("set" + nm, m.getReturnType());
						} catch (NoSuchMethodException e) {
						}
						Component comp = getComponentFor(returnVal, setter, lpi, annotation, nm);
						// The property name is the layout constraint. A getter that throws gets no
						// component, but the blank label after it is still added.
						if( comp != null ) detailPanel.add(comp, nm);
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
					}
					detailPanel.add(new JLabel());

				}
			}

		}
		detailPanel.revalidate();
	}


	private static final SimpleDateFormat DATE_AND_TIME_FORMAT = new SimpleDateFormat(
			"yyyyMMdd-HH:mm:ss");

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Picks the editor for one property. A dingo display class that is not an interface is created
	 * through its no-argument constructor and, if it is a DingoPropertyComponent, fed the value
	 * and wired to displayComponentListener; if creating it fails, the error is logged and the
	 * type-based choice below applies. Otherwise the setter's parameter type decides the editor,
	 * and any other type gets a plain label.
	 */
	private Component getComponentFor(Object returnVal, final Method setter,
			final DingoPlayItem playItem, dingo annotation, final String propertyName) {

		if (annotation != null) {
			if( annotation.suppress() ){
				return null;
			}
			if( annotation.displayClass() != null && !annotation.displayClass().isInterface() ){
				Class clazz= annotation.displayClass();
				try {
					Component instance = (Component) clazz.newInstance();
					if( instance instanceof DingoPropertyComponent ){
						DingoPropertyComponent comp = (DingoPropertyComponent) instance;
						comp.setDisplayValue(returnVal);
						comp.setLogPlayItem(playItem, propertyName);
						comp.setDingoAnnotiation(annotation);
						comp.addPropertyChangeListener("dingo", displayComponentListener);
					}
					return instance;
				} catch (Exception e) {
					logger.error("cannot instansiate dingo display class", e);
				} 

			}
		}

		if (setter == null) {
			return new JLabel(String.valueOf(returnVal));
		}
		Class<?> clazz = setter.getParameterTypes()[0];
		if (clazz == String.class) { // string
			final JTextField field = new JTextField(
					(String) returnVal);
			// The String setter runs on every insert or removal in the field, so the object always
			// matches the visible text.
			field.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void insertUpdate(DocumentEvent e) {
					invokeSetter(playItem, field.getText(), setter);
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					invokeSetter(playItem, field.getText(), setter);
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					invokeSetter(playItem, field.getText(), setter);

				}

			});
			return field;
		} else if (clazz == Boolean.class || clazz == boolean.class) { // boolean
			JCheckBox b = new JCheckBox();
			Boolean boolVal = (Boolean) returnVal;
			b.setSelected(boolVal);
			if (setter != null) {
				b.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						invokeSetter(playItem, ((JCheckBox) e.getSource())
								.isSelected(), setter);
					}

				});
			}
			return b;
		} else if (clazz == Integer.class || clazz == int.class) {

			// Integer and int values use a spinner that reports through the shared "dingo"
			// listener rather than calling the setter directly.
			IntegerSpinner spinner = new IntegerSpinner();
			spinner.setLogPlayItem(playItem, propertyName);
			spinner.setDingoAnnotiation(annotation);
			spinner.setDisplayValue(returnVal);
			spinner.addPropertyChangeListener("dingo", displayComponentListener);
			return spinner;
		} else if( clazz == String[].class ){
			DingoStringArrayComponent text = new DingoStringArrayComponent();
			text.setDisplayValue(returnVal);
			text.setLogPlayItem(playItem, propertyName);
			text.setDingoAnnotiation(annotation);
			text.addPropertyChangeListener("dingo", displayComponentListener);
			return text;

		} else if (clazz == Double.class || clazz == double.class) {
			final JTextField field = new JTextField(returnVal
					.toString());
			field.getDocument().addDocumentListener(new DocumentListener() {
				// Text that does not parse as a double is ignored, so the object keeps its last
				// valid value while the user is typing.
				void update() {
					String val = field.getText();
					try {
						double v = Double.parseDouble(val);
						invokeSetter(playItem, v, setter);
					} catch (NumberFormatException e1) {
					}
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					update();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					update();

				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					update();
				}

			});
			return field;
		} else if (clazz == Date.class) {
			String d = "";
			if (returnVal != null)
				d = DATE_AND_TIME_FORMAT.format((Date) returnVal);
			final JTextField field = new JTextField(d);
			field.getDocument().addDocumentListener(new DocumentListener() {
				// An 8-character entry is parsed as a date in yyyyMMdd form, and a 17-character
				// entry as yyyyMMdd-HH:mm:ss. Any other length sends null to the setter, and a
				// parse error only prints a stack trace.
				void update() {
					String val = field.getText();
					try {
						Date d = null;
						if (val.length() == 8) { // date only
							d = DATE_FORMAT.parse(val);
						} else if (val.length() == 17) { // date and time
							d = DATE_AND_TIME_FORMAT.parse(val);
						}
						invokeSetter(playItem, d, setter);
					} catch (ParseException e) {

						e.printStackTrace();
					}
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					update();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					update();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					update();

				}

			});
			return field;
		}
		if( returnVal != null ){
			
			return new JLabel(returnVal.toString());
		}else{
			return new JLabel("");
		}
	}




	/**
	 * Every successful write regenerates the item's original message and shows it at once, so the
	 * text area tracks the editors.
	 */
	private void invokeSetter(DingoPlayItem lpi, Object value, Method setter) {
		try {
			setter.invoke(lpi.getObject(),value);
			lpi.reCreateMessage();
			originalMessage.setText(lpi.getOriginalMessage());
			originalMessage.repaint();
		} catch (IllegalAccessException e) {
			logger.error("Error invoking setter", e);
		} catch (InvocationTargetException e) {
			logger.error("Error invoking setter", e);
		}
	}



	private class ListKeyListener implements KeyListener{


		@Override
		public void keyTyped(KeyEvent e) {

		}

		@Override
		public void keyPressed(KeyEvent e) {
			// Delete removes every selected row. The items are gathered first and then removed by
			// identity, because removing by index would shift the rows still to be removed.
			if( e.getKeyCode() == KeyEvent.VK_DELETE) {
				int[] indices = objectList.getSelectedRows();
				ArrayList<DingoPlayItem> toRemove = new ArrayList<DingoPlayItem>();
				for(int i : indices) {
					toRemove.add( (DingoPlayItem) playItems.get(i));
				}
				for(DingoPlayItem lpi : toRemove) {
					playItems.removeElement(lpi);
				}
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {

		}

	}

	/**
	 * Removes items whose player the filter excludes, plus items past the model's last played
	 * sequence that the filter rejects; items already played stay unless their player is excluded.
	 * The removals happen in one invokeAndWait call on the event thread, and loadMore then refills
	 * the table up to the cap with the new filter.
	 */
	private void doFilter(){
		if(filter == null) return;
		showWaitDlg(true, "filtering data");
		SwingWorker sw = new SwingWorker(){

			@Override
			protected Object doInBackground() throws Exception {
				final List<DingoPlayItem> filtered = new LinkedList<DingoPlayItem>();
				for(int i = 0 ; i<playItems.getSize() ; i++){
					DingoPlayItem item = (DingoPlayItem) playItems.getElementAt(i);
					if( filter.isPlayerFiltered(item.getLogPlayer()) || 
							( item.getHeader().getSequence() > model.getLastPlayed() && item.isFilteredOut(filter))){
						filtered.add(item);
					}
				}
				SwingUtilities.invokeAndWait(new Runnable(){
					@Override
					public void run() {
						for(DingoPlayItem item :filtered){
							playItems.removeElement(item);
						}
					}});
				return null;
			}

			@Override
			protected void done() {
				loadMore();

			}};
		sw.execute();
	}

	public void resequence() {
		model.resequence();
	}


	private class CloneAction extends BasicAction {

		CloneAction() {
			super("clone");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int row = objectList.getSelectedRow();
			if( row >=0 ){
				DingoPlayItem item = (DingoPlayItem) playItems.getElementAt(row);
				playItems.add(row, item.copy());
			}
		}
	}

	private class EnableDisableRenderer extends DefaultTableCellRenderer {
		/**
		 * The renderer component is reused across cells, so enabled items must be reset to black
		 * plain text, or grey italic from a disabled row would carry over.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			final DingoPlayItem item = (DingoPlayItem) playItems.getElementAt(row);
			Component c = super
					.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Font f = c.getFont();
			if(!item.isEnabled()){
				c.setForeground(Color.GRAY);
				c.setFont(f.deriveFont(Font.ITALIC));
			}else{
				c.setForeground(Color.BLACK);
				c.setFont(f.deriveFont(Font.PLAIN));
			}

			return c;
		}
	};



	/**
	 * Shared by copy, cut and paste; it holds the items themselves, not copies.
	 */
	List<DingoPlayItem> pasteBuffer = new LinkedList<DingoPlayItem>();




	private class CopyAction extends BasicAction{

		CopyAction(){super("copy");}

		@Override
		public void actionPerformed(ActionEvent e) {

			int[] rows = objectList.getSelectedRows();
			pasteBuffer.clear();
			for(int row : rows){
				System.out.println("r" + row);
				DingoPlayItem item = (DingoPlayItem) playItems.getElementAt(row);
				pasteBuffer.add(item);
			}
		}

	}
	/**
	 * Collects the selected items first and then removes each by identity, so shifting indices do
	 * not skip rows.
	 */
	private class CutAction extends BasicAction{

		CutAction(){super("cut");}

		@Override
		public void actionPerformed(ActionEvent e) {

			int[] rows = objectList.getSelectedRows();
			pasteBuffer.clear();
			for(int row : rows){
				DingoPlayItem item = (DingoPlayItem) playItems.getElementAt(row);
				pasteBuffer.add(item);
			}
			for( DingoPlayItem item : pasteBuffer){
				playItems.removeElement(item);
			}
		}

	}
	private class PasteAction extends BasicAction{

		PasteAction(){super("paste");}

		/**
		 * Inserts a fresh copy of each buffered item from the selected row onward, so pasting
		 * twice gives separate objects. For example, two buffered items pasted at row 5 land at
		 * rows 5 and 6, and the old row 5 moves to 7. Nothing is pasted without a selection.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			int insertionPoint = objectList.getSelectedRow();
			if( insertionPoint < 0) return;
			for(DingoPlayItem item : pasteBuffer){

				playItems.add(insertionPoint++, item.copy());
			}

		}

	}

	private class DisableAction extends BasicAction{

		DisableAction(){super("enable/disable");}

		@Override
		public void actionPerformed(ActionEvent e) {
			int[] rows = objectList.getSelectedRows();
			for(int row : rows){
				DingoPlayItem item = (DingoPlayItem) playItems.getElementAt(row);
				item.setEnabled(!item.isEnabled());
			}
		}

	}


	private class ListMouseListener extends MouseAdapter{

		@Override
		public void mouseClicked(MouseEvent e) {
			if( e.getButton() ==  MouseEvent.BUTTON3 ){
				popupMenu.show(objectList, e.getX(), e.getY());
			}
		}
	}

	private class BreakpointAction extends BasicAction{

		BreakpointAction(){super("break points");}

		@Override
		public void actionPerformed(ActionEvent e) {
			if( breakPointDialog == null) {
				breakPointDialog = new DingoBreakPointDlg(model, objectList,SwingUtilities.getWindowAncestor(LogComponent.this) );
			}
			breakPointDialog.setVisible(true);
		}
	}


	private class PlayAction extends BasicAction {

		PlayAction(){
			super("Play");
			this.putValue(Action.SMALL_ICON, new TriangleIcon(Color.GREEN, 10.0, 3));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			model.play();

		}


	}

	private class StepAction extends BasicAction {

		StepAction(){
			super("Step");
			this.putValue(Action.SMALL_ICON, new TriangleIcon(Color.BLUE, 10.0, 3));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			model.step();
		}


	}

	private class AddBreakPointsAction extends BasicAction{
		AddBreakPointsAction(){

			URL url = this.getClass().getResource("/com/peltalor/util/dingo/addBreakPoints.gif");
			ImageIcon icon = new ImageIcon(url);
			Image scale = icon.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH);
			this.putValue(SMALL_ICON, new ImageIcon(scale));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int row = -1;
			String s = regexp.getText().trim();
			if(s.isEmpty()){ 
				return;
			}
			while(true) {
				row = model.getNextRowMatching(Pattern.compile(".*"+s+".*"), row);
				if( row < 0 ){
					return;
				}
				model.setBreakPointAtRow(row);
			}

		}


	}

	private class SearchAction extends BasicAction{
		SearchAction(){

			URL url = this.getClass().getResource("/com/peltalor/util/dingo/searchItem.gif");
			ImageIcon icon = new ImageIcon(url);
			Image scale = icon.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH);
			this.putValue(SMALL_ICON, new ImageIcon(scale));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			int selectedRow = objectList.getSelectedRow();
			// The search starts after the selected row, or at row 0 when none is selected, and uses
			// the text as a regular expression.
			selectedRow = model.getNextRowMatching(Pattern.compile(".*"+regexp.getText()+".*"), selectedRow);
			if( selectedRow >=0 ){
				objectList.setRowSelectionInterval(selectedRow, selectedRow);
				objectList.scrollRectToVisible(objectList.getCellRect(selectedRow, 0, true));
			}


		}

	}
	
	/**
	 * Opens the failure dialog for the model's failure list. The load directory path is read only
	 * when the dialog is first created, with a fallback text if no path can be obtained.
	 */
	BasicAction failureAction = new BasicAction(){
		private DingoFaileureDialog failureDlg;
		
		@Override
		public void actionPerformed(ActionEvent e) {
			String t;
			try{
				t = loadDirectory.getCanonicalPath();
			}catch (Exception e1) {
				t = "No load dir set";;
			}
			if(failureDlg == null){
				failureDlg = new DingoFaileureDialog(model.getFailures(), LogComponent.this, t);
			}
			failureDlg.setVisible(true);
		}};

	/**
	 * Sets the real-time flag under this panel's lock and wakes playAllRealTime if it is waiting
	 * on it.
	 */
	public void setPlaying(boolean value) {
		synchronized (this) {
			this.realtimePlaying=value;
			notifyAll();
		}

	}


	/**
	 * Plays every remaining item straight from the players, in getNextItem order, without adding
	 * it to the table or applying the filter.
	 */
	public void playAll() throws Exception {
		while(hasMoreToLoad()){
			DingoPlayItem item = getNextItem();
			if( item != null ) {
				model.play(item);
			}
		}
		
	}

	/**
	 * Plays the first available item at once, then paces each later one so that wall-clock time
	 * since the start matches header time since the first item. For example, if the next header is
	 * 1500 ms after the first and 400 ms have passed, the thread sleeps 1100 ms.
	 */
	public void playAllRealTime() throws Exception {

		setPlaying(true);
		Date realtimeStartTime = new Date();
		DingoPlayItem nextRealtimeItem = getNextItem();
		while(hasMoreToLoad() && nextRealtimeItem == null) { // will loop until there is something to play
			nextRealtimeItem = getNextItem();
		}
		if( nextRealtimeItem == null ) return;
		model.play(nextRealtimeItem);
		Date firstHeaderTimeStamp = nextRealtimeItem.getHeader().getTimeStamp();
		while(hasMoreToLoad() ){
			nextRealtimeItem = getNextItem();
			if( nextRealtimeItem != null ) {
				delayIfNecessary(nextRealtimeItem.getHeader(), realtimeStartTime, firstHeaderTimeStamp );
				synchronized (this) {
					// While paused the thread waits on this panel. On resume both reference points
					// are reset to the current time and the current item's timestamp, so the pause
					// is not counted and this item plays at once.
					while(!realtimePlaying){
						this.wait();
						realtimeStartTime = new Date();
						firstHeaderTimeStamp = nextRealtimeItem.getHeader().getTimeStamp();
					}
				}
				model.play(nextRealtimeItem);
			}
		}


	}

	/**
	 * Sleeps only when playback is ahead of the log; when it is behind, the item plays at once. An
	 * interrupt ends the sleep early.
	 */
	private void delayIfNecessary(DingoLogHeader header, Date firstTimeStamp, Date firstHeaderTimeStamp) {
		Date now = new Date();
		Date timestamp = header.getTimeStamp();
		long elapsed = (now.getTime()) - firstTimeStamp.getTime();
		long logElapsed = (timestamp.getTime()) - firstHeaderTimeStamp.getTime();
		if( elapsed < logElapsed){
			try {
				Thread.sleep(logElapsed-elapsed );
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Registers each player's name in the shared log map and sets its save directory. A missing
	 * directory stops the whole save before any item is written. Each item is then saved through
	 * its own player, and a failing item shows an error and the loop carries on with the next one.
	 */
	public void save(File saveDir) {
		Map<String, LogLevel> m = MessageLogger.getLogs();
		for(DingoPlayer player : players){
			try {
				m.put(player.getDingoPlayerName(), new LogLevel(player.getDingoPlayerName(), 10));
				player.setSaveDirectory(saveDir);
			} catch (FileNotFoundException e1) {
				JOptionPane.showMessageDialog(this, e1.getLocalizedMessage(), "File not found", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		for(int i = 0 ; i<playItems.getSize() ; i++){
			DingoPlayItem item = (DingoPlayItem) playItems.getElementAt(i);
			DingoPlayer player = item.getLogPlayer();
			try {
				player.save(item);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Save failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}


}
