package com.peltalor.swingext.grid;

import com.peltalor.util.Filter;

import java.awt.Color;
import java.awt.Font;

/**
 * Class defining the style of a Grid: its colors, fonts, header settings,
 * editing and sorting behaviour, and the column layout given by an array of
 * <b>ColumnDefinition</b>s.
 */

public class GridDefinition implements Cloneable
{
    private String name;
    private Color background;
    private Color altBackground;
    private Color foreground;
    private Color altForeground;
    /**
     * Bit mask choosing the rows drawn with the alternate colors; every shortcut constructor
     * passes 0.
     */
    private int altMask;
    private Color headerBackground;
    private Color headerForeground;
    private Font font;
    private Font headerFont;
    private int headerHeight;
    private int columnDialogColumnCount;
    private boolean isEditable;
    private boolean selectionFollowsMouse;
    private boolean showsRowHeaders;
    private boolean showsColumnHeaders;
    private int fixedColumnCount;
    private boolean isAutoEditing;
    private boolean userCanSort;
    private String colorRule;
    private ColumnDefinition[] columnDefinitions;
    /**
     * One in every delegating constructor and zero from the no-argument one; read back only from
     * within this package.
     */
    private int numbOfRowsInCell;
    private Filter filter = null;
    private boolean isCellHeightResizingAllowed;

    /**
     * Defaults: white background, black foreground, no header colors or fonts, read-only, row
     * headers hidden, column headers shown, sorting allowed, one column in the column dialog, one
     * row per cell and no filter.
     */
    public GridDefinition( String name, ColumnDefinition[] columnDefinitions )
    {
        this( name, null, null, null, null, 0, null, null, false, false, false,
                false, true, true, 0, 0, 1, null, null, null, columnDefinitions,
                1, null );
    }

    /**
     * Same defaults as the name-and-columns form, with the given base colors; the alternate colors
     * take these same arguments.
     */
    public GridDefinition( String name, Color bgColor, Color fgColor,
            ColumnDefinition[] columnDefinitions )
    {
        this( name, bgColor, fgColor, null, null, 0, null, null, false, false,
                false, false, true, true, 0, 0, 1, null, null, null,
                columnDefinitions, 1, null );
    }

    /**
     * Same as the two-color form plus fonts; a null header font takes the cell font.
     */
    public GridDefinition( String name, Color bgColor, Color fgColor,
            Font font, Font headerFont, ColumnDefinition[] columnDefinitions )
    {
        this( name, bgColor, fgColor, null, null, 0, font, headerFont, false,
                false, false, false, true, true, 0, 0, 1, null, null, null,
                columnDefinitions, 1, null );
    }

    /**
     * Delegates with one row per cell and no filter.
     */
    public GridDefinition( String name, Color bgColor, Color fgColor,
            Color altBgColor, Color altFgColor, int altMask, Font font,
            Font headerFont, boolean isEditable, boolean isAutoEditing,
            boolean selectionFollowsMouse, boolean showsRowHeaders,
            boolean showsColumnHeaders, boolean userCanSort, int fixedColumnCount,
            int headerHeight, int columnSelectDialogColumnCount,
            Color headerForeground, Color headerBackground, String colorRule,
            ColumnDefinition[] columnDefinitions )
    {
        this( name, bgColor, fgColor, altBgColor, altFgColor, altMask, font,
                headerFont, isEditable, isAutoEditing, selectionFollowsMouse,
                showsRowHeaders, showsColumnHeaders, userCanSort,
                fixedColumnCount, headerHeight, columnSelectDialogColumnCount,
                headerForeground, headerBackground, colorRule, columnDefinitions,
                1, null );
    }

