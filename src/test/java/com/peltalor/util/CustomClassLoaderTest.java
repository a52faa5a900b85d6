/*
 * Checks that the custom class loader, started under a stubbed Web Start service whose codebase is
 * a local folder, reads the client disclaimer from a branding zip near that codebase and also adds
 * a login zip to its URLs. The test writes the zip to disk, points the application directory at a
 * fresh folder and installs the stub before it asks for the loader, so all of these must be in
 * place before that call.
 */
package com.peltalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltalor.util.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Web Start host is stood in for by a ServiceManagerStub giving a file: codebase.
 */
public class CustomClassLoaderTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void brandingZipFromTheCodebase() throws Exception
   {
      File site = tmp.newFolder("site");
      File config = new File(site, "config");
      config.mkdirs();
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(config, "configurations.zip"))))
      {
         zip.putNextEntry(new ZipEntry("clientDisclaimer.properties"));
         // The text starts with a byte order mark, and the assertion expects the disclaimer
         // without it, so the mark must be dropped when the entry is read.
         zip.write("\uFEFFTrade at your own risk.".getBytes("UTF-8"));
      }
      System.setProperty(Config.APPLICATION_DIRECTORY_PROPERTY, tmp.newFolder("home").getAbsolutePath());
      // Resolving "app/" against the site folder's URL gives site/app/, so the config folder with
      // the zip sits one level above the codebase.
      final URL codebase = new URL(site.toURI().toURL(), "app/");
      // The proxy answers only getCodeBase; every other BasicService method returns null.
      final Object basicService = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {BasicService.class},
            (proxy, method, args) -> method.getName().equals("getCodeBase") ? codebase : null);
      // The stub returns the same proxy for any service name that is looked up.
      ServiceManager.setServiceManagerStub(new ServiceManagerStub() {
         public Object lookup(String name)
         {
            return basicService;
         }

         public String[] getServiceNames()
         {
            return new String[] {"javax.jnlp.BasicService"};
         }
      });

      CustomClassLoader loader = CustomClassLoader.getCustomClassLoader();
      assertEquals("Trade at your own risk.", loader.readClientDisclaimer());
      // The branding zip holds no login configuration, so the login zip is added as well.
      URL[] urls = loader.getURLs();
      assertEquals(2, urls.length);
      // The first argument prints the whole URL if the path check fails.
      assertTrue(urls[1].toString(), urls[1].getPath().endsWith("/peltalor/loginConfigurations.zip"));
   }
}
