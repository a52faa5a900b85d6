/*
 * Renders a two-row table header cell: the top half shows the column title and a sort arrow, the
 * bottom half a rounded badge with the active filter's description, or a placeholder when the grid
 * marks this column. setAttributes pulls fonts, colours, alignment and badge text from the
 * column's ColumnDefinition and GridDefinition. The six-argument form only reads the sort state;
 * the control-key form advances it. getPreferredSize doubles one text row to make room for the
 * badge, and isFilterArea rebuilds the badge shape in header coordinates to hit-test points.
 */
package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.ExtendedCellRenderer;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.HeaderCellRenderer;
import com.peltalor.swingext.grid.SortingGridModel;
import com.peltalor.swingext.guigrid.FilterGrid;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.swingext.table.TableComparator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class DoubleHeaderRenderer extends ExtendedCellRenderer {
    /**
     * Badge text for a marked column with no applied filter; isFilterArea also uses it to size the
     * hit box when no filter text is set.
     */
    private static final String DEFAULT_FILTER_TEXT = "filter...";

    private static HeaderCellRenderer instance;
    
    private JLabel secondLbl = new JLabel("TEST");

    /**
     * Minimum height of one header row, taken from the GridDefinition; getPreferredSize doubles
     * the larger of this and the font row height.
     */
    private int headerHeight;
    /**
     * Metrics for the current font, reset when setFont receives a different font and rebuilt from
     * it.
     */
    private FontMetrics fontMetrics;

    private static final Icon ascendingIcon = new UpArrowIcon();
    private static final Icon descendingIcon = new DownArrowIcon();
    private static final Icon unsortedIcon = new EmptyIcon();

    /**
     * Badge text for the column being rendered, recomputed in doStandardColumnStuff; null means no
     * filter is applied.
     */
    private String filterText;
    /**
     * True when the FilterGrid's mark points at the column being rendered; selects the grey
     * outlined badge instead of the orange one.
     */
    private boolean filterMark;

    /**
     * An equal font keeps the cached metrics; a different font clears them, and they are then
     * rebuilt from the font passed in.
     */
    public void setFont(final Font font) {
        if (!font.equals(getFont())) {
            super.setFont(font);
            fontMetrics = null;
        }
        if (fontMetrics == null) {
            fontMetrics = getFontMetrics(font);
        }
    }

    /**
     * Repaint path: reads the sort state only to choose the arrow. Columns that are not
     * ExtendedTableColumn fall back to the inherited renderer.
     */
    public void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        TableColumn col = tbl.getColumnModel().getColumn(column);
        FilterGrid g =  FilterGrid.getGrid(tbl);
        // Tables without a FilterGrid never show the mark.
        filterMark = g != null && g.getFilterMark() == column;

        if (col instanceof ExtendedTableColumn) {
            doStandardColumnStuff(col, tbl);
            doInternalColumnSort(value, tbl, col);
        } else {
            super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Click path: advances the column's sort state rather than only reading it. Plain columns go
     * to the six-argument overload.
     */
    public void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column, boolean controlIsDown) {
        TableColumn col = tbl.getColumnModel().getColumn(column);
        FilterGrid g =  FilterGrid.getGrid(tbl);
        filterMark = g != null && g.getFilterMark() == column;

        if (col instanceof ExtendedTableColumn) {
            doStandardColumnStuff(col, tbl);
            doExternalColumnSort(value, tbl, col, controlIsDown);
        } else {
            setAttributes(tbl, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Cycles the clicked model column's sort type: unsorted or descending becomes ascending,
     * ascending becomes descending. Without control held, every column is reset first, so this
     * column ends up the only sorted one; with control it joins a multi-column sort. The type is
     * read before the reset, so a column at 1 still moves to 2.
     */
    private void doExternalColumnSort(Object value, JTable tbl, TableColumn col, boolean controlIsDown) {
        Icon headerIcon = unsortedIcon;
        TableModel model = tbl.getModel();

        if (model instanceof MappedTableModel) {
            MappedTableModel mtm = (MappedTableModel) model;
            if (mtm.getModel() instanceof SortingGridModel) {
                SortingGridModel sgm = (SortingGridModel) mtm.getModel();
                if (!(value instanceof Icon)) { // do not change icon if doing standard icon stuff
                    int modelColumn = col.getModelIndex();
                    int val = sgm.getColumnSortType(modelColumn);
                    if (!controlIsDown) {
                        sgm.resetSorting();
                    }
                    // 0 = not sorted, 1 = ascending, 2 = descending
                    switch (val) {
                        case 0:
                        case 2:
                            sgm.setColumnSortType(modelColumn, 1);
                            headerIcon = ascendingIcon;
                            break;
                        case 1:
                            sgm.setColumnSortType(modelColumn, 2);
                            headerIcon = descendingIcon;
                            break;
                    }
                    setIcon(headerIcon);
                }
            }
        }
    }

    /**
     * The sort type comes from the SortingGridModel when the wrapped model is one, otherwise from
     * the table model's TableComparator. Type 1 shows the up arrow, 2 the down arrow, any other
     * value no icon. A model that is not a MappedTableModel, or a null comparator, leaves the
     * empty placeholder icon.
     */
    private void doInternalColumnSort(Object value, JTable tbl, TableColumn col) {
        Icon headerIcon = unsortedIcon;
        TableModel model = tbl.getModel();

        if (!(value instanceof Icon)) { // do not change icon if doing standard icon stuff
            if (model instanceof MappedTableModel) {
                MappedTableModel mtm = (MappedTableModel) model;
                int modelColumn = col.getModelIndex();
                if (mtm.getModel() instanceof SortingGridModel) {
                    SortingGridModel sgm = (SortingGridModel) mtm.getModel();
                    int type = sgm.getColumnSortType(modelColumn);
                    switch (type) {
                        case 1:
                            headerIcon = ascendingIcon;
                            break;
                        case 2:
                            headerIcon = descendingIcon;
                            break;
                        default:
                            headerIcon = null;
                    }
                } else {
                    TableComparator cmp = mtm.getComparator();
                    if (cmp != null) {
                        int type = cmp.getColumnSortType(modelColumn);
                        switch (type) {
                            case 1:
                                headerIcon = ascendingIcon;
                                break;
                            case 2:
                                headerIcon = descendingIcon;
                                break;
                            default:
                                headerIcon = null;
                        }
                    }
                }
            }
            setIcon(headerIcon);
        }
    }

    /**
     * Column-level colours win over grid-level ones, which win over the JTableHeader's own. The
     * font falls back from the grid header font to the table font.
     */
    private void doStandardColumnStuff(TableColumn col, JTable tbl) {
        ExtendedTableColumn extendedCol = (ExtendedTableColumn) col;
        ColumnDefinition colDef = extendedCol.getColumnDefinition();
        GridDefinition gridDef = extendedCol.getGridDefinition();
        JTableHeader tableHeader = tbl.getTableHeader();

        headerHeight = gridDef.getHeaderHeight();
        setAlignment(colDef.getHeaderAlignment());
        // header font and colours
        Font headerFont = gridDef.getHeaderFont();
        setFont(headerFont != null ? headerFont : tbl.getFont());
        Color color = extendedCol.getHeaderBackground();
        if (color == null) {
            color = gridDef.getHeaderBackground();
        }
        this.setBackground(color != null ? color : tableHeader.getBackground());
        ColActionFilterFactory caff = colDef.getColActionFilterFactory();
        // A ColumnFilterFactory describes its own filter; any other ColActionFilterFactory gets
        // the generic "***" marker.
        if(caff != null && caff.isFilteringApplied(tbl.getModel())) {
        	if(caff instanceof ColumnFilterFactory) {
        		ColumnFilterFactory c = (ColumnFilterFactory) caff; 
        		filterText = c.getCurrentFilterDisplayValue(tbl.getModel());
        	} else {
        		filterText = "***";
        	}
        } else {
        	filterText = null;
        }
        color = extendedCol.getHeaderForeground();
        if (color == null) {
            color = gridDef.getHeaderForeground();
        }
        setForeground(color != null ? color : tableHeader.getForeground());
    }

    public Icon getCurrentIcon() {
        return icon;
    }

    /**
     * Icon values replace the icon and blank the text. Other values only set text, null shown as
     * empty, so the sort arrow icon set earlier stays.
     */
    protected void setValue(Object value) {
        if (value instanceof Icon) {
            setText("");
            setIcon((Icon) value);
        } else {
            setText(value instanceof String ? (String) value : value == null ? "" : value.toString());
        }
    }

    /**
     * One row is the font's max ascent plus leading plus the vertical insets, raised to
     * headerHeight if larger, then doubled and 6 pixels added. Example: ascent 12, leading 1 and
     * insets 1+1 give 15; with headerHeight 20 the row is 20 and the result is 46. Relies on
     * fontMetrics having been set through setFont.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        Insets insets = getInsets();
        d.height = fontMetrics.getMaxAscent() + fontMetrics.getLeading()
                + insets.top + insets.bottom;
        if (headerHeight > d.height) {
            d.height = headerHeight;
        }
        d.height *= 2;
        d.height += 6;
        return d;
    }

    @Override
	protected void installBorder(boolean hasFocus) {
		// Uses the look and feel's header cell border whatever the focus state.
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}    
    
    /**
     * Resolves LEADING and TRAILING to LEFT or RIGHT from isLeftToRight, then paints everything
     * through paintTextAndIcon without calling the superclass painter.
     */
    public void paintComponent(Graphics g) {
        if (alignment == SwingConstants.LEADING) {
            alignment = isLeftToRight ? SwingConstants.LEFT : SwingConstants.RIGHT;
        } else if (alignment == SwingConstants.TRAILING) {
            alignment = isLeftToRight ? SwingConstants.RIGHT : SwingConstants.LEFT;
        }
        paintTextAndIcon(g);
    }

    /**
     * Draws the title and arrow in the upper half of the cell and the filter badge in the lower
     * half. Horizontal positions come from dim, the inherited insets and the border insets.
     */
    protected void paintTextAndIcon(Graphics g){
    	Insets borderInsets = getInsets();
    	Graphics2D g2 = (Graphics2D) g;
    	g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	
        dim = getSize(dim);
        g.setFont(getFont());
        g.setColor(getForeground());

        Icon icon = getIcon();
        int iconWidth = (icon == null ? 0 : icon.getIconWidth());
        int iconHeight = (icon == null ? 0 : icon.getIconHeight());

        if (fontMetrics == null) {
            if (lastFont == null){
            	lastFont = getFont();
            }
            fontMetrics = getFontMetrics(lastFont);
        }

        // Width adds a 4-pixel gap between icon and text only when the text field is non-null.
        int textWidth = (this.text == null ? 0 : fontMetrics.stringWidth(this.text));
        int textHeight = fontMetrics.getHeight();
        int width = iconWidth + (this.text == null ? 0 : 4) + textWidth;
        if (alignment == SwingConstants.LEADING) {
            alignment = isLeftToRight ? SwingConstants.LEFT : SwingConstants.RIGHT;
        } else if (alignment == SwingConstants.TRAILING) {
            alignment = isLeftToRight ? SwingConstants.RIGHT : SwingConstants.LEFT;
        }

        int iconX = 0;
        int textX = 0;

        // An empty title counts as no text, so the alignment branches below can test for null.
        String text = getText();
        if (text.equals("")) {
            text = null;
        }

        // Centred, left to right, with both parts: the arrow is pinned to the right inset and the
        // text centred in the width left over. Example: a 100-pixel cell, 40-pixel text and a
        // 7-pixel arrow give textX = (100 - 40 - 7) / 2 = 26.
        switch (alignment){
            case SwingConstants.CENTER :
                if (text != null && icon != null) {
                    if (isLeftToRight) {
                        iconX = dim.width - borderInsets.right - insets.right
                                - iconWidth;
                        textX = (dim.width - textWidth - iconWidth) / 2;
                    } else {
                        textX = (dim.width - width) / 2;
                        iconX = borderInsets.left + insets.left;
                    }
                } else if (text != null) {
                    textX = (dim.width - textWidth) / 2;
                } else if (icon != null) {
                    iconX = (dim.width - iconWidth) / 2;
                }
                break;

            // Right alignment puts the text against the right inset and any arrow against the left
            // inset.
            case SwingConstants.RIGHT :
                if (text != null && icon != null) {
                    iconX = borderInsets.left + insets.left;
                    textX = dim.width - borderInsets.right - insets.right
                            - textWidth;
                } else if (text != null) {
                    textX = dim.width - borderInsets.right - insets.right
                            - textWidth;
                } else {
                    iconX = dim.width - borderInsets.right - insets.right
                            - iconWidth;
                }
                break;

            // Left alignment pins text to the left inset and the arrow to the right inset. When
            // text start plus gap, text and arrow reach the cell width, the arrow moves to x = 1.
            // Example: a 60-pixel cell, textX 2, text 50, gap 4 and arrow 7 gives 63 >= 60.
            case SwingConstants.LEADING :
            case SwingConstants.LEFT :
            default:
                if (text != null) {
                    iconX = dim.width - borderInsets.right - insets.right
                            - iconWidth;
                    textX = borderInsets.left + insets.left;
                    if (textX + width >= dim.width){	// text goes under icon
                        iconX = 1;
                    }
                } else if (icon != null) {
                    iconX = borderInsets.left + insets.left;
                }
        }

        // Example: in a 46-pixel cell a 4-pixel arrow sits at y = (23 - 4) / 2 = 9.
        if (icon != null) {
        	//  centre icon within the upper half of the cell
            int y = (dim.height / 2 - iconHeight) / 2;
            icon.paintIcon(table, g, iconX, y);
        }

        if (text != null) {
        	g.setColor(getForeground());
        	//  centre text within the upper half of the cell
        	int y = (dim.height / 2 - fontMetrics.getHeight() ) / 2 + fontMetrics.getAscent();
        	g.drawString(text, textX, y);
        }
        
        int y = dim.height/2;
        // The badge uses a 9-point version of the header font; isFilterArea derives the same size
        // so its hit box matches what is drawn.
        g.setFont(getFont().deriveFont(9.0f));
        FontMetrics badgeMetrics = g.getFontMetrics();
        
        // The placeholder stays in the field until the next doStandardColumnStuff call resets it.
        if(filterMark && filterText == null) {
        	filterText = DEFAULT_FILTER_TEXT;
        }
        
        if (filterText != null) {
        	Rectangle2D r = badgeMetrics.getStringBounds(filterText, g);
        	int yTxt = dim.height / 2 + badgeMetrics.getAscent(); 
        	int txtWidth = badgeMetrics.stringWidth(filterText);
        	int txtHeight = (int)r.getHeight();
        	// Text wider than the whole cell is replaced by "***" and remeasured so the badge
        	// fits.
        	if(txtWidth > dim.width) {
        		r = badgeMetrics.getStringBounds("***", g);
            	txtWidth = badgeMetrics.stringWidth("***");
            	txtHeight = (int)r.getHeight();
            	g2.setPaint(new RadialGradientPaint(
            			new Point2D.Double(textWidth / 2.0, textHeight / 2.0),
            			3,
            			new float[] { 0.1f, 0.2f, 0.3f},
            			new Color[] { Color.YELLOW, Color.WHITE, Color.RED}
            	));
            	filterText = "***";
        	}
        	// The badge is centred horizontally with 6 pixels of padding on each side. Its top is
        	// the cell's vertical midpoint, its height the text height, and arcs equal to that
        	// height give fully rounded ends.
        	Shape bg = new RoundRectangle2D.Double(
        			(dim.width - txtWidth) / 2.0 - 6.0,
        			dim.height/2,
        			r.getWidth() + 12,
        			txtHeight,
        			txtHeight,
        			txtHeight
        		);

        	// if filter icon selected
        	if(filterMark) {
        		// Both gradients centre on the text's horizontal middle with a radius of the text
        		// width: white to grey for the marked column, which also gets an outline, yellow
        		// to orange otherwise.
        		g2.setPaint(new RadialGradientPaint(
        				new Point2D.Float(((dim.width - txtWidth) / 2) + (float)txtWidth / 2, (float)yTxt - (float)textHeight / 2),
        				txtWidth,
        				new float[] { 0f, 0.7f },
        				new Color[] { Color.WHITE, Color.GRAY }
        		));
        	} else {
        		g2.setPaint(new RadialGradientPaint(
        				new Point2D.Float(((dim.width - txtWidth) / 2) + (float)txtWidth / 2, (float)yTxt - (float)textHeight / 2),
        				txtWidth,
        				new float[] { 0f, 0.7f },
        				new Color[] { Color.YELLOW, Color.ORANGE }
        		));
        	}

        	g2.fill(bg);
        	g.setColor(Color.BLACK);
        	
        	if(filterMark) {
        		g2.draw(bg);
        	}
    		
        	g.drawString(filterText, (dim.width - txtWidth) /2, yTxt);
        }
     }
    
    /**
     * Only y is tested, against the lower half of the preferred height, both ends excluded.
     */
    public boolean isFilterDisplayArea(Point point, JTableHeader header, ExtendedTableColumn column) {
    	return point.y > getPreferredSize().height / 2
    		&& point.y < getPreferredSize().height;
    }
    
    /**
     * Rebuilds the badge shape in header coordinates with the same geometry and 9-point badge font
     * as paintTextAndIcon. When no filter is applied, the placeholder text sets the width.
     */
    public boolean isFilterArea(Point point,JTableHeader header, int columnNo) {
    	FontMetrics fontMetrics = getFontMetrics(getFont().deriveFont(9.0f));
    	String text = (this.filterText == null) ? DEFAULT_FILTER_TEXT : this.filterText;
    	Rectangle2D r = fontMetrics.getStringBounds(text, getGraphics());
    	int txtWidth = fontMetrics.stringWidth(text);
    	int txtHeight = (int)r.getHeight();
    	// getHeaderRect returns the column's rectangle in header coordinates, so the badge is
    	// offset by its x and y to compare with a header-relative point.
    	Rectangle d = header.getHeaderRect(columnNo);
    	Shape bg = new RoundRectangle2D.Double(
        		d.x + ((d.width - txtWidth) / 2.0 - 6.0),
        		d.y + d.height/2,
                    r.getWidth() + 12,
                    txtHeight,
                    txtHeight,
                    txtHeight
                );
    	return bg.contains(point);
    }

    /**
     * Shared 7 by 4 size, so a header keeps the same layout whichever arrow it shows.
     */
    abstract static class ArrowIcon implements Icon {
        private static final int WIDTH = 7;
        private static final int HEIGHT = 4;

        public int getIconHeight() {
            return HEIGHT;
        }

        public int getIconWidth() {
            return WIDTH;
        }
    }


    /**
     * Draws a four-row triangle from a single pixel at x+3 on top to 7 pixels wide at the bottom.
     */
    static class UpArrowIcon extends ArrowIcon {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(Color.black);
            g.drawLine(x + 3, y, x + 3, y);
            g.drawLine(x + 2, y + 1, x + 4, y + 1);
            g.drawLine(x + 1, y + 2, x + 5, y + 2);
            g.drawLine(x, y + 3, x + 6, y + 3);
        }
    }


    /**
     * Mirror of the up arrow: 7 pixels wide on top, narrowing to one pixel at x+3.
     */
    static class DownArrowIcon extends ArrowIcon {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(Color.black);
            g.drawLine(x, y, x + 6, y);
            g.drawLine(x + 1, y + 1, x + 5, y + 1);
            g.drawLine(x + 2, y + 2, x + 4, y + 2);
            g.drawLine(x + 3, y + 3, x + 3, y + 3);
        }
    }


    /**
     * Takes the arrow's 7 by 4 size while painting nothing.
     */
    static class EmptyIcon extends ArrowIcon {
    	@Override
        public void paintIcon(Component c, Graphics g, int x, int y) {

        }
    }
}
