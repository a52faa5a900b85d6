package com.peltalor.swingext.grid;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Class to define a column in a Grid.
 * 
 */
public class ColumnDefinition
{
    /**
     * Holds the display settings of one grid column. Strings and colors may be null and no value
     * is checked when it is stored.
     */
    private String   tableModelColumnName;
    private Object   tableHeaderValue;
    private String   fullColumnName;
    /**
     * Alignment values are stored as given; nothing here checks their range.
     */
    private int      alignment;
    private int      headerAlignment;
    private int      preferredWidth;

    private boolean  fillsWhenSelected;
    private boolean  fillsWhenFocused;
    private boolean  fillsWhenActive;

    private Color    backgroundColor;
    /**
     * Comes from the filter factory when one is supplied, or from setFilteredBackgroundColor.
     * Whichever of the two runs last decides the value.
     */
    private Color    filteredBackgroundColor;
    private Color    foregroundColor;
    private Color    selectedBackgroundColor;
    private Color    selectedForegroundColor;

    private String   customRenderer;
    private String   customEditor;
    private String   formattingString;
    private String   colorRule;

    private boolean  isVisible;
    private boolean  alwaysVisible;
    private boolean  shouldShowInSelectDialog;
    private boolean  isEditable;
    
    private ColActionFilterFactory colActionFilterFactory;
    /**
     * Both are true through every chained constructor. They stay false after the no-argument
     * constructor, which never assigns them.
     */
    private boolean isCellHeightResizable;
    private boolean isAlignable;

    /**
     * The constructor.
     */
    public ColumnDefinition( String tableModelColumnName,
        Object tableHeaderValue, String fullColumnName, int preferredWidth,
        int alignment, int headerAlignment )
    {
        // Defaults are no colors, renderer, editor, color rule or format. The column fills when
        // selected, but not when focused or active. It is visible, not always visible, shown in
        // the select dialog, editable, not filterable, cell-height resizable and alignable.
        this(tableModelColumnName, tableHeaderValue, fullColumnName,
            preferredWidth, alignment, headerAlignment, null, null, null, null,
            null, null, null, null, true, false, false, true, false, true, 
            true, null);
    }

    /**
     * The constructor.
     */
    public ColumnDefinition( String tableModelColumnName,
        Object tableHeaderValue, String fullColumnName, int preferredWidth,
        int alignment, int headerAlignment, boolean isVisible )
    {
        // Same defaults as the first constructor, except that visibility is given.
        this(tableModelColumnName, tableHeaderValue, fullColumnName,
            preferredWidth, alignment, headerAlignment, null, null, null, null,
            null, null, null, null, true, false, false, isVisible, false, true,
            true, null);
    }

    /**
     * The constructor.
     */
    public ColumnDefinition( String tableModelColumnName,
        Object tableHeaderValue, String fullColumnName, int preferredWidth,
        int alignment, int headerAlignment, Color bgColor, Color fgColor )
    {
        // Same defaults as the first constructor, but with the given background and foreground
        // colors. The selected colors stay null.
        this(tableModelColumnName, tableHeaderValue, fullColumnName,
            preferredWidth, alignment, headerAlignment, bgColor, fgColor, null,
            null, null, null, null, null, true, false, false, true, false,
            true, true, null);
    }

    /**
     * The constructor.
     */
    public ColumnDefinition( String tableModelColumnName,
        Object tableHeaderValue, String fullColumnName, int preferredWidth,
        int alignment, int headerAlignment, Color bgColor, Color fgColor,
        boolean isVisible )
    {
        this(tableModelColumnName, tableHeaderValue, fullColumnName,
            preferredWidth, alignment, headerAlignment, bgColor, fgColor, null,
            null, null, null, null, null, true, false, false, isVisible, false,
            true, true, null);
    }

    /**
     * The constructor.
     */
    public ColumnDefinition( String tableModelColumnName,
        Object tableHeaderValue, String fullColumnName, int preferredWidth,
        int alignment, int headerAlignment, Color bgColor, Color fgColor,
        boolean isVisible, String customRenderer )
    {
        // Same as above, plus a custom renderer name; the custom editor stays null.
        this(tableModelColumnName, tableHeaderValue, fullColumnName,
            preferredWidth, alignment, headerAlignment, bgColor, fgColor, null,
            null, customRenderer, null, null, null, true, false, false,
            isVisible, false, true, true, null);
    }

