package com.peltalor.util;

import java.util.prefs.Preferences;

public interface PreferencesMigrator {
	
	// returns new location of preferences
	public Preferences migrate(Preferences node);
	
	/**
	 * Callback run once the target node for a migration exists.
	 */
	public interface AfterMethod {
		
		// called when new node is created
		public Preferences nodeCreated(Preferences oldNode, Preferences newNode);
	}
}
