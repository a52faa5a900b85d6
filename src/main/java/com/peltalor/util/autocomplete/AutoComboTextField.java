package com.peltalor.util.autocomplete;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is a text field for autocomplete.  The behavior is very similar to how a
 * google search textbox works.
 */
public class AutoComboTextField extends JTextField {
	/**
	 * Static, so the setting is shared by every AutoComboTextField.
	 */
	private static boolean autoComplete = false;

	/** Source for autocomplete matches */
	private AutoSource autoSource;

	/** Popup menu used to display all matches */
	private JPopupMenu popupMenu;

	/** Menu item listener for the popup menu */
	private MenuItemListener menuItemListener;

	/**
	 * Create a new auto combo text field backed by the given
	 * <code>AutoSource</code>
	 * 
	 * @param autoSource
	 *            the <code>AutoSource</code>
	 */
	public AutoComboTextField(AutoSource autoSource) {
		this.autoSource = autoSource;
		popupMenu = new JPopupMenu();
		// The popup is shown with setVisible and an explicit location rather than show(Component,
		// int, int), so the owning field is set as its invoker here.
		popupMenu.setInvoker(this);
		menuItemListener = new MenuItemListener();

		// One listener handles both the Enter key on the field and clicks on the menu items.
		addKeyListener(menuItemListener);
		getDocument().addDocumentListener(new DocumentAdapter());
	}

	/**
	 * @return true if auto complete should be used during text entry
	 */
	public static boolean isAutoComplete() {
		return autoComplete;
	}

	/**
	 * @param autoComplete
	 *            set to true if auto complete should be used during text entry
	 */
	public static void setAutoComplete(boolean autoComplete) {
		AutoComboTextField.autoComplete = autoComplete;
	}

	/**
	 * @return true if the autocompletion is case sensitive
	 */
	public boolean isCaseSensitive() {
		return autoSource.isCaseSensitive();
	}

	/**
	 * @param caseSensitive
	 *            set to true if the autocompletion is case sensitive
	 */
	public void setCaseSensitive(boolean caseSensitive) {
		autoSource.setCaseSensitive(caseSensitive);
	}

	/**
	 * @return the maximum number of autocompletion values to save for this text
	 *         field
	 */
	public int getAutoMaxSize() {
		return autoSource.getMaxSize();
	}

	/**
	 * @param autoMaxSize
	 *            the maximum number of autocompletion values to save for this
	 *            text field
	 */
	public void setAutoMaxSize(int autoMaxSize) {
		autoSource.setMaxSize(autoMaxSize);
	}

	/**
	 * @return true if the popup menu is visible
	 */
	public boolean isPopupVisible() {
		return popupMenu.isVisible();
	}

	/**
	 * Update the references in the drop down menu
	 * 
	 * @param matches
	 *            the matches to add
	 */
	private void updateMenu(String[] matches) {
		// getLocationOnScreen fails when the field is not on screen. An unshown field or an empty
		// match list only hides the popup.
		if (matches.length > 0 && isShowing()) {
			Point p = getLocationOnScreen();
			popupMenu.setLocation(p.x, p.y + getHeight());

			// Clear the previous matches so each update shows only the current ones.
			popupMenu.removeAll();

			for (String match : matches) {
				JMenuItem menuItem = popupMenu.add(match);
				menuItem.addActionListener(menuItemListener);
			}

			popupMenu.pack();
			popupMenu.setVisible(true);
			// Overrides the packed size: one pixel narrower than the field and 20 pixels per
			// match, so 3 matches give a popup 60 pixels tall.
			popupMenu.setPopupSize(getWidth() - 1, 20 * matches.length);
			// Pull focus back to the field so typing continues after the popup appears.
			requestFocusInWindow();
		} else {
			popupMenu.setVisible(false);
		}
	}

	/**
	 * Listener for document changes
	 */
	private class DocumentAdapter implements DocumentListener {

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
		}

		/**
		 * Update after a change occurs
		 */
		private void update() {
			String text = getText().trim();

			// Blank or whitespace-only text, or auto complete turned off, hides the popup instead
			// of listing entries.
			if (text.isEmpty() || !autoComplete) {
				popupMenu.setVisible(false);
				return;
			}

			updateMenu(autoSource.getAllMatches(getText().trim()));
		}

	}

	/**
	 * Menu item listener
	 */
	private class MenuItemListener implements ActionListener, KeyListener {

		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER && isPopupVisible()) {
				for (Component c : popupMenu.getComponents()) {
					// Every component is a JMenuItem because updateMenu fills the popup only
					// through add(String).
					JMenuItem menuItem = (JMenuItem) c;
					if (menuItem.isArmed()) {
						String text = menuItem.getText();
						setText(text);
						// setText fires document events that show the popup again with matches for
						// the chosen text, so the popup must be hidden after it.
						popupMenu.setVisible(false);
					}
				}
			}

		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Only the menu items created in updateMenu register this listener, so the source is
			// always a JMenuItem.
			JMenuItem menuItem = (JMenuItem) e.getSource();
			String text = menuItem.getText();
			setText(text);
			popupMenu.setVisible(false);
		}

	}

}
