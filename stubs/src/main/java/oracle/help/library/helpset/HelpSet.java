/*
 * Stand-in for Oracle Help for Java (oracle.help.library.helpset.HelpSet), which no registry
 * serves. It keeps the help set's address; a missing one fails as the real loader would.
 */
package oracle.help.library.helpset;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import oracle.help.library.Book;

public class HelpSet implements Book
{
   private final URL url;

   public HelpSet(URL url) throws IOException
   {
      if (url == null)
      {
         throw new IOException("No help set URL");
      }
      try (InputStream in = url.openStream())
      {
         // only checks that the help set can be read
      }
      this.url = url;
   }

   public URL getBookURL()
   {
      return url;
   }
}
