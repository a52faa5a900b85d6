package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * FormComboBox UI delegate that allows a specific width to be set on
 * drop-down list.
 */
public class FormComboBoxUI extends MetalComboBoxUI {

	public static final String COPYRIGHT = "Copyright (c) Sample Software Co 2000-2005";

	/** Fixed size for the components minimum size. */
	private Dimension fixedSize;

	/**
	 * Return the selected list item.
	 * @return the selected list item.
	 */
	public Object getSelectedListItem() {
		// The cast holds because createPopup always makes a FormComboPopup.
		return ((FormComboPopup)popup).getSelectedListItem();
	}

	/**
	 * Overriden method to create the popup list.
	 * @return the new popup list item.
	 */
	protected ComboPopup createPopup() {
		return new FormComboPopup(comboBox);
	}

	/**
	 * Override parents method to set preferred size based on editor width.
	 * @return the preferred size.
	 */
	protected Dimension getDisplaySize() {
		int editorWidth = comboBox instanceof FormComboBox
			? ((FormComboBox)comboBox).getEditorWidth() : 0;
		// Only a positive width fixes the size; 0 or a negative width uses the parent's
		// calculation.
		if (editorWidth > 0) {
			Dimension d = super.getDefaultSize();
			FontMetrics fm = comboBox.getFontMetrics(comboBox.getFont());
			// Width is characters times the width of 'm': 10 chars at 8 pixels per 'm' gives 80
			// pixels. The default height is kept.
			d.width = editorWidth * fm.charWidth('m');
			// Cached for getMinimumSize.
			fixedSize = d;
			return d;
		}
		return super.getDisplaySize();
	}

	/**
	 * Override parent to return the fixed size once it has been computed.
	 * @param c the component to return size for.
	 * @return the minimum size.
	 */
	public Dimension getMinimumSize(JComponent c) {
		// The cached size is used only once computed and while the minimum size is not dirty; a
		// copy is returned so callers cannot alter the cache.
		if (!isMinimumSizeDirty && fixedSize != null) {
			return new Dimension(fixedSize);
		}
		return super.getMinimumSize(c);
	}

	/**
	 * This class creates a specific width popup list. The width is set
	 * via the component editorWidth property.
	 */
	public class FormComboPopup extends BasicComboPopup {

		public static final String COPYRIGHT = "Copyright (c) Sample Software Co 2000-2005";
		
		/** flag used to know whether we have shown popup list yet */
		private boolean firstPopup = true;

		/** cached popup width - used to avoid recalculating it every time */
		private int cachedPopupWidth = -1;

		/**
		 * Constructor based on an existing combo box.
		 * @param comboBox the combo that owns this class.
		 */
		public FormComboPopup(JComboBox comboBox) {
			super(comboBox);
		}

