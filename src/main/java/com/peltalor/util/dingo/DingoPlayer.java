/*
 * Contract for a source of play items that loads them by index, saves them, holds load and save
 * directories, and names its filter keys and item creators.
 */
package com.peltalor.util.dingo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public interface DingoPlayer {

	DingoPlayItem getLogItem(int index) throws Exception;

	List<LogPlayerItemCreator> getCreators();

	String getDingoPlayerName();

	boolean hasMoreToLoad();

	void save(DingoPlayItem logPlayerItem) throws IOException;

	boolean setLoadDirectory(File dir);

	void setSaveDirectory(File file) throws FileNotFoundException;

	String[] getFilterKeys();
}
