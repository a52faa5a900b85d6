package com.peltalor.swingext;

import com.peltalor.util.font.ScreenAdapter;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Component for selecting an arbitrary color. The user is allowed to choose one
 * from a predefined set of colors, or from a "Custom" option that invokes a
 * {@link JColorChooser} where a custom color can be configured.
 */
@SuppressWarnings("serial")
public class ColorPanel extends JPanel
{
	/**
	 * The bundle must provide the keys "CustomColor" and "SelectCustom"; getString throws
	 * MissingResourceException when a key is absent, and "CustomColor" is read by every
	 * constructor.
	 */
	private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.swingext.swingext_resources");
	
    /**
     * Property fired when the selected color is changed.
     */
    public final static String SELECTED_COLOR_PROPERTY = "selectedColor";

    /**
     * Default set of selectable colors.
     */
    private final static Color[] DEFAULT_COLORS 
        = {Color.black, new Color(130, 0, 0), new Color(0, 130, 0), 
           new Color(130, 130, 0), new Color(0, 0, 130), new Color(130, 0, 130), 
           new Color(0, 130, 130), Color.gray, new Color(195, 223, 195), 
           new Color(165, 203, 247), new Color(165, 162, 165), new Color(130, 130, 130), 
           Color.red, Color.pink, Color.green, Color.yellow, Color.orange, Color.blue, 
           Color.magenta, Color.cyan, Color.white, new Color(192, 192, 255), new Color(255, 192, 192) };

    /**
     * Static, so once getColorChooser creates it, one chooser is shared by all panels.
     */
    protected static JColorChooser colorChooser;

    /** Number of columns to use in the pane of preset colors */
    private static final int DEFAULT_COLUMNS = 5;
    protected ColorArray colorArray;
    protected ColorLabel colorLabel;
    protected JButton customButton;
    protected JComponent accessory;
    private int orientation;
    private Color selectedColor;
    
    /**
     * Creates a <code>ColorPanel</code> with default options and a default set of colors.
     */
    public ColorPanel()
    {
        this(DEFAULT_COLORS, null, DEFAULT_COLUMNS, SwingConstants.HORIZONTAL);
    }

    /**
     * Creates a <code>ColorPanel</code> with default a default set of colors and
     * the specified orientation.
     * 
     * @param orientation the orientation used by the panel; must be one of
     * {@link SwingConstants#HORIZONTAL} or {@link SwingConstants#VERTICAL}
     */
    public ColorPanel(int orientation)
    {
        this(DEFAULT_COLORS, null, DEFAULT_COLUMNS, orientation);
    }

    /**
     * Creates a <code>ColorPanel</code> with a default set of colors, and the
     * specified number of columns and orientation.
     * 
     * @param columns number of columns of colors to show
     * @param orientation the orientation used by the panel; must be one of
     * {@link SwingConstants#HORIZONTAL} or {@link SwingConstants#VERTICAL}
     */
    public ColorPanel(int columns, int orientation)
    {
        this(DEFAULT_COLORS, null, columns, orientation);
    }

    /**
     * Creates a <code>ColorPanel</code> using the supplied array of colors and
     * default options.
     */
    public ColorPanel(Color[] colors)
    {
        this(colors, null, DEFAULT_COLUMNS, SwingConstants.HORIZONTAL);
    }

    /**
     * Creates a <code>ColorPanel</code> using the supplied array of colors and
     * the specified orientation.
     *
     * @param colors colors to show in the panel
     * @param orientation the orientation used by the panel; must be one of
     * {@link SwingConstants#HORIZONTAL} or {@link SwingConstants#VERTICAL}
     */
    public ColorPanel(Color[] colors, int orientation)
    {
        this(colors, null, DEFAULT_COLUMNS, orientation);
    }

    /**
     * Creates a <code>ColorPanel</code> using the supplied array of colors,
     * number of columns, and orientation.
     *
     * @param colors colors to show in the panel
     * @param columns number of columns of colors to show
     * @param orientation the orientation used by the panel; must be one of
     * {@link SwingConstants#HORIZONTAL} or {@link SwingConstants#VERTICAL}
     */
    public ColorPanel(Color[] colors, int columns, int orientation)
    {
        this(colors, null, columns, orientation);
    }

