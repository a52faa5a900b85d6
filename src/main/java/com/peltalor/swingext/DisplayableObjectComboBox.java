package com.peltalor.swingext;

import com.peltalor.util.DisplayableObject;
import com.peltalor.util.DisplayableObjectComboBoxModel;

import java.awt.Dimension;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * This is a FormComboBox with specific handling of objects implementing the
 * DisplayableObject interface.
 */
public class DisplayableObjectComboBox extends FormComboBox implements GuiConstants {
    // initialize static fields
    private static final DisplayableObjectListCellRenderer shortCellRenderer
            = new DisplayableObjectListCellRenderer(0);
    private static final DisplayableObjectListCellRenderer fullCellRenderer
            = new DisplayableObjectListCellRenderer(1);
    private static final int FIELD_WIDTH = 8;
    /**
     * Shared by every instance and used in place of a null model, so a box built without data
     * still gets a working DisplayableObjectComboBoxModel.
     */
    private static final ListModel EMPTY_LIST_MODEL = new DefaultListModel();

    // instance variables
    private int renderingOption = 0;
    /**
     * Stays null unless installCompletionModel() ran with a non-null model; while it is null,
     * getItem() returns the raw editor text.
     */
    private ListCompletionModel completionModel;
    /**
     * The model as the caller passed it, before any wrapping. installCompletionModel() builds the
     * completion model from this one.
     */
    private ListModel model;
    private int wildcardStyle;

    /**
     * Construct a DisplayableObjectComboBox with an empty model.
     *
     * @param columns         The number of columns in the editor's GUI.
     */
    public DisplayableObjectComboBox(int columns) {
        // Defaults to renderingOption 0 (short display name) and wildcardStyle 0, so no completion
        // model is installed.
        this(null, columns, 0, 0);
    }

    /**
     * Construct a DisplayableObjectComboBox with an empty model.
     *
     * @param columns         The number of columns in the editor's GUI.
     * @param wildcardStyle   The appearance of the wildcard.
     */
    public DisplayableObjectComboBox(int columns, int wildcardStyle) {
        this(null, columns, 0, wildcardStyle);
    }

    /**
     * Construct a DisplayableObjectComboBox with an empty model.
     *
     * @param columns         The number of columns in the editor's GUI.
     * @param renderingOption The rendering option to use: 0 for the short
     *                        display name, 1 for the full display name.
     * @param wildcardStyle   The appearance of the wildcard.
     */
    public DisplayableObjectComboBox(int columns, int renderingOption, int wildcardStyle) {
        this(null, columns, renderingOption, wildcardStyle);
    }

    /**
     * Construct a DisplayablleObjectComboBox with the specified list model.
     *
     * @param model   The data model.  The model should contain objects that implement
     *                the DisplayableObject interface.
     * @param columns The number of columns in the editor's GUI.
     */
    public DisplayableObjectComboBox(ListModel model, int columns) {
        this(model, columns, 0, 0);
    }

    /**
     * Construct a DisplayablleObjectComboBox with the specified list model.
     *
     * @param model         The data model.  The model should contain objects that implement
     *                      the DisplayableObject interface.
     * @param columns       The number of columns in the editor's GUI.
     * @param wildcardStyle The appearance of the wildcard.
     */
    public DisplayableObjectComboBox(ListModel model, int columns, int wildcardStyle) {
        this(model, columns, 0, wildcardStyle);
    }

    /**
     * Construct a DisplayablleObjectComboBox with the specified list model.
     *
     * @param model           The data model.  The model should contain objects that implement
     *                        the DisplayableObject interface.
     * @param columns         The number of columns in the editor's GUI.
     * @param renderingOption The rendering option to use: 0 for the short
     *                        display name, 1 for the full display name.
     * @param wildcardStyle   The appearance of the wildcard.
     */
    public DisplayableObjectComboBox(ListModel model, int columns, int renderingOption, int wildcardStyle) {
        // createModel is static because it runs before any field of this object is assigned.
        super(createModel(model, wildcardStyle), columns);

        // save the model
        this.model = model;
        this.wildcardStyle = wildcardStyle;

        // save the rendering option
        this.renderingOption = renderingOption;

        // create the completion model if required
        if ((renderingOption != 0 || wildcardStyle != 0)
                && model != null) {
            // A completion model is only built when there is data and either the full name or a
            // wildcard is in use. Otherwise getItem() returns plain text.
            installCompletionModel();
        }

        // allow the popup to be wider than the combo box
        setAllowsVariablePopupWidth(true);

        // set the rendering options
        ListCellRenderer renderer = (renderingOption == 0 ? shortCellRenderer : fullCellRenderer);
        // Any non-zero option picks the full-name renderer, while the editor shows the full name
        // only for option 1. The renderers are static and shared by all instances.
        setRenderer(renderer);
        setPopupRenderer(renderer);
        ((DisplayableObjectComboBoxEditor)getEditor()).setRenderingOption(renderingOption);

        // set other advanced options for this class
        setEditable(true);
        setAllowsEmptyField(true);
        setCompletionEnabled(true);
        setStrictCompletionEnabled(true);
    }


