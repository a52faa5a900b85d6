package com.peltalor.swingext;

import com.peltalor.util.Disposable;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A PopupButton is a button which displays a popup menu of choices
 * (encapsulated by the 'Popup Component' that is shown when the button is
 * clicked. If not the JPopupMenu component, then it gets wrapped in a
 * JPopupMenu component automatically for this purpose.  Pressing the button
 * either displays or hides the popup menu.
 */
public class PopupButton extends JToggleButton
                         implements ActionListener,
                                    ComponentListener,
								    PopupMenuListener,
                                    Disposable
{

	/** Escape key, registered on the popup so that it hides the popup menu */
	private final static KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
	protected boolean isPopupVisible;	//whether popup menu shown or no
	protected boolean autoResize = false;
	protected int popupPlacement;	//above, below, left or right
	protected JComponent popupComponent;	//the popup component
	protected JPopupMenu popupWindow;      //popup window containing above component
	protected JScrollPane scrollPane;	//scroll pane for the popup component
	/**
	 * True while a mouse button is held on this button. See processMouseEvent.
	 */
	protected boolean mousePressed;

	public PopupButton() {
		// A null component is replaced in setPopupComponent by an empty placeholder.
		this(null, null, null, true, SwingConstants.TOP);
	}

	public PopupButton(Icon icon, JComponent comp) {
		this(null, icon, comp, true, SwingConstants.TOP);
	}

	public PopupButton(String text, JComponent comp) {
		this(text, null, comp, true, SwingConstants.TOP);
	}

	public PopupButton(String text, Icon icon, JComponent comp) {
		this(text, icon, comp, true, SwingConstants.TOP);
	}

	public PopupButton(String text, Icon icon, JComponent comp, boolean autoResize, int placement) {
		super(text, icon, false);

		setAutoResize(autoResize);
		setPopupPlacement(placement);
		setPopupComponent(comp);

		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);

		addActionListener(this);
	}

	public void setPopupPlacement(int placement) {
		popupPlacement = placement;
	}

	public int getPopupPlacement() {
		return popupPlacement;
	}

	public void setAutoResize(boolean autoResize) {
		this.autoResize = autoResize;
	}

	public boolean getAutoResize() {
		return autoResize;
	}

	public void setPopupComponent(JComponent popupComponent) {
		if (popupComponent == null) {
			popupComponent = new JComponent() { };  //empty placeholder so the popup component is never null
		}
		this.popupComponent = popupComponent;
	}

	public JComponent getPopupComponent() {
		return popupComponent;
	}

	public void setPopupVisible(boolean cond) {
		if (cond != isPopupVisible) {
			isPopupVisible = cond;

			if (cond == true) {
				//create the popup window only when needed (which is typically only once) or
				//if appropriate use the wrapped component
				if (popupWindow == null) {
					// A JPopupMenu given as the component is used as the window itself. Any other
					// component is wrapped in a scroll pane inside a new lightweight menu, which
					// is kept for later shows.
					if (popupComponent instanceof JPopupMenu) {
						popupWindow = (JPopupMenu) popupComponent;
					}
					else {
						popupWindow = new JPopupMenu();
						popupWindow.setLightWeightPopupEnabled(true);
						scrollPane = new JScrollPane();
						popupWindow.add(scrollPane);
					}
				}

				// scrollPane exists only in the wrapped case. The view is set on every show
				// because handleWindowHide clears it.
				if (popupWindow != popupComponent) {
					scrollPane.setViewportView(popupComponent);
				}

				// false gives a point relative to the button, which is what show expects.
				Point pt = calculatePopupLocation(false);

				// These are added on every show and removed in handleWindowHide, so they are never
				// registered twice.
				popupComponent.addComponentListener(this);
				popupWindow.addPopupMenuListener(this);
				// Escape on either one calls actionPerformed with a source other than this button,
				// which hides the popup.
				popupWindow.registerKeyboardAction(this, escapeKeyStroke,
						JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
				popupComponent.registerKeyboardAction(this, escapeKeyStroke,
						JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

				popupWindow.show(this, pt.x, pt.y);
			}
			else {
				// Cleanup is called directly, because popupMenuWillBecomeInvisible skips it while
				// the mouse is pressed on the button.
				popupWindow.setVisible(false);

				handleWindowHide();
			}
		}
	}

	public void setEnabled(boolean cond) {
		super.setEnabled(cond);
		// A disabled button cannot be clicked to close an open popup, so the popup is hidden here.
		if (cond == false && isPopupVisible == true) {
			setPopupVisible(false);
		}
	}

	/**
	 * PopupButton implements ActionListener to monitor its button presses.  A press of the
	 * button shows or hides the popup menu, depending on the selection state.  If the ESCAPE
	 * key is received, it hides the menu as well.
	 */
	public void actionPerformed(ActionEvent evt) {
		// A button click reaches here after JToggleButton has flipped the selection. Any other
		// source is the Escape action.
		if (evt.getSource() == this) {
			setPopupVisible(isSelected());
		}
		else {
			setPopupVisible(false);
		}
	}


	/**
	 * PopupButton implements ComponentListener because any resizing that happens to
	 * the wrapped popup component will cause the popup window to be resized also.
	 */
	public void componentHidden(ComponentEvent evt) { }

	public void componentMoved(ComponentEvent evt) { }

	public void componentResized(ComponentEvent evt) {
		if (autoResize == true) {
			resizePopup();
		}
	}

	public void componentShown(ComponentEvent evt) { }

	/**
	 * PopupButton implements PopupMenuListener to be notified if its popup window has closed
	 * due to an 'outside' event (ie like a screen mouse press)
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
		// Skipped while pressed. Otherwise the press would reset the state, and the toggle on
		// release would reopen the popup. The popup hides on a press on this button before
		// processMouseEvent sees it, so a press being dispatched here counts as well.
		AWTEvent current = EventQueue.getCurrentEvent();
		if (mousePressed == false && !(current instanceof MouseEvent && current.getID() == MouseEvent.MOUSE_PRESSED
				&& contains(SwingUtilities.convertPoint(((MouseEvent) current).getComponent(), ((MouseEvent) current).getPoint(), this)))) {
			handleWindowHide();
		}
	}

	// popupMenuWillBecomeInvisible follows and cleans up.
	public void popupMenuCanceled(PopupMenuEvent evt) { }

	public void popupMenuWillBecomeVisible(PopupMenuEvent evt) { }

	/**
	* Common things that need to be done when the underlying JPopupMenu hides itself
	*/
	protected void handleWindowHide() {
		if (popupWindow != null) {
			isPopupVisible = false;

			setSelected(false);  //just in case not done already

			//remove the wrapped popup component if needed
			if (scrollPane != null) {
				scrollPane.setViewportView(null);
			}

			//clean up - remove our listeners (they will get added again the next time)
			popupComponent.removeComponentListener(this);
			popupComponent.unregisterKeyboardAction(escapeKeyStroke);
			popupWindow.unregisterKeyboardAction(escapeKeyStroke);
			popupWindow.removePopupMenuListener(this);

			//dereference window in case it was not cached
			if (popupWindow == popupComponent) {
				// A supplied JPopupMenu is picked up again as the window on the next show.
				popupWindow = null;
			}
		}
	}

	/**
	 * Calculate the location of the popup window relative to the button specified in the
	 * popup placement.  The relative location is calculated based on the popup
	 * screen size (as this may vary depending upon virtual screen setup type).
	 *
	 * @param		screenRelative - return the location relative to the screen origin?  or relative
	 *                             to the button itself?
	 * @return	A point whose coordinates represent the popup origin
	 */
	protected Point calculatePopupLocation(boolean screenRelative) {
		// The position is worked out relative to the bounds of the screen that holds the button.
		Point pt = getLocationOnScreen();
		Rectangle screen = GuiUtils.getScreenBoundsForComponentPoint(this, pt);
		Dimension d = popupWindow.getPreferredSize();

		pt.x -= screen.x;
		pt.y -= screen.y;

		Point compPt = new Point(pt);

		switch(popupPlacement)
		{
			case SwingConstants.LEADING:
				// The resolved side is written back into popupPlacement, so later calls use LEFT
				// or RIGHT directly.
				popupPlacement = (getComponentOrientation().isLeftToRight()) ? SwingConstants.LEFT : SwingConstants.RIGHT;
				break;

			case SwingConstants.TRAILING:
				popupPlacement = (getComponentOrientation().isLeftToRight()) ? SwingConstants.RIGHT : SwingConstants.LEFT;
				break;
		}

		switch(popupPlacement)
		{
			case SwingConstants.LEFT:
				compPt.x -= d.width;
				break;

			case SwingConstants.BOTTOM:
				compPt.y += getSize().height;
				break;

			case SwingConstants.RIGHT:
				compPt.x += getSize().width;
				break;

			// Any value not handled above, including TOP, places the popup above the button.
			default:	//top
				compPt.y -= d.height;
				break;
		}

		//one or two quick calculations to make sure we don't get beyond the edges of our desktop
		if (compPt.y + d.height > screen.height) {
			compPt.y = screen.height - d.height;
		}
		if (compPt.y < 0)
			compPt.y = 0;

		if (compPt.x + d.width > screen.width) {
			compPt.x = screen.width - d.width;
		}
		if (compPt.x < 0)
			compPt.x = 0;

		// show wants coordinates relative to the button. setLocation in resizePopup wants screen
		// coordinates.
		if (screenRelative == false) {
			compPt.x -= pt.x;
			compPt.y -= pt.y;
		}
		else {
			compPt.x += screen.x;
			compPt.y += screen.y;
		}

		return compPt;
	}

	protected void resizePopup() {
		// Packed first because the new size changes the position, for example how far a TOP popup
		// sits above the button.
		popupWindow.pack();
		Point pt = calculatePopupLocation(true);
		popupWindow.setLocation(pt.x, pt.y);
		popupWindow.revalidate();
	}

	/**
	 * PopupButton monitors its own mouse presses.  When a press or release occurs, the
	 * JPopupMenu may hide itself (unknown to us) before the button is notified (via an
	 * action command).  So we set an internal flag so popupMenuWillBecomeInvisible knows
	 * not to clean up while the mouse is pressed.
	 */
	protected void processMouseEvent(MouseEvent evt) {
		int id = evt.getID();
		switch(id) {
			case MouseEvent.MOUSE_PRESSED:
				mousePressed = true;
				break;

			case MouseEvent.MOUSE_RELEASED:
				mousePressed = false;
				break;
		}
		super.processMouseEvent(evt);
	}

	/**
	 * Intercept and pass along key events to the popup component while the popup is
	 * visible and the event has not been consumed.
	 */
	protected void processKeyEvent(KeyEvent evt) {
		// The button handles the key first. Only unconsumed keys are passed to the popup.
		super.processKeyEvent(evt);

		if (evt.isConsumed() == false && isPopupVisible == true) {
			//redispatch the event, and if it was consumed, "stop" here
			KeyEvent newEvent = new KeyEvent(popupComponent, evt.getID(), evt.getWhen(), evt.getModifiers(),
				  evt.getKeyCode(), evt.getKeyChar());
			popupComponent.dispatchEvent(newEvent);
			if (newEvent.isConsumed() == true) {
				evt.consume();
			}
		}
	}

	/**
	* Clean up references and get rid of popup window
	*/
	public void dispose() {
		removeActionListener(this);
		if (scrollPane != null) {
			scrollPane = null;
		}
		if (popupComponent != null) {
			//remove select listener from components and null out all references
			popupComponent.removeComponentListener(this);
			popupComponent.unregisterKeyboardAction(escapeKeyStroke);
			popupComponent = null;
		}
		if (popupWindow != null) {
			//remove all listeners from components and null out all references
			popupWindow.removeAll();
			popupWindow.unregisterKeyboardAction(escapeKeyStroke);
			popupWindow.removePopupMenuListener(this);
			popupWindow = null;
		}
	}

}