    /**
     * Creates a <code>ColorPanel</code> using the supplied array of colors and
     * initial selected color, and the specified number of columns.
     * The orientation is HORIZONTAL. 
     * 
     * @param colors  array of colors to show in the panel
     * @param initialColor color to set as the initially selected color
     * @param columns number of columns to use to show the colors
     */
    public ColorPanel(Color[] colors, Color initialColor, int columns)
    {
        this(colors, initialColor, columns, SwingConstants.HORIZONTAL);
    }

    /**
     * Creates a <code>ColorPanel</code> using the supplied array of colors and
     * initial selected color, and the specified number of columns and orientation.
     *
     * @param colors  array of colors to show in the panel
     * @param initialColor color to set as the initially selected color
     * @param columns number of columns to use to show the colors
     * @param orientation the orientation used by the panel; must be one of
     * {@link SwingConstants#HORIZONTAL} or {@link SwingConstants#VERTICAL}
     */
    public ColorPanel(Color[] colors, Color initialColor, int columns, int orientation)
    {
        // The initial value is set before the listener is installed, so it is
        // not propagated
        colorArray = new ColorArray((colors == null ? DEFAULT_COLORS : colors), columns);
        colorArray.setBorder(BorderFactory.createEtchedBorder());

        this.orientation = orientation;

        colorLabel = new ColorLabel();
        colorLabel.setBorder(BorderFactory.createLineBorder(Color.black, 2));
        if (initialColor != null)
            setSelectedColor(initialColor);
        
        // The listener is added after the initial selection. From here on, every change inside the
        // array is routed into setSelectedColor.
        colorArray.addPropertyChangeListener(createColorArrayListener());
        customButton = new JButton(bundle.getString("CustomColor"));
        customButton.addActionListener(createButtonListener());
        customButton.setMargin(new Insets(2, 2, 2, 2));

        // Must run after both the label and the button exist, because the label copies the
        // button's preferred size.
        layoutControls(orientation);
    }

    /**
     * Convenience method to set the selected color.
     * 
     * @param color the color to be set as selected; if the color is not found
     * in the currently defined colors, it is added.
     */
    public void setSelectedColor(Color color)
    {
        // Passing the same Color instance again, or null while nothing is selected, changes
        // nothing and fires no event.
        if(color != selectedColor || (color != null && !color.equals(selectedColor)))
        {
            Color oldSelectedColor = selectedColor;
            // The field is updated before the array because the array reports its change back
            // through ColorArrayHandler into this method. With the field already set, that nested
            // call ends at the guard above or at the array's unchanged index.
            selectedColor = color;
            colorArray.setSelectedColor(color);
            colorLabel.setColor(color);
            
            // notify listeners
            firePropertyChange(SELECTED_COLOR_PROPERTY, oldSelectedColor, selectedColor);
        }
    }

    /**
     * Returns the currently selected color
     *
     * @return currently selected color
     */
    public Color getSelectedColor()
    {
        return selectedColor;
    }

    /**
     * Sets the size of each color square.
     *
     * @param size size to make each color square
     */
    public void setSquareSize(int size)
    {
        colorArray.setSquareSize(size);
    }

    /**
     * Returns the size of each color square.
     *
     * @return size of each color square
     */
    public int getSquareSize()
    {
        return colorArray.getSquareSize();
    }

