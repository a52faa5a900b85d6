package com.peltalor.swingext.desktop;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *  DesktopView is a component wrapping a JTree with support added for
 *  navigating and managing desktops, windows, and associated actions.
 *
 */
public class DesktopView extends JComponent implements DesktopControllerListener, DesktopListener, TreeSelectionListener {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.swingext.desktop.desktop_resources");
	private static Icon desktopIcon;
	private static Icon windowIcon;
	private static ExtendedTreeCellRenderer renderer = new ExtendedTreeCellRenderer();
	private JScrollPane scrollPane;
	private JTree tree;
	private DefaultMutableTreeNode rootNode;
	private DefaultTreeModel treeModel;
	private TreePath rootPath;
	private TreePath lastSelectedDesktopPath;
	private DesktopController controller;
	private Color selectedForeground;
	private Color selectedBackground;
	private JPopupMenu desktopPopup;
	private JPopupMenu windowPopup;
	private int desktopActionsAdded;
	private int windowActionsAdded;
	private ArrayList windowActions = new ArrayList();
	private boolean lastWindowReached; // see if we are to the last tool
	private static DesktopView instance;

	static {
		// Window nodes are leaves and get the window icon. Desktops get the desktop icon whether
		// expanded or collapsed.
		desktopIcon = ImageManager.getLocalizedImageIcon(resourceBundle, "Desktop_image");
		windowIcon = ImageManager.getLocalizedImageIcon(resourceBundle, "Window_image");
		renderer.setLeafIcon(windowIcon);
		renderer.setOpenIcon(desktopIcon);
		renderer.setClosedIcon(desktopIcon);
	}

	/**
	 *  Create a DesktopView with the specified controller.
	 *
	 *@param  controller  The DesktopController to use with the view.
	 */
	public DesktopView(DesktopController controller) {
		this.controller = controller;
		rootNode = new DefaultMutableTreeNode();
		// asksAllowsChildren is true, so a desktop with no windows still renders as a branch with
		// the desktop icon. Window nodes opt out with setAllowsChildren(false) and render as
		// leaves with the window icon.
		treeModel = new DefaultTreeModel(rootNode, true);
		tree = new JTree(treeModel);
		// The root holds no user object. Desktops therefore appear as the top level, and expanding
		// a desktop needs no handle on the root.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(false);
		rootPath = new TreePath(rootNode);
		tree.setCellRenderer(renderer);
		scrollPane = new JScrollPane(tree);
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);

		Iterator iter = controller.getDesktops();
		while (iter.hasNext()) {
			addDesktopNode((Desktop) iter.next());
		}

		// The selection listener is attached only after the initial desktops are loaded, so
		// filling the tree does not call valueChanged.
		TreeSelectionModel selectionModel = tree.getSelectionModel();
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		selectionModel.addTreeSelectionListener(this);
		tree.setScrollsOnExpand(true);
		controller.addDesktopControllerListener(this);
		
		// This runs after the listener is attached, so the initial selection goes through
		// valueChanged. That sets the active desktop and records lastSelectedDesktopPath.
		selectDesktop(controller.getActiveDesktop());
		// In JTrader mode only the desktop popup is built here. The window popup is rebuilt each
		// time a window node is right-clicked.
		if (controller.isJTraderToolBar()) {
			buildJTDesktopPopup();
		}
		else {
			buildDesktopPopup();
			buildWindowPopup();
		}
		
		tree.addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent evt) {
					moveWindowToFront(evt.getPoint());
					// The popup trigger is checked on press, release and click because platforms
					// differ on which mouse event carries it. Every press, including a popup
					// press, first brings the window under the pointer to the front.
					if (evt.isPopupTrigger()) {
						displayPopupMenu(evt.getPoint());
					}
				}

				public void mouseReleased(MouseEvent evt) {
					if (evt.isPopupTrigger()) {
						displayPopupMenu(evt.getPoint());
					}
				}
				public void mouseClicked(MouseEvent evt) {
					if (evt.isPopupTrigger()) {
						displayPopupMenu(evt.getPoint());
					}
				}
			});
