package com.peltalor.swingext;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A glass pane that swallows input and shows a wait cursor while busy. When it is hidden, mouse
 * events are passed on to the components beneath it.
 */
public class OpaqueGlassPane extends JComponent {

  /**
   * Shared by all instances and created on the first construction.
   */
  private static Cursor busyCursor;
  private boolean isBusy;
  private Cursor previousCursor;
  private Component focusComponent;

  public OpaqueGlassPane() {
    // Paints nothing, so the window contents stay visible under it.
    setOpaque(false);
    // enableEvents makes AWT deliver these events to the process methods even though no listeners
    // are registered.
    enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    createBusyCursor();
    // Don't need to create any event listeners because we override
    // processKey and processMouse methods
  }

  /**
  * Show/hide the glass pane. Also put up wait cursor while visible
  * and set focus to/from it and to keep track of component that had it
  */
  public void setBusy(boolean cond) {
    if (cond != isBusy) {
      isBusy = cond;
      if (cond) {
         // Saved so the same cursor is put back when busy ends.
         previousCursor = getCursor();
         // Cleared first so that a component from an earlier busy period is never refocused.
         focusComponent = null;

         JRootPane rootPane = SwingUtilities.getRootPane(this);
         if (rootPane != null) {
            focusComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
         }
         // Taking focus routes key events here, where they are consumed.
         requestFocus();
      }
      else if (focusComponent != null) {
		/* For some reason sometimes 'hasFocus' is true, yet focus never actually gets back to
		the previously focused component(the 'focus owner' ends up being null).  So add
		extra focus checking logic here to ensure focus reverts correctly
		*/
        if (hasFocus() == true) {
          focusComponent.requestFocus();
        }
		else {
          JRootPane rootPane = SwingUtilities.getRootPane(this);
		  if (rootPane == null || KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == null) {
  		    focusComponent.requestFocus();
		  }
		}
	  }
      // The mouse handlers check visibility to choose between swallowing and redirecting events.
      setVisible(cond);
      setCursor((cond) ? busyCursor : previousCursor);
      Window window = SwingUtilities.windowForComponent(this);
      if (window != null) {
        window.setCursor((cond) ? busyCursor : previousCursor);
      }
    }
  }

  /**
  * Override to eat key events so no one else gets them.
  */
  public void processKeyEvent(KeyEvent evt) {
    // Key events are consumed whether or not the pane is visible.
    evt.consume();
  }

  /**
  * Override to eat mouse button presses when pane is visible.  By eating them,
  * we never propagate them to underlying components.  Otherwise, we unconditionally redirect
  * them.
  */
  public void processMouseEvent(MouseEvent evt) {
    if (isVisible()) {
      evt.consume();
    }
    else {
       redirectMouseEvent(evt);
    }
  }

  /**
  * Override to eat mouse movement events when pane is visible.  By eating them,
  * we never propagate them to underlying components.  Otherwise, we unconditionally redirect
  * them.
  */
  public void processMouseMotionEvent(MouseEvent evt) {
    if (isVisible()) {
      evt.consume();
    }
    else  {
       redirectMouseEvent(evt);
    }
  }

  /**
   * Create the hour glass (busy) cursor
   */
  protected void createBusyCursor() {
    if (busyCursor == null) {
      busyCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    }
  }

  /**
  * Redirect events intended for GUI components directly below us.  These events would not
  * normally get propagated down to these components (due to the glass pane), so we
  * pass them along by redirecting them to the deepest component under the mouse.
  */
  private void redirectMouseEvent(MouseEvent evt) {
    Point pt = evt.getPoint();
    JRootPane rootPane = SwingUtilities.getRootPane(this);
    if (rootPane != null) {
      // getDeepestComponentAt takes root pane coordinates, so the point is converted first.
      Point rootPanePoint = SwingUtilities.convertPoint(this, pt, rootPane);
      Component target = SwingUtilities.getDeepestComponentAt(rootPane, rootPanePoint.x, rootPanePoint.y);
      if (target != null) {
        target.dispatchEvent(SwingUtilities.convertMouseEvent(this, evt, target));
      }
    }
  }
}