    /**
     * Delegates with no filter.
     */
    public GridDefinition( String name, Color bgColor, Color fgColor,
            Color altBgColor, Color altFgColor, int altMask, Font font,
            Font headerFont, boolean isEditable, boolean isAutoEditing,
            boolean selectionFollowsMouse, boolean showsRowHeaders,
            boolean showsColumnHeaders, boolean userCanSort, int fixedColumnCount,
            int headerHeight, int columnSelectDialogColumnCount,
            Color headerForeground, Color headerBackground, String colorRule,
            ColumnDefinition[] columnDefinitions, int numberOfRowsInCell )
    {
        this( name, bgColor, fgColor, altBgColor, altFgColor, altMask, font,
                headerFont, isEditable, isAutoEditing, selectionFollowsMouse,
                showsRowHeaders, showsColumnHeaders, userCanSort,
                fixedColumnCount, headerHeight, columnSelectDialogColumnCount,
                headerForeground, headerBackground, colorRule, columnDefinitions,
                numberOfRowsInCell, null );
    }

    /**
     * Every constructor except the no-argument one ends here. A null background becomes white and
     * a null foreground black. A null alternate color takes the bgColor or fgColor argument as
     * passed, and a null header font takes font. Header colors, font, color rule and filter are
     * stored as given, null included. Cell height resizing always starts off.
     */
    public GridDefinition( String name, Color bgColor, Color fgColor,
            Color altBgColor, Color altFgColor, int altMask, Font font,
            Font headerFont, boolean isEditable, boolean isAutoEditing,
            boolean selectionFollowsMouse, boolean showsRowHeaders,
            boolean showsColumnHeaders, boolean userCanSort, int fixedColumnCount,
            int headerHeight, int columnDialogColumnCount,
            Color headerForeground, Color headerBackground, String colorRule,
            ColumnDefinition[] columnDefinitions, int numberOfRowsInCell, Filter filter )
    {
        this.name = name;
        background = bgColor == null ? Color.white : bgColor;
        foreground = fgColor == null ? Color.black : fgColor;
        altBackground = altBgColor == null ? bgColor : altBgColor;
        altForeground = altFgColor == null ? fgColor : altFgColor;
        this.altMask = altMask;
        this.font = font;
        this.headerFont = headerFont == null ? font : headerFont;
        this.isEditable = isEditable;
        this.isAutoEditing = isAutoEditing;
        this.selectionFollowsMouse = selectionFollowsMouse;
        this.showsRowHeaders = showsRowHeaders;
        this.showsColumnHeaders = showsColumnHeaders;
        this.userCanSort = userCanSort;
        this.fixedColumnCount = fixedColumnCount;
        this.headerHeight = headerHeight;
        this.columnDialogColumnCount = columnDialogColumnCount;
        this.headerForeground = headerForeground;
        this.headerBackground = headerBackground;
        this.colorRule = colorRule;
        this.columnDefinitions = columnDefinitions;
        this.numbOfRowsInCell = numberOfRowsInCell;
        this.filter = filter;
        isCellHeightResizingAllowed = false;
    }

    /**
     * This does not delegate, so its defaults differ from the other constructors. Column headers
     * are hidden, sorting is off and there are zero rows per cell. The alternate colors are fixed
     * at white and black, and the column definitions stay null until set.
     */
    public GridDefinition()
    {
        name = null;
        background = Color.white;
        foreground = Color.black;
        altBackground = Color.white;
        altForeground = Color.black;
        altMask = 0;
        font = null;
        headerFont = null;
        isEditable = false;
        isAutoEditing = false;
        selectionFollowsMouse = false;
        showsRowHeaders = false;
        showsColumnHeaders = false;
        userCanSort = false;
        fixedColumnCount = 0;
        headerHeight = 0;
        columnDialogColumnCount = 1;
        headerForeground = null;
        headerBackground = null;
        colorRule = null;
        columnDefinitions = null;
        numbOfRowsInCell = 0;
        filter = null;
        isCellHeightResizingAllowed = false;
    }

    /**
     * Method getName
     * 
     * @return The name of the GridDefinition
     */
    public String getName()
    {
        return name;
    }

    /**
     * Method getBackground
     * 
     * @return The Color to use as the background of non-header, non-active cells.
     */
    public Color getBackground()
    {
        return background;
    }