//		Ctrl+Up / Ctrl+Down moves the neighbouring window into the selected window's position
			tree.addKeyListener(new KeyAdapter() {
			    public void keyReleased(KeyEvent e) {
			    	
			    	final boolean  isCtrlArrowUp =  (e.getKeyCode() == KeyEvent.VK_UP && e.isControlDown());
	            	final boolean  isCtrlArrowDown =  (e.getKeyCode() == KeyEvent.VK_DOWN && e.isControlDown());
		    		   
	            	JTree deskTopTree = (JTree)e.getSource();
	            	TreePath treeSelectionPath = deskTopTree.getSelectionPath();
	            	if (treeSelectionPath == null) {
	            		return;
	            	}
	            	DefaultMutableTreeNode windowNode = (DefaultMutableTreeNode) treeSelectionPath.getLastPathComponent();
	            	TreePath parentPath = treeSelectionPath.getParentPath();
	            	DefaultMutableTreeNode deskTopNode = (DefaultMutableTreeNode)parentPath.getLastPathComponent();
			    	DefaultTreeModel dtm = (DefaultTreeModel)deskTopTree.getModel();
					int toolIndex = dtm.getIndexOfChild(deskTopNode, windowNode);
					// This reads back the same node as windowNode. The instanceof test below skips
					// desktop nodes, whose parent is the hidden root.
					DefaultMutableTreeNode lastSelectedNode = (DefaultMutableTreeNode)deskTopNode.getChildAt(toolIndex);
					
					// only window nodes are reordered, not desktop nodes
					if (lastSelectedNode.getUserObject() instanceof ManagedWindow) {
						int toolsCount = deskTopNode.getChildCount();
						Desktop desktop = (Desktop)deskTopNode.getUserObject();
						ArrayList windows = null;
						if (desktop != null) {
							windows = desktop.getWindowsList();							
						}
						DefaultMutableTreeNode currentNode = null;
						ManagedWindow currentWindow = null;					
						
						// The flag is cleared whenever the selected node is not the last child.
						// Once it is set, further moves are blocked until the selection leaves the
						// last position.
						if (toolIndex+1 != toolsCount) {
							setLastWindowReached(false);
						}
						
						if ((toolIndex >= 0) && (isCtrlArrowUp)) {
							currentNode = (DefaultMutableTreeNode)lastSelectedNode.getNextSibling();
						}

						if ((toolIndex >= 0) && (isCtrlArrowDown)) {
							currentNode = (DefaultMutableTreeNode)lastSelectedNode.getPreviousSibling();
						}				
						
						if ((currentNode != null) && (currentNode != lastSelectedNode)
								&& (isLastWindowReached() == false) 
								&& ((isCtrlArrowUp) ||  (isCtrlArrowDown))) {
							currentWindow = (ManagedWindow)currentNode.getUserObject();					
							// insertNodeInto first detaches the neighbour from its current slot
							// and then inserts it at toolIndex, so the two nodes swap. With
							// children [A,B,C] and B selected (index 1), Ctrl+Up gives [A,C,B] and
							// Ctrl+Down gives [B,A,C].
							dtm.insertNodeInto(currentNode, deskTopNode, toolIndex);
							dtm.reload();
							// Selection moves to the neighbour that was moved, not to the window
							// that was selected before the key press. Selecting fires
							// valueChanged, which makes that window the active desktop's selected
							// window.
							TreePath path = new TreePath(dtm.getPathToRoot(currentNode)); 
							deskTopTree.setSelectionPath(path);
							
							// A move made while the selected node was the last child sets the
							// flag, which stops the next Ctrl+arrow press from moving anything.
							if (toolIndex + 1 == toolsCount) {
								setLastWindowReached(true);
							}
							
							if ((toolIndex >= 0) && (windows != null)) {
								// The desktop's window list follows the tree move at the same
								// index. The window is re-added only if it was actually in the
								// list.
								boolean requeue = windows.remove(currentWindow); // trim out the old node
								if  (requeue) {
									windows.add(toolIndex, currentWindow);
								}
							}
						} 
						
					}
			    }
			});
	}

/**
 * returns true if this is the last window
 * 
 * @return true if this is the last window  or false if not.
 */
	public boolean isLastWindowReached() {
		return lastWindowReached;
	}
	 
