/*
 * Builds a demo window on the event dispatch thread: a frame whose content pane and menus come
 * from the shared DesktopController, switched to MDI mode, with one desktop holding two
 * ExampleWindows. The first window shows a FilterGrid over five Fruit rows. Those rows flow from a
 * DefaultListModel through a MappedListModel carrying a GridListFilter into FruitModel, and the
 * Colour column gets a filter factory. The second window shows a labelled form of a date, a
 * decimal and a fruit combo box. The frame is made visible before the mode is set and the desktop
 * is created.
 */
package com.peltalor.example;

import com.peltalor.swingext.DateField;
import com.peltalor.swingext.DecimalField;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowPane;
import com.peltalor.swingext.filteredgrid.ColumnFactoryWithMemory;
import com.peltalor.swingext.filteredgrid.GridListFilter;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.guigrid.FilterGrid;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundObject;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The host program's part: a frame holding the desktop pane in MDI mode, with one desktop and
 * two windows, a filtered grid of fruit and a small order form.
 */
public class SwingExtExample {

    /** The program's concrete window: a WindowPane showing the content it is given. */
    public static class ExampleWindow extends WindowPane {
        /**
         * Sets the name, content and bounds first, and marks the window visible only after they
         * are in place.
         */
        public ExampleWindow(String name, Component content, Rectangle bounds) {
            setWindowName(name);
            add(content);
            setWindowBounds(bounds);
            setWindowVisible(true);
        }

        /**
         * These overrides do nothing, so the window needs no setup and font update calls leave its
         * content unchanged.
         */
        protected void init() { }
        public void updateFontForAll(Font font) { }
        public void updateFontForAllWithComparison(Font font, Font oldFont) { }
    }

    /** A row of the grid: a fruit with its colour and price. */
    public static class Fruit implements CompoundObject<Fruit> {
        /**
         * The fields are final, so a fruit never changes; FruitModel and the colour filter factory
         * read them directly.
         */
        final String name;
        final String colour;
        final double price;

        Fruit(String name, String colour, double price) {
            this.name = name;
            this.colour = colour;
            this.price = price;
        }

        /**
         * A fruit is a leaf: it is neither compound nor drillable and has no sub-objects. Since it
         * never changes, the listener methods keep nothing.
         */
        public boolean isCompound() { return false; }
        public boolean isDrillable() { return false; }
        public int getSubObjectCount() { return EMPTY_SUB_OBJ_COUNT; }
        public AbstractList<Fruit> getSubObjects() { return null; }
        public void addPropertyChangeListener(PropertyChangeListener l) { }
        public void removePropertyChangeListener(PropertyChangeListener l) { }
        public void addPropertyChangeListener(String name, PropertyChangeListener l) { }
        public void removePropertyChangeListener(String name, PropertyChangeListener l) { }
    }

