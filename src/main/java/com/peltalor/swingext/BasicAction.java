/*
 * Builds Swing buttons and menu items for an action, keeps each in step with later changes to the
 * action's values, and routes their clicks through an ActionProxy. addTo picks the component kind
 * through createButton, or JToolBar.add for plain toolbar buttons, then applies display client
 * properties read from the container and copies them onto the button. Each view listens for the
 * action's property changes and applies them in processPropertyChange, while BOOLEAN_VALUE also
 * flows back from user selection through itemStateChanged under the valueIsAdjusting flag. Clicks
 * reach ActionHandler, which passes the event to the action's own proxy or the global one, or
 * calls actionPerformed directly.
 */
package com.peltalor.swingext;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class BasicAction  extends AbstractAction implements ItemListener, ChangeListener {

	/**
	 * Keys for putValue; each added view reads them at creation and again through
	 * processPropertyChange.
	 */
	public static final String ROLLOVER_ICON_KEY = "RollOverIconKey";
	public static final String ACCELERATOR_KEY = "AcceleratorKey";
	public static final String MNEMONIC_KEY = "MnemonicKey";
	/**
	 * Any Boolean stored here, true or false, makes createButton build a selectable component such
	 * as a check box, toggle or radio item.
	 */
	public static final String BOOLEAN_VALUE = "BooleanValue";
	public static final String ACTION_PROXY = "ActionProxy";
	public static final String STATUS_MESSAGE_KEY = "StatusMessageKey";
	
	/**
	 * Client property keys that a container may set to Boolean (or Insets for the margin) to
	 * override addTo's defaults; addTo also copies the final values onto each button.
	 */
	public static final String DISPLAY_ACTION_BORDER_PROPERTY = "DisplayActionBorderProperty"; 
	public static final String DISPLAY_ROLLOVER_BORDER_PROPERTY = "DisplayRolloverBorderProperty"; 
	public static final String DISPLAY_ACTION_ICON_PROPERTY = "DisplayActionIconProperty"; 
	public static final String DISPLAY_ACTION_TEXT_PROPERTY = "DisplayActionTextProperty"; 
	public static final String BUTTON_MARGIN_PROPERTY = "ButtonMarginProperty"; 

	
	private static final Insets NO_MARGIN = new Insets(0, 0, 0, 0); 
	
	/**
	 * Set while a BOOLEAN_VALUE change is being applied to or taken from a view, so the resulting
	 * item events are not written back into the action.
	 */
	private boolean valueIsAdjusting;
	
	private ActionHandler actionHandler;

	/**
	 * When false, ActionHandler skips every proxy and calls actionPerformed directly.
	 */
	private boolean proxyEnabled = true;
	
	/**
	 * handleEvent receives each click in place of actionPerformed; actionArmed and actionDisarmed
	 * follow the button model. When isBusy is true at click time, clone supplies the instance that
	 * handles the event.
	 */
	public interface ActionProxy extends Cloneable {
		public void handleEvent(BasicAction action, ActionEvent actionEvent);
		public void actionArmed(BasicAction action);
		public void actionDisarmed(BasicAction action);
		public boolean isBusy();
		public Object clone();
	}

	/**
	 * Used by every action whose ACTION_PROXY value is null; read afresh on each event and arming
	 * change.
	 */
	private static ActionProxy globalActionProxy = new DefaultActionProxy();

	public static ActionProxy getGlobalActionProxy() {
		return globalActionProxy;
	}
	
	/**
	 * @param globalActionProxy the global action proxy to set
	 */
	public static void setGlobalActionProxy(ActionProxy globalActionProxy) {
		BasicAction.globalActionProxy = globalActionProxy;
	}


	public BasicAction() {
		this("", null, null, null, null, null, 0);
	}

	public BasicAction(String text) {
		this(text, null, null, null, null, null, 0);
	}

	public BasicAction(String text, String statusMsg) {
		this(text, statusMsg, null, null, null, null, 0);
	}

	public BasicAction(String text, String statusMsg, Icon icon) {
		this(text, statusMsg, icon, null, null, null, 0);
	}

	public BasicAction(String text, String statusMsg, Icon icon, Icon rolloverIcon) {
		this(text, statusMsg, icon, rolloverIcon, null, null, 0);
	}

	public BasicAction(String text, String statusMsg, Icon icon, String toolTip) {
		this(text, statusMsg, icon, null, toolTip, null, 0);
	}

	public BasicAction(String text, String statusMsg, Icon icon, KeyStroke accelerator, int mnemonic) {
		this(text, statusMsg, icon, null, null, accelerator, mnemonic);
	}

	/**
	 * @param text - the name of the action. Used for labels and button text.
	 * @param statusMsg - A description for status bar messages.
	 * @param smallIcon - the default icon to use for buttons and menu items.
	 * @param rolloverIcon - the icon to use for toolbar buttons.
	 * @param toolTip - the short description for tool tips.
	 * @param accelerator - the keystroke to use for this action.
	 * @param mnemonic - the shortcut to activate the menu item / button
	 */
	public BasicAction(String text, String statusMsg, Icon smallIcon, Icon rolloverIcon, String toolTip, KeyStroke accelerator, int mnemonic) {
		// The superclass constructor stores text as NAME and the icon as SMALL_ICON; a mnemonic of
		// 0 leaves MNEMONIC_KEY unset.
		super(text, smallIcon);
		putValue(ROLLOVER_ICON_KEY, rolloverIcon);
		putValue(STATUS_MESSAGE_KEY, statusMsg);
		putValue(Action.SHORT_DESCRIPTION, toolTip);
		putValue(ACCELERATOR_KEY, accelerator);
		if (mnemonic != 0) {
			putValue(MNEMONIC_KEY, new Integer(mnemonic));
		}
	}
	
	public void setActionProxy(ActionProxy proxy) {
		// Stored as an action value, so it fires a property change and takes precedence over the
		// global proxy.
		putValue(ACTION_PROXY, proxy);
	}

	public ActionProxy getActionProxy() {
		Object value = getValue(ACTION_PROXY);
		// Any value that is not an ActionProxy reads as null here.
		return value instanceof ActionProxy ? (ActionProxy) value : null;
	}

	public void setProxyEnabled(boolean cond) {
		proxyEnabled = cond;
	}
	
	public boolean isProxyEnabled() {
		return proxyEnabled;
	}

	public AbstractButton addTo(Container comp) {
		// Every overload delegates to the five-argument form; index -1 means append.
		return addTo(comp, false, null, null, -1);
	}

	public AbstractButton addTo(Container comp, ButtonGroup group) {
		return addTo(comp, false, group, null, -1);
	}

	public AbstractButton addTo(Container comp, Object constraint) {
		return addTo(comp, false, null, constraint, -1);
	}

	public AbstractButton addTo(Container comp, ButtonGroup group, Object constraint) {
		return addTo(comp, false, group, constraint, -1);
	}

	public AbstractButton addTo(Container comp, Object constraint, int index) {
		return addTo(comp, false, null, constraint, index);
	}

	public AbstractButton addTo(Container comp, ButtonGroup group, Object constraint, int index) {
		return addTo(comp, false, group, constraint, index);
	}

	public AbstractButton addTo(Container comp, boolean useToggle) {
		return addTo(comp, useToggle, null, null, -1);
	}

	public AbstractButton addTo(Container comp, boolean useToggle, Object constraint) {
		return addTo(comp, useToggle, null, constraint, -1);
	}
	
	@SuppressWarnings("unchecked")
	public AbstractButton addTo(Container comp, boolean useToggle, ButtonGroup group, Object constraint, int index) {
		AbstractButton button;
		Boolean useTextAttribute = Boolean.TRUE;
		Boolean useIconAttribute = Boolean.TRUE;
		Boolean useRolloverBorderAttribute = Boolean.FALSE;
		Boolean useBorderAttribute = Boolean.TRUE;
		Insets customInsets = null;
		
		// JToolBar.add makes a button bound to this action, which installs the action itself as an
		// ActionListener; that listener is swapped for the handler so clicks still pass through
		// the proxy logic.
		if (comp instanceof JToolBar && !useToggle) {
			button = ((JToolBar) comp).add(this);
			button.addActionListener(getActionListener());
			button.removeActionListener(this);
			configureFromAttributes(button, false);
			
			final AbstractButton toolBarButton = button;
			
			// The toolbar's button is a plain JButton, not a PropertyChangeListener, so a separate
			// listener forwards changes to it; the action keeps that listener for as long as it
			// lives.
			addPropertyChangeListener(new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent evt) {
					processPropertyChange(toolBarButton, evt);
				}
			});

		} else {
			// Popup menus count as menus for the choice of component, but also tell
			// configureFromAttributes to skip accelerator and mnemonic.
			boolean isPopupMenuTarget = comp instanceof JPopupMenu;
			boolean isMenuTarget = comp instanceof JMenu || isPopupMenuTarget;
			button = createButton(useToggle, isMenuTarget, isPopupMenuTarget, group);

			if (isMenuTarget) {
				// Menus insert at the given position only for a real index; -1 appends.
				if (index != -1 && button instanceof JMenuItem) {
					if (comp instanceof JMenu) {
						((JMenu) comp).insert((JMenuItem) button, index);
					} else {
						((JPopupMenu) comp).insert((JMenuItem) button, index);
					}
				} else {
					comp.add(button);
				}
			} else {
				// Container.add with index -1 appends, with the constraint passed to the layout.
				comp.add(button, constraint, index);
			}

			if (comp instanceof JToolBar && useToggle) {
				// Toggle buttons on a toolbar get zero margin because they do not come from
				// JToolBar.add.
				button.setMargin(NO_MARGIN);
			}
		}
		
		if (comp instanceof JComponent) {
			JComponent jComp = (JComponent) comp;
			
			if (jComp instanceof JToolBar) {
				// default to no labels for toolbar items...
				useTextAttribute = Boolean.FALSE;
			}
			
			// The container can override these defaults
			Object value = jComp.getClientProperty(BasicAction.DISPLAY_ACTION_ICON_PROPERTY);
			// Only Boolean values override a default; a missing or differently typed property
			// leaves it unchanged.
			if (value instanceof Boolean) {
				useIconAttribute = (Boolean) value;
			}
			
			value = jComp.getClientProperty(BasicAction.DISPLAY_ACTION_TEXT_PROPERTY);
			if (value instanceof Boolean) {
				useTextAttribute = (Boolean) value;
			}
			
			value = jComp.getClientProperty(BasicAction.DISPLAY_ACTION_BORDER_PROPERTY);
			if (value instanceof Boolean) {
				useBorderAttribute = (Boolean) value;
			}
			
			value = jComp.getClientProperty(BasicAction.DISPLAY_ROLLOVER_BORDER_PROPERTY);
			if (value instanceof Boolean) {
				useRolloverBorderAttribute = (Boolean) value;
			}
			
			value = jComp.getClientProperty(BUTTON_MARGIN_PROPERTY);
			if (value instanceof Insets) {
				customInsets = (Insets) value;
			}
		}
		
		// Only the button's display changes; the action's values stay as set, and the stored
		// client property later stops processPropertyChange from restoring the icon.
		if (useIconAttribute == Boolean.FALSE) {
			button.setIcon(null);
		}
		
		if (useTextAttribute == Boolean.FALSE) {
			button.setText(null);
			// An icon-only JButton or JToggleButton gets zero margin and ignores any
			// BUTTON_MARGIN_PROPERTY: a toolbar default (text off, icon present) therefore always
			// ends up with NO_MARGIN.
			if (button.getIcon() != null && (button instanceof JButton || button instanceof JToggleButton)) {
				button.setMargin(NO_MARGIN);
				customInsets = null;
			}
		}
		
		if (customInsets != null) {
			button.setMargin(customInsets);
		}
		
		// A rollover border wins over the plain border flag; a border flag of TRUE leaves the
		// look-and-feel border in place.
		if (useRolloverBorderAttribute == Boolean.TRUE) {
			RolloverBorder.installBorder(button);
		} else if (useBorderAttribute == Boolean.FALSE) {
			button.setBorder(BorderFactory.createEmptyBorder());
		}

		// Stored on the button so processPropertyChange can honour the same choices on later
		// changes.
		button.putClientProperty(DISPLAY_ACTION_ICON_PROPERTY, useIconAttribute);
		button.putClientProperty(DISPLAY_ACTION_TEXT_PROPERTY, useTextAttribute);
		button.putClientProperty(DISPLAY_ACTION_BORDER_PROPERTY, useBorderAttribute);
		button.putClientProperty(DISPLAY_ROLLOVER_BORDER_PROPERTY, useRolloverBorderAttribute);
		button.putClientProperty(BUTTON_MARGIN_PROPERTY, customInsets);
		
		// Every model change (rollover, press, arm) calls stateChanged, which reports armed or
		// disarmed to the proxy.
		button.getModel().addChangeListener(this);
		
		return button;
	}
	
	/**
	 * Returns false both when the value is unset and when it is not a Boolean.
	 */
	public boolean getBooleanValue() {
		Object value = getValue(BOOLEAN_VALUE);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return false;
	}
	
	/**
	 * The resulting property change selects or deselects every view, but a view's kind was fixed
	 * when it was created.
	 */
	public void setBooleanValue(boolean cond) {
		putValue(BOOLEAN_VALUE, cond ? Boolean.TRUE : Boolean.FALSE);
	}
	
	/**
	 * Copies a user's selection into BOOLEAN_VALUE. The flag stops the item events that putValue's
	 * property change raises through setSelected on the other views from being written back.
	 */
	public void itemStateChanged(ItemEvent evt) {
		Object value = getValue(BOOLEAN_VALUE);
		if (value instanceof Boolean) {
			AbstractButton button = (AbstractButton) evt.getSource();
			if (!valueIsAdjusting && button.isSelected() != ((Boolean) value).booleanValue()) {
				valueIsAdjusting = true;
				putValue(BOOLEAN_VALUE, new Boolean(button.isSelected()));
				valueIsAdjusting = false;
			}			
		}
	}

	/**
	 * Choice of component: in menus a boolean action becomes a radio item when a group is given
	 * and a check box item otherwise; elsewhere it becomes a toggle when useToggle is set, a radio
	 * button with a group, or a check box. Non-boolean actions ignore both useToggle and group.
	 */
	protected AbstractButton createButton(boolean useToggle, boolean forMenu, boolean forPopupMenu, ButtonGroup group) {
		AbstractButton button = null;
		boolean isBoolean = false;
		
		Object value = getValue(BOOLEAN_VALUE);
		if (value instanceof Boolean) {
			isBoolean = true;
		}
	
		if (forMenu) {
			if (isBoolean) {
				if (group == null) {
					button = new ActionJCheckBoxMenuItem();
				} else {
					button = new ActionJRadioButtonMenuItem();
					group.add(button);
				}
			} else {
				button = new ActionJMenuItem();
			}
		} else {
			if (isBoolean) {
				if (useToggle) {
					button = new ActionJToggleButton();
					if (group != null) {
						group.add(button);
					}
				} else if (group != null) {
					button = new ActionJRadioButton();
					group.add(button);
				} else {
					button = new ActionJCheckBox();
				}
			} else {
				button = new ActionJButton();
			}
		}
		
		configureFromAttributes(button, forPopupMenu);

		// The cast holds because each component built above implements PropertyChangeListener; a
		// subclass that overrides the component choice must keep that true.
		addPropertyChangeListener((PropertyChangeListener) button);
	
		button.addActionListener(getActionListener());

		if (isBoolean) {
			// Only selectable components report user selection back into BOOLEAN_VALUE.
			button.addItemListener(this);
		}
		
		return button;
	}

	/**
	 * Copies the action's current values onto a component; the name also becomes the component
	 * name.
	 */
	protected void configureFromAttributes(AbstractButton comp, boolean forPopupMenu) {
		Object value = getValue(Action.NAME);
		if (value instanceof String) {
			comp.setText((String) value);
			comp.setName((String) value);
		}

		value = getValue(Action.SMALL_ICON);
		if (value instanceof Icon) {
			Icon icon = (Icon) value;
			// A disabled icon is regenerated only when the icon differs from the one already set
			// or none exists yet.
			if (comp.getIcon() != icon || comp.getDisabledIcon() == null) {
				Icon disabledIcon = (icon == null) ? null : ImageManager.createDisabledIcon(icon);
				comp.setDisabledIcon(disabledIcon);
			}
			comp.setIcon(icon);
		}
		
		value = getValue(ROLLOVER_ICON_KEY);
		if (value instanceof Icon) {
			comp.setRolloverIcon((Icon) value);
		}
		
		value = getValue(Action.SHORT_DESCRIPTION);
		if (value instanceof String) {
			comp.setToolTipText((String) value);
		}
		
		if (!forPopupMenu) {
			value = getValue(ACCELERATOR_KEY);
			if (value instanceof KeyStroke) {
				if (comp instanceof JMenuItem) {
					((JMenuItem) comp).setAccelerator((KeyStroke) value);
				} else {
					// Components that are not menu items bind the keystroke to the handler for the
					// whole focused window.
					comp.registerKeyboardAction(getActionListener(), (KeyStroke) value, JComponent.WHEN_IN_FOCUSED_WINDOW);
				}
			}
			
			value = getValue(MNEMONIC_KEY);
			if (value instanceof Integer) {
				comp.setMnemonic(((Integer) value).intValue());
			} else if (value instanceof String) {
				String mnemonicText = (String) value;
				if (mnemonicText.length() >= 1) {
					comp.setMnemonic(mnemonicText.charAt(0));
				}
			}
		}
		
		value = getValue(BOOLEAN_VALUE);
		if (value instanceof Boolean) {
			comp.setSelected((Boolean) value);
		}

		// Enabled state is copied last, after every other value.
		comp.setEnabled(isEnabled());
	}
	
	/**
	 * Applies one action property change to one view, repainting only when a visible property
	 * changed; text and icon updates are skipped when the button's stored display flag is FALSE.
	 */
	protected void processPropertyChange(AbstractButton comp, PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		Object value = evt.getNewValue();
		
		boolean doRepaint = false;
		
		if (name.equals(Action.NAME)) {
			Object textProperty = comp.getClientProperty(DISPLAY_ACTION_TEXT_PROPERTY);
			if ((textProperty == null || textProperty == Boolean.TRUE)) {
				// A non-String name, including null, clears the text to an empty string.
				comp.setText((value instanceof String) ? (String) value : "");
				doRepaint = true;
			}
		} else if (name.equals(Action.SMALL_ICON)) {
			if (value instanceof Icon) {
				Object iconProperty = comp.getClientProperty(DISPLAY_ACTION_ICON_PROPERTY);
				if ((iconProperty == null || iconProperty == Boolean.TRUE)) {
					comp.setIcon((value instanceof Icon) ? (Icon) value : null);
					comp.setDisabledIcon((value instanceof Icon) ? ImageManager.createDisabledIcon((Icon) value) : null);
					doRepaint = true;
				}
			}
		} else if (name.equals(BasicAction.ROLLOVER_ICON_KEY)) {
			if (value instanceof Icon) {
				Object iconProperty = comp.getClientProperty(DISPLAY_ACTION_ICON_PROPERTY);
				if ((iconProperty == null || iconProperty == Boolean.TRUE)) {
					comp.setRolloverIcon((value instanceof Icon) ? (Icon) value : null);
					doRepaint = true;
				}
			}
		} else if (name.equals(Action.SHORT_DESCRIPTION)) {
			if (value instanceof String) {
				comp.setToolTipText((String) value);
			}
		} else if (name.equals(ACCELERATOR_KEY)) {
			if (comp instanceof JMenuItem) {
				// Menu items take the keystroke as accelerator; popup menu items get none.
				if (!(comp.getParent() instanceof JPopupMenu)
						|| ((JPopupMenu) comp.getParent()).getInvoker() instanceof JMenu) {
					((JMenuItem) comp).setAccelerator((value instanceof KeyStroke) ? (KeyStroke) value : null);
				}
			} else {
				if (value instanceof KeyStroke) {
					comp.registerKeyboardAction(getActionListener(), (KeyStroke) value, JComponent.WHEN_IN_FOCUSED_WINDOW);
				}
				// The new keystroke is registered before the old one is removed, so a replacement
				// leaves exactly the new binding.
				Object oldValue = evt.getOldValue();
				if (oldValue instanceof KeyStroke) {
					comp.unregisterKeyboardAction((KeyStroke) oldValue);
				}
			}
		} else if (name.equals(MNEMONIC_KEY)) {
			// Anything but an Integer, including null, sets 0, which clears the mnemonic.
			comp.setMnemonic((value instanceof Integer) ? ((Integer) value).intValue() : 0);
			doRepaint = true;
		} else if (name.equals(BOOLEAN_VALUE)) {
			// Applied to every view, and guarded so the item event from setSelected is not
			// written back.
			if (value instanceof Boolean) {
				valueIsAdjusting = true;
				comp.setSelected(((Boolean) value).booleanValue());
				doRepaint = true;
				valueIsAdjusting = false;
			}
		} else if (name.equals("enabled") && value instanceof Boolean) {
			comp.setEnabled(((Boolean) value).booleanValue());
			doRepaint = true;
		}
		
		if (doRepaint) {
			comp.repaint();
		}			
	}

	protected ActionListener getActionListener() {
		// Created once and shared by every view and keystroke binding of this action.
		if (actionHandler == null) {
			actionHandler = new ActionHandler();
		}
		return actionHandler;
	}
	
	/**
	 * A null ACTION_PROXY falls back to the global proxy, but a non-proxy value yields null. With
	 * invoke true, a busy proxy is cloned and the clone is returned.
	 */
	protected ActionProxy getActiveActionProxy(boolean invoke) {
		Object value = getValue(ACTION_PROXY);
		if (value == null) {
			value = globalActionProxy;
		}
		if (value instanceof ActionProxy) {
			ActionProxy proxy = (ActionProxy) value;
			if (invoke && proxy.isBusy()) {
				proxy = (ActionProxy) proxy.clone();
			}
			return proxy;
		} else {
			return null;
		}
	}
	
	public void stateChanged(ChangeEvent e) {
		ButtonModel model = (ButtonModel) e.getSource();
		// Passes false so arming never clones a proxy, even a busy one.
		ActionProxy proxy = getActiveActionProxy(false);
		if (proxy != null) {
			if (model.isArmed()) {
				proxy.actionArmed(this);
			} else {
				proxy.actionDisarmed(this);
			}
		}
	}
	
	protected class ActionHandler implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// A proxy takes the event only when proxies are enabled and one resolves; otherwise
			// actionPerformed runs directly.
			if (isProxyEnabled()) {
				ActionProxy proxy = getActiveActionProxy(true);
				if (proxy != null) {
					proxy.handleEvent(BasicAction.this, evt);
				} else {
					BasicAction.this.actionPerformed(evt);
				}
			} else {
				BasicAction.this.actionPerformed(evt);
			}
		}
	}
	
	/**
	 * Each of these view classes forwards the action's property changes to processPropertyChange
	 * with itself as the target.
	 */
	protected class ActionJButton extends JButton implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			processPropertyChange(this, evt);
		}
	}

	protected class ActionJToggleButton extends JToggleButton implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			processPropertyChange(this, evt);
		}
	}
	
	protected class ActionJCheckBox extends JCheckBox implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			processPropertyChange(this, evt);
		}
	}

	protected class ActionJRadioButton extends JRadioButton implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			processPropertyChange(this, evt);
		}
	}
	
	protected class ActionJMenuItem extends JMenuItem implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			processPropertyChange(this, evt);
		}
	}
	
	protected class ActionJCheckBoxMenuItem extends JCheckBoxMenuItem implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			processPropertyChange(this, evt);
		}
	}
	
	protected class ActionJRadioButtonMenuItem extends JRadioButtonMenuItem implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			processPropertyChange(this, evt);
		}
	}
}