    /**
     * Method getAltBackground
     * 
     * @return The Color to use as the background of non-header, non-active cells
     *         selected by alternate color masking.
     */
    public Color getAltBackground()
    {
        return altBackground;
    }

    /**
     * Method getForeground
     * 
     * @return The Color to use as the foreground of non-active cells.
     */
    public Color getForeground()
    {
        return foreground;
    }

    /**
     * Method getAltForeground
     * 
     * @return The Color to use as the foreground of non-active cells selected
     *         by alternate color masking.
     */
    public Color getAltForeground()
    {
        return altForeground;
    }

    /**
     * Method getAltMask
     * 
     * @return A bit mask indicating which rows use the alternate colors.
     */
    public int getAltMask()
    {
        return altMask;
    }

    /**
     * Method getFont
     * 
     * @return The Font to use for non-header cells.
     */
    public Font getFont()
    {
        return font;
    }

    /**
     * Method getHeaderFont
     * 
     * @return The Font to use for header cells.
     */
    public Font getHeaderFont()
    {
        return headerFont;
    }

    /**
     * Method getHeaderHeight
     * 
     * @return The header height.
     */
    public int getHeaderHeight()
    {
        return headerHeight;
    }

    /**
     * Method getColumnDialogColumnCount
     * 
     * @return The number of columns to use in the column selection dialog.
     */
    public int getColumnDialogColumnCount()
    {
        return columnDialogColumnCount;
    }

    /**
     * Method getHeaderBackground
     * 
     * @return The Color to use as the background of header cells.
     */
    public Color getHeaderBackground()
    {
        return headerBackground;
    }

    /**
     * Method getHeaderForeground
     * 
     * @return The Color to use as the foreground of header cells.
     */
    public Color getHeaderForeground()
    {
        return headerForeground;
    }

    /**
     * Method isEditable
     * 
     * @return true if, barring any override by individual columns,
     *         the grid is editable.
     */
    public boolean isEditable()
    {
        return isEditable;
    }

    /**
     * Method getSelectionFollowsMouse
     * 
     * @return true if mouseover should select cells.
     */
    public boolean getSelectionFollowsMouse()
    {
        return selectionFollowsMouse;
    }

    /**
     * Method getShowsRowHeaders
     * 
     * @return True if rows should show headers.
     */
    public boolean getShowsRowHeaders()
    {
        return showsRowHeaders;
    }

    /**
     * Method getShowsColumnHeaders
     * 
     * @return True if columns should show headers.
     */
    public boolean getShowsColumnHeaders()
    {
        return showsColumnHeaders;
    }

    /**
     * Method getUserCanSort
     * 
     * @return True if users can sort columns
     */
    public boolean getUserCanSort()
    {
        return userCanSort;
    }

    /**
     * Method getFixedColumnCount
     * 
     * @return The number of columns that stay fixed in place when the user
     *         horizontally scrolls the grid.
     */
    public int getFixedColumnCount()
    {
        return fixedColumnCount;
    }

    /**
     * Method isAutoEditing
     * 
     * @return True if selected cells begin editing immediately when the user
     *         starts typing.
     */
    public boolean isAutoEditing()
    {
        return isAutoEditing;
    }

    /**
     * Method getColorRule
     * 
     * @return The color rule used to color cell values
     */
    public String getColorRule()
    {
        return colorRule;
    }

