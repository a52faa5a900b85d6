/*
 * Renders row-header cells showing the 1-based view row number, in a fixed gray or, when selected,
 * in the look-and-feel selection colours. setAttributes sets the text from the row index and
 * setValue ignores the cell value. paintComponent draws that text centred using the inherited font
 * metrics. One lazily created instance is shared through getInstance.
 */
package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.UIManager;

public class RowHeaderCellRenderer extends BasicCellRenderer {
    public static final Color BACK_COLOR = new Color(198,198,198);
    /**
     * These UIManager colours are read once, when the class loads, so a later look-and-feel change
     * does not alter them.
     */
    public static final Color FORE_COLOR = UIManager.getColor("Table.foreground");
    private static final Color SEL_BACK_COLOR = UIManager.getColor("Table.selectionBackground");
    private static final Color SEL_FORE_COLOR = UIManager.getColor("Table.selectionForeground");
    
    private static RowHeaderCellRenderer instance;
    
    public static RowHeaderCellRenderer getInstance() {
        if (instance == null) {
            instance = new RowHeaderCellRenderer();
        }
        return instance;
    }

    private RowHeaderCellRenderer() {
        super();
    }


    /* (non-Javadoc)
     * @see com.peltalor.swingext.grid.BasicCellRenderer#setAttributes(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    protected void setAttributes(JTable tbl, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // centered alignment
        setAlignment(0);
        // Row 0 shows "1"; the number comes from the row index passed in, not from the model
        // value.
        setText(String.valueOf(row + 1));
        setBackground(isSelected ? SEL_BACK_COLOR : BACK_COLOR);
        setForeground(isSelected ? SEL_FORE_COLOR : FORE_COLOR);
    }

    /* (non-Javadoc)
     * @see com.peltalor.swingext.grid.BasicCellRenderer#installBorder(boolean)
     */
    protected void installBorder(boolean hasFocus) {
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    }

    /* (non-Javadoc)
     * @see com.peltalor.swingext.grid.BasicCellRenderer#setValue(java.lang.Object)
     */
    protected void setValue(Object value) {
        
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics g) {
        getInsets();
        dim = getSize(dim);
        g.setFont(getFont());
        g.setColor(getForeground());

        // When no metrics are cached, they come from lastFont, which is filled from the current
        // font if still null.
        if (fontMetrics == null) {
            if (this.lastFont == null) {
                this.lastFont = this.getFont();
            }
            fontMetrics = getFontMetrics(this.lastFont);
        }

        int width = fontMetrics.stringWidth(text);

        // center the text 
		int x = (dim.width - width) / 2;
		// Baseline chosen so the ascent sits centred: height 20 and ascent 12 give 16.
		int y = (dim.height + fontMetrics.getAscent()) / 2; 
		g.drawString(text, x, y);
    }
}