    /**
     * The constructor.
     */
    public ColumnDefinition( String tableModelColumnName,
        Object tableHeaderValue, String fullColumnName, int preferredWidth,
        int alignment, int headerAlignment, Color bgColor, Color fgColor,
        Color selBgColor, Color selFgColor, String customRenderer,
        String customEditor, String colorRule, String formattingString,
        boolean fillsWhenSelected, boolean fillsWhenFocused,
        boolean fillsWhenActive, boolean isVisible, boolean alwaysVisible,
        boolean showInSelectDialog, boolean isEditable )
    {
        // No filter factory is passed, so the column is not filterable and its filtered background
        // color stays null.
        this(tableModelColumnName, tableHeaderValue, fullColumnName,
            preferredWidth, alignment, headerAlignment, bgColor, fgColor,
            selBgColor, selFgColor, customRenderer, customEditor, colorRule,
            formattingString, fillsWhenSelected, fillsWhenFocused,
            fillsWhenActive, isVisible, alwaysVisible, showInSelectDialog,
            isEditable, null);
    }

    /**
     * The constructor.
     */
    public ColumnDefinition( String tableModelColumnName,
        Object tableHeaderValue, String fullColumnName, int preferredWidth,
        int alignment, int headerAlignment, Color bgColor, Color fgColor,
        Color selBgColor, Color selFgColor, String customRenderer,
        String customEditor, String colorRule, String formattingString,
        boolean fillsWhenSelected, boolean fillsWhenFocused,
        boolean fillsWhenActive, boolean isVisible, boolean alwaysVisible,
        boolean shouldShowInSelectDialog, boolean isEditable,
        ColActionFilterFactory colActionFilterFactory )
    {
        // Cell height is made resizable unless the longer constructor is called directly.
        this(tableModelColumnName, tableHeaderValue, fullColumnName,
        preferredWidth, alignment, headerAlignment, bgColor, fgColor,
        selBgColor, selFgColor, customRenderer, customEditor, colorRule,
        formattingString, fillsWhenSelected, fillsWhenFocused,
        fillsWhenActive, isVisible, alwaysVisible, shouldShowInSelectDialog,
        isEditable, colActionFilterFactory, true);
    }

    /**
     * The constructor.
     */
    public ColumnDefinition( String tableModelColumnName,
        Object tableHeaderValue, String fullColumnName, int preferredWidth,
        int alignment, int headerAlignment, Color bgColor, Color fgColor,
        Color selBgColor, Color selFgColor, String customRenderer,
        String customEditor, String colorRule, String formattingString,
        boolean fillsWhenSelected, boolean fillsWhenFocused,
        boolean fillsWhenActive, boolean isVisible, boolean alwaysVisible,
        boolean shouldShowInSelectDialog, boolean isEditable,
        ColActionFilterFactory colActionFilterFactory, boolean isCellHeightResizable )
    {
        // Alignable defaults to true here.
        this(tableModelColumnName, tableHeaderValue, fullColumnName,
        preferredWidth, alignment, headerAlignment, bgColor, fgColor,
        selBgColor, selFgColor, customRenderer, customEditor, colorRule,
        formattingString, fillsWhenSelected, fillsWhenFocused,
        fillsWhenActive, isVisible, alwaysVisible, shouldShowInSelectDialog,
        isEditable, colActionFilterFactory, isCellHeightResizable, true);
    }

