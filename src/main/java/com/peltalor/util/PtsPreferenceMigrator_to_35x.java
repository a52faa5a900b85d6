/*
 * Rewrites a preferences tree for a newer quote layout. migrate walks down from the given node
 * until it reaches a node named tabs whose parent is quote.adaptor, comparing names without case,
 * and it does not descend below that node. There, migrate_0 copies the settings of the ticket and
 * pull all children into a grid child of every other tab and then deletes those two children.
 * Every copied key and node name passes through translate. Errors are logged and swallowed, and
 * the given node is returned.
 */
package com.peltalor.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class PtsPreferenceMigrator_to_35x implements PreferencesMigrator {
	
	private static final Logger LOGGER = Logger.getLogger(PtsPreferenceMigrator_to_35x.class);
	
	private static Map<String, String> nameDict = new HashMap<String, String>();
	
	static {
		nameDict.put("ticket", "grid");
		nameDict.put("twolinehq", "two-lines");
		nameDict.put("onelinehq", "one-line");
	}
	
	/**
	 * The lookup uses the lower-cased name, but a name with no match keeps its case: TwoLineHQ
	 * becomes two-lines, while Other stays Other.
	 */
	private static String translate(String in) {
		String out = nameDict.get(in.toLowerCase());
		return out == null ? in : out;
	}
	
	/**
	 * An exception stops copying only within the current subtree; sibling subtrees and the
	 * caller's loop carry on.
	 */
	private void copy(Preferences from, Preferences into) {
		try {
			String[] keys = from.keys();
			for(int i = 0; i < keys.length; ++i) {
				String key = keys[i];
				String value = from.get(key, null);
				into.put(translate(key), value);
			}
			for(String name : from.childrenNames()) {
				copy(from.node(name), into.node(translate(name)));
			}
		} catch(Throwable t) {
			LOGGER.error("migration error for node: " + into.name(), t);
		}
	}
	
	private void migrate_0(Preferences node) {
		Preferences ticket = null;
		Preferences pullAll = null;
		List<Preferences> migrated = new ArrayList<Preferences>();
		try {
			for(String name : node.childrenNames()) {
				if(name.equalsIgnoreCase("ticket")) {
					ticket = node.node(name);
				} else if(name.equalsIgnoreCase("pull all")) {
					pullAll = node.node(name);
				} else {
					migrated.add(node.node(name));
				}
			}
			if(ticket != null) {
				for(Preferences to : migrated) {
					copy(ticket, to.node("grid"));
				}
			}
			// Ticket is copied first and pull all second, so a key present in both ends up in grid
			// with the pull all value.
			if(pullAll != null) {
				for(Preferences to : migrated) {
					copy(pullAll, to.node("grid"));
				}
			}
			if(ticket != null) {
				ticket.removeNode();
			}
			if(pullAll != null) {
				pullAll.removeNode();
			}
		} catch(Throwable t) {
			LOGGER.error("migration error for node: " + node.name(), t);
		}
	}
	
	public Preferences migrate(Preferences node) {
		if(node == null) {
			return null;
		}
		if(node.name().equalsIgnoreCase("tabs")) {
			Preferences parent = node.parent();
			if(parent.name().equalsIgnoreCase("quote.adaptor")) {
				migrate_0(node);
				return node;
			}
		}
		try {
			// continue recursively
			for(String name : node.childrenNames()) {
				Preferences child = node.node(name);
				migrate(child);
			}
		} catch(Throwable t) {
			LOGGER.error("migration error for node: " + node.name(), t);
		}
		return node;
	}
}
