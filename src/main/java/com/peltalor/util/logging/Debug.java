/*
 * Static logging helpers that write tagged blocks to standard error and, for errors, also to a
 * log4j logger. A single shared LEVEL, ERROR by default and changed by resetLevel, decides which
 * non-error messages print: higher constants are more verbose, and a message prints when its level
 * does not exceed LEVEL. Error-level calls and the DEV overloads that take a Throwable go through
 * FULLERROR and print whatever LEVEL is. printOut formats the block and printStack appends the
 * stack frames.
 */
package com.peltalor.util.logging;

import org.apache.log4j.Logger;

/**
 * <p><B>Debug</B></p>
 * Class provides functionality for logging debug statements
 */

public final class Debug {

    private static final Logger logger = Logger.getLogger(Debug.class);

    /**
     * Larger values mean more detail: with LEVEL set to DEBUG, ERROR, WARNING and DEBUG messages
     * pass but DEVINFO does not.
     */
    public static final int DEVINFO = 0x0008;
    public static final int DEBUG = 0x0004;
    public static final int WARNING = 0x0002;
    public static final int ERROR = 0x0001;

    /**
     * Sits above every public level, so QDEBUG output needs resetLevel with this value or higher.
     */
    private static final int QDEBUG = 0x0010;
    private static final int TIMER_LEVEL = 0x0020;

    /**
     * Starts at ERROR, so only error output appears until resetLevel raises it.
     */
    private static int LEVEL = ERROR;

    private static final boolean ALLOW_CS = false;

    private static final String PAD = "                   -------                       ";
    private static final String END = "-------------------------------------------------";
    private static final String NONE = " --unknown class-- ";

    private static long counter = 0;
    private static boolean COUNT = false;

    public static final void resetLevel(int in) {
        LEVEL = in;
    }

    /**
     * Logs a timing message, only when the level is exactly the timer level.
     */
    public static final void TIMER(String msg) {
        // This is an exact match, unlike the other checks: any other level, even a higher one,
        // silences timer output.
        if (LEVEL != TIMER_LEVEL) {
            return;
        }
        System.err.println("[timer] - " + msg);
    }

    /**
     * Method used for quick and dirty logging.
     */
    public static final void QDEBUG(String s) {
        if (LEVEL < QDEBUG) {
            return;
        }
        if (COUNT) {
            // counter++ numbers each counted line in the order of output.
            System.err.println("[Count] " + (counter++) + " [QDebug] - " + s);
        } else {
            System.err.println("[QDebug] - " + s);
        }
    }

    public static final void DEV(String message) {
        if (LEVEL < DEVINFO) {
            return;
        }
        printOut(NONE, message, DEVINFO);
    }

    public static final void DEV(String message, Object obj) {
        if (LEVEL < DEVINFO) {
            return;
        }
        printOut("" + obj.getClass().getName(), message, DEVINFO);
    }

    /**
     * Despite the name, this logs as an error through FULLERROR and ignores LEVEL.
     */
    public static final void DEV(String message, Throwable th) {
        FULLERROR(message, th, null);
    }

    public static final void DEV(String message, Throwable th, Object obj) {
        FULLERROR(message, th, obj);
    }

    public static final void ERROR(String message, Throwable th) {
        FULLERROR(message, th);
    }

    public static final void ERROR(String message, Throwable th, Object obj) {
        FULLERROR(message, th, obj);
    }

    /**
     * Prints to standard error whatever LEVEL is, while the log4j record goes at debug priority.
     */
    public static final void FULLRECORD(String message, Object obj) {
        String clazz = NONE;
        if (obj == null) {
            logger.debug("[DEBUG] From --- " + NONE + " --- the message received was : " + message);
        } else {
            clazz = obj.getClass().toString();
            logger.debug("[ERROR] From " + obj.getClass() + " the message received was : " + message);
        }
        System.err.println(END);
        System.err.println("[Debug] Message from " + clazz);
        System.err.println("[Message]  " + message);
    }

    public static final void FULLERROR(String message, Object obj) {
        FULLERROR(message, null, obj);
    }

