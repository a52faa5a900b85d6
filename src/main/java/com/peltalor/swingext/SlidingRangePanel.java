package com.peltalor.swingext;

import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 *
 * Panel that is used to navigate through a sliding range
 * of elements.
 *
 */
public class SlidingRangePanel extends JPanel
            implements ActionListener,
                       ListDataListener,
                       ListSelectionListener
{
    // Property to be notified when an object is clicked.
    public static final String SELECTED_VALUE_PROPERTY = "selectedValue";
    /**
     * Fired for the right mouse button. SELECTED_VALUE_PROPERTY is fired for the left button and
     * for Enter.
     */
    public static final String SELECTED_RIGHT_VALUE_PROPERTY = "selectedRightValue";

    // The default size of the window.
    public static final int DEFAULT_WINDOW_SIZE =         11;

    // Some utility gui stuff.
    protected static Icon upIcon;
    protected static Icon downIcon;
    protected static KeyStroke upKeyStroke;
    protected static KeyStroke downKeyStroke;
    protected static KeyStroke pageUpKeyStroke;
    protected static KeyStroke pageDownKeyStroke;
    protected static KeyStroke enterKeyStroke;
    protected static Font defaultFont;
    protected static MouseInputListener mouseInputListener;
    protected static DefaultListCellRenderer cellRenderer;

    /**
     * Loaded once for the class and shared by every panel. The key strokes carry no modifiers, so
     * only the plain keys are bound.
     */
    static
    {
        ResourceBundle bundle = GuiUtils.getResourceBundle();
        upIcon = ImageManager.getLocalizedImageIcon(
                     bundle, "Up_arrow_image");
        downIcon = ImageManager.getLocalizedImageIcon(
                     bundle, "Down_arrow_image");
        upKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
        downKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
        pageUpKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0);
        pageDownKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0);
        enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        defaultFont = FontManager.getDefaultFont().deriveFont(Font.BOLD);
    }

    static
    {
        // A single listener instance serves the lists of all panels. Each handler finds its own
        // panel by walking up from the list, so it keeps no per-panel state.
        mouseInputListener = new MouseInputAdapter()
        {
            public void mouseMoved(MouseEvent evt)
            {
                // Selection follows the pointer. Hovering selects the row underneath without a
                // click, and the change reaches the model through valueChanged.
                JList list = (JList) evt.getSource();

                SlidingRangePanel panel =
                             getPanel(evt.getComponent());

                if (panel != null)
                {
                    // Get the index at the current mouse pointer.	
                    int index = list.locationToIndex(evt.getPoint());

                    // Set the value to be under the index.
                    if (index != -1)
                    {
                        list.setSelectedIndex(index);
                    }
                }
            }

            // The left button reports the left value property and the right button reports the
            // right one. Whether this happens on press or on release depends on
            // isActionOnMouseDown, so each click reports only once.
            public void mousePressed(MouseEvent evt)
            {
                if (evt.getButton() == MouseEvent.BUTTON1)
                {
                    SlidingRangePanel panel =
                             getPanel(evt.getComponent());

                    if (panel.isActionOnMouseDown())
                    {
                        if (panel != null)
                        {
                            panel.userSelectionChanged(true);
                        }
                    }
                }
                if (evt.getButton() == MouseEvent.BUTTON3)
                {
                    SlidingRangePanel panel =
                             getPanel(evt.getComponent());

                    if (panel.isActionOnMouseDown())
                    {
                        if (panel != null)
                        {
                            panel.userSelectionChanged(false);
                        }
                    }
                }
            }

            public void mouseClicked(MouseEvent e) 
            {
                // Selection is handled on press or release instead.
            }

            public void mouseReleased(MouseEvent evt)
            {
                if (evt.getButton() == MouseEvent.BUTTON1)
                {
                    SlidingRangePanel panel =
                             getPanel(evt.getComponent());

                    if (!panel.isActionOnMouseDown())
                    {
                        if (panel != null)
                        {
                            panel.userSelectionChanged(true);
                        }
                    }
                }
                if (evt.getButton() == MouseEvent.BUTTON3)
                {
                    SlidingRangePanel panel =
                             getPanel(evt.getComponent());

                    if (!panel.isActionOnMouseDown())
                    {
                        if (panel != null)
                        {
                            panel.userSelectionChanged(false);
                        }
                    }
                }
            }

            private SlidingRangePanel getPanel(Component comp) 
            {
                // Returns null when the list is not inside a SlidingRangePanel.
                return((SlidingRangePanel) SwingUtilities.getAncestorOfClass(
                                               SlidingRangePanel.class, comp));
            }
        };
    }

    static
    {
        // Shared by all panels. A renderer only stamps cells, so one instance can serve many
        // lists, but changing its settings affects every panel that still uses it.
        cellRenderer = new DefaultListCellRenderer();
        cellRenderer.setHorizontalAlignment(DefaultListCellRenderer.RIGHT);
    }

    // The model used to store this list
    protected SlidingRangeModel model;

    // JList which will display this data.
    protected JList list;

    // A flag to indicate whether the panel's action should be
    // performed on the mouse pressed event.
    private boolean actionOnMouseDown;

    // Buttons.
    protected AbstractButton topButton;
    protected AbstractButton bottomButton;

    // Actions used in the buttons.
    protected BasicAction upAction =          new UpAction();
    /**
     * Created by field initializers, so they exist before the constructor body calls buildGUI.
     */
    protected BasicAction downAction =        new DownAction();
    protected BasicAction pageUpAction =      new PageUpAction();
    protected BasicAction pageDownAction =    new PageDownAction();

    // True when method addNotify() is done once.
    protected boolean doneAddNotify =         false;

    // Parent of this component.
    protected Component parent =              null;

    //***********************************************************
    // PUBLIC METHODS
    //***********************************************************

    /**
     *********************************************************
     * Constructor.
     * <P>
     * Model will default to a SlidingRangeModel with the maximum
     * range.
     * <P>
     *********************************************************
     */
    public SlidingRangePanel()
    {
        // Create a default model.
        this(new LongSlidingRangeModel(Long.MIN_VALUE, Long.MAX_VALUE,
             DEFAULT_WINDOW_SIZE));
    }

    /**
     *********************************************************
     * Constructor.
     * <P>
     *********************************************************
     */
    public SlidingRangePanel(SlidingRangeModel model)
    {
        // Create the list here so that it is not repeated
        // in setModel.
        list = new JList<Object>();

        // Set the model.
        setModel(model);

        // Set the renderer.
        list.setCellRenderer(cellRenderer);

        // Add an event listener to this model.
        list.addListSelectionListener(this);

        // Set the selection mode.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Build the Gui.
        buildGUI();

        // Set the modes of the actions.
        setActionStates();

        // Set the default font.
        setFont(defaultFont);
    }

    /**
     *********************************************************
     *
     * Gets parent component.
     *
     *********************************************************
     */
    public Component getParentComponent()
    {
        return(parent);
    }

    /**
     *********************************************************
     *
     * Gets model for this list.
     *
     *********************************************************
     */
    public SlidingRangeModel getModel()
    {
        return(model);
    }

    /**
     *********************************************************
     *
     * Sets model for this list.
     *
     *********************************************************
     */
    public void setModel(SlidingRangeModel model)
    {
        // When the same model is passed again, only the action states are refreshed.
        if (model != this.model)
        {
            if (this.model != null)
            {
                this.model.removeListSelectionListener(this);
                this.model.removeListDataListener(this);
            }

            this.model = model;

            if (model != null)
            {
                // The index is read before list.setModel because JList clears its selection when
                // the model changes. It is restored right after.
                int index = model.getSelectedIndex();
                list.setModel(model);
                list.setSelectedIndex(index);

                // Listen for selection changes in the model.
                model.addListSelectionListener(this);
                model.addListDataListener(this);
            }
        }        	
        // Set the modes of the actions.
        setActionStates();
    }

    /**
     *********************************************************
     *
     * Gets the number of visible rows.
     *
     *********************************************************
     */
    public int getVisibleRowCount()
    {
        // This is the model's size, which is the window size, not the full range.
        return(model.getSize());
    }

    /**
     *********************************************************
     *
     * Sets the width of the list box.
     *
     *********************************************************
    */
   public void setWidth(int listBoxWidth)
    {
        list.setFixedCellWidth(listBoxWidth);
    }

    /**
     *********************************************************
     *
     * Sets the foreground color.
     *
     *********************************************************
     */
    public void setForeground(Color color)
    {    
        // JPanel's constructor installs look-and-feel colors and the font through these setters
        // before the list field is assigned. The setters must therefore tolerate a null list, and
        // until then the getters fall back to the panel's own values.
        if (list != null)
        {
            list.setForeground(color);
        }        	
    }

    /**
     *********************************************************
     *
     * Gets the foreground color.
     *
     *********************************************************
     */
    public Color getForeground()
    {
        return(list == null ? super.getForeground() : 
               list.getForeground());
   }

    /**
     *********************************************************
     *
     * Sets the background color.
     *
     *********************************************************
     */
    public void setBackground(Color color)
    {    
        if (list != null)
        {
            list.setBackground(color);
        }        	
    }

    /**
     *********************************************************
     *
     * Gets the background color.
     *
     *********************************************************
     */
    public Color getBackground()
    {
        return(list == null ? super.getBackground() : 
               list.getBackground());
    }

    /**
     *********************************************************
     *
     * Sets the selectedForeground color.
     *
     *********************************************************
     */
    public void setSelectionForeground(Color color)
    {    
        if (list != null)
        {
            list.setSelectionForeground(color);
        }        	
    }

    /**
     *********************************************************
     *
     * Gets the selectedForeground color.
     *
     *********************************************************
     */
    public Color getSelectionForeground()
    {
        return(list == null ? super.getForeground() : 
               list.getSelectionForeground());
   }

    /**
     *********************************************************
     *
     * Sets the selectionBackground color.
     *
     *********************************************************
     */
    public void setSelectionBackground(Color color)
    {    
        if (list != null)
        {
            list.setSelectionBackground(color);
        }        	
    }

    /**
     *********************************************************
     *
     * Gets the selectionBackground color.
     *
     *********************************************************
     */
    public Color getSelectionBackground()
    {
        return(list == null ? super.getBackground() : 
               list.getSelectionBackground());
    }
   
    /**
     *********************************************************
     *
     * Sets the font for the list elements.
     *
     *********************************************************
     */
    public void setFont(Font font)
    {    
        if (list != null)
        {
            list.setFont(font);
        }        	
    }

    /**
     *********************************************************
     *
     * Gets the font for the list elements.
     *
     *********************************************************
     */
    public Font getFont()
    {
        return(list == null ? super.getFont() : 
               list.getFont());
    }

    /**
     *********************************************************
     *
     * Sets the cell renderer for the list elements.
     *
     *********************************************************
     */
    public void setCellRenderer(ListCellRenderer renderer)
    {
        list.setCellRenderer(renderer);
    }

    /**
     *********************************************************
     * 
     * Returns the current cell renderer.
     *
     *********************************************************
     */
    public ListCellRenderer getCellRenderer()
    {
        return(list.getCellRenderer());
    }

    /**
     *********************************************************
     *
     * Gets the bounding rectangle for the list element.
     *
     *********************************************************
     */
    public Rectangle getListBounds()
    {
        return(SwingUtilities.convertRectangle(list.getParent(),
            list.getBounds(), this));
    }

    /**
     *********************************************************
     *
     * Gets the bounding rectangle for the given cell.
     *
     *********************************************************
     */
    public Rectangle getCellBounds(int index)
    {
        // Have to call this in order to get the list initialized.
        if (!isDisplayable())
        {
            // The list must be realized and laid out before it can report cell geometry, so a
            // call before the panel is displayable forces addNotify and a validate. This also
            // attaches the mouse listeners, which a displayable panel already has.
            // The index must be a row of the current window.
            addNotify();
            doneAddNotify = true;

            // Now validate and repaint.
            invalidate();
            validate();
        }

        // Get the cell bounds for the given element,
        // relative to this panel.
        return(SwingUtilities.convertRectangle(list,
               list.getCellBounds(index, index), this));
    }

    /**
     *********************************************************
     *
     * Sets the selected index in the list.
     *
     *********************************************************
     */
    public void setSelectedIndex(int value)
    {      	
        // The index is relative to the displayed window, not to the full range.
        model.setSelectedIndex(value);        	
    }

    /**
     *********************************************************
     *
     * Gets the selected index in the list.
     *
     *********************************************************
     */
    public int getSelectedIndex()
    {
        return(model.getSelectedIndex());
    }

    /**
     *********************************************************
     *
     * Sets the selected value for the given model.
     *
     *********************************************************
     */
    public void setSelectedValue(Object value)
    {
        model.setSelectedValue(value);
    }

    /**
     *********************************************************
     *
     * Sets the selected value for the given model.
     *
     *********************************************************
     */
    public void setSelectedValue(Object value, int location)
    {
        model.setSelectedValue(value, location);
    }
    
    /**
     *********************************************************
     *
     * Gets the selected value for the given model.
     *
     *********************************************************
     */
    public Object getSelectedValue()
    {
        return(model.getSelectedValue());
    }
        
    /**
     *********************************************************
     *
     * Adds a ListSelectionListener.
     *
     *********************************************************
     */
    public void addListSelectionListener(ListSelectionListener l)
    {
        // These are the panel's own listeners. They are told only about changes that come from the
        // model, with this panel as the event source.
        listenerList.add(ListSelectionListener.class, l);
    }

    /**
     *********************************************************
     *
    * Removes a ListSelectionListener.
    *
    *********************************************************
    */
    public void removeListSelectionListener(ListSelectionListener l)
    {
        listenerList.remove(ListSelectionListener.class, l);
    }

    /**
     *********************************************************
     * Adds mouse listener to list.
     *********************************************************
     */
    public void addNotify()
    {
        // The shared mouse listener is attached while the panel is displayable and detached again
        // in removeNotify.
        list.removeMouseListener(mouseInputListener);
        list.removeMouseMotionListener(mouseInputListener);
        list.addMouseListener(mouseInputListener);
        list.addMouseMotionListener(mouseInputListener);
        super.addNotify();
    }

    /**
     *********************************************************
     * Removes mouse listener from list.
     *********************************************************
     */
    public void removeNotify()
    {
        list.removeMouseListener(mouseInputListener);
        list.removeMouseMotionListener(mouseInputListener);
        super.removeNotify();
    }

    /**
     *********************************************************
     *
     * Sync up the list selection with the model's selection.
     *
     *********************************************************
     */
    public void valueChanged(ListSelectionEvent evt)
    {
        // Events arrive from two sources, the model and the list. Each side is updated only when
        // its index differs, so the echo from the other side stops after one round.
        ListSelectionEvent newEvent = null;
        	
        // The model reports the new selection in the event's first index.
        if (evt.getSource() == model)
        {
            // Get the index from the model.
            int index = evt.getFirstIndex();

            // If the index from the model changes, set the selection of 
            // the list. JList.setSelectedIndex(-1) does nothing, so a cleared
            // selection is cleared in the list.
            if (index == -1)
            {
                list.clearSelection();
            }
            else if (index != list.getSelectedIndex())
            {
                list.setSelectedIndex(index);
            }

            // The listener list holds class and listener pairs and is walked from the end. One
            // event is created lazily and handed to every matching listener.
            Object[] listeners = listenerList.getListenerList();
            boolean isAdjusting = evt.getValueIsAdjusting();

            //now let's send out notifications to all of *our* listeners.
            for (int i = listeners.length - 2; i >= 0; i -= 2)
		    {
                if (listeners[i] == ListSelectionListener.class)
                {
                    if (newEvent == null)
                    {
                        newEvent = new ListSelectionEvent(this, 
                               index, index, isAdjusting);
                    }

                    ((ListSelectionListener)listeners[i+1]).valueChanged(newEvent);
                }
            }
        }
        else
        {
            // Get the index from the list.
            int index = list.getSelectedIndex();

            // A cleared list selection (-1) is pushed to the model as well.
            if (index != model.getSelectedIndex())
            {
                model.setSelectedIndex(index);
            }        		
        }

        // Set the modes of the actions.
        setActionStates();
    }

    /**
     *********************************************************
     *
     * When the model changes, reset the states.
     *
     *********************************************************
     */
    public void contentsChanged(ListDataEvent evt)
    {
        // Set the modes of the actions.
        setActionStates();
    }

    /**
     *********************************************************
     * When the model changes, reset the states.
     *********************************************************
     */
    public void intervalAdded(ListDataEvent evt)       
    {
        // Set the modes of the actions.
        setActionStates();
    }

    /**
     *********************************************************
     * When the model changes, reset the states.
     *********************************************************
     */
    public void intervalRemoved(ListDataEvent evt)
    {
        // Set the modes of the actions.
        setActionStates();
    }

    /**
     *********************************************************
     *
     * If an action is performed in the list, Fire an
     * event.
     *
     *********************************************************
     */
    public void actionPerformed(ActionEvent evt)
    {
        // Enter reports the current selection as the left value, the same as a left click.
        userSelectionChanged(true);
    }

    /**
     * Returns true if the action of this panel should be
     * performed on the mouse pressed event or false if the
     * action should be performed on the mouse release event.
     *
     */
    public boolean isActionOnMouseDown() 
    {
        return actionOnMouseDown;
    }
    
    /**
     * Sets whether this panel's action should be
     * performed on the mouse pressed event or not.
     *
     */
    public void setActionOnMouseDown(boolean actionOnMouseDown) 
    {
        this.actionOnMouseDown = actionOnMouseDown;
    }

    //***********************************************************
    // PROTECTED METHODS
    //***********************************************************
    /**
     *********************************************************
     *
     * Builds the GUI for this panel.
     *
     *********************************************************
     */
    protected void buildGUI()
    {
        // Set the layout.
        setLayout(new BorderLayout());

        // Add the list to the current layout.
        add(list, BorderLayout.CENTER);

        // The button insets.
        Insets smallMargin = new Insets(0, 0, 0, 0);

        // Create the top button.
        topButton = upAction.addTo(this, BorderLayout.NORTH);

        // Set up the top button.
        topButton.setModel(new RepeatingButtonModel());
        // A new model starts enabled, so it takes the action's state.
        topButton.setEnabled(upAction.isEnabled());
        // The arrow buttons never take the keyboard focus. The actions' grabFocus would take it
        // back and so release a held button.
        topButton.setFocusable(false);
        topButton.setMargin(smallMargin);

        // Create the bottom button.
        bottomButton = downAction.addTo(this, BorderLayout.SOUTH);
        // With this model, holding an arrow button keeps stepping, speeding up after a few steps.
        bottomButton.setModel(new RepeatingButtonModel());
        bottomButton.setEnabled(downAction.isEnabled());
        bottomButton.setFocusable(false);
        bottomButton.setMargin(smallMargin);

        // Add keystrokes to the buttons.
        registerKeyboardAction(upAction, upKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Panel bindings catch the keys while the panel or any of its children has focus.
        registerKeyboardAction(downAction, downKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); 

        // The list needs its own bindings as well. A focused JList's default arrow and page
        // bindings would act before the panel's. These replace them, so the keys go through the
        // actions that can slide the window.
        list.registerKeyboardAction(upAction, upKeyStroke, JComponent.WHEN_FOCUSED);
        list.registerKeyboardAction(downAction, downKeyStroke, JComponent.WHEN_FOCUSED);

        registerKeyboardAction(pageUpAction, pageUpKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        registerKeyboardAction(pageDownAction, pageDownKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); 

        list.registerKeyboardAction(pageUpAction, pageUpKeyStroke, JComponent.WHEN_FOCUSED);
        list.registerKeyboardAction(pageDownAction, pageDownKeyStroke, JComponent.WHEN_FOCUSED);

        // Enter is bound both on the panel and on the list, like the arrow keys.
        registerKeyboardAction(this, enterKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        list.registerKeyboardAction(this, enterKeyStroke, JComponent.WHEN_FOCUSED);
    }

    /**
     *********************************************************
     *
     * Sets the states of the buttons and actions depending 
     * on the model's valid offsets.
     *
     *********************************************************
     */
    protected void setActionStates()
    {
        ////////////////////////////////////
        // << (pageUpAction) and >> (pageDownAction)
        ////////////////////////////////////
        pageUpAction.setEnabled(model != null && 
                                model.isValidOffset(1));
        // A positive offset moves the window up and a negative one moves it down, matching
        // UpAction's moveWindow(1). The single steps are also enabled while the selected row can
        // still move within the window.
        pageDownAction.setEnabled(model != null && 
                                  model.isValidOffset(-1));

        ////////////////////////////////////
        // / \ (upAction) and \ / (downAction)
        ////////////////////////////////////            
        upAction.setEnabled(model != null && 
                            (model.getSelectedIndex() > 0 ||
                             model.isValidOffset(1)));

        downAction.setEnabled(model != null && 
                              ((model.getSelectedIndex() >= 0 &&
                                model.getSelectedIndex() < model.getSize() - 1) ||
                               model.isValidOffset(-1)));
    }

    /**
     *********************************************************
     *
     * Brings this panel to the front
     *
     *********************************************************
     */
    protected void bringThisToFront()
    {
        // With the panel focused, its ancestor key bindings stay active after a button click.
        grabFocus();
    }

    /**
     *********************************************************
     *
     * Fire an event when the user makes a selection.
     *
     * @param firePropertyLeftChange true if we're flagging a 
     *        change to the left sliding range value.
     *********************************************************
     */
    protected void userSelectionChanged(boolean firePropertyLeftChange)
    {
        // The old value is passed as null, so the property change fires even when the same value
        // is chosen again.
        Object value = model.getSelectedValue();
        
        if (firePropertyLeftChange)
        {
        	firePropertyChange(SELECTED_VALUE_PROPERTY, null, value);
        }
        else
        {
        	firePropertyChange(SELECTED_RIGHT_VALUE_PROPERTY, null, value);
        }
    }

    //***********************************************************
    // PROTECTED CLASSES
    //***********************************************************
    /**
     *********************************************************
     *
     * Action used to move the selection up one element.
     *
     *********************************************************
     */
    protected class UpAction extends BasicAction
    {
        protected UpAction()
        {
            super(null, null, upIcon, upKeyStroke, 0);

            // Don't proxy this enabled status.
            setProxyEnabled(false);
        }

        /**
         * Runs for the button, for the Up key and for every repeat of a held button.
         */
        public void actionPerformed(ActionEvent evt)
        {
            // Bring the parent panel to the front.
            SlidingRangePanel.this.bringThisToFront();

            // Get the currently selected index.
            int index = model.getSelectedIndex();

            // If we are not there yet, just set the selected value.
            if (index > 0)
            {
                // The selection moves within the window while it is below the top row. At the top
                // row, or with no selection (-1), the window slides up by one instead.
                model.setSelectedIndex(index - 1);
            }
            else
            {
                // Move the window.
                model.moveWindow(1);
            }

            // Set the modes of the actions.
            setActionStates();
        }
    }

    /**
     *********************************************************
     *
     * Action used to move the selection down one element.
     *
     *********************************************************
     */
    protected class DownAction extends BasicAction
    {
        protected DownAction()
        {
            super(null, null, downIcon, downKeyStroke, 0);

            // Don't proxy this enabled status.
            setProxyEnabled(false);
        }

        /**
         * Rows 0 to size - 2 step down within the window. The last row or no selection slides the
         * window by -1; with 11 rows, index 10 slides.
         */
        public void actionPerformed(ActionEvent evt)
        {
            // Bring the parent panel to the front.
            SlidingRangePanel.this.bringThisToFront();

            // Get the currently selected index.
            int index = model.getSelectedIndex();

            // If we are not there yet, just set the selected value.
            if ((index >= 0) && 
                (index < model.getSize() - 1))
            {
                model.setSelectedIndex(index + 1);
            }
            else
            {
                // Move the window.
                model.moveWindow(-1);
            }

            // Set the modes of the actions.
            setActionStates();
        }
    }

    /**
     *********************************************************
     *
     * Action used to move the window up by one page.
     *
     *********************************************************
     */
    protected class PageUpAction extends BasicAction
    {
        protected PageUpAction()
        {
            super(null, null, upIcon, pageUpKeyStroke, 0);

            // Don't proxy this enabled status.
            setProxyEnabled(false);
        }

        /**
         * The window moves by one less than its size, 10 for the default 11 rows, so one row of
         * the old window stays in view.
         */
        public void actionPerformed(ActionEvent evt)
        {
            // Move the window.
            model.moveWindow(model.getSize() - 1);

            // Set the modes of the actions.
            setActionStates();
        }
    }

    /**
     *********************************************************
     *
     * Action used to move the window down by one page.
     *
     *********************************************************
     */
    protected class PageDownAction extends BasicAction
    {
        protected PageDownAction()
        {
            super(null, null, downIcon, pageDownKeyStroke, 0);

            // Don't proxy this enabled status.
            setProxyEnabled(false);
        }
        
        /**
         * The same step as PageUpAction in the opposite direction, for example -10 for 11 rows.
         */
        public void actionPerformed(ActionEvent evt)
        {
        	// Move the window.
        	model.moveWindow(-model.getSize() + 1);

        	// Set the modes of the actions.
        	setActionStates();
        }
    }

}  // End SlidingRangePanel
