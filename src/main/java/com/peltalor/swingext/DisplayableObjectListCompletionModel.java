package com.peltalor.swingext;

import com.peltalor.util.DisplayableObject;

import java.util.List;

import javax.swing.ListModel;

/**
 * A ListCompletionModel handling DisplayableObjects.
 */
public class DisplayableObjectListCompletionModel extends ListCompletionModel implements GuiConstants {
    /**
     * This must match the option used by the combo box editor, or the typed text will be compared
     * against a different name than the one displayed.
     */
    private int renderingOption;

    /**
     * Construct a DisplayableObjectListCompletionModel with the
     * given listModel.
     *
     * @param listModel The ListModel to be used by this completion model.
     * @param renderingOption The rendering option to use: 0 for the short
     *                        display name, 1 for the full display name.
     */
    public DisplayableObjectListCompletionModel(ListModel listModel, int renderingOption) {
        super(listModel);
        this.renderingOption = renderingOption;
    }

    /**
     * Construct a DisplayableObjectListCompletionModel with the
     * given List.
     *
     * @param list    The list to be used by this completion model.
     * @param renderingOption The rendering option to use: 0 for the short
     *                        display name, 1 for the full display name.
     */
    public DisplayableObjectListCompletionModel(List list, int renderingOption) {
        super(list);
        this.renderingOption = renderingOption;
    }

    /**
     * Construct a DisplayableObjectListCompletionModel with the
     * given values.
     *
     * @param values  The object array to be used by this completion model.
     * @param renderingOption The rendering option to use: 0 for the short
     *                        display name, 1 for the full display name.
     */
    public DisplayableObjectListCompletionModel(Object[] values, int renderingOption) {
        super(values);
        this.renderingOption = renderingOption;
    }

    /**
     * Get the String representation of the object at the specified
     * index.  This is the String that is compared in order to find
     * a matching entry when the user enters a String.
     *
     * @param index   The index into the model.
     * @return  The String value of the object at the specified index.
     */
    protected String getComparisonValueAt(int index) {
        // Matching uses the same display name the editor shows, so typed text is compared with
        // what the user sees.
        return getStringValue(getValueAt(index));
    }

    /*
     * Get the String representation of the given object.
     *
     * @param obj     The object to get the String value for.
     * @return  The String representation that is compared to the
     *          String value entered by the user.
     */
    public String getStringValue(Object obj) {
        // A null entry also fails instanceof and is skipped the same way.
        if (!(obj instanceof DisplayableObject)) {
            // do not throw an Exception here since we just need to skip this object
            return null;
        }

        DisplayableObject displayableObject = (DisplayableObject)obj;
        // Only 1 selects the full name. 0 and any other value use the short name, the same rule
        // the editor applies.
        return (renderingOption == 1)
                ? displayableObject.getFullDisplayName()
                : displayableObject.getShortDisplayName();
    }
}
