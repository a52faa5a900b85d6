/*
 * Moves preference nodes by path. The given map links each slash-separated source path to a target
 * path and an AfterMethod. The public migrate tries each entry against the node, in the map's
 * iteration order, and returns the first non-null result of nodeCreated, or null when no entry
 * matches.
 */
package com.peltalor.util;

import com.peltalor.util.types.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class PtsPreferencesMigrator_to_350 implements PreferencesMigrator {
    private static Logger        logger = Logger.getLogger(PtsPreferencesMigrator_to_350.class);
    private Map<String , Pair<String, PreferencesMigrator.AfterMethod>> migrationMap;

    public PtsPreferencesMigrator_to_350(final Map<String , Pair<String, PreferencesMigrator.AfterMethod>> migrationMap) {
        this.migrationMap = migrationMap;
    }

    private Map<String, String[]> cache = new HashMap<String, String[]>();

    /**
     * Split results are cached by path string and reused. StringTokenizer drops empty tokens, so
     * a/b and /a/b/ both give the components a and b.
     */
    private String[] buildPathComponents(String path) {
        String[] components = cache.get(path);
        if (components == null) {
            StringTokenizer st = new StringTokenizer(path, "/");
            components = new String[st.countTokens()];
            cache.put(path, components);
            final int size = components.length;
            for (int i = 0; i < size; i++) {
                components[i] = st.nextToken();
            }
        }
        return components;
    }

    /**
     * A key matches when the name of the node and the names of its ancestors equal the key's
     * components read from the end, ignoring case. Only the tail must match, so the key a/b/c
     * matches /x/a/b/c. The target path is then created under the ancestor just above the match:
     * with the target d/e, the new node is /x/d/e.
     */
    private Preferences migrate(String key, Preferences node) {
        String[] components = buildPathComponents(key);
        int index;


        // last component, should be a node to be migrated
        if (components != null
                && components.length > 0 && node.name().equalsIgnoreCase(components[components.length - 1])) {
            Preferences parent = node.parent();
            for (index = components.length - 2; index >= 0; index--) {
                if (parent != null && parent.name().equalsIgnoreCase(components[index])) {
                    parent = parent.parent();
                } else {
                    break;
                }
            }
            // matched whole path
            if (index < 0) {
                String[] targetPath = buildPathComponents(migrationMap.get(key).getFirst());
                Preferences newNode = parent;
                for(int i = 0; i < targetPath.length; i++) {
                    newNode = newNode.node(targetPath[i]);
                }

                return migrationMap.get(key).getSecond().nodeCreated(node, newNode);
            }
        }

        return null;
    }

    /**
     * A null result from nodeCreated also lets the following keys be tried.
     */
    public Preferences migrate(Preferences oldNode) {
        for (String key : migrationMap.keySet()) {
            Preferences newNode = migrate(key, oldNode);
            if (newNode != null) {
                return newNode;
            }
        }
        return null;
    }
}
