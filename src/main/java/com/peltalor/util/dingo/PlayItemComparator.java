package com.peltalor.util.dingo;

import java.util.Comparator;

/**
 * Orders play items by the sequence number of their headers.
 */
public class PlayItemComparator implements Comparator<DingoPlayItem>
{

    @Override

    public int compare(DingoPlayItem p1, DingoPlayItem p2)
    {
        //compare header sequence numbers
        long seq1 = p1.getHeader().getSequence();
        // Compares explicitly rather than subtracting, so large sequence gaps cannot overflow the
        // int result.
        long seq2 = p2.getHeader().getSequence();
        if (seq1 == seq2)
        {
            return 0;
        } else if (seq1 > seq2)
        {
            return 1;
        } else
        {
            return -1;
        }
    }
}
