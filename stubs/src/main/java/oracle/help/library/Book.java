/*
 * Stand-in for Oracle Help for Java (oracle.help.library.Book), which no registry serves.
 */
package oracle.help.library;

import java.net.URL;

public interface Book
{
   URL getBookURL();
}