    /**
     * Every other chained constructor ends here. No argument is validated, and null strings or
     * colors are stored as they are.
     */
    public ColumnDefinition( String tableModelColumnName,
        Object tableHeaderValue, String fullColumnName, int preferredWidth,
        int alignment, int headerAlignment, Color bgColor, Color fgColor,
        Color selBgColor, Color selFgColor, String customRenderer,
        String customEditor, String colorRule, String formattingString,
        boolean fillsWhenSelected, boolean fillsWhenFocused,
        boolean fillsWhenActive, boolean isVisible, boolean alwaysVisible,
        boolean shouldShowInSelectDialog, boolean isEditable,
        ColActionFilterFactory colActionFilterFactory, boolean isCellHeightResizable, boolean isAlignable )
    {
        this.tableModelColumnName = tableModelColumnName;
        this.tableHeaderValue = tableHeaderValue;
        this.fullColumnName = fullColumnName;
        this.preferredWidth = preferredWidth;
        this.alignment = alignment;
        this.headerAlignment = headerAlignment;

        backgroundColor = bgColor;
        foregroundColor = fgColor;
        selectedBackgroundColor = selBgColor;
        selectedForegroundColor = selFgColor;

        this.customRenderer = customRenderer;
        this.customEditor = customEditor;
        this.colorRule = colorRule;
        this.formattingString = formattingString;

        this.fillsWhenSelected = fillsWhenSelected;
        this.fillsWhenFocused = fillsWhenFocused;
        this.fillsWhenActive = fillsWhenActive;

        this.isVisible = isVisible;
        this.alwaysVisible = alwaysVisible;
        this.shouldShowInSelectDialog = shouldShowInSelectDialog;
        this.isEditable = isEditable;
        this.colActionFilterFactory = colActionFilterFactory;
        // The filtered background color is taken from the factory only when one is given;
        // otherwise it stays null.
        if (colActionFilterFactory != null)
        {
            this.filteredBackgroundColor = colActionFilterFactory.getFilteredBgColor();
        }
        this.isCellHeightResizable = isCellHeightResizable;
        this.isAlignable = isAlignable;
    }

    /**
     * Sets the alignment of the column
     */
    public ColumnDefinition setAlignment(int alignment)
    {
        this.alignment = alignment;
        return this;
    }

    /**
     * Sets whether the column always should be visible.
     */
    public ColumnDefinition setAlwaysVisible(boolean alwaysVisible)
    {
        this.alwaysVisible = alwaysVisible;
        return this;
    }