    /**
     * Set a component to be shown at the bottom of the panel (for example a
     * button that brings up a dialog allowing custom colors to be defined).
     * 
     * @param comp an accessory component (may be <code>null</code>).
     */
    public void setAccessory(JComponent comp)
    {
    	if(accessory != null)
        	remove(accessory);
        
    	accessory = comp;

        if (accessory != null)
        {
            // Pinning the minimum to the preferred size stops GridBagLayout from squeezing the
            // accessory when the panel is short of space.
            accessory.setMinimumSize(accessory.getPreferredSize());
            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(3,3,3,3);
            if(orientation == SwingConstants.HORIZONTAL)
            {
                // Column 0, row 2 sits under the label and the custom button, while the array
                // occupies column 1 across rows 0 to 2.
                c.gridx = 0;
                c.gridy = 2;
                c.gridwidth = 1;
                c.gridheight = 1;
                c.weightx = 0;
                c.weighty = 0;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.anchor = GridBagConstraints.SOUTH;
            }
            else
            {
                // Rows 0 to 2 already hold the array, label and button, so the accessory goes
                // below them and stretches to the column width.
                c.gridx = 0;
                c.gridy = 3;
                c.gridwidth = 1;
                c.gridheight = 1;
                c.weightx = 1;
                c.weighty = 0;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.anchor = GridBagConstraints.SOUTH;
            }
            add(accessory, c);
        }
        
        // Adding or removing a child needs a new layout pass before the change shows.
        revalidate();
    }

    /**
     * Get the component shown at the bottom of the panel.
     * 
     * @return The accessory component, or <code>null</code> if none.
     */
    public JComponent getAccessory()
    {
        return accessory;
    }

    /**
     * Sets whether the <code>ColorPanel</code> is enabled.
     * @param cond a boolean value, where a value of <code>true</code>
     * signifies that the <code>ColorPanel</code> should be enabled
     */
    public void setEnabled(boolean cond)
    {
        if (cond != isEnabled())
        {
            super.setEnabled(cond);

            if (accessory != null)
                accessory.setEnabled(cond);

            customButton.setEnabled(cond);
            colorArray.setEnabled(cond);
        }
    }

    ///////////////////// helper methods ///////////////////
    
    protected void layoutControls(int orientation)
    {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(3,3,3,3);

        // The label takes the button's preferred size so both cells in the column match.
        colorLabel.setPreferredSize(customButton.getPreferredSize());
        colorLabel.setMinimumSize(customButton.getPreferredSize());
                
        // Any orientation other than HORIZONTAL gets the vertical layout. setAccessory applies the
        // same test and must place its component to match.
        if (orientation == SwingConstants.HORIZONTAL)
        {
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            add(colorLabel, c);

            c.gridy += 1;
            // The button row takes all spare height, which keeps the label and button at the top.
            c.weighty = 1;
            c.anchor = GridBagConstraints.NORTH;
            add(customButton, c);

            c.gridx = 1;
            c.gridy = 0;
            // Spans rows 0 to 2 so an accessory added in row 2 of column 0 sits beside it.
            c.gridheight = 3;
            c.weighty = 0;
            add(colorArray, c);
        }
        else
        {
            c.weightx = 0;
            c.weighty = 0;
            // NONE keeps every control at its preferred size, centred in the single column.
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            add(colorArray, c);
            
            c.gridy += 1;
            add(colorLabel, c);
            
            // As in the horizontal layout, the button row absorbs spare height so the stack stays
            // at the top.
            c.weighty = 1;
            c.gridy += 1;
            c.anchor = GridBagConstraints.NORTH;
            add(customButton, c);
        }
    }

    protected PropertyChangeListener createColorArrayListener()
    {
        return new ColorArrayHandler();
    }

    protected ActionListener createButtonListener() 
    {
        return new CustomButtonHandler();
    }

    /**
     * Created on the first call and then kept in the static field for every ColorPanel.
     */
    protected JColorChooser getColorChooser() 
    {
        if (colorChooser == null)
            colorChooser = new JColorChooser();
        return colorChooser;
    }
    
    ///////////////////// inner classes ///////////////////
    
