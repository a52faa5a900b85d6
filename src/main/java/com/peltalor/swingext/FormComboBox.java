package com.peltalor.swingext;

import com.peltalor.util.DelegatedComboBoxModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.metal.MetalComboBoxEditor;

/**
 * Customised combo box that allows a specific width to be
 * set on the drop-down list.
 */
public class FormComboBox extends JComboBox {

	/** Used to stop any new selections being generated. */
	private boolean changingModel;

	/** Is true if the combo box is currently active. */
	private boolean isActive = true;

	/** Copy of the editable property to cope with disabled state. */
	private boolean wasEditable;

	/** Down going combo button. */
	private AbstractButton button;
	
	/** Width of the editor which also dictates the popup width. */
	protected int editorWidth;
	
	/**
	 * Focus listener used to check for changes.
	 */
	private FocusListener focusListener;
	
	/**
	 * If this flag is set to true, then an attempt is made to resize the popup to be big enough to show all the text
	 * without truncation if there is room onscreen
	 */
	private boolean allowsVariablePopupWidth;
	
	/**
	 * renderer used in popup list
	 */
	private ListCellRenderer popupRenderer;

	/**
	 * Listener that ignores all events.
	 */
	private static final ActionListener noActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {}
	};
  
	/**
	 * Constructor based on parent.
	 */
	public FormComboBox() {
		super();
		init();
	}

	/**
	 * Constructor based on parent.
	 * @param items the items to show in the combo.
	 */
	public FormComboBox(Object[] items) {
		super(items);
		init();
	}

	/**
	 * Constructor based on parent.
	 * @param items the items to show in the combo.
	 */
	public FormComboBox(Vector items) {
		super(items);
		init();
	}

	/**
	 * Constructor based on parent.
	 * @param model the model to use in the combo.
	 */
	public FormComboBox(ComboBoxModel model) {
		super(model);
		init();
	}

	/**
	 * Constructor based on parent.
	 * @param model the model to use in the combo.
	 */
	public FormComboBox(ListModel model) {
		super(new DelegatedComboBoxModel(model));
		init();
	}

	/**
	 * Constructor based on parent.
	 * @param editorWidth the width of the editor in chars.
	 */
	public FormComboBox(int editorWidth) {
		super();
		// editorWidth must be assigned before init(), because createComboBoxEditor reads it to
		// size the editor; the other width constructors follow the same order.
		this.editorWidth = editorWidth;
		init();
	}

	/**
	 * Constructor based on parent.
	 * @param items the items to show in the combo.
	 * @param editorWidth the width of the editor in chars.
	 */
	public FormComboBox(Object []items, int editorWidth) {
		super(items);
		this.editorWidth = editorWidth;
		init();
	}

	/**
	 * Constructor based on parent.
	 * @param items the items to show in the combo.
	 * @param editorWidth the width of the editor in chars.
	 */
	public FormComboBox(Vector items, int editorWidth) {
		super(items);
		this.editorWidth = editorWidth;
		init();
	}

	/**
	 * Constructor based on parent.
	 * @param model the model to use in the combo.
	 * @param editorWidth the width of the editor in chars.
	 */
	public FormComboBox(ComboBoxModel model, int editorWidth) {
		super(model);
		this.editorWidth = editorWidth;
		init();
	}

	/**
	 * Constructor based on parent.
	 * @param model the model to use in the combo.
	 * @param editorWidth the width of the editor in chars.
	 */
	public FormComboBox(ListModel model, int editorWidth) {
		super(new DelegatedComboBoxModel(model));
		this.editorWidth = editorWidth;
		init();
	}

	/**
	 * Set the L&F delegate.
	 */
	public void updateUI() {
		// Always installs FormComboBoxUI whatever the look and feel; setActive and actionPerformed
		// cast getUI() and depend on this.
		setUI(new FormComboBoxUI());
	}

	/**
	 * Add a listener to this component.
	 * @param l the listener to add.
	 */
	public synchronized void addFieldChangeListener(FieldChangeListener l) {
		// Stored in the shared listener list keyed by FieldChangeListener.class; fireFieldChanged
		// only picks out entries with that key.
		listenerList.add(FieldChangeListener.class, l);
	}

	/**
	 * Remove a listener from this component.
	 * @param l the listener to remove.
	 */
	public synchronized void removeFieldChangeListener(FieldChangeListener l) {
		listenerList.remove(FieldChangeListener.class, l);
	}

	/**
	 * Make this component active.
	 * @see com.peltalor.swingext.FormTextField
	 * @param cond true if should be active.
	 */
	public void setActive(boolean cond) {
		if (cond != isActive) {
			BasicComboBoxUI ui = (BasicComboBoxUI)getUI();
			if (!cond) {
				// The first button child is taken as the arrow button and kept so it can be
				// re-enabled on reactivation.
				Component []comps = getComponents();
				for (int i = 0; i < comps.length; i++) {
					if (comps[i] instanceof AbstractButton) {
						button = (AbstractButton)comps[i];
						button.setEnabled(false);
						break;
					}
				}
				// Editability is recorded before being forced off; super.setEditable is used
				// because the override would overwrite wasEditable with false.
				wasEditable = isEditable();
				super.setEditable(false);
				// Detaches the arrow button's listeners so clicking it cannot open the popup while
				// inactive.
				ui.unconfigureArrowButton();
			} else {
				if (button != null) {
					button.setEnabled(isEnabled());
				}
				// Restores the editability last requested, including requests made through
				// setEditable while inactive.
				super.setEditable(wasEditable);
				ui.configureArrowButton();
			}
			isActive = cond;
			// super.setEnabled bypasses the override, which would drop the call once inactive;
			// reactivation therefore always leaves the combo enabled.
			super.setEnabled(cond);
			// The old value is !isActive because this branch only runs when the state actually
			// changed.
			firePropertyChange("active", !isActive, isActive);
			repaint();
		}
	}

	/**
	 * Set whether this component is enabled. If in deactivated state, then this
	 * is ignored.
	 * @param cond pass true to enable or false to disable.
	 */
	public void setEnabled(boolean cond) {
		// While inactive, enable requests are dropped rather than deferred.
		if (isActive()) {
			super.setEnabled(cond);
		}
	}

	/**
	 * Set whether completion is enabled on this field. Note that this
	 * setting is dependent on <code>isEditable</code> which must be true
	 * for completion to be enabled.
	 * @param cond true to enable the completion functionality.
	 */
	public void setCompletionEnabled(boolean cond) {
		// Completion settings live in the editor; with any other editor type the setters do
		// nothing and the getters report false.
		if (getEditor() instanceof FormComboBoxEditor) {
			((FormComboBoxEditor)getEditor()).setCompletionEnabled(cond);
		}
	}

	/**
	 * Return whether completion is enabled on this field.
	 * @return true if completion is available.
	 */
	public boolean isCompletionEnabled() {
		return getEditor() instanceof FormComboBoxEditor
			? ((FormComboBoxEditor)getEditor()).isCompletionEnabled()
			: false;
	}

	/**
	 * Set whether completion contents are restricted to model
	 * contents. This option is only effective if completion
	 * has been enabled.
	 * @param cond true to restrict contents.
	 */
	public void setStrictCompletionEnabled(boolean cond) {
		if (getEditor() instanceof FormComboBoxEditor) {
			 ((FormComboBoxEditor)getEditor()).setStrictCompletionEnabled(cond);
		}
	}

	/**
	 * Return whether strict completion is enabled.
	 * @return true if strict completion is enabled.
	 */
	public boolean isStrictCompletionEnabled() {
		return getEditor() instanceof FormComboBoxEditor
			? ((FormComboBoxEditor)getEditor()).isStrictCompletionEnabled()
			: false;
	}

	/**
	 * Set whether the object is allowed to set to empty ("").
	 * @param cond true if allowed.
	 */
	public void setAllowsEmptyField(boolean cond) {
		if (getEditor() instanceof FormComboBoxEditor) {
			((FormComboBoxEditor)getEditor()).setAllowsEmptyField(cond);
		}
	}

	/**
	 * Return whether the object is allowed to set to empty ("").
	 * @return false if disallowed.
	 */
	public boolean getAllowsEmptyField() {
		return getEditor() instanceof FormComboBoxEditor
			? ((FormComboBoxEditor)getEditor()).getAllowsEmptyField()
			: false;
	}

	/**
	 * Return whether this component is active.
	 * @see #setActive
	 * @return true if this component is active.
	 */
	public boolean isActive() {
		return isActive;
	}
	
	/**
	 * If this flag is set to true, then an attempt is made to resize the popup
	 * to be big enough to show all the text without truncation if there is
	 * room onscreen
	 * @param b flag to set true if want variable popup width
	 */
	public void setAllowsVariablePopupWidth(boolean b)
	{
		allowsVariablePopupWidth = b;
	}
	
	/**
	 * Returns whether allows variable popup width
	 * @return allowsVariablePopupWidth
	 */
	public boolean getAllowsVariablePopupWidth()
	{
		return allowsVariablePopupWidth;
	}
	
	/**
	 * Sets a renderer used by the popup list. Don't confuse this with the
	 * ordinary renderer used by JComboBox, which can only show one line. If the
	 * popup renderer is null, then this list will use the same renderer as
	 * ordinary, otherwise we'll use the popupRenderer when building the popup
	 * list
	 * @param renderer renderer to set
	 */
	public void setPopupRenderer(ListCellRenderer renderer)
	{
		if (renderer != popupRenderer)
		{
			ListCellRenderer oldPopupRenderer = popupRenderer;
			popupRenderer = renderer;
			// Closed so it is not left open over the old renderer; the next showing recomputes its
			// bounds.
			if (this.isPopupVisible())
			{
				this.setPopupVisible(false);
			}
			// FormComboPopup listens for this property name to put the renderer on its list and
			// clear its cached width.
			firePropertyChange("popupRenderer", oldPopupRenderer, popupRenderer);
		}
	}
	
	/**
	 * Returns the popup renderer; This renderer is used in the popup list only
	 * @return popupRenderer;
	 */
	public ListCellRenderer getPopupRenderer()
	{
		return popupRenderer;
	}
	
	/**
	 * Only show the popup if we are active.
	 */
	public void showPopup() {
		if (isActive) {
			super.showPopup();
		}
	}

	/**
	 * Override parents method to stop field being editable if we are inactive.
	 * @param cond true if should become editable.
	 */
	public void setEditable(boolean cond) {
		// The request is always recorded, so reactivation restores the latest value even if it
		// arrived while inactive.
		wasEditable = cond;
		if (isActive) {
			super.setEditable(cond);
		}
	} 
	
	/**
	 * Override parents method to stop field being focusable if we are inactive.
	 * @return true if is focusable, false otherwise.
	 */
	public boolean isFocusable() {
		// An inactive combo is skipped by focus traversal.
		return isActive && super.isFocusable();
	}

	/**
	 * Override parent so that showing an already visible popup
	 * is ignored.
	 * @param cond new visible state.
	 */
	public void setPopupVisible(boolean cond) {
		// Hiding always passes through; showing an already visible popup is skipped so
		// FormComboPopup.show does not run again and re-select the editor text.
		if (!cond || cond != isPopupVisible()) {
			super.setPopupVisible(cond);
		}
	} 
	
	/**
	 * Override parent to set flag to stop any form change events
	 * occurring before selection.
	 * @param model the new model.
	 */
	public void setModel(ComboBoxModel model) {
		// The flag is only raised when the new model already has a selection, so that selection is
		// not replaced by index 0 during the swap.
		if (model != null && model.getSelectedItem() != null) {
			changingModel = true;
		}
		// A null model becomes a new empty model of this combo's own, so getModel never returns
		// null afterwards.
		super.setModel(model == null ? new DefaultComboBoxModel() : model);
		// The completion model is rebuilt from the new model before the flag is cleared.
		installCompletionModel();
		changingModel = false;
	} 
	
	/**
	 * Set a list model, wrapped as a combo box model.
	 * @param model the new model.
	 */
	public void setModel(ListModel model) {
		// Null passes through so the ComboBoxModel overload substitutes a new empty model.
		setModel(model == null ? null : new DelegatedComboBoxModel(model));
	}

	/**
	 * Override parent to prevent indexes being set to zero when model 
	 * is changing.
	 * @see setModel
	 * @param index the new index
	 */
	public void setSelectedIndex(int index) {
		// Only index 0 is suppressed during a model change; -1 and every other index always go
		// through.
		if (!changingModel || index != 0) {
			super.setSelectedIndex(index);
		}
	}
	
	/**
	 * Return whether this component has got focus.
	 * @return true if this component or one of its children is the
	 * keyboard focus owner.
	 */
	public boolean hasGotFocus() {
		// Only this combo or a component inside it, such as the editor, counts; isAncestorOf is
		// false when nothing has focus.
		return hasFocus() || isAncestorOf(KeyboardFocusManager
			.getCurrentKeyboardFocusManager().getFocusOwner());
	}
	
	/**
	 * Set the editor in the combo box. Change focus listener
	 * to go to the editor component.
	 * @param editor object to use as editor.
	 * @see javax.swing.ComboBoxEditor
	 */
	public void setEditor(ComboBoxEditor editor) {
		// this.editor still holds the old editor here, so the listener must be moved before
		// super.setEditor replaces it.
		if (this.editor != null) {
			this.editor.getEditorComponent().removeFocusListener(focusListener);
		}
		if (editor != null) {
			editor.getEditorComponent().addFocusListener(focusListener);
		}
		super.setEditor(editor);
	}

	/**
	 * Return the width of the editor in chars.
	 * @return the width in chars.
	 */
	public int getEditorWidth() {
		return editorWidth;
	}
	
	/**
	 * Do the main initialisation.
	 */
	protected void init() {
		// Order matters: the focus listener must exist before setEditor attaches it, and the
		// editor must be installed before it can be given a completion model.
		focusListener = createFocusListener();
		wasEditable = isEditable();
		setEditor(createComboBoxEditor());
		installCompletionModel();
		// Only components present at this point receive the listener; children added later do not.
		installFocusListeners(this);
	}
	
	/**
	 * Override parent method to handle key input without selection
	 * of the current item.
	 * @param evt the action event that has occurred.
	 */
	public void actionPerformed(ActionEvent evt) {
		// With lightweight keyboard navigation and an open popup, the highlighted list item is
		// committed and the popup closed; otherwise the parent handles the action.
		if (isPopupVisible()) {
			Object lw = getClientProperty("JComboBox.lightweightKeyboardNavigation");
			if (lw instanceof String && ((String)lw).equals("Lightweight")) {
				FormComboBoxUI ui = (FormComboBoxUI)getUI();
				Object listSelection = ui.getSelectedListItem();
				setSelectedItem(listSelection);
				ui.setPopupVisible(this, false);
				return;
			}
		}
		super.actionPerformed(evt);
	}

	/**
	 * Create an editor for the component.
	 * @return the editor.
	 */
	protected ComboBoxEditor createComboBoxEditor() {
		return new FormComboBoxEditor(editorWidth);
	}

	/**
	 * Create and install a new completion model based on the
	 * current contents of the model.
	 */
	protected void installCompletionModel() {
		if (getEditor() instanceof FormComboBoxEditor) {
			ListCompletionModel lm = createCompletionModel(getModel());
			((FormComboBoxEditor)getEditor()).setCompletionModel(lm);
		}
	}

	/**
	 * Create a completion model based on the contents of this model.
	 * @param model the model to base on.
	 * @return the completion model, or null if there is no model.
	 */
	protected ListCompletionModel createCompletionModel(ComboBoxModel model) {
		return model == null ? null : new ListCompletionModel(model);
	}

	/**
	 * Fire the field changed event.
	 * @param currentValue value that have changed to.
	 */
	protected void fireFieldChanged(Object currentValue) {
		Object[] listeners = listenerList.getListenerList();
		FieldChangeEvent evt = new FieldChangeEvent(this, currentValue);
		// The listener list holds class/listener pairs; walking back from the last pair notifies
		// the most recently added listener first. With 4 entries, i visits 2 then 0.
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i] == FieldChangeListener.class) {
				((FieldChangeListener)listeners[i+1]).fieldChanged(evt);
			}
		}
	}
	
	/**
	 * Install the focus listener into this component and all of
	 * its child components.
	 * @param comp the component to install the listeners into.
	 */
	protected void installFocusListeners(Component comp) {
		// The same listener instance is shared by the combo, its editor component and all
		// descendants.
		comp.addFocusListener(focusListener);
		if (comp instanceof Container) {
			Component []comps = ((Container)comp).getComponents();
			int c = comps.length;
			for (int i = 0; i < c; i++) {
				installFocusListeners(comps[i]);
			}
		}
	}

	/**
	 * Class that handles all the editing of the combo box editor item.
	 */
	public static class FormComboBoxEditor extends MetalComboBoxEditor {

		/**
		 * Default constructor.
		 * @param editorWidth the width of the editor in characters.
		 */
		public FormComboBoxEditor(int editorWidth) {
			// The parent builds a default text field; it is replaced by a FormTextField that keeps
			// its border, with 9 columns when the width is 0.
			super();
			FormTextField tf = new FormTextField("", editorWidth == 0
					? 9 : editorWidth) {
				// Overridden to install no input mappings in the combo's editor field.
				protected void installInputMappings() {
				}
			};
			tf.setBorder(editor.getBorder());
			editor = tf;
		} 

		/**
		 * Set the completion model to use in the combo box.
		 * @param m model to use.
		 */
		public void setCompletionModel(CompletionModel m) {
			((FormTextField)editor).setCompletionModel(m);
		}

		/**
		 * Set whether completion is enabled on this field. Note that this
		 * setting is dependent on <code>isEditable</code> which must be true
		 * for completion to be enabled.
		 * @param cond true to enable the completion functionality.
		 */
		public void setCompletionEnabled(boolean cond) {
			((FormTextField)editor).setCompletionEnabled(cond);
		}
		
		/**
		 * Set whether completion can only be given data from the
		 * model.
		 * @param cond true to restrict contents.
		 */
		public void setStrictCompletionEnabled(boolean cond) {
			((FormTextField)editor).setStrictCompletionEnabled(cond);
		}

		/**
		 * Set whether the object is allowed to set to empty ("").
		 * @param cond true if allowed.
		 */
		public void setAllowsEmptyField(boolean cond) {
			((FormTextField)editor).setAllowsEmptyField(cond);
		}

		/**
		 * Return whether completion is enabled on this field.
		 * @return true if completion is available.
		 */
		public boolean isCompletionEnabled() {
			// These casts hold because the constructor always replaces the editor with a
			// FormTextField.
			return ((FormTextField)editor).isCompletionEnabled();
		}
		
		/**
		 * Return whether completion is restricted to model
		 * contents only. This option is only effective if
		 * completion is enabled.
		 * @return true if restricted.
		 */
		public boolean isStrictCompletionEnabled() {
			return ((FormTextField)editor).isStrictCompletionEnabled();
		}

		/**
		 * Return whether the object is allowed to set to empty ("").
		 * @return true if allowed.
		 */
		public boolean getAllowsEmptyField() {
			return ((FormTextField)editor).getAllowsEmptyField();
		}
	}

	/**
	 * Create the default focus listener.
	 * @return the focus listener to use for this class.
	 */
	protected FocusListener createFocusListener() {
		return new FocusHandler();
	}

	/**
	 * Handles focus events.
	 */
	protected class FocusHandler implements FocusListener {
		/** Value entering with. */
		Object entryVal;

		/**
		 * What to do when this item has gained focus.
		 * Saves current contents.
		 * @param evt the focus event.
		 */
		public void focusGained(FocusEvent evt) {
			// Snapshot on entry; since several components share this handler, moving focus between
			// them takes it again.
			entryVal = getSelectedItem();
		}
	
		/**
		 * What to do when this item has lost focus.
		 * Checks if contents have changed.
		 * @param evt the focus event.
		 */
		public void focusLost(FocusEvent evt) {
			// A change means different by identity and by equals; null to a value and a value to
			// null both count. entryVal is updated so a later focus loss without a change fires
			// nothing.
			Object nVal = getSelectedItem();
			if (entryVal != nVal && (entryVal == null
					|| !entryVal.equals(nVal))) {
				entryVal = nVal;
				fireFieldChanged(nVal);
			}
		}
	}
}
