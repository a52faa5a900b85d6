package com.peltalor.util.autocomplete;

import com.peltalor.util.PreferenceConfigurable;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * This is a manager to provide access to the auto sources.  When loading
 * the preferences, each child node of the auto source node is used to build
 * a source.
 */
public class PersistantAutoSourceFactory implements PreferenceConfigurable {
	public static final String NODE_NAME = "autosource";
	/**
	 * Eager singleton. The constructor is private.
	 */
	private static PersistantAutoSourceFactory instance = new PersistantAutoSourceFactory();
	private List<AutoSource> sources = new ArrayList<AutoSource>();

	/**
	 * Private contructor
	 */
	private PersistantAutoSourceFactory() {
	}

	public static PersistantAutoSourceFactory getInstance() {
		return instance;
	}

	/**
	 * Gets an auto source for the default context
	 * 
	 * @return an auto source
	 */
	public synchronized AutoSource getAutoSource() {
		return getAutoSource(null);
	}

	/**
	 * Gets an auto source for the given context
	 * 
	 * @param context
	 *            the context; null or empty selects the default context
	 * @return an auto source
	 */
	public synchronized AutoSource getAutoSource(String context) {
		// getAutoSource(), null and "" all map to the same default source.
		if (context == null || context.length() == 0)
			context = AutoSource.DEFAULT_CONTEXT;

		// One instance per context, shared by every caller, so its entries and settings are
		// shared.
		for (AutoSource next : sources) {
			if (context.equals(next.getContext()))
				return next;
		}

		// A context containing a slash throws here, before anything is added.
		return createAutoSource(context);
	}

	/**
	 * Create an auto source with the given context
	 * 
	 * @param context
	 *            the context
	 * 
	 * @return an auto source
	 */
	private synchronized AutoSource createAutoSource(String context) {
		AutoSource source = new AutoSource(context);
		sources.add(source);
		return source;
	}

	@Override
	public synchronized void saveState(Preferences node) throws BackingStoreException {
		Preferences subNode = node.node(NODE_NAME);

		for (AutoSource source : sources) {
			source.saveState(subNode);
		}

	}

	@Override
	public synchronized void loadState(Preferences node) throws BackingStoreException {
		Preferences sourceNode = node.node(NODE_NAME);
		for (String context : sourceNode.childrenNames()) {
			AutoSource source = new AutoSource(context);
			// The parent node is passed because AutoSource.loadState opens its own child node.
			// Sources are appended without checking for an existing context, so load before
			// calling getAutoSource.
			source.loadState(sourceNode);
			sources.add(source);
		}
	}
}