		/**
		 * Update the selection on the list box.
		 */
		public void show() {
			// For an editable combo with completion on, the editor text is selected in the model
			// before showing so the list opens on it. The cast requires a FormComboBox owner.
			if (comboBox.isEditable()
				&& ((FormComboBox)comboBox).isCompletionEnabled()) {
				Object currentSelection = comboBox.getSelectedItem();
				Object newSelection = comboBox.getEditor().getItem();
				// If this item is in a table then do not select it.
				if (SwingUtilities.getAncestorOfClass(JTable.class, comboBox)
					!= null) {
					newSelection = null;
				}
				if (newSelection != null
					&& !newSelection.equals(currentSelection)) {
					comboBox.setSelectedItem(newSelection);
					// Only the first showing scrolls, and the scroll is queued so it runs after
					// super.show below.
					if (firstPopup) {
						firstPopup = false;
						// Scroll the selection into view later on the event queue
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								int index = comboBox.getSelectedIndex();
								if (index != -1) {
									list.ensureIndexIsVisible(index);
								}
							}
						});

					}
				}
			}
			super.show();
		}
		
		public Object getSelectedListItem() {
			return list.getSelectedValue();
		}

		/**
		 * Override parent to use new key handler for drop down.
		 * @return a key listener.
		 */
		protected KeyListener createKeyListener() {
			return new FormComboInvocationKeyHandler();
		}
		
		/**
		 * Key handler that closes the popup on <code>ESCAPE</code>,
		 * <code>SPACE</code> or <code>ENTER</code> when lightweight
		 * keyboard navigation is set.
		 */
		public class FormComboInvocationKeyHandler
			extends InvocationKeyHandler {

			public static final String COPYRIGHT = "Copyright (c) Sample Software Co 2000-2005";
			
			/**
			 * Empty constructor.
			 */
			public FormComboInvocationKeyHandler() {
				super();
			}

			/**
			 * Override parent so that ESCAPE can be processed.
			 * @param e the fired event.
			 */
			public void keyPressed(KeyEvent e) {
				// Runs after the default handling; the popup is only toggled closed if it is still
				// visible and lightweight navigation is on.
				super.keyPressed(e);
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE
					&& isVisible()) {
					Object value = comboBox.getClientProperty(
						"JComboBox.lightweightKeyboardNavigation");
					if (value instanceof String
						&& value.equals("Lightweight")) {
						togglePopup();
					}
				}
			}

			/**
			 * Override parent so that SPACE and ENTER can be
			 * processed.
			 * @param e the fired event.
			 */
			public void keyReleased(KeyEvent e) {
				// Same rule as keyPressed, applied on release of SPACE or ENTER.
				super.keyReleased(e);
				if ((e.getKeyCode() == KeyEvent.VK_SPACE
					|| e.getKeyCode() == KeyEvent.VK_ENTER)
					&& isVisible()) {
					Object value = comboBox.getClientProperty(
						"JComboBox.lightweightKeyboardNavigation");
					if (value instanceof String
						&& value.equals("Lightweight")) {
						togglePopup();
					}
				}
			}
		}

		/**
		 * Overriden to install the popup renderer if one is set.
		 */
		protected void configureList() {
			// super installs the combo's renderer first; a set popup renderer replaces it, and
			// null leaves the combo's renderer in place.
			super.configureList();

			ListCellRenderer popupRenderer = ((FormComboBox) comboBox).getPopupRenderer();
			if (popupRenderer != null)
			{
				list.setCellRenderer(popupRenderer);
			}
		}
		
		/**
		 * Overriden computePopupBounds() to allow an increase in width
		 * if requested by user
		 * @param px - x-coord of proposed rect
		 * @param py - y-coord of proposed rect
		 * @param pw - width of proposed rect
		 * @param ph - height of proposed rect
		 * @return Rectangle the computed bounds
		 */
		protected Rectangle computePopupBounds(int px, int py, int pw, int ph)
		{
			/**
			 * call the default method
			 */
			Rectangle r = super.computePopupBounds(px, py, pw, ph);
			/**
			 * if the allowsVariablePopupWidth flag is set, then recalculate the
			 * desired popup width based on the largest rendered component
			 */
			FormComboBox fcb = (FormComboBox) comboBox;
			// The popup is only ever widened, never narrowed below the default bounds.
			if (fcb != null && fcb.getAllowsVariablePopupWidth())
			{
				int width = computePopupWidth();
				if (width > r.width)
				{
					/**
					 * if this width is wider, then use it
					 */
					r.width = width;
				}
				/**
				 * check to verify that the popup lies within the screen's
				 * right boundary
				 */
				Point pt = new Point(0, 0);
				SwingUtilities.convertPointToScreen(pt, fcb);
				Rectangle screen = 
					GuiUtils.getScreenBoundsForComponentPoint(comboBox, pt);
				/**
				 * right offset is distance from right screen border
				 */
				int rightOffset = (screen.x + screen.width) - (pt.x + r.width);
				// Example: a screen right edge at 1920 and a combo at x 1800 with a popup width of
				// 200 give -80, moving the popup 80 pixels left.
				if (rightOffset < 0)
				{
					r.x += rightOffset;
				}
			}
			return r;
		}
		
		/**
		 * This method calculates the maximum "preferred width" of the popup
		 * renderer for all the items in the combo box.
		 * @return int = the maximum preferred size of renderer component
		 */
		protected int computePopupWidth()
		{
			ListCellRenderer renderer = 
				((FormComboBox) comboBox).getPopupRenderer();
			// Without a popup renderer this returns -1, which never exceeds the default width; an
			// empty model also yields -1. The result is cached until a model, renderer or list
			// data change resets it.
			if (cachedPopupWidth == -1 && renderer != null)
			{
				ComboBoxModel model = comboBox.getModel();
				/**
				 * if the renderer knows how to calculate its own width based on the
				 * model, defer to it
				 */
				if (renderer instanceof ExtendedListCellRenderer)
				{
					// A renderer of this type measures the whole model itself, and its answer is
					// cached like the measured one.
					Dimension size = ((ExtendedListCellRenderer) renderer).getPreferredRenderedSize(model, comboBox);
					cachedPopupWidth = size.width;
					return cachedPopupWidth;
				}
				/**
				 * We check the preferred size of each element and return only the
				 * biggest
				 */
				int widestWidth = -1;
				int count = model.getSize();
				for (int i = 0; i < count; i++)
				{
					// Index -1 with no selection or focus sizes each item as a plain row.
					Component comp = 
						renderer.getListCellRendererComponent(listBox, model.getElementAt(i), -1, false, false);
					/**
					 * add the component to the value pane so it is part of a
					 * component hierarchy while its size is computed
					 */
					currentValuePane.add(comp);
					// The combo's font is applied so the measured width matches what is displayed.
					comp.setFont(comboBox.getFont());
					Dimension size = comp.getPreferredSize();
					widestWidth = Math.max(widestWidth, size.width);
					/**
					 * remove this as all we wanted was to forcibly compute size
					 */
					currentValuePane.remove(comp);
				}
				cachedPopupWidth = widestWidth;
			}
			return cachedPopupWidth;
		}
		
		/**
		 * Override parent to use new property change listener.
		 */
		protected PropertyChangeListener createPropertyChangeListener() {
			return new FormComboPopupPropertyChangeHandler();
		}
		
		/**
		 * Override to use an extended version of the data listener that
		 * clears the cached popup width.
		 */
		protected ListDataListener createListDataListener() {
			return new FormComboPopupListDataHandler();
		}
		
		/**
		 * Extended property change handler to do special
		 * FormComboBox handling.
		 */
		protected class FormComboPopupPropertyChangeHandler extends PropertyChangeHandler {

			/**
			 * Pass call onto parent.
			 */
			protected FormComboPopupPropertyChangeHandler() {
				super();
			}

			/**
			 * Do extra event handling on top of the default
			 * @see javax.swing.plaf.basic.BasicComboPopup.PropertyChangeHandler
			 */
			public void propertyChange(PropertyChangeEvent evt) {
				super.propertyChange(evt);
				FormComboBox fcb = (FormComboBox)comboBox;
				String name = evt.getPropertyName();

				// Either renderer change reinstalls the popup renderer after super's handling and
				// forces the width to be recomputed.
				if (name.equals("renderer") || name.equals("popupRenderer")) 
				{
					ListCellRenderer popupRenderer = fcb.getPopupRenderer();
					if (popupRenderer != null)
					{
						list.setCellRenderer(popupRenderer);
					}
					cachedPopupWidth = -1;
				} 
				else if (name.equals("model")) 
				{
					cachedPopupWidth = -1;
				}
			}
			
		}

		/**
		 * Special list data handler to clear cached data.
		 */
		public class FormComboPopupListDataHandler
			extends ListDataHandler {

			public static final String COPYRIGHT = "Copyright (c) Sample Software Co 2000-2005";

			public FormComboPopupListDataHandler() {
				super();
			}

			public void contentsChanged(ListDataEvent evt) {
				super.contentsChanged(evt);
				// Changes reported with -1 indexes leave the cached width alone.
				if (evt.getIndex0() != -1 || evt.getIndex1() != -1) {
					cachedPopupWidth = -1;
				}
			}

			public void intervalAdded(ListDataEvent evt) {
				super.intervalAdded(evt);
				// Any insertion or removal may change the widest row, so the cache is always
				// cleared.
				cachedPopupWidth = -1;
			}

			public void intervalRemoved(ListDataEvent evt) {
				super.intervalRemoved(evt);
				cachedPopupWidth = -1;
			}
		}
		
	}//end of inner class FormComboPopup

}
