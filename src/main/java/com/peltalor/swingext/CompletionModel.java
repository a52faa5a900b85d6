/*
 * Declares a source of completions for typed prefixes: match lookup, neighbouring entries, string
 * conversion of entries, a case-sensitivity switch, and change listeners.
 */
package com.peltalor.swingext;

import javax.swing.event.ChangeListener;

public interface CompletionModel
{
    public Object findMatch(String prefix);

    public Object getEntryAfter(String prefix);

    public Object getEntryBefore(String prefix);

    public String getStringValue(Object value);

    public boolean isCaseSensitive();

    public void setCaseSensitive(boolean caseSensitive);

    public void addChangeListener(ChangeListener changeListener);

    public void removeChangeListener(ChangeListener changeListener);
}
