/*
 * An abstract Grid that adds font size limits, font persistence, a font dialog action, and column
 * reordering of grid definitions by grid name. setGridDefinition looks up a shared cache keyed by
 * the given definition. On a miss, it asks the subclass for a colon-separated list of source
 * column indexes, builds a reordered copy, and caches it. A font size limit of -1 means the limit
 * comes from the subclass settings. setFont clamps every font to the current limits, so loadState
 * restores the limits before the font. saveState stores the font and the raw limit values, and
 * loadState reads them back before delegating to Grid.
 */
package com.peltalor.swingext.guigrid;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.FontDialogPane;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontManager;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.table.TableModel;

public abstract class GUIGrid extends Grid implements FontManaged {

    private static final Font DEFAULT_FONT = FontManager.getDefaultFont();
    private static final int MINIMUM_FONT_SIZE = 3;
    private static final int MAXIMUM_FONT_SIZE = 48;

    public static final String FONT_SIZES_PROPERTY = "fontSizes";

    public static final String SET_FONT_ACTION = "SetFontAction";

    private static final String FONT_KEY = "font";
    private static final String MAX_FONT_SIZE_KEY = "maxFontSize";
    private static final String MIN_FONT_SIZE_KEY = "minFontSize";

    private static final ResourceBundle swing_ext_bundle =
        ResourceBundle.getBundle("com.peltalor.swingext.swingext_resources");
    /**
     * A static map shared by all instances, from an original definition to its reordered copy.
     * Lookups rely on GridDefinition's equals and hashCode.
     */
    protected static final HashMap<GridDefinition, GridDefinition> gridDefMap =
        new HashMap<GridDefinition, GridDefinition>();

    /**
     * The value -1 means no explicit limit, so the getters fall back to the subclass settings.
     */
    private int minimumFontSize = -1;
    private int maximumFontSize = -1;

    public static final Icon FONT_ACTION_ICON =
        ImageManager.getLocalizedImageIcon(swing_ext_bundle,
            "SetFontActionIcon");

    public GUIGrid() {
        this(null, null, null);
    }

    public GUIGrid(GridDefinition gridDefinition, TableModel tableModel) {
        this(gridDefinition, tableModel, null);
    }

    public GUIGrid(GridDefinition gridDefinition, TableModel tableModel,
                   Font font) {
        super(gridDefinition, tableModel, font);
        // Registered in the grid's action map under SET_FONT_ACTION, where it opens the font
        // dialog.
        getActions().put(SET_FONT_ACTION, new SetFontAction());
    }

    public void setGridDefinition(GridDefinition gridDefinition) {

        GridDefinition newDef = null;
        if (gridDefinition != null) {
            newDef = (GridDefinition) gridDefMap.get(gridDefinition);
            if (newDef == null) {
                String gridName = gridDefinition.getName();
                String def = getDefaultGridDefinitionsSettions(gridName);
                if (def != null) {
                    newDef = modifyGridDefinition(gridDefinition, def);
                    // Only successful reorders are cached. A null settings string is asked for
                    // again on the next call, and a malformed string throws out of this method.
                    gridDefMap.put(gridDefinition, newDef);
                }
            }
        }

        super.setGridDefinition(newDef != null ? newDef : gridDefinition);
    }

    public abstract String getDefaultGridDefinitionsSettions(String gridName);

    // from FontManaged
    public boolean managesChildFonts() {
        return true;
    }

    protected abstract int getMinimumFontSizeFromSettings();

    protected abstract int getMaximumFontSizeFromSettings();

    public int getMinimumFontSize() {
        return minimumFontSize == -1 ? getMinimumFontSizeFromSettings() : minimumFontSize;
    }

    public int getMaximumFontSize() {
        return maximumFontSize == -1 ? getMaximumFontSizeFromSettings() : maximumFontSize;
    }

    public void setMinimumFontSize(int size) {
        // The new minimum is checked against the effective maximum, which may come from settings.
        // For example, FilterGrid's maximum of 20 makes setMinimumFontSize(25) throw. The value -1
        // is always accepted, to clear the limit.
        if (size != -1 && size > getMaximumFontSize()) {
            throw new IllegalArgumentException("Min size must not be > " +
                "max size");
        }
        minimumFontSize = size;
    }

    public void setMaximumFontSize(int size) {
        if (size != -1 && size < getMinimumFontSize()) {
            throw new IllegalArgumentException("Max size must not be < " +
                "min size");
        }
        maximumFontSize = size;
    }

    public void setFontSizes(int minimumFontSize, int maximumFontSize) {
        if (maximumFontSize < minimumFontSize) {
            throw new IllegalArgumentException("Max size must not be < " +
                "min size");
        }

        // The change is detected before the fields are overwritten. The event carries null old and
        // new values, so listeners must read the limits again.
        boolean eventRequired = maximumFontSize !=
            this.maximumFontSize || minimumFontSize != this.minimumFontSize;

        this.maximumFontSize = maximumFontSize;
        this.minimumFontSize = minimumFontSize;

        // ensure that the current font size is aligned with the limits

        int currentSize = getFont().getSize();
        boolean change = false;

        // The current size is clamped to the new limits. For example, a 24-point font with limits
        // 8..18 becomes 18. setFontSize then clamps again in setFont, using the same limits.
        if (currentSize < minimumFontSize) {
            currentSize = minimumFontSize;
            change = true;
        }

        if (currentSize > maximumFontSize) {
            currentSize = maximumFontSize;
            change = true;
        }

        if (change) {
            setFontSize(currentSize);
        }

        if (eventRequired) {
            firePropertyChange(FONT_SIZES_PROPERTY, null, null);
        }
    }

