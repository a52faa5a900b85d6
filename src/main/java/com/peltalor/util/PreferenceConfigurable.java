package com.peltalor.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Objects that write their own state to, and rebuild it from, a Preferences node.
 */
public interface PreferenceConfigurable {
	
	// stores object state into the given node
	public void saveState(Preferences p) throws BackingStoreException;
	
	// regenerates object state from the given node
	public void loadState(Preferences p) throws BackingStoreException;
}
