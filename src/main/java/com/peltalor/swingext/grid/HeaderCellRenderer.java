/*
 * Renders JTable column header cells from grid and column definitions, adding sort-direction
 * arrows and filter highlighting. setAttributes is the entry point. For ExtendedTableColumn
 * columns it applies font, colours and header height through doStandardColumnStuff. It then picks
 * the arrow in one of two ways: by reading the current sort state (doInternalColumnSort), or, in
 * the control-key variant, by toggling the column's sort in a SortingGridModel
 * (doExternalColumnSort). A single shared instance holds the per-cell state, and paintTextAndIcon
 * and getPreferredSize later read the cached font metrics and header height left by that setup.
 */
package com.peltalor.swingext.grid;

import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.swingext.table.TableComparator;
import com.peltalor.util.FilterExtension;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class HeaderCellRenderer extends ExtendedCellRenderer implements Serializable {
	/**
	 * Created on the first getInstance call and then reused, so colours, icon, font and
	 * headerHeight left by one cell stay in place for the next unless setAttributes overwrites
	 * them.
	 */
	private static HeaderCellRenderer instance;
	
	/**
	 * Shared 7 by 4 pixel icons; unsortedIcon paints nothing but takes the same space, and it is
	 * the default before any sort state is found.
	 */
	private static final Icon ascendingIcon = new UpArrowIcon();
	private static final Icon descendingIcon = new DownArrowIcon();
	private static final Icon unsortedIcon = new EmptyIcon();
 
	/**
	 * Minimum preferred height taken from the grid definition; getPreferredSize raises the
	 * font-based height to at least this value.
	 */
	private int headerHeight;
	/**
	 * Cached metrics of the current font, rebuilt by setFont when the font changes and used for
	 * measuring and painting text.
	 */
	private FontMetrics fontMetrics;
	private Color filteredBackground;

	public static HeaderCellRenderer getInstance() {
		if (instance == null) {
			instance = new HeaderCellRenderer();
		}
		return instance;
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private HeaderCellRenderer() {
		super();
	}
        
        /**
         * The font is replaced and the cached metrics dropped only when the new font differs by
         * equals, so repeated calls with the same header font keep the metrics; the argument is
         * dereferenced, so it must be non-null.
         */
        public void setFont(Font font){
            if (! font.equals(this.getFont())) {
                super.setFont(font);
                this.fontMetrics = null;
            }
            // Also builds metrics that were never computed, such as on a first call whose font
            // equals the current one.
            if (this.fontMetrics == null) {
                this.fontMetrics = super.getFontMetrics(font);
            }
        }

	/**
	 * Ordinary header rendering: ExtendedTableColumn cells get definition-driven styling and an
	 * arrow that shows the current sort without changing it; any other column falls back to the
	 * superclass rendering.
	 */
	public void setAttributes(
		JTable tbl,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {
			
                    TableColumn col = tbl.getColumnModel().getColumn(column);
                    if (col instanceof ExtendedTableColumn) {
                            // The column alignment set here is replaced by the header alignment
                            // that doStandardColumnStuff sets right after.
                            this.setAlignment(((ExtendedTableColumn)col).getAlignment());
                            this.doStandardColumnStuff(col,tbl);
                            this.doInternalColumnSort(value,tbl,col);
                    }
                    else {
                            super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
                    }			
		}
		
		/**
		 * Variant used when a header is clicked to sort: it changes the sort state through
		 * doExternalColumnSort; for plain columns it defers to the six-argument version, which in
		 * turn uses the superclass.
		 */
		public void setAttributes(JTable tbl, Object value, boolean isSelected,
					boolean hasFocus, int row, int column, boolean controlIsDown) {
			
                    TableColumn col = tbl.getColumnModel().getColumn(column);
                    if (col instanceof ExtendedTableColumn) {
                       this.setAlignment(((ExtendedTableColumn)col).getAlignment());
                       this.doStandardColumnStuff(col,tbl);
                       this.doExternalColumnSort(value,tbl,col,controlIsDown);
                    }
                    else {
                       setAttributes(tbl, value, isSelected, hasFocus, row, column);
                    }			
		}

                /**
                 * Acts only when the table model is a MappedTableModel wrapping a SortingGridModel
                 * and the value is not an Icon; otherwise sorting and the icon are left untouched.
                 */
                private void doExternalColumnSort(Object value, JTable tbl,TableColumn col,boolean controlIsDown) {
                   // this is for when control has been held down and the user clicks on a column
                   // head.  In this case, the sort order is to be preserved.  So, we must
                   // acquire the previous sorting value.  The value of this column is
                   // the same that the grid model gives when asked for sort order.
                   Icon headerIcon = unsortedIcon;
                   TableModel model = tbl.getModel();
                   if (model instanceof MappedTableModel) {
                      MappedTableModel mtm = (MappedTableModel) model;
                      if (mtm.getModel() instanceof SortingGridModel) {
                         SortingGridModel sgm = (SortingGridModel) mtm.getModel();
                         if(! (value instanceof Icon)) {
                            int modelColumn = col.getModelIndex();
                            // Read before resetSorting, so the toggle follows the column's
                            // previous state even when the reset clears it.
                            int val = sgm.getColumnSortType(modelColumn);
                            if (! controlIsDown) {
                               // Without control, all sorting is cleared first, so this column
                               // ends up the only sorted one; with control, other columns keep
                               // their sort and this one is added or toggled.
                               sgm.resetSorting();
                            }
                            // Example: a column at ASCENDING_SORT becomes DECENDING_SORT with the
                            // down arrow, and NO_SORTING or DECENDING_SORT becomes ASCENDING_SORT
                            // with the up arrow; any other stored value matches no case, so its
                            // type is not set and the empty icon is shown.
                            switch (val) {
                               case SortingGridModel.NO_SORTING :
                                  // no previous sorting on this column
                                  // at least one must be forced for instances
                                  // where control is used at column sort
                                  // change initialization
                               case SortingGridModel.DECENDING_SORT :
                                  // previous sort was decending.  Change to
                                  // ascending and set icon
                                  sgm.setColumnSortType(modelColumn,SortingGridModel.ASCENDING_SORT);
                                  headerIcon = ascendingIcon;
                                  break;
                               case SortingGridModel.ASCENDING_SORT :
                                  // previous sort was ascending...change to
                                  // decending and set icon
                                  sgm.setColumnSortType(modelColumn,SortingGridModel.DECENDING_SORT);
                                  headerIcon = descendingIcon;
                                  break;
                            }
                            setIcon(headerIcon);
                         }
                      }
                   }
                }

		/**
		 * Read-only counterpart of doExternalColumnSort: it shows the arrow for the column's
		 * current sort type, taken from a SortingGridModel under the MappedTableModel, or
		 * otherwise from that model's comparator. An unsorted column gets no icon (null). A model
		 * that is not a MappedTableModel, or a missing comparator, keeps the empty placeholder.
		 */
		private void doInternalColumnSort(Object value, JTable tbl,TableColumn col) {
			Icon headerIcon = unsortedIcon;
			TableModel model = tbl.getModel();
			// Icon values are left alone here; setValue shows an Icon value as the cell content
			// itself.
			if(! (value instanceof Icon)) {	
			   if(model instanceof MappedTableModel) {
			      MappedTableModel mtm = (MappedTableModel) model;
                              // Sort state is keyed by model index, so it stays with the column
                              // when the column is moved in the view.
                              int modelColumn = col.getModelIndex();
                              if (mtm.getModel() instanceof SortingGridModel) {
                                 SortingGridModel sgm = (SortingGridModel) mtm.getModel();
                                 int type = sgm.getColumnSortType(modelColumn);
                                 switch (type) {
                                    case SortingGridModel.ASCENDING_SORT :
                                       headerIcon = ascendingIcon;
                                       break;
                                    case SortingGridModel.DECENDING_SORT :
                                       headerIcon = descendingIcon;
                                       break;
                                    default :
                                       headerIcon = null;
                                       break;
                                 }
                              }
                              else {
				 TableComparator cmp = mtm.getComparator();
				 if(cmp != null) {
				    // The comparator's sort types are compared against the SortingGridModel
				    // constants.
				    int type = cmp.getColumnSortType(modelColumn);
				    switch(type) {
				       case SortingGridModel.ASCENDING_SORT : 
					  headerIcon = ascendingIcon; 
					  break;
				
				       case SortingGridModel.DECENDING_SORT :
					  headerIcon = descendingIcon; break;
				
				       default : 
					  headerIcon = null; 
					  break;
				    }
                                 }
                              }
			   }			
			   this.setIcon(headerIcon);
		
			}
		}		
	
		/**
		 * Callers reach this only after checking for ExtendedTableColumn, which the cast needs.
		 * Later steps override earlier ones: background goes column, grid, header, then filter
		 * colours.
		 */
		private void doStandardColumnStuff(TableColumn col, JTable tbl) {
		
		    // borrow some information from the column to make us look correct
		    ExtendedTableColumn extendedCol = (ExtendedTableColumn) col;
		    ColumnDefinition colDef = extendedCol.getColumnDefinition();
		    GridDefinition gridDef = extendedCol.getGridDefinition();
		    JTableHeader tableHeader = tbl.getTableHeader();
		    
		    // Stored for getPreferredSize.
		    headerHeight = gridDef.getHeaderHeight();
		    
		    // set the alignment
		    setAlignment(colDef.getHeaderAlignment());
		    // set the font
		    Font headerFont = gridDef.getHeaderFont();
		    // Going through setFont keeps fontMetrics matched to the font used for painting.
		    setFont(headerFont != null ? headerFont : tbl.getFont());

		    // background - column takes precedence over grid - grid takes precedence over header
		    Color color = extendedCol.getHeaderBackground();
		    if (color == null) {
			    color = gridDef.getHeaderBackground();
		    }

		    setBackground(color != null ? color : tableHeader.getBackground());
    
		    //filtering attribute
		    ColActionFilterFactory caff = colDef.getColActionFilterFactory();
			// Applied after the normal background so an active filter's colour replaces it.
			if(caff != null) {
			    if(caff.isFilteringApplied(tbl.getModel())) {
			    	// The column's own filtered color wins over the factory's.
			    	filteredBackground = colDef.getFilteredBackgroundColor();
			    	setBackground(filteredBackground != null ? filteredBackground : caff.getFilteredBgColor());
			    }	    
			}
			
		    //macro filter
			FilterExtension filterExtension = extendedCol.getColumnFilter();
		    // Set last among the backgrounds, so an in-use filter extension shows yellow even over
		    // the filtered colour.
		    if(filterExtension != null) {
		    	if(filterExtension.inUse()) {
					setBackground(Color.YELLOW);		    	
		    	
		    	}
		    }
		    
		    // foreground - column takes precedence over grid - grid takes precedence over header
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
                 * An Icon value becomes the icon with empty text; a String is shown as is, null as
                 * an empty string and anything else through toString.
                 */
                protected void setValue(Object value) {
                    if (value instanceof Icon) {
                       setText("");
                       setIcon((Icon)value);
                    }
                    else {
                       setText((value instanceof String) ?
                               (String) value :
                               ((value == null) ?
                                    "" :
                                    value.toString()));
                    }
                    
                }

		/**
		 * Height comes from the font alone, then is raised to headerHeight; the superclass width
		 * is kept. Example: ascent 12, leading 1 and insets 2 and 2 give 17, and a headerHeight of
		 * 24 gives 24. fontMetrics must already be set through setFont.
		 */
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			Insets insets = getInsets();
                        d.height = fontMetrics.getMaxAscent() + fontMetrics.getLeading() + insets.top + insets.bottom;
			if (headerHeight > d.height) {
				d.height = headerHeight;
			}
			return d;
		}
	
		/* (non-Javadoc)
		 * @see com.peltalor.swingext.grid.BasicCellRenderer#installBorder(boolean)
		 */
		protected void installBorder(boolean hasFocus) {
			// The focus flag is ignored; header cells always use the look-and-feel's table header
			// border.
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		}	
	
		/**
		 * Places one icon and the text horizontally by alignment, then centres each vertically
		 * within the cell.
		 */
		protected void paintTextAndIcon(Graphics g) {
			Insets borderInsets = getInsets();
			dim = getSize(dim);
			g.setFont(getFont());
			g.setColor(getForeground());
	
			Icon icon = getIcon();
			// prepare some variables for calculations
			int iconWidth = (icon == null) ?   0 : icon.getIconWidth();
			int iconHeight = (icon == null) ?  0 : icon.getIconHeight();
			
			// Used when no font has been set through setFont: metrics come from lastFont, which is
			// filled from the current font if still null.
			if (fontMetrics == null) {
				if (this.lastFont == null) {
					this.lastFont = this.getFont();
				}
				fontMetrics = getFontMetrics(this.lastFont);
			}
	
			// textWidth and width measure the inherited text field, and width adds a 4-pixel gap
			// when text is non-null (icon 7, text 40 gives 51); from the local declaration below,
			// text means getText with an empty string turned into null, so a blank header is
			// treated as icon-only.
			int textWidth = (text == null) ?  0 : fontMetrics.stringWidth(text);
			int textHeight = fontMetrics.getHeight();
	
			// width is sum of (at least) icon and text
			int width = iconWidth + ((text == null) ? 0 : 4) + textWidth;
	
			// resolve the direction dependent alignments (10, 11) to left (2) or right (4)
			if (alignment == 10) {
				alignment = isLeftToRight ? 2 : 4;
			}
			else if (alignment == 11) {
				alignment = isLeftToRight ? 4 : 2;
			}
	
			// determine the icon and text starting positions 
			int iconX = 0;
			int textX = 0;
			String text = this.getText();
			if (text.equals("")) {
				text = null;
			}
			switch(alignment) {
				// With both icon and text, left-to-right puts the icon at the right edge and
				// centres the text in the rest: cell 100, text 40, icon 7 gives textX 26.
				// Right-to-left centres by the combined width, (100 - 51) / 2 = 24, and puts the
				// icon at the left inset.
				case 0:
					if (text != null && icon != null) {
						if (isLeftToRight) {
							// attach text to icon
							iconX = dim.width - borderInsets.right - insets.right - iconWidth;
							textX = (dim.width - textWidth - iconWidth) / 2;
						} 
						else {
							// attach icon to text
							textX = (dim.width - width) / 2;
							iconX = borderInsets.left + insets.left;
						}
					}
					else if (text != null) {
						// just text - its centered
						textX = (dim.width - textWidth) / 2;
					}
					else if (icon != null) {
						// just icon - its centered
						iconX = (dim.width - iconWidth) / 2;
					}
					break;
				// With both present, the icon goes to the left inset and the text sits flush
				// right.
				case 4:
					if (text != null && icon != null) {
						// pin the icon to the edge
						iconX = borderInsets.left + insets.left;
						// pin the text to the other edge
						textX = dim.width - borderInsets.right - insets.right - textWidth;
					}
					else if (text != null) {
						// pin the text to the edge
						textX = dim.width - borderInsets.right - insets.right - textWidth;
					}
					else {
						// pin the icon to the edge
						iconX = dim.width - borderInsets.right - insets.right - iconWidth;
					}
					break;
				case 2:
				// fall through to default
				default:
					// Left and every unmatched alignment: text at the left inset, icon at the
					// right edge. If text plus icon would reach the right edge, the icon moves to
					// x = 1; for example, cell 50, textX 2 and width 51 give 53 >= 50.
					if (text != null) {
						iconX = dim.width - borderInsets.right - insets.right - iconWidth;
						textX = borderInsets.left + insets.left;
						if (textX + width >= dim.width) {
							iconX = 1;
						}
					}
					else if (icon != null) {
						// pin the icon to the edge
						iconX = borderInsets.left + insets.left;
					}
				break;
			}                
	
			if (icon != null) {
				// Icon centred vertically and painted with the table as its component.
				int y = (dim.height - iconHeight) / 2;
				icon.paintIcon(table, g, iconX, y);					
			}
	
			if (text != null) {
				g.setColor(getForeground());
				// Baseline that centres the text line: cell height 20, font height 15 and ascent
				// 12 give 2 + 12 = 14.
				int y = ((dim.height - fontMetrics.getHeight()) / 2) + fontMetrics.getAscent();
				g.drawString(text, textX, y);
			}
	
		}
	
		/**
		 * Fixed 7 by 4 pixel size shared by both arrows and the empty placeholder.
		 */
		abstract static class ArrowIcon implements Icon {
			private static final int HEIGHT = 4;
			private static final int WIDTH = 7;
			public int getIconHeight() {
				return HEIGHT;
			}
			public int getIconWidth() {
				return WIDTH;
			}
		}

		static class UpArrowIcon extends ArrowIcon {
		
			/**
			 * Filled up-pointing triangle, rows 1, 3, 5 and 7 pixels wide from top to bottom,
			 * centred on x + 3.
			 */
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(Color.black);
				g.drawLine(x + 3,y,x + 3,y);
				g.drawLine(x + 2,y + 1,x + 4,y + 1);
				g.drawLine(x + 1,y + 2,x + 5,y + 2);
				g.drawLine(x,y + 3,x + 6,y + 3);
			}
		}

		static class DownArrowIcon extends ArrowIcon {
		
			/**
			 * Mirror of the up arrow: rows 7, 5, 3 and 1 pixels wide from the top down.
			 */
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(Color.black);
				g.drawLine(x,y,x + 6,y);
				g.drawLine(x + 1,y + 1, x + 5,y + 1);
				g.drawLine(x + 2,y + 2,x + 4,y + 2);
				g.drawLine(x + 3,y + 3,x + 3,y + 3);
			}
		}

		static class EmptyIcon extends ArrowIcon {
		
			/**
			 * Paints nothing; it only reserves the arrow's space.
			 */
			public void paintIcon(Component c, Graphics g, int x, int y) {
			}
		}
                
}
