/*
 * Callback interface that receives new DingoPlayItem instances one at a time.
 */
package com.peltalor.util.dingo;

public interface DingoOutputListener {

	void newItem(DingoPlayItem item);
}
