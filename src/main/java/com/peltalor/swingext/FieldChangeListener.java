package com.peltalor.swingext;

import java.util.EventListener;

/**
 * Class to handle FieldChange events.
 */
public interface FieldChangeListener extends EventListener {
/**
 * EditorHelper forwards this as a VALUE_PROPERTY property change.
 */
void fieldChanged(FieldChangeEvent evt);
}