    /**
     * Sets the background color for the column.
     */
    public ColumnDefinition setBackgroundColor(Color backgroundColor)
    {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * Sets the column action filter factory, which makes the column filterable.
     */
    public ColumnDefinition setColActionFilterFactory(ColActionFilterFactory colActionFilterFactory)
    {
        this.colActionFilterFactory = colActionFilterFactory;
        // A null factory makes the column unfilterable but keeps any filtered background color set
        // before. A later setFilteredBackgroundColor call overrides the factory's color, and an
        // earlier one is overwritten here.
        if (colActionFilterFactory != null)
        {
            this.filteredBackgroundColor = colActionFilterFactory.getFilteredBgColor();
        }
        return this;
    }
    
    /**
     * Sets the color rule name for the column.
     */
    public ColumnDefinition setColorRule(String colorRule)
    {
        this.colorRule = colorRule;
        return this;
    }

    /**
     * Sets the custom editor for the column.
     */
    public ColumnDefinition setCustomEditor(String customEditor)
    {
        this.customEditor = customEditor;
        return this;
    }

    /**
     * Sets the custom renderer for the column.
     */
    public ColumnDefinition setCustomRenderer(String customRenderer)
    {
        this.customRenderer = customRenderer;
        return this;
    }

    /**
     * Sets whether or not a selected cell in this column fills the column when
     * this column's table is active.
     */
    public ColumnDefinition setFillsWhenActive(boolean fillsWhenActive)
    {
        this.fillsWhenActive = fillsWhenActive;
        return this;
    }

    /**
     * Sets whether or not a focused cell in this column fills the column.
     */
    public ColumnDefinition setFillsWhenFocused(boolean fillsWhenFocused)
    {
        this.fillsWhenFocused = fillsWhenFocused;
        return this;
    }

    /**
     * Sets whether or not a selected cell in this column fills the column.
     */
    public ColumnDefinition setFillsWhenSelected(boolean fillsWhenSelected)
    {
        this.fillsWhenSelected = fillsWhenSelected;
        return this;
    }

    /**
     * Sets the background color for filtered cells in the column.
     */
    public ColumnDefinition setFilteredBackgroundColor(Color filteredBackgroundColor)
    {
        this.filteredBackgroundColor = filteredBackgroundColor;
        return this;
    }

    /**
     * Sets the foreground color for the column.
     */
    public ColumnDefinition setForegroundColor(Color foregroundColor)
    {
        this.foregroundColor = foregroundColor;
        return this;
    }

    /**
     * Sets the formatting string for the column.
     */
    public ColumnDefinition setFormattingString(String formattingString)
    {
        this.formattingString = formattingString;
        return this;
    }

    /**
     * Sets the full column name for the column.
     */
    public ColumnDefinition setFullColumnName(String fullColumnName)
    {
        this.fullColumnName = fullColumnName;
        return this;
    }

    /**
     * Sets the header alignment for the column.
     */
    public ColumnDefinition setHeaderAlignment(int headerAlignment)
    {
        this.headerAlignment = headerAlignment;
        return this;
    }

    /**
     * Sets whether the column is editable.
     */
    public ColumnDefinition setEditable(boolean editable)
    {
        this.isEditable = editable;
        return this;
    }

    /**
     * Sets whether the column is visible.
     */
    public ColumnDefinition setVisible(boolean visible)
    {
        this.isVisible = visible;
        return this;
    }

    /**
     * Sets the preferred width for the column.
     */
    public ColumnDefinition setPreferredWidth(int preferredWidth)
    {
        this.preferredWidth = preferredWidth;
        return this;
    }

    /**
     * Sets the selected background color for the column.
     */
    public ColumnDefinition setSelectedBackgroundColor(
        Color selectedBackgroundColor )
    {
        this.selectedBackgroundColor = selectedBackgroundColor;
        return this;
    }

    /**
     * Sets the selected foreground color for the column.
     */
    public ColumnDefinition setSelectedForegroundColor(
        Color selectedForegroundColor )
    {
        this.selectedForegroundColor = selectedForegroundColor;
        return this;
    }

    /**
     * Sets whether the column should show up in the column selection dialog.
     */
    public ColumnDefinition setShouldShowInSelectDialog(
        boolean shouldShowInSelectDialog )
    {
        this.shouldShowInSelectDialog = shouldShowInSelectDialog;
        return this;
    }

    /**
     * Sets the value for the header of a column.
     */
    public ColumnDefinition setTableHeaderValue(Object tableHeaderValue)
    {
        this.tableHeaderValue = tableHeaderValue;
        return this;
    }

    /**
     * Sets the model column name for the column.
     */
    public ColumnDefinition setTableModelColumnName(String tableModelColumnName)
    {
        this.tableModelColumnName = tableModelColumnName;
        return this;
    }

    /**
     * Default constructor
     */
    public ColumnDefinition()
    {
        // Unlike the chained constructors, this leaves the column hidden, not editable, with no
        // fills, not cell-height resizable and not alignable. Only shouldShowInSelectDialog starts
        // true.
        this.tableModelColumnName = null;
        this.tableHeaderValue = null;
        this.fullColumnName = null;
        this.preferredWidth = 0;
        this.alignment = 0;
        this.headerAlignment = 0;

        this.backgroundColor = null;
        this.foregroundColor = null;
        this.selectedBackgroundColor = null;
        this.selectedForegroundColor = null;

        this.customRenderer = null;
        this.customEditor = null;
        this.colorRule = null;
        this.formattingString = null;

        this.fillsWhenSelected = false;
        this.fillsWhenFocused = false;
        this.fillsWhenActive = false;

        this.isVisible = false;
        this.alwaysVisible = false;
        this.shouldShowInSelectDialog = true;
        this.isEditable = false;
        this.colActionFilterFactory = null;
        this.filteredBackgroundColor = null;
    }

    /**
     * Method to return the table model column name.
     */
    public String getTableModelColumnName()
    {
        return tableModelColumnName;
    }

    /**
     * Method to return the header value.
     */
    public Object getTableHeaderValue()
    {
        // Falls back to the model column name when no header value is set, so this returns null
        // only when both are null.
        return (tableHeaderValue == null) ? tableModelColumnName
            : tableHeaderValue;
    }

    /**
     * Method to return the full string version of the column name.
     */
    public String getFullColumnName()
    {
        // return the get if we specifically set one
        if (fullColumnName != null)
        {
            return fullColumnName;
        }

        // check the table header value, if it is not an icon, use it.
        Object value = getTableHeaderValue();
        // An Icon header has no text, so the model column name is used instead.
        if ((value instanceof Icon))
        {
            // This can be null when no model column name was set.
            return tableModelColumnName;
        }
        
        // A header value of Integer 5 gives "5". When the header value and the model column name
        // are both null, String.valueOf gives the text "null".
        return String.valueOf(value);
    }

    /**
     * Method to return the preferred width for a column.
     */
    public int getPreferredWidth()
    {
        return preferredWidth;
    }

    /**
     * Method to return the alignment for a column.
     */
    public int getAlignment()
    {
        return alignment;
    }

    /**
     * Method to return the header alignment for a column.
     */
    public int getHeaderAlignment()
    {
        return headerAlignment;
    }

    /**
     * Method to return whether the column fills when a cell in it is selected.
     */
    public boolean getFillsWhenSelected()
    {
        return fillsWhenSelected;
    }

    /**
     * Method to return whether the column fills when a cell in it is focused.
     */
    public boolean getFillsWhenFocused()
    {
        return fillsWhenFocused;
    }

    /**
     * Method to return whether the column fills when a selected cell in it is
     * focused.
     */
    public boolean getFillsWhenActive()
    {
        return fillsWhenActive;
    }

    /**
     * Method to return the background color for the column.
     */
    public Color getBackgroundColor()
    {
        return backgroundColor;
    }

    /**
     * Method to return the background color for filtered cells in the column.
     */
    public Color getFilteredBackgroundColor()
    {
        return filteredBackgroundColor;
    }

    /**
     * Method to return the foreground color for the column.
     */
    public Color getForegroundColor()
    {
        return foregroundColor;
    }

    /**
     * Method to return the selected background color for the column.
     */
    public Color getSelectedBackgroundColor()
    {
        return selectedBackgroundColor;
    }

    /**
     * Method to return the selected foreground color for the column.
     */
    public Color getSelectedForegroundColor()
    {
        return selectedForegroundColor;
    }

    /**
     * Method to return the custom renderer for the column.
     */
    public String getCustomRenderer()
    {
        return customRenderer;
    }

    /**
     * Method to return the custom editor for the column.
     */
    public String getCustomEditor()
    {
        return customEditor;
    }

    /**
     * Method to return the color rule for the column.
     */
    public String getColorRule()
    {
        return colorRule;
    }

    /**
     * Method to return the formatting string for the column.
     */
    public String getFormattingString()
    {
        return formattingString;
    }

    /**
     * Method to return whether the column is initially visible.
     */
    public boolean isInitiallyVisible()
    {
        return isVisible;
    }

    /**
     * Method to return whether the column is always visible.
     */
    public boolean isAlwaysVisible()
    {
        return alwaysVisible;
    }

    /**
     * Method to return whether the column should show in the select dialog.
     */
    public boolean shouldShowInSelectDialog()
    {
        return shouldShowInSelectDialog;
    }

    /**
     * method to return whether the column is editable.
     */
    public boolean isEditable()
    {
        return isEditable;
    }
    
    /**
     * Method to return whether the column is filterable.
     */
    public boolean isFilterable()
    {
        // Filterability depends only on a factory being present, not on the filtered background
        // color.
        return (colActionFilterFactory != null);
    }
    
    /**
     * Method to return the column action filter factory associated with this
     * column.
     */
    public ColActionFilterFactory getColActionFilterFactory()
    {
        return colActionFilterFactory;
    }

    /**
     * Method to return whether the cell height of the column is resizable.
     */
    public boolean isCellHeightResizable()
    {
        return isCellHeightResizable;
    }

    /**
     * Method to return whether the column is Alignable.
     */
	public boolean isAlignable() {
		return isAlignable;
	}

	/**
	 * Method to set whether the column is Alignable.
	 */
	public void setAlignable(boolean isAlignable) {
		// Unlike the other setters this returns nothing, so it cannot take part in a chain of
		// calls.
		this.isAlignable = isAlignable;
	}
}