/**
 * 
 * @param lastWindowReached true if the last window is reached or false if not
 */
	public void setLastWindowReached(boolean lastWindowReached) {
		this.lastWindowReached = lastWindowReached;
	}
	
	/**
	 *  Creates a new DesktopView with the specified controller and keeps it
	 *  as the shared instance.
	 *
	 *@param  controller  The DesktopController to use with the view.
	 *@return             The newly created <i>DesktopView</i>.
	 *@see                  #DesktopView(DesktopController)
	 */
	public static synchronized DesktopView getInstance(DesktopController controller) {
		// Every call builds a new view and replaces the shared instance; an earlier view is never
		// returned.
		instance = new DesktopView(controller);
		return instance;
	}

	/**
	 *  Add a desktop action to the popup menu for the view.
	 *
	 *@param  action  The action to add.
	 */
	public void addDesktopAction(BasicAction action) {
		// The first added action puts a separator at the top, and later actions are inserted above
		// it in call order. After two calls the menu reads [a1, a2, separator, built-in items].
		if (desktopActionsAdded == 0)
			desktopPopup.add(new JSeparator(SwingConstants.HORIZONTAL), null, 0);
		action.addTo(desktopPopup, null, desktopActionsAdded++);
	}

	/**
	 *  Add a window action to the popup menu for the view.
	 *
	 *@param  action  The action to add.
	 */
	public void addWindowAction(BasicAction action) {
		// The same ordering applies here: added actions appear in call order, then a separator,
		// then the built-in window items.
		windowActions.add(action);
		if (windowPopup != null)
			addToWindowPopup(action);
	}

	/**
	 * Puts a window action on the current window popup, below those already added.
	 */
	private void addToWindowPopup(BasicAction action) {
		if (windowActionsAdded == 0)
			windowPopup.add(new JSeparator(SwingConstants.HORIZONTAL), null, 0);
		action.addTo(windowPopup, null, windowActionsAdded++);
	}

	//========================================================================
	// javax.swing.JComponent methods
	//========================================================================

	/**
	 *  Sets the opaque property of this component and its child components,
	 *  and removes the border of the scroll pane.
	 *
	 *@param  cond  true if opaque, otherwise false (transparent).
	 */
	public void setOpaque(boolean cond) {
		super.setOpaque(cond);
		tree.setOpaque(cond);
		scrollPane.setOpaque(cond);
		scrollPane.getViewport().setOpaque(cond);
		// The scroll pane border is removed whether cond is true or false.
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 *  Set the foreground color for the view.
	 *
	 *@param  color  The new foreground color.
	 */
	public void setForeground(Color color) {
		tree.setForeground(color);
	}

	/**
	 *  Get the foreground color for the view.
	 *
	 *@return    The current foreground color.
	 */
	public Color getForeground() {
		return tree.getForeground();
	}

	/**
	 *  Set the background color for the view.
	 *
	 *@param  color  The new background color.
	 */
	public void setBackground(Color color) {
		tree.setBackground(color);
	}

	/**
	 *  Get the background color for the view.
	 *
	 *@return    The current background color.
	 */
	public Color getBackground() {
		return tree.getBackground();
	}

	/**
	 *  Set the selected foreground color. The default (null) uses
	 *  the current selected foreground color as defined by the
	 *  LookAndFeel.
	 *
	 *@param  color  The new selected foreground color.
	 */
	public void setSelectedForeground(Color color) {
		selectedForeground = color;
	}

	/**
	 *  Get the selected foreground color.
	 *
	 *@return    The current selected foreground color.
	 */
	public Color getSelectedForeground() {
		return selectedForeground;
	}

	/**
	 *  Set the selected background color. The default (null) uses
	 *  the current selected background color as defined by the
	 *  LookAndFeel.
	 *
	 *@param  color  The new selected background color.
	 */
	public void setSelectedBackground(Color color) {
		selectedBackground = color;
	}

	/**
	 *  Get the selected background color.
	 *
	 *@return    The current selected background color.
	 */
	public Color getSelectedBackground() {
		return selectedBackground;
	}

	/**
	 *  Set the font for the view.
	 *
	 *@param  font  The new font.
	 */
	public void setFont(Font font) {
		tree.setFont(font);
	}

	/**
	 *  Get the font for the view.
	 *
	 *@return    The current font.
	 */
	public Font getFont() {
		return tree.getFont();
	}

	//========================================================================
	// Private methods
	//========================================================================

	private void addDesktopNode(Desktop desktop) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(desktop);
		treeModel.insertNodeInto(node, rootNode, rootNode.getChildCount());
		Iterator iter = desktop.getWindows();
		while (iter.hasNext())
			addWindowNode((ManagedWindow) iter.next(), desktop);
		desktop.addDesktopListener(this);
	}

	private void removeDesktopNode(Desktop desktop) {
		DefaultMutableTreeNode node = findDesktopNode(desktop);
		if (node != null)
			treeModel.removeNodeFromParent(node);
		// The listener is removed even when no node was found for the desktop.
		desktop.removeDesktopListener(this);
	}

	private void selectDesktop(Desktop desktop) {
		DefaultMutableTreeNode node = findDesktopNode(desktop);
		if (node != null) {
			TreePath desktopPath = rootPath.pathByAddingChild(node);
			tree.setSelectionPath(desktopPath);
			tree.expandPath(desktopPath);
		}
	}

	private void addWindowNode(ManagedWindow window, Desktop desktop) {
		// Standalone windows never get a node, so the remove, change and select events for them
		// find nothing.
		if (!window.isStandalone()) {
			DefaultMutableTreeNode desktopNode = findDesktopNode(desktop);
			if (desktopNode != null) {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(window);
				node.setAllowsChildren(false);
				// New windows are appended after the desktop's existing children.
				treeModel.insertNodeInto(node, desktopNode, desktopNode.getChildCount());
			}
		}
	}

	private void removeWindowNode(ManagedWindow window, Desktop desktop) {
		if (!window.isStandalone()) {
			DefaultMutableTreeNode node = findWindowNode(window, desktop);
			if (node != null) {
				treeModel.removeNodeFromParent(node);
			}
		}
	}

	//========================================================================
	// Event handlers
	//========================================================================

	/**
	 *  DesktopControllerListener implementation.
	 *
	 *@param  evt  The desktop controller event.
	 */
	public void stateChanged(DesktopControllerEvent evt) {
		Desktop desktop = evt.getDesktop();
		// Any other event types are ignored.
		switch (evt.getType()) {
			// desktop has been activated
			case 0:
				selectDesktop(desktop);
				break;
				// desktop has been added
			case 1:
				addDesktopNode(desktop);
				break;
				// desktop has been removed
			case 2:
				removeDesktopNode(desktop);
				break;
		}
	}

	/**
	 *  DesktopListener implementation.
	 *
	 *@param  evt  The desktop event.
	 */
	public void stateChanged(DesktopEvent evt) {
		Desktop desktop = (Desktop) evt.getSource();
		DefaultMutableTreeNode node = null;
		switch (evt.getType()) {
			// desktop state has changed
			case 5:
				node = findDesktopNode(desktop);
				if (node != null)
					treeModel.nodeChanged(node);
				break;
				// window added to desktop
			case 6:
				addWindowNode((ManagedWindow) evt.getQualier(), desktop);
				break;
				// window removed from desktop
			case 7:
				removeWindowNode((ManagedWindow) evt.getQualier(), desktop);
				break;
				// window state changed
			case 8:
				node = findWindowNode((ManagedWindow) evt.getQualier(), desktop);
				if (node != null)
					treeModel.nodeChanged(node);
				break;
				// window selected
			case 9:
				// A selection is mirrored only for the active desktop, since only its branch is
				// kept expanded. Setting the path here calls back into valueChanged for the same
				// window.
				if (desktop == controller.getActiveDesktop()) {
					node = findWindowNode((ManagedWindow) evt.getQualier(), desktop);
					if (node != null) {
						// The path is built explicitly as root, desktop, window to match the
						// three-level tree.
						Object nodes[] = {rootNode, node.getParent(), node};
						tree.setSelectionPath(new TreePath(nodes));
					}
				}
				break;
		}
	}

	/**
	 *  TreeSelectionListener implementation.
	 *
	 *@param  evt  The selection event.
	 */
	public void valueChanged(TreeSelectionEvent evt) {
		TreePath path = tree.getSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object userObject = node.getUserObject();
			if (userObject instanceof Desktop) {
				// Only the active desktop stays expanded; the previously selected desktop is
				// collapsed first.
				if (lastSelectedDesktopPath != null)
					tree.collapsePath(lastSelectedDesktopPath);
				tree.expandPath(path);
				controller.setActiveDesktop((Desktop) userObject);
				lastSelectedDesktopPath = path;
			} else if (userObject instanceof ManagedWindow) {
				Desktop desktop = controller.getActiveDesktop();
				if (desktop != null) {
					// Windows named "Desktop Manager" are never made the selected window from the
					// tree.
					if (!((ManagedWindow)userObject).getWindowName().equals("Desktop Manager")) {
						desktop.setSelectedWindow((ManagedWindow) userObject, true);
					}
				}
			}
		}
	}

	//========================================================================
	// Utility methods
	//========================================================================

	private DefaultMutableTreeNode findDesktopNode(Desktop desktop) {
		int count = rootNode.getChildCount();
		for (int i = 0; i < count; i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootNode.getChildAt(i);
			// Matching is by identity, not equals, and stops at the first hit.
			if (desktop == node.getUserObject())
				return node;
		}
		return null;
	}

	private DefaultMutableTreeNode findWindowNode(ManagedWindow window, Desktop desktop) {
		DefaultMutableTreeNode desktopNode = findDesktopNode(desktop);
		if (desktopNode != null) {
			int count = desktopNode.getChildCount();
			for (int i = 0; i < count; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) desktopNode.getChildAt(i);
				if (window == node.getUserObject())
					return node;
			}
		}
		return null;
	}

	private void moveWindowToFront(Point pt) {
		TreePath path = tree.getPathForLocation(pt.x, pt.y);
		if (path != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object userObject = node.getUserObject();
			if (userObject instanceof ManagedWindow) {
				ManagedWindow window = (ManagedWindow) userObject;
				// Windows named "Desktop Manager" are neither raised nor de-iconified by a click.
				if (!window.getWindowName().equals("Desktop Manager")) {
					window.moveToFront();
		        	window.setIconified(false);
				}
			}
		}
	}

	private void displayPopupMenu(Point pt) {
		TreePath path = tree.getPathForLocation(pt.x, pt.y);
		if (path != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object userObject = node.getUserObject();
			if (userObject instanceof ManagedWindow) {
				ManagedWindow window = (ManagedWindow) userObject;
				if (controller.isJTraderToolBar()) {
					buildWindowPopup(window.getWindowName());
				}
				windowPopup.show(tree, pt.x, pt.y);
			} else if (userObject instanceof Desktop)
				desktopPopup.show(tree, pt.x, pt.y);
		}
	}

	private void buildDesktopPopup() {

		desktopPopup = new JPopupMenu();
		JMenu newMenu = new JMenu(resourceBundle.getString("New"));
		JMenu windowMenu = new JMenu(resourceBundle.getString("Window"));
		JMenu desktopMenu = new JMenu(resourceBundle.getString("Desktop"));
		desktopPopup.add(newMenu);
		desktopPopup.add(desktopMenu);
		desktopPopup.add(windowMenu);
		controller.getAction("NewScreenDesktop").addTo(newMenu);
		controller.getAction("RenameDesktop").addTo(desktopMenu);
		controller.getAction("CopyDesktop").addTo(desktopMenu);
		controller.getAction("CloseDesktop").addTo(desktopMenu);
		controller.getAction("IconifyDesktop").addTo(desktopMenu);
		controller.getAction("CascadeWindows").addTo(windowMenu);
		controller.getAction("HorizontalTile").addTo(windowMenu);
		controller.getAction("VerticalTile").addTo(windowMenu);
		controller.getAction("CloseWindows").addTo(windowMenu);
		controller.getAction("IconifyAllWindows").addTo(windowMenu);
		controller.getAction("RestoreAllWindows").addTo(windowMenu);
		controller.getAction("ResetAOT").addTo(windowMenu);

	}

	private void buildJTDesktopPopup() {
		
		desktopPopup = new JPopupMenu();
		
		controller.getAction("NewScreenDesktop").addTo(desktopPopup);
		controller.getAction("RenameDesktop").addTo(desktopPopup);
		controller.getAction("CopyDesktop").addTo(desktopPopup);
		controller.getAction("CloseDesktop").addTo(desktopPopup);
		desktopPopup.addSeparator();
		controller.getAction("CreateNewWindow").addTo(desktopPopup);
	}
	
	private void buildWindowPopup() {
				
		windowPopup = new JPopupMenu();
		JMenu newMenu = new JMenu(resourceBundle.getString("New"));

		controller.getAction("NewScreenDesktop").addTo(newMenu);
		controller.getAction("CopyWindow").addTo(windowPopup);
		controller.getAction("CloseWindow").addTo(windowPopup);
		controller.getAction("IconifyWindow").addTo(windowPopup);
		controller.getAction("MoveWindow").addTo(windowPopup);
		controller.getAction("RenameWindow").addTo(windowPopup);
		windowPopup.addSeparator();
		// The New submenu goes at the bottom, below the separator.
		windowPopup.add(newMenu);	
	}

	/**
	 * Build the window popup used with the JTrader toolbar, naming the given
	 * 	window in the window actions. Called before the popup is displayed.
	 * 
	 * @param windowName the name of the window the popup is shown for
	 */
	
	private void buildWindowPopup(String windowName) {

		windowPopup = new JPopupMenu();
		controller.getAction("NewScreenDesktop").addTo(windowPopup);
		windowPopup.addSeparator();
		
		// Window actions are registered and their states updated before their names are changed
		// and they are added to the menu.
		controller.createWindowActions(); // register any new window actions
		controller.updateWindowActionStates();
		setActionNames(windowName);
		
		controller.getAction("CreateNewWindow").addTo(windowPopup);
		controller.getAction("RenameWindow").addTo(windowPopup);
		controller.getAction("CopyWindow").addTo(windowPopup);
		controller.getAction("CloseWindow").addTo(windowPopup);		

		windowActionsAdded = 0;
		for (int i = 0; i < windowActions.size(); i++)
			addToWindowPopup((BasicAction) windowActions.get(i));
	}
	
	private void setActionNames(String windowName) {

		BasicAction action = controller.getAction("RenameWindow");
		String nameString = (String)action.getValue("Name");
		// The quoted window name is appended to whatever name the action holds right now. For
		// example, "Rename" for window Orders becomes Rename "Orders".
		action.putValue("Name", nameString + " " + "\"" + windowName + "\"");

		action = controller.getAction("CopyWindow");
		nameString = (String)action.getValue("Name");
		action.putValue("Name", nameString + " " + "\"" + windowName + "\"");
		
		action = controller.getAction("CloseWindow");
		nameString = (String)action.getValue("Name");
		action.putValue("Name", nameString + " " + "\"" + windowName + "\"");

	}

	//========================================================================
	// ExtendedTreeCellRenderer.
	//========================================================================

	private static class ExtendedTreeCellRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
			// The renderer is static and shared by every DesktopView. Opacity follows the tree
			// being painted, and selection colours are looked up from that tree's enclosing view.
			setOpaque(tree.isOpaque());
			Component comp = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			if (!selected) {
				setForeground(tree.getForeground());
				setBackground(tree.getBackground());
			} else {
				DesktopView view = (DesktopView) SwingUtilities.getAncestorOfClass(DesktopView.class, tree);
				if (view != null) {
					Color selFg = view.getSelectedForeground();
					Color selBg = view.getSelectedBackground();
					// A null colour uses the LookAndFeel default selection colour.
					setTextSelectionColor(selFg != null ? selFg : UIManager.getColor("Tree.selectionForeground"));
					setBackgroundSelectionColor(selBg != null ? selBg : UIManager.getColor("Tree.selectionBackground"));
					// super set the text colour before the selection colour above was applied.
					setForeground(getTextSelectionColor());
				}
			}
			if (value instanceof DefaultMutableTreeNode) {
				value = ((DefaultMutableTreeNode) value).getUserObject();
				// This replaces the text set by super, which comes from the node's toString, with
				// the desktop or window name.
				if (value instanceof Desktop)
					setText(((Desktop) value).getName());
				else if (value instanceof ManagedWindow)
					setText(((ManagedWindow) value).getWindowName());
			}
			return comp;
		}

		public void paint(Graphics g) {
			// When the renderer is transparent and the cell is not selected, only the label is
			// painted, so the tree's background shows through.
			if (isOpaque() || selected)
				super.paint(g);
			else
				paintComponent(g);
		}
	}
	
	
}
