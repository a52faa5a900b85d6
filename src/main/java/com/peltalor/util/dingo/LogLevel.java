package com.peltalor.util.dingo;

/**
 * Simple class with a level value and a string id
 *
 */
public class LogLevel {
	public String id;
	/**
	 * The fields are public and mutable. The constructor checks neither id nor level.
	 */
	public int level;

	/**
	 * Instantiates a new log level.
	 *
	 * @param key the key
	 * @param level the level
	 */

    public LogLevel(String key, int level){
		this.id = key;
		this.level = level;
	}
}