    /** The grid's table model over the filtered list of fruit. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static class FruitModel extends AbstractCompoundObjectTableModel<Object> {
        // The three columns, Fruit, Colour and Price, must stay in the order getValueAt uses for
        // columns 0, 1 and 2. Their names match the column definitions in createGrid.
        FruitModel(MappedListModel list) {
            super(list, new ColumnInfo[] {new ColumnInfo("Fruit", String.class, null, null),
                new ColumnInfo("Colour", String.class, null, null), new ColumnInfo("Price", Double.class, null, null)}, false);
        }

        public Object getValueAt(int row, int col) {
            Fruit f = (Fruit) getCompoundObject(row);
            // Column 0 gives the name, column 1 the colour, and any other column the price boxed
            // as a Double. For the Cherry row, column 2 gives 3.1. A null row object gives null
            // for every column.
            return f == null ? null : col == 0 ? f.name : col == 1 ? f.colour : (Object) f.price;
        }

        // The five fruit names in createGrid are distinct, so each row has its own unique name.
        public String getUniqueName(Object o) { return ((Fruit) o).name; }
        // No bookkeeping is kept when entries come and go. drillDown returns 0 because no fruit is
        // drillable.
        protected void entryAdded(Object o) { }
        protected void entryRemoved(Object o) { }
        protected void tableRowEntryAdded(TableRowEntry tre) { }
        protected void tableRowEntryRemoved(TableRowEntry tre) { }
        protected int drillDown(int row) { return 0; }
    }

    /**
     * Builds the rows first, then the filtered list, and only then the grid that is defined over
     * that list.
     */
    static FilterGrid createGrid() {
        DefaultListModel<Fruit> fruit = new DefaultListModel<Fruit>();
        fruit.addElement(new Fruit("Apple", "Red", 0.40));
        fruit.addElement(new Fruit("Banana", "Yellow", 0.25));
        fruit.addElement(new Fruit("Cherry", "Red", 3.10));
        fruit.addElement(new Fruit("Lemon", "Yellow", 0.35));
        fruit.addElement(new Fruit("Lime", "Green", 0.30));
        // The filter and FruitModel both take this same MappedListModel instance, so filtering the
        // list changes the rows the grid shows.
        MappedListModel list = new MappedListModel(fruit);
        // alwaysExclude returning false leaves every fruit open to filtering, and the filter shows
        // no clear-filter icons.
        list.setFilter(new GridListFilter<Fruit>(list, "Fruit") {
            protected boolean alwaysExclude(Fruit item) { return false; }
            protected Icon getClearFilterIcon() { return null; }
            protected Icon getClearFilterInactiveIcon() { return null; }
        });
        // Gives the Colour column its header filter by reading each fruit's colour. The five rows
        // hold three colours: Red, Yellow and Green.
        ColumnFactoryWithMemory<String, Fruit> colours = new ColumnFactoryWithMemory<String, Fruit>(null) {
            protected String getObject(Fruit f) { return f.colour; }
            protected String getName() { return "Colour"; }
        };
        // The column names match FruitModel's column names. Widths are 10, 10 and 8, and only
        // Price is right-aligned.
        FilterGrid grid = new FilterGrid(new GridDefinition("Fruit", new ColumnDefinition[] {
            new ColumnDefinition("Fruit", "Fruit", "Fruit", 10, SwingConstants.LEFT, SwingConstants.LEFT),
            new ColumnDefinition("Colour", "Colour", "Colour", 10, SwingConstants.LEFT, SwingConstants.LEFT)
                .setColActionFilterFactory(colours),
            new ColumnDefinition("Price", "Price", "Price", 8, SwingConstants.RIGHT, SwingConstants.LEFT)}),
            new FruitModel(list));
        return grid;
    }

    /**
     * LabelEditLayout takes each add's string constraint as the label shown beside that field.
     */
    static JPanel createForm() {
        JPanel form = new JPanel(new LabelEditLayout());
        form.add(new DateField(10), "Date:");
        form.add(new DecimalField(2.5, 10), "Amount:");
        form.add(new FormComboBox(new Object[] {"Apple", "Banana", "Cherry"}), "Fruit:");
        return form;
    }

    public static void main(String[] args) {
        // All Swing components are created inside invokeLater, so they are built on the event
        // dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DesktopController controller = DesktopController.getInstance();
                JFrame frame = new JFrame("SwingExt example");
                // The controller's desktop pane becomes the whole content of the frame, and both
                // menus also come from the controller.
                frame.setContentPane(controller.getDesktopPane());
                JMenuBar menuBar = new JMenuBar();
                menuBar.add(controller.getWindowMenu());
                menuBar.add(controller.getOptionsMenu(false));
                frame.setJMenuBar(menuBar);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(800, 500);
                frame.setVisible(true);
                // The mode is set after the frame is shown, and the desktop is created only after
                // the mode is set.
                controller.setMode(DesktopController.MDI_DESKTOP_TYPE);
                Desktop desktop = controller.createDesktop("Example", true);
                FilterGrid grid = createGrid();
                // The grid window spans x from 20 to 380. The order window starts at x 400, which
                // leaves a 20 pixel gap between them.
                desktop.addWindow(new ExampleWindow("Fruit", grid, new Rectangle(20, 20, 360, 240)));
                // The filter row is turned on only once the grid sits in its window.
                grid.setFilterVisible(true);
                desktop.addWindow(new ExampleWindow("Order", createForm(), new Rectangle(400, 20, 300, 160)));
            }
        });
    }
}
