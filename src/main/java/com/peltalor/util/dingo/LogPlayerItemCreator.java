package com.peltalor.util.dingo;

/**
 * A LogPlayerItem creator. This interface is implemented by instances that want to be called
 * back to create a received DingoPlayItem.
 *
 */

public interface LogPlayerItemCreator {
    /**
     * Creates a received LogPlayerItem for the given sequence number.
     *
     * @param sequence the sequence number
     *
     * @return the received dingo playable item
     */

    public DingoPlayItem createReceived(long sequence);
}