    protected class ColorArrayHandler implements PropertyChangeListener 
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The array also reports its other bound properties, such as border and background, to
            // this listener, so only the selection is passed on.
            if (evt.getPropertyName().equals(ColorArray.SELECTED_COLOR_PROPERTY))
                setSelectedColor((Color) evt.getNewValue());
        }
    }

    protected class CustomButtonHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            Color selectedColor = JColorChooser.showDialog(ColorPanel.this, 
                bundle.getString("SelectCustom"), getSelectedColor());
            // showDialog returns null when the dialog is cancelled, which leaves the current
            // selection untouched.
            if (selectedColor != null)
                setSelectedColor(selectedColor);
        }
    }

    /**
     * Grid of color squares filled row by row, plus one extra last slot for a custom color.
     * Selection is kept as an index and reported as SELECTED_COLOR_PROPERTY.
     */
    public static class ColorArray extends JPanel
    {
        /**
         * Property fired when the selected color is changed.
         */
        public final static String SELECTED_COLOR_PROPERTY = "selectedColor";

        /**
         * Size of the shadowed region on each side of a color square.
         */
        private final static int SHADOW_SIZE = 2;
        
        /**
         * Number of pixels on each side to reserve to draw a selection border 
         * around a selected color.  This is wasted appearance-wise for all 
         * non selected colors.  If you eliminate this, the selection rect will
         * be drawn over the shadowed border and it ends up looking clipped.
         */
        private final static int SELECTION_SIZE = 1;
        
        /**
         * size of each color square (minus any border).
         */
        private static final int DEFAULT_SQUARE_SIZE = ScreenAdapter.is4kDispaly() ? 32 : 16;
        /**
         * array of colors to use in the rectangle display.  Final
         * entry may be <code>null</code> to represent a custom color but if so
         * never show a null value to the user.
         */
        private Color[] colors;
        /**
         * rows used to display the colors
         */
        private int rows;
        /**
         * columns used to display the colors
         */
        private int columns;
        
        /** size of the square (height and width are the same) to draw */
        private int squareSize;
         
        /**
         * index of selected color (-1 if none selected).  This includes
         * any possible NULL valued color data (that might come from variable
         * data).
         */
        private int selectedColorIndex;
         
        /** size to use for the square for each color, includes 
         *  SHADOW_SIZE*2+SELECTION_SIZE*2 */
        private int totalSquareSize;

        /** colors used for the shadow effect around each square */
        private Color lightShadowColor, darkShadowColor;
        
        public ColorArray(Color[] colors, int columns)
        {
            this(colors, columns, DEFAULT_SQUARE_SIZE);
        }

        public ColorArray(Color[] colors, int columns, int squareSize)
        {
            // colors must not be null; ColorPanel substitutes its defaults before calling.
            int colorCount = colors.length;
            // One slot more than given: the last entry holds the custom color and starts out null.
            this.colors = new Color[colorCount+1];
            System.arraycopy(colors, 0, this.colors, 0, colorCount);
            //the very last entry is null because this represents a custom color
             
            this.columns = columns;
            // Rows are rounded up from the given count plus the custom slot. columns must be at
            // least 1, since 0 throws ArithmeticException here. With 23 colors and 5 columns:
            // (23 + 5) / 5 = 5 rows, 25 cells.
            this.rows = (colorCount + columns) / columns;
             
            setSquareSize(squareSize);
            selectedColorIndex = -1;
            
            setShadowColors();
            // Needed so processMouseEvent and processKeyEvent receive events even when no
            // listeners are registered.
            enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        }
        
        public void setSquareSize(int squareSize) 
        {
            this.squareSize = squareSize;
            // The square plus a shadow and a selection ring on each side: 16 + 2 * (2 + 1) = 22
            // pixels.
            totalSquareSize = squareSize + 2 * (SHADOW_SIZE + SELECTION_SIZE);
        }
        
        public int getSquareSize()                                     
        {
            return squareSize;
        }
       
        public void setSelectedIndex(int index)
        {
            // Any out-of-range index, including a grid cell past the last entry, means no
            // selection.
            if (index < 0 || index >= colors.length)
                index = -1;

            if (index != selectedColorIndex)
            {
                Color oldSelectedColor = 
                    (selectedColorIndex == -1 ? null : colors[selectedColorIndex]);
                Color selectedColor = (index == -1 ? null : colors[index]);

                // set the index and notify change
                selectedColorIndex = index; 
                // firePropertyChange sends nothing when the old and new colors are equal and
                // non-null, so moving between equal entries is silent.
                firePropertyChange(SELECTED_COLOR_PROPERTY, oldSelectedColor, selectedColor);
                repaint();
            }
        }

        public int getSelectedIndex()
        {
            return selectedColorIndex;
        }
        
        public void setSelectedColor(Color color)
        {
            // This count includes the custom slot. A color that is not found, or null, overwrites
            // that slot and is selected there, so only one custom color is kept at a time.
            int colorCount = colors.length;

            if (color != null)
            {
                // The search covers the custom slot too. When colors repeat, the first equal entry
                // wins.
                for (int i = 0; i < colorCount; i++)
                {
                    if (color.equals(colors[i]))
                    {
                        setSelectedIndex(i);
                        return;
                    }
                }
            }
            
            // not found, add it to colors
            colors[colorCount - 1] = color;
            
            // show color
            setSelectedIndex(colorCount - 1);
        }
        
        public Color getSelectedColor()
        {
            return (selectedColorIndex == -1 ? null : colors[selectedColorIndex]);
        }
        
        public void setBackground(Color color)
        {
            super.setBackground(color);
            // The shadows are derived from the background, so they must be recomputed whenever it
            // changes.
            setShadowColors();            
        }
        
        public Dimension getMinimumSize()
        {
            // Never smaller than preferred, so layouts cannot cut off squares.
            return getPreferredSize();            
        }
        
        public Dimension getPreferredSize()
        {
            Insets insets = getInsets();
       
            // With 5 columns, 5 rows and 22-pixel cells, the grid needs 110 x 110 plus the border
            // insets.
            return new Dimension(insets.left + insets.right + columns *
                          totalSquareSize, insets.top + insets.bottom + rows *
                          totalSquareSize);
        }
        
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);        
            
            //note parent class fills background for us and draws the border
            Dimension size = getSize();
            Dimension d = getPreferredSize();
            Insets insets = getInsets();
            int squareNumber = 0;
            Rectangle rect = new Rectangle(0, 0, totalSquareSize, totalSquareSize);
            Rectangle clip = g.getClipBounds(); //only draw stuff that has to be drawn
            // Centres the grid when the component is larger than preferred. processMouseEvent
            // repeats this offset, and the two must agree.
            int leftX = (size.width - d.width) / 2 + insets.left;             
            int topY = (size.height - d.height) / 2 + insets.top;             
            int x = leftX;
            int y = topY;
    
            for (int j = 0; j < rows; j++)
            {
                x = leftX;
    
                for (int i = 0; i < columns; i++)
                {
                    // Stops after the custom slot; any remaining cells are left as background.
                    if(squareNumber >= colors.length) 
                        return; //got them all, finish

                    rect.x = x;
                    rect.y = y;

                    // Squares outside the repaint area are skipped.
                    if(clip.intersects(rect))   //if dirty, do the draw.
                    {
                        boolean isSelected = (squareNumber == selectedColorIndex);
                        drawColoredSquare(g, colors[squareNumber], x, y, isSelected);
                    }

                    x += totalSquareSize;
                    squareNumber++;
                }

                y += totalSquareSize;
            }
        }
         
        /**
         * set light and dark shadow colors for the color array background.
         */
        protected void setShadowColors() 
        {
            Color bgColor = this.getBackground();         
            lightShadowColor = bgColor.brighter();
            darkShadowColor = bgColor.darker();         
        }
        
        /**
         * Mouse handler
         * @param evt mouse event we might be interested in
         */
        protected void processMouseEvent(MouseEvent evt)
        {
            super.processMouseEvent(evt);

            // Selection happens on release only, and never while disabled or after a listener has
            // consumed the event.
            if(!evt.isConsumed() && isEnabled() && evt.getID() == MouseEvent.MOUSE_RELEASED)
            {
                //check if the click is over a color area
                Dimension size = getSize();
                Dimension d = getPreferredSize();
                Insets insets = getInsets();
                int leftX = (size.width - d.width) / 2 + insets.left;
                int topY = (size.height - d.height) / 2 + insets.top;
                Point pt = evt.getPoint();
                // Uses the same grid origin as paintComponent. For example, x = 50 with leftX 4
                // and 22-pixel cells gives (50 - 4) / 22 = column 2.
                int column = (pt.x - leftX) / totalSquareSize;
                int row = (pt.y - topY) / totalSquareSize;
                 
                // A cell past the last entry gives an index that setSelectedIndex rejects, which
                // clears the selection.
                if (column >= 0 && column < columns && row >= 0 && row < rows)
                {
                    //cause selection
                    setSelectedIndex(row * columns + column); 
                    // Takes focus so the arrow keys reach processKeyEvent.
                    requestFocus();
                }
            }
        }
            
        /**
         * Keyboard handler. 
         * If a valid color cell is currently selected, I move the selection to
         * the neighboring cell in that column depending on the arrow key.  (Note
         * I don't bother to key anything other then arrows.)  Keyboard wraps around
         * at edges and also stays on same row (next cell is the first column of
         * same row).
         * @param evt key event we might be interested in
         */
        protected void processKeyEvent(KeyEvent evt)
        {
            // Arrow keys do nothing until some slot is selected.
            if (selectedColorIndex != -1 && evt.getID() == KeyEvent.KEY_PRESSED)
            {
                int newIndex = -1;
                int totalSlots = rows * columns;
                // First index of the selected row; for example, index 13 with 5 columns gives 10.
                int rowStart = selectedColorIndex / columns * columns;
                 
                //handle arrow keys
                switch (evt.getKeyCode())
                {
                case KeyEvent.VK_UP:
                    newIndex = selectedColorIndex - columns;
                     
                    // Wraps to the bottom of the column, then moves up past cells beyond the array
                    // and an empty custom slot. With 23 colors, 5 columns and no custom color: 3
                    // goes to 23 then 18, and 4 goes to 24 then 19.
                    if(newIndex<0)
                    {
                        newIndex += totalSlots;
                        // step back until a filled cell is found
                        while(newIndex > colors.length - 1 || colors[newIndex] == null)
                            newIndex -= columns;
                    }
                    break;
                case KeyEvent.VK_DOWN:
                    newIndex = selectedColorIndex + columns;
     
                    // Moving past the last row wraps to the top of the column. Landing on the
                    // custom slot or beyond also wraps to the top, so downward moves skip the
                    // custom slot: 18 goes to 23, then 3.
                    if(newIndex >= totalSlots) 
                        newIndex -= totalSlots;
                    else if(newIndex >= colors.length - 1)
                    {   // step back until a filled cell is found
                        newIndex += columns - totalSlots;
                        while(colors[newIndex]==null)
                            newIndex -= columns;
                    }
                        
                    break;
                case KeyEvent.VK_RIGHT:
                    newIndex = selectedColorIndex + 1;
     
                    // Moving past the end of the row, past the end of the array, or onto an empty
                    // slot wraps to the row's first cell; for example, 22 goes to 23 (empty), then
                    // 20.
                    if(newIndex >= colors.length)
                        newIndex = rowStart;
                    else if(newIndex > rowStart + columns - 1 || colors[newIndex]==null)
                        newIndex = rowStart;
     
                    break;
                case KeyEvent.VK_LEFT:
                    newIndex = selectedColorIndex - 1;
     
                    // Moving before the row start wraps to the row's last filled cell. For
                    // example, 20 goes to 19, then 24, then 22 when slot 23 is empty and 24 does
                    // not exist.
                    if(newIndex < rowStart)
                    {   // wrap around to end of row after position clamped backward.
                        newIndex = rowStart + columns - 1;
                        while(newIndex >= colors.length || colors[newIndex] == null)
                            newIndex--;
                    }
                    break;
                }
     
                if(newIndex != -1)
                    setSelectedIndex(newIndex); //cause action                 
            }
             
            // Called last so registered KeyListeners still receive the event after the selection
            // has moved.
            super.processKeyEvent(evt);         //handle listeners.
        }
        
        
        /**
         * Draw color box with outline including selection region.
         * @param g graphics object to draw with
         * @param fillColor color to use in filling the square.
         * @param x x position
         * @param y y position
    	 * @param isSelected whether or not the color is selected
         */
        private void drawColoredSquare(Graphics g, Color fillColor, int x, int y, boolean isSelected)
        {
            // An empty slot draws nothing, not even the selection outline.
            if(fillColor==null) return;     //custom color is "invisible"    
            //user selection rectangle
            if(isSelected)
            {
                // From the outside in: a 1-pixel selection outline, 2 pixels of shadow (dark on
                // top and left, light on bottom and right), then the fill.
                g.setColor(Color.black);
                g.drawRect(x, y, totalSquareSize-1, totalSquareSize-1);
            }
            //shadow edge dark areas
            g.setColor(darkShadowColor);
            for(int i=0; i<SHADOW_SIZE; i++) 
            {
                g.drawLine(x+SELECTION_SIZE+i, y+SELECTION_SIZE+i,
                           x+totalSquareSize-SELECTION_SIZE-i-1, y+SELECTION_SIZE+i);
                g.drawLine(x+SELECTION_SIZE+i, y+SELECTION_SIZE+i,
                           x+SELECTION_SIZE+i, y+totalSquareSize-SELECTION_SIZE-i-1);
            }
            //shadow edge light areas
            g.setColor(lightShadowColor);
            for(int i=0; i<SHADOW_SIZE; i++) 
            {
                g.drawLine(x+SELECTION_SIZE+i, y+totalSquareSize-SELECTION_SIZE-i-1, 
                            x+totalSquareSize-SELECTION_SIZE-i-1, 
                            y+totalSquareSize-SELECTION_SIZE-i-1);
                g.drawLine(x+totalSquareSize-SELECTION_SIZE-i-1, 
                            y+SELECTION_SIZE+i, 
                            x+totalSquareSize-SELECTION_SIZE-i-1, 
                            y+totalSquareSize-SELECTION_SIZE-i-1);
            }
            //color region 
            g.setColor(fillColor);
            g.fillRect(x+SELECTION_SIZE+SHADOW_SIZE,     
                       y+SELECTION_SIZE+SHADOW_SIZE,
                                    squareSize, squareSize); 
        }
    }

    /**
     * Small component showing the currently selected color that can be updated 
     * dynamically.
     */
    public static class ColorLabel extends JComponent
    {
        // may be null
        Color color;

        //just for getSize();
        private Dimension d = new Dimension(); 
        Rectangle rect = new Rectangle();

        public ColorLabel()
        {
            // Not opaque: paintComponent fills only the area inside the insets, so Swing paints
            // what lies behind the component first.
            setOpaque(false);
        }

        public ColorLabel(Color color)
        {
            setOpaque(false);
            setColor(color);
        }

        /**
         * Set selected color for ColorLabel
         * @param color new color value to show in this label
         */
        public void setColor(Color color) 
        {
            // Passing the same instance again, or null twice, skips the repaint.
            if(color != this.color || (color != null && !color.equals(this.color)))
            {
                this.color = color;
                repaint();
            }
        }
        
        /**
         * get current selected value for the ColorLabel
         * @return current color shown in the label
         */
        public Color getColor()
        {
            return color;
        }
        
        // used like paintBorder() and paintChildren().  Does the real work of
        // displaying the color
        public void paintComponent(Graphics g) 
        {
            // getSize(d) refills the stored Dimension instead of allocating one on every paint;
            // rect is reused the same way.
            d = getSize(d);
            Insets insets = getInsets();
            rect.x = insets.left;
            rect.y = insets.top;
            rect.width = d.width - insets.left - insets.right;
            rect.height = d.height - insets.top - insets.bottom;

            Rectangle clipRect = g.getClipBounds();
            clipRect = clipRect.intersection(rect);

            g.setColor(color);
            g.fillRect(rect.x, rect.y, 
                       rect.width, rect.height);
        }
    }
}
