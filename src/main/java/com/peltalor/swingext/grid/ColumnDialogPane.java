package com.peltalor.swingext.grid;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

//---------------------------------------------------------------------------------------------------
/**
 * Define a pane of checkboxes representing the available columns in a table.
 */
public class ColumnDialogPane extends DialogPane
{
    // Property keys
    private static final String      TABLE_COLUMN_VALUE = "TableColumnValue";
    /**
     * Marks check boxes of fixed columns so updateGridColumnList leaves those columns out of the
     * scrollable list.
     */
    private static final String      FIXED_COLUMN       = "FixedColumn";
    
    /**
     * Loaded when the class is initialised, so a missing bundle or key fails class loading rather
     * than a later call.
     */
    private static final ResourceBundle    resourceBundle     = ResourceBundle.getBundle("com.peltalor.swingext.grid.grid_resources");
    private static String            title              = resourceBundle.getString( "ColumnDialogPaneTitle" );
    private static String            applyLabel = GuiUtils.getResourceBundle().getString("Apply");
    private static String            applyMnemonic = GuiUtils.getResourceBundle().getString("ApplyMnemonic");
    private static final KeyStroke   upKey               = KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 );
    private static final KeyStroke   downKey             = KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 );

    /**
     * One pane is cached and reused between dialogs. displayDialog clears this field while the
     * pane is shown, so a nested call builds its own pane instead of sharing it.
     */
    private static ColumnDialogPane  columnDialogPane;

    private JPanel                   columnPanel        = new JPanel(){

        // Paints a cyclic gradient from white at the top left to the background color at the
        // bottom right, then the check boxes and the border. super.paint is not called, so the
        // normal background fill never covers the gradient.
        public void paint(Graphics g) {
            
            GradientPaint gp = new GradientPaint(0, 0, Color.white, columnPanel.getWidth(), columnPanel.getHeight(), getBackground(), true);
            ((Graphics2D)g).setPaint(gp);
            g.fillRect(0, 0, columnPanel.getWidth(), columnPanel.getHeight());
            super.paintChildren(g);
            super.paintBorder(g);
        }
    };
    private Grid              grid;
    
    Image image;

    
    // =================================================
    /**
     * Display a ColumnDialogPane associated with the given Grid.
     */
    public static void displayDialog(
        Grid grid )
    {
        ColumnDialogPane pane = columnDialogPane;
        columnDialogPane = null;
        if ( pane == null )
        {
            // The layout's dialog column count is taken from the grid the pane is first built for.
            // A reused pane keeps that count even when shown for another grid.
            pane = new ColumnDialogPane( grid );
        }
        pane.buildColumnList( grid );

        JDialog dialog = pane.createDialog(grid, title );
        dialog.pack();
        dialog.setResizable(true);
        dialog.setVisible( true );

        // Only OK applies changes on close. Apply has already applied its own changes, and Cancel
        // does not undo them.
        if ( pane.getValue() == OK_BUTTON )
        {
            pane.updateGridColumnList();
        }

        // Drops the grid so the cached pane does not keep it reachable between dialogs.
        pane.grid = null;
        columnDialogPane = pane;
    }

    // =======================================================
    /**
     * Constructor.
     */
    private ColumnDialogPane(
        Grid grid )
    {
        super( null, -1, -1, null, null, OK_BUTTON );

        columnPanel.setBorder( BorderFactory.createLoweredBevelBorder() );

        int columnDialogColumnCount = grid.getGridDefinition().getColumnDialogColumnCount();
        
        columnPanel.setLayout( new GridLayout( 1, columnDialogColumnCount ) );
        // Need to put this in a JScrollPane in case there's a lot of columns.
        JScrollPane scroll = new JScrollPane();
        scroll.setViewportView( columnPanel );

        setMessage( scroll );
        setOptions( new Object[] { OK_BUTTON, new ApplyAction(), CANCEL_BUTTON } );
        setDisplayLocation( 11 );
        // add the up and down keystrokes
        columnPanel.registerKeyboardAction( new ForwardAction(),
            downKey, JComponent.WHEN_IN_FOCUSED_WINDOW );
        columnPanel.registerKeyboardAction( new BackwardAction(),
            upKey, JComponent.WHEN_IN_FOCUSED_WINDOW );
    }
    
    /**
     * Only the height is fixed; the width still comes from the default preferred size.
     */
    public Dimension getPreferredSize()
    {
        // adjust optionpane to suit resolution if needed
        return new Dimension( super.getPreferredSize().width, ScreenAdapter.is4kDispaly() ? 600 : 400 );
    }

    // ==================================
    /**
     * Build the check boxes for the grid's columns, spread over the
     * configured number of dialog columns.
     */
    private void buildColumnList(
        Grid grid )
    {
        this.grid = grid;

        // Essential to get rid of all the old check boxes.
        columnPanel.removeAll();

        List allColumns = grid.getColumns();
        
        // This is integer division, and each sub-panel takes rowsPerColumn + 1 entries because the
        // wrap test below uses >. For 10 columns over 3 dialog columns, rowsPerColumn is 3 and the
        // sub-panels hold 4, 4 and 2. A dialog column count of zero throws ArithmeticException.
        int rowsPerColumn = allColumns.size() / grid.getGridDefinition().getColumnDialogColumnCount();

        ArrayList visibleColumns = grid.getScrollableColumns();
        Iterator iter = allColumns.iterator();
        JPanel currentPanel = new JPanel();
        currentPanel.setLayout(new BoxLayout(currentPanel,BoxLayout.Y_AXIS));
        columnPanel.add( currentPanel );
        int rowCount = 0;
        while ( iter.hasNext() )
        {
            if ( rowCount > rowsPerColumn)
            {
                currentPanel = new JPanel();
                currentPanel.setLayout(new BoxLayout(currentPanel,BoxLayout.Y_AXIS));
                columnPanel.add( currentPanel );
                rowCount = 0;
            }
            // The count goes up before the skips below, so columns without a check box still use
            // up a slot. A sub-panel can therefore show fewer boxes than its share.
            rowCount++;
            ExtendedTableColumn col = (ExtendedTableColumn) iter.next();
            if ( col.getColumnDefinition().shouldShowInSelectDialog() == false )
            {
                continue;
            }
            boolean alwaysVisible = col.getColumnDefinition().isAlwaysVisible();
            boolean isFixed = col.isFixedColumn();
            boolean currentlyVisible = visibleColumns.contains( col );
            // Fixed and always-visible columns are shown ticked even when they are not among the
            // scrollable columns.
            boolean selected = isFixed || alwaysVisible || currentlyVisible;

            // check if this grid allows the column to be turned on and off
            boolean gridEnabled = grid.isColumnEnabled(col.getIdentifier());

            // if this grid supports the column, then continue
            if (gridEnabled)
            {
                JCheckBox checkBox = createCheckBox( col, selected );
                checkBox.setOpaque(false);
                // updateGridColumnList reads the column back from this property.
                checkBox.putClientProperty( TABLE_COLUMN_VALUE, col );
                if ( isFixed )
                {
                    checkBox.putClientProperty( FIXED_COLUMN, Boolean.TRUE );
                }
                // check box enabled iff column is neither fixed nor always visible
                checkBox.setEnabled( !isFixed && !alwaysVisible );
                currentPanel.add( checkBox );
            }
        }
    }

    // ===========================
    /**
     * This method is used to apply the changes made by the user to the grid.
     * This operation adds any table columns which have been turned on and
     * removes any table columns which have been turned off (with the exception
     * of alwaysVisible or fixed columns).
     */
    private void updateGridColumnList()
    {
        // Expects every child of columnPanel to be a sub-panel holding only check boxes, as
        // buildColumnList creates them.
        Component[] comps = columnPanel.getComponents();

        ArrayList   list = new ArrayList();
        for ( int col = 0 ; col < comps.length ; col++ )
        {
            JPanel panel = (JPanel)comps[col];
            Component[] checkBoxes = panel.getComponents();
            for (int i = 0 ; i < checkBoxes.length ; i++)
            {

                JCheckBox checkBox = (JCheckBox)checkBoxes[i];
                Object prop = checkBox.getClientProperty( FIXED_COLUMN );
                if ( prop == null )
                {
                    // Disabled always-visible boxes are ticked, so their columns are collected
                    // here as well.
                    if ( checkBox.isSelected() )
                    {
                        ExtendedTableColumn tableColumn = (ExtendedTableColumn)checkBox.getClientProperty( TABLE_COLUMN_VALUE );
                        list.add(tableColumn);
                    }
                }
            }
        }

        ArrayList currentColumns = grid.getScrollableColumns();
        List allColumns = grid.getColumns();
        ArrayList newColumns = new ArrayList();
        Iterator iter = currentColumns.iterator();
        // Keeps, in their current order, the scrollable columns that stay ticked and the
        // always-visible ones hidden from the dialog. Any other current column is dropped,
        // including one the grid gave no check box. Afterwards list holds only the newly ticked
        // columns.
        while ( iter.hasNext() )
        {
            ExtendedTableColumn col = (ExtendedTableColumn)iter.next();
            if ( list.contains(col) || 
                (col.getColumnDefinition().shouldShowInSelectDialog() == false &&
                 col.getColumnDefinition().isAlwaysVisible() ) )
            {
                newColumns.add(col);
                list.remove( col );
            }
        }

        // At this point, everything else remaining in list must be added to the
        // column list.  Find the correct place to put these new columns.

        int modelSize = newColumns.size();
        // Each new column goes before the first listed column that comes later in
        // grid.getColumns(), or at the end if none does. Example: with all columns A B C D E,
        // current [D, B] and C newly ticked, C goes before D, giving [C, D, B].
        for ( int col = 0; col < list.size(); col++ )
        {
            // merge in the new guys
            ExtendedTableColumn aList = (ExtendedTableColumn) list.get( col );
            int index = allColumns.indexOf( aList );
            int i = 0;
            for ( i = 0 ; i < modelSize ; i++ )
            {
                int nextIndex = allColumns.indexOf( newColumns.get( i ) );
                if ( index < nextIndex)
                {
                    break;
                }
            }
            newColumns.add( i, aList );
            modelSize++;
        }

        grid.setScrollableColumns( newColumns );
    }

    // ==============================
    /**
     * Sub-method of build helps with the construction of individual check boxes.
     */
    private JCheckBox createCheckBox(
        ExtendedTableColumn col,
        boolean             checked )
    {
        return new JCheckBox( col.getColumnDefinition().getFullColumnName(), null, checked );
    }

    // ==============================
    /**
     * Collects the check boxes of all the sub-panels in display order.
     */
    private Component[] getCheckBoxes()
    {
        // Flattens the sub-panels in display order, so keyboard navigation runs down one sub-panel
        // and on into the next.
        List<Component> boxes = new ArrayList<>();
        for ( Component panel : columnPanel.getComponents() )
        {
            boxes.addAll( Arrays.asList( ((JPanel)panel).getComponents() ) );
        }
        return boxes.toArray( new Component[0] );
    }
    
    // =============================
    /**
     * An internal inner class to handle the apply action.
     */
    private class ApplyAction extends BasicAction
    {
        ApplyAction()
        {
            // Applies the ticked state to the grid without closing the dialog.
            super( applyLabel, null, ImageManager.getLocalizedApplyIcon() );
            putValue( Action.MNEMONIC_KEY, applyMnemonic);
        }

        public void actionPerformed( ActionEvent evt )
        {
            updateGridColumnList();
        }
    }

    // =====================================
    /**
     * An internal inner class to handle forward keyboard navigation between
     * the check boxes.
     */
    private class ForwardAction extends BasicAction
    {
        public void actionPerformed( ActionEvent evt )
        {
            Component[] comps = getCheckBoxes();
            int count = comps.length;
            // Nothing happens when no check box has focus.
            for ( int current = 0 ; current < count ; )
            {
                JCheckBox cb = (JCheckBox)comps[ current ];
                if ( cb.hasFocus() )
                {
                    // Find first of the NEXT components (rather than the current guy)
                    // that is enabled.
                    do
                    {
                        // move forward.
                        current++;
                        // Wraps from the last check box to the first, skipping disabled ones on
                        // the way.
                        if ( current == count )
                        {
                            current = 0;
                        }
                    } while ( comps[ current ].isEnabled() == false );
                    
                    comps[ current ].requestFocus();
                    return;
                }
                current++;
            }
        }
    }

    // ======================================
    /**
     * An internal inner class to handle backward keyboard navigation between
     * the check boxes.
     */
    private class BackwardAction extends BasicAction
    {
        public void actionPerformed( ActionEvent evt )
        {
            Component[] comps = getCheckBoxes();
            int count = comps.length;
            for ( int current = 0 ; current < count ; )
            {
                JCheckBox cb = (JCheckBox)comps[ current ];
                if ( cb.hasFocus() )
                {
                    // Find first of the PREVIOUS components (rather than the current guy)
                    // that is enabled.
                    do
                    {
                        current--;
                        // Wraps from the first check box back to the last, skipping disabled ones
                        // on the way.
                        if (current < 0 )
                        {
                            current = count-1;
                        }
                    } while ( comps[ current ].isEnabled() == false );
                    
                    comps[ current ].requestFocus();
                    return;
                }
                current++;
            }
        }
    }
}
//=========================================================================================================