    /**
     * Set the model for this combo box.
     *
     * @param model   The data model.
     */
    public void setModel(ComboBoxModel model) {
        // save the model
        this.model = model;

        // set the model
        super.setModel(createModel(model, wildcardStyle));
    }


    /**
     * Set the model for this combo box.
     *
     * @param model   The data model.
     */
    public void setModel(ListModel model) {
        // save the model
        this.model = model;

        // set the model
        super.setModel(createModel(model, wildcardStyle));
    }


    /**
     * Returns the maximum size of this component, which is
     * its preferred size.
     *
     * @return  Dimension containing the preferred size
     *          of the component
     */
    public Dimension getMaximumSize() {
        // Capping the maximum at the preferred size stops layouts from stretching the box.
        return getPreferredSize();
    }


    /**
     * Create the ComboBoxEditor for this combo box.
     */
    protected ComboBoxEditor createComboBoxEditor() {
        return new DisplayableObjectComboBoxEditor(editorWidth);
    }


    /**
     * Install the completion model for this combo box.
     */
    protected void installCompletionModel() {
        // The editor can be null if this is called before the base class has created it. In that
        // case no completion model is built.
        if (getEditor() != null) {
            // create the completion model if the model is not null
            completionModel = (model == null ? null
                    : new DisplayableObjectListCompletionModel(model, renderingOption));
            ((FormComboBoxEditor)getEditor()).setCompletionModel(completionModel);
        }
    }


    /**
     * Check the type of the comboBoxModel.
     * If it is a DisplayableObjectComboBoxModel then leave it as it is,
     * else return a DisplayableObjectComboBoxModel.
     *
     * @param model           The model.
     */
    private static ComboBoxModel createModel(ListModel model, int wildcardStyle) {
        // An already-wrapped model is reused as is, and the wildcardStyle argument is then
        // ignored.
        if (model instanceof DisplayableObjectComboBoxModel) {
            return (DisplayableObjectComboBoxModel)model;
        }
        else {
            // Example: createModel(null, 1) wraps the shared EMPTY_LIST_MODEL with wildcard style
            // 1.
            return new DisplayableObjectComboBoxModel(model == null ? EMPTY_LIST_MODEL : model, wildcardStyle);
        }
    }


    // subclass representing ComboBoxEditor for DisplayableObjects
    protected class DisplayableObjectComboBoxEditor extends FormComboBoxEditor {
        /**
         * This is 0 (short name) until setRenderingOption() is called from the outer constructor.
         */
        protected int renderingOption;

        /**
         * Construct a DisplayableObjectComboBoxEditor with the specified
         * width.
         *
         * @param columns The number of columns in the editor.
         */
        public DisplayableObjectComboBoxEditor(int columns) {
            super(columns);
        }

        /**
         * Set the rendering option for this edito.
         *
         * @param renderingOption The rendering option to use: 0 for the short
         *                        display name, 1 for the full display name.
         */
        public void setRenderingOption(int renderingOption) {
            this.renderingOption = renderingOption;
        }

        /**
         * Set the given item as being currently
         * represented by this editor.
         */
        public void setItem(Object item) {
            // if item is a DisplayableObject then turn it into a String
            //  based on the renderingOption
            if (item instanceof DisplayableObject) {
                DisplayableObject obj = (DisplayableObject)item;
                // Only option 1 shows the full name. Every other value shows the short name.
                editor.setText(renderingOption == 1
                        ? obj.getFullDisplayName() : obj.getShortDisplayName());
            }
            else if (item == null && DisplayableObjectComboBox.this.wildcardStyle != 0
                    && DisplayableObjectComboBox.this.getModel() instanceof DisplayableObjectComboBoxModel) {
                // get the wildcard string from the model
                editor.setText(((DisplayableObjectComboBoxModel)DisplayableObjectComboBox.this.getModel())
                        .getWildcardValue());
            }
            else {
                // This branch covers non-displayable items, and also null when no wildcard is
                // configured or the model is not a DisplayableObjectComboBoxModel.
                editor.setText("");
            }
        }

        /**
         * Return the item represented by this editor.
         */
        public Object getItem() {
            // Callers get a String when no completion model exists or the text is empty (which
            // the model maps to the wildcard), and otherwise whatever findMatch returns.
            String text = editor.getText();
            // return the DisplayableObject if completionModel is not null
            return (DisplayableObjectComboBox.this.completionModel == null || text.length() == 0 ? text
                    : DisplayableObjectComboBox.this.completionModel.findMatch(text));
        }
    }
}