    public static final void FULLERROR(String message, Throwable th) {
        FULLERROR(message, th, null);
    }

    public static final void FULLERROR(String message, Throwable th, Object obj) {
        if (obj == null) {
            // log4j's error accepts a null Throwable, so this one call serves both cases when obj
            // is null.
            logger.error("[ERROR] From --- " + NONE + " --- the message received was : " + message, th);
            printOut(NONE, message, ERROR);
        } else {
            if (th == null) {
                logger.error("[ERROR] From " + obj.getClass() + " the message received was : " + message);
            } else {
                logger.error("[ERROR] From " + obj.getClass() + " the message received was : " + message, th);
            }
            printOut("" + obj.getClass().getName(), message, ERROR);
        }

        if (th == null) {
            return;
        }
        printStack(th.getStackTrace());
    }

    public static final void ERROR(String message, Object obj) {
        FULLERROR(message, obj);
    }

    public static final void MESSAGE(String message, Throwable th, Object obj, int lev) {
        // A non-error message passes only when lev is at most LEVEL; lev of ERROR is never
        // filtered.
        if (lev != ERROR && lev > LEVEL) {
            return;
        }
        if (lev == ERROR) {
            ERROR(message, th, obj);
            return;
        }
        // obj supplies the class name shown in the header, so it must be non-null on this path.
        printOut("" + obj.getClass().getName(), message, lev);
        if (th == null) {
            return;
        }
        printStack(th.getStackTrace());
    }

    public static final void MESSAGE(String message, Throwable th, int lev) {
        if (lev != ERROR && lev > LEVEL) {
            return;
        }
        if (lev == ERROR) {
            ERROR(message, th);
            return;
        }
        printOut(NONE, message, lev);
        if (th == null) {
            return;
        }
        printStack(th.getStackTrace());
    }

    public static final void MESSAGE(String message, int lev) {
        if (lev == ERROR) {
            // A bare null matches both ERROR(String, Throwable) and ERROR(String, Object); Java
            // picks the more specific Throwable overload.
            ERROR(message, null);
            return;
        }
        if (lev > LEVEL) {
            return;
        }
        printOut(NONE, message, lev);
    }

    public static final void CRITICALSTOP(String message, Throwable th, Object obj) {
        FULLERROR(message, th, obj);
    }

    /**
     * Prints one frame per line, indented under the header.
     */
    private static final void printStack(StackTraceElement[] ste) {
        int count = ste.length;
        System.out.println(PAD);
        System.err.println("[ERROR] > Stack Trace is:-");
        for (int i = 0; i < count; i++) {
            System.err.println("          " + ste[i].toString());
        }
    }

    /**
     * lev selects the header tag; a value matching none of the four constants prints only the
     * separator and the message line.
     */
    private static final void printOut(String classN, String message, int lev) {
        System.err.println(END);

        if (lev == ERROR) {
            System.err.println("[ERROR] Message from " + classN);
        }

        if (lev == DEVINFO) {
            if (COUNT) {
                System.err.println("[Count] " + (counter++) + " [DevInfo] Message from " + classN);
            } else {
                System.err.println("[DevInfo] Message from " + classN);
            }
        }

        if (lev == WARNING) {
            System.err.println("[Warning] Message from " + classN);
        }

        if (lev == DEBUG) {
            System.err.println("[Debug] Message from " + classN);
        }
        System.err.println("[Message]  " + message);
    }

    public static void main(String[] args) {

        // Dereferencing null produces a real NullPointerException with a stack trace, which the
        // calls below then pass to each overload.
        NullPointerException npe = null;
        try {
            npe.getClass();
        } catch (NullPointerException np) {
            npe = np;
        }

        DEV("Test", npe);
        ERROR("Test 2", npe, npe);
        MESSAGE("Test 3", npe, npe, ERROR);
        MESSAGE("Test 4", npe, npe, WARNING);

        DEV("Test a");
        ERROR("Test b", npe);
        MESSAGE("Test c", npe, ERROR);
        MESSAGE("Test d", npe, WARNING);
    }
}