    /**
     * Method getColumnDefinitions
     * 
     * @return An array of the ColumnDefinitions used to create the grid's
     *         columns.
     */
    public ColumnDefinition[] getColumnDefinitions()
    {
        return columnDefinitions;
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares fonts, colors, filter and every
     * other reference with this definition. Only the column array reference differs, and colDefs
     * itself is stored, not copied. This class is Cloneable, so super.clone does not throw here.
     */
    public GridDefinition changeColumns( ColumnDefinition[] colDefs )
        throws CloneNotSupportedException
    {
        GridDefinition newDef = (GridDefinition) super.clone();
        newDef.columnDefinitions = colDefs;
        return newDef;
    }

    /**
     * Package-private, with no public counterpart.
     */
    int getNumberOfRowsInCell()
    {
        return numbOfRowsInCell;
    }

    // /CLOVER:OFF
    public GridDefinition setAltBackground( Color altBackground )
    {
        // Setters return this so calls can chain. None applies the constructor's null defaults, so
        // a null passed here is stored as null.
        this.altBackground = altBackground;
        return this;
    }

    public GridDefinition setAltForeground( Color altForeground )
    {
        this.altForeground = altForeground;
        return this;
    }

    public GridDefinition setAltMask( int altMask )
    {
        this.altMask = altMask;
        return this;
    }

    public GridDefinition setBackground( Color background )
    {
        // The alternate background was derived once at construction; changing the background here
        // leaves it as it was.
        this.background = background;
        return this;
    }

    public GridDefinition setColorRule( String colorRule )
    {
        this.colorRule = colorRule;
        return this;
    }

    public GridDefinition setColumnDefinitions(
            ColumnDefinition[] columnDefinitions )
    {
        // Replaces this definition's columns in place, whereas changeColumns leaves this one
        // untouched and returns a copy.
        this.columnDefinitions = columnDefinitions;
        return this;
    }

    public GridDefinition setColumnDialogColumnCount(
            int columnDialogColumnCount )
    {
        this.columnDialogColumnCount = columnDialogColumnCount;
        return this;
    }

    public GridDefinition setFixedColumnCount( int fixedColumnCount )
    {
        this.fixedColumnCount = fixedColumnCount;
        return this;
    }

    public GridDefinition setFont( Font font )
    {
        // The header font keeps its own value, even when the constructor copied it from the old
        // font.
        this.font = font;
        return this;
    }

    public GridDefinition setForeground( Color foreground )
    {
        this.foreground = foreground;
        return this;
    }

    public GridDefinition setHeaderBackground( Color headerBackground )
    {
        this.headerBackground = headerBackground;
        return this;
    }

    public GridDefinition setHeaderFont( Font headerFont )
    {
        this.headerFont = headerFont;
        return this;
    }

    public GridDefinition setHeaderForeground( Color headerForeground )
    {
        this.headerForeground = headerForeground;
        return this;
    }

    public GridDefinition setHeaderHeight( int headerHeight )
    {
        this.headerHeight = headerHeight;
        return this;
    }

    public GridDefinition setAutoEditing( boolean isAutoEditing )
    {
        this.isAutoEditing = isAutoEditing;
        return this;
    }

    public GridDefinition setEditable( boolean isEditable )
    {
        this.isEditable = isEditable;
        return this;
    }

    public GridDefinition setName( String name )
    {
        this.name = name;
        return this;
    }

    public GridDefinition setNumbOfRowsInCell( int numbOfRowsInCell )
    {
        this.numbOfRowsInCell = numbOfRowsInCell;
        return this;
    }

    public GridDefinition setSelectionFollowsMouse(
            boolean selectionFollowsMouse )
    {
        this.selectionFollowsMouse = selectionFollowsMouse;
        return this;
    }

    public GridDefinition setShowsColumnHeaders( boolean showsColumnHeaders )
    {
        this.showsColumnHeaders = showsColumnHeaders;
        return this;
    }

    public GridDefinition setShowsRowHeaders( boolean showsRowHeaders )
    {
        this.showsRowHeaders = showsRowHeaders;
        return this;
    }

    public GridDefinition setUserCanSort( boolean userCanSort )
    {
        this.userCanSort = userCanSort;
        return this;
    }

    public Filter getFilter()
    {
        return filter;
    }

    public GridDefinition setFilter( Filter filter )
    {
        this.filter = filter;
        return this;
    }

    public boolean isCellHeightResizingAllowed()
    {
        return isCellHeightResizingAllowed;
    }
    public void setCellHeightResizingAllowed(boolean isCellHeightResizingAllowed)
    {
        // Unlike the other setters this returns nothing, so it cannot be chained.
        this.isCellHeightResizingAllowed = isCellHeightResizingAllowed;
    }
    // /CLOVER:ON
}
