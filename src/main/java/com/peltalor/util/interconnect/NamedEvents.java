package com.peltalor.util.interconnect;

/**
 * Commonly used, generic events
 *
 */
public enum NamedEvents {
    /**
     * Enum constants compare by identity, so each one is a distinct Bus key.
     */
    loginStarted,
    loginComplete,
    
    downloadStarted,
    downloadComplete
}