    public void setFontSize(float size) {
        // will be clipped if outside
        // the valid font range
        setFont(getFont().deriveFont(size), true);
    }

    /**
     * This clamps to the configured limits; for example, with limits 3..48, 60
     * becomes 48 and 2 becomes 3.
     */
    public void setFont(Font font, boolean force) {
        // we ensure that the font has a size
        // within the limits

        int size = font.getSize();

        int maxSize = getMaximumFontSize();
        int minSize = getMinimumFontSize();

        // When the effective maximum is zero or less, neither bound is applied, so the minimum
        // never clamps on its own.
        if (maxSize > 0) {
            if (size > maxSize) {
                size = maxSize;
                font = font.deriveFont((float) size);
            } else if (size < minSize) {
                size = minSize;
                font = font.deriveFont((float) size);
            }
        }

        super.setFont(font, force);
    }

    public void setFontNameAndStyle(Font font) {
        // we ensure that the font keeps the current size

        Font currentFont = getFont();

        // The current size is kept. When the result equals the current font, no font is set and no
        // event fires. With no current font, the given font is used at its own size.
        if (currentFont != null) {
            font = font.deriveFont((float) currentFont.getSize());
            if (font.equals(currentFont)) {
                return;
            }
        }

        // The font is passed straight to Grid, without clamping, because its size is already the
        // current size.
        super.setFont(font, true);

        firePropertyChange(FONT_SIZES_PROPERTY, null, null);
    }

    // persistence

    public void saveState(Preferences node) throws BackingStoreException {
        super.saveState(node);
        node.put(FONT_KEY, Utils.encodeFont(getFont()));
        // The raw fields are stored, -1 included, so loading brings back unset limits as unset.
        node.putInt(MAX_FONT_SIZE_KEY, maximumFontSize);
        node.putInt(MIN_FONT_SIZE_KEY, minimumFontSize);
    }

    public void loadState(Preferences node) throws BackingStoreException {
        // size limits need to be defined first
        minimumFontSize = node.getInt(MIN_FONT_SIZE_KEY, -1);
        maximumFontSize = node.getInt(MAX_FONT_SIZE_KEY, -1);

        // When no font was saved, the current font is kept. Otherwise the font passes through
        // setFont and is clamped to the limits just loaded. When fonts are not supported, a
        // default font with the saved style and size is used instead.
        String encodedFont = node.get(FONT_KEY, null);

        if (encodedFont != null) {
            if (FontManager.isFontSupported())
                setFont(Utils.decodeFont(encodedFont), true);
            else
                setFont(FontManager.getDefaultFontByStyleAndSize(Font.decode(encodedFont).getStyle(), Font.decode(encodedFont).getSize()), true);
        }

        super.loadState(node);
    }

    /**
     * Each token selects a source column by index. For example, "2:0:1" over three source columns
     * gives columns 2, 0 and 1. A repeated index repeats that column. An index outside the source
     * array raises ArrayIndexOutOfBoundsException, which is not caught here.
     */
    private GridDefinition modifyGridDefinition(GridDefinition source,
                                                String definition) {

        StringTokenizer st = new StringTokenizer(definition, ":");
        int count = st.countTokens();
        ColumnDefinition[] srcColumns = source.getColumnDefinitions();
        ColumnDefinition[] newColumns = new ColumnDefinition[count];

        // The token count must lie between the fixed column count and the number of source
        // columns.
        if (count > srcColumns.length) {
            throw new IllegalArgumentException("Too many columns: " +
                definition);
        }

        if (count < source.getFixedColumnCount()) {
            throw new IllegalArgumentException("Too few columns: " +
                definition);
        }

        int index = 0;
        while (st.hasMoreTokens()) {
            String s = st.nextToken();

            try {
                int srcIndex = Integer.parseInt(s);
                newColumns[index++] = srcColumns[srcIndex];
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("Illegal column number " +
                    s + " in [" + definition + "]");
            }
        }

        try {
            return source.changeColumns(newColumns);
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException("Failed to clone grid " +
                "definition");
        }
    }


    public Font getDefaultFont() {
        return DEFAULT_FONT;
    }

    public int getDefaultMinimumFontSize() {
        return MINIMUM_FONT_SIZE;
    }

    public int getDefaultMaximumFontSize() {
        return MAXIMUM_FONT_SIZE;
    }

    /**
     * Style and size must match exactly, and the name is compared without case. Returns false when
     * either font is null.
     */
    public boolean isUsingDefaultFont() {
        Font font = getFont();
        Font defaultFont = getDefaultFont();

        return font != null && defaultFont != null &&
            font.getStyle() == defaultFont.getStyle() &&
            font.getName().equalsIgnoreCase(defaultFont.getName()) &&
            font.getSize() == defaultFont.getSize();
    }


    class SetFontAction extends BasicAction {

        SetFontAction() {
            // The name and tooltip come from the bundle keys SetFontAction and
            // SetFontActionToolTip.
            super(swing_ext_bundle.getString(SET_FONT_ACTION), null);
            putValue(SMALL_ICON, FONT_ACTION_ICON);
            putValue(SHORT_DESCRIPTION, swing_ext_bundle.getString(
                SET_FONT_ACTION + "ToolTip"));
        }

        public void actionPerformed(ActionEvent evt) {
            displayFontDialog();
        }
    }

    public void displayFontDialog() {
        FontDialogPane.displayDialog(this);
    }

}
