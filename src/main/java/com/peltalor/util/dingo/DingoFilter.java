/*
 * Holds viewing filters: an exact-match value per key, a list of excluded message ids and a set of
 * ignored players. The getters hand out the live lists, so a caller that changes them changes the
 * filter.
 */
package com.peltalor.util.dingo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DingoFilter {

	private final HashMap<String, String> filterMap;
	private ArrayList<String> filerKeys;
	private ArrayList<String> messageIds;
	private HashSet<DingoPlayer> ignoredPlayers;

	public DingoFilter() {
		filterMap = new HashMap<String, String>();
		filerKeys = new ArrayList<String>();
		messageIds = new ArrayList<String>();
		ignoredPlayers = new HashSet<DingoPlayer>();
	}

	public void setFilter(String key, String value) {
		filterMap.put(key, value);
	}

	public String getFilter(String key) {
		return filterMap.get(key);
	}

	public void clearFilter() {
		filterMap.clear();
	}

	public boolean isMessageFilteredOut(String messageId) {
		return messageIds.contains(messageId);
	}

	/**
	 * Only a non-empty filter value excludes anything, and the match is exact and case sensitive.
	 * With "type" set to "A", the value "B" is filtered out, "A" is kept, and a null value is
	 * always kept.
	 */
	public boolean isFilteredOut(String key, String value) {
		if (value == null) {
			return false;
		}
		String filterValue = filterMap.get(key);
		if (filterValue == null || filterValue.isEmpty()) {
			// no filter for this key
			return false;
		}
		return !value.equals(filterValue);
	}

	public void addFilerKey(String key) {
		if (!filerKeys.contains(key)) {
			filerKeys.add(key);
		}
	}

	public List<String> getFilterKeys() {
		return filerKeys;
	}

	public void addExcludedMessage(String messageId) {
		// Duplicates are not checked, so one id can be added twice, and removeExcludedMessage then
		// removes only the first.
		messageIds.add(messageId);
	}

	public void removeExcludedMessage(String messageId) {
		messageIds.remove(messageId);
	}

	public List<String> getExcludedMessages() {
		return messageIds;
	}

	public void removeExclutionOfMessages() {
		messageIds.clear();
	}

	public boolean isPlayerFiltered(DingoPlayer player) {
		return ignoredPlayers.contains(player);
	}

	/**
	 * true puts the player into the ignored set and false takes it out.
	 */
	public void removePlayer(DingoPlayer player, boolean playerFilter) {
		if(playerFilter) {
			ignoredPlayers.add(player);
		}else {
			ignoredPlayers.remove(player);
		}
	}
}
