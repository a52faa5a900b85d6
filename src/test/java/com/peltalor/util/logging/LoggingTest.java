/*
 * Tests where LoggingUtils, the log4j appenders and Debug send their output. File logs go to a
 * folder named by today's date in yyyy-MM-dd form under APPLICATION.DIR/logs. The one-time setup
 * points APPLICATION.DIR at an emptied folder under target, and every test compares paths against
 * the day folder worked out there. The Debug test catches System.err to check the text of each
 * message and which levels are printed.
 */
package com.peltalor.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.util.Utils;
import com.peltalor.util.logging.log4j.DailyRollingFileAppender;
import com.peltalor.util.logging.log4j.RollingFileAppender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoggingTest {

	/**
	 * Absolute path of the expected day folder, set once in the class setup.
	 */
	private static File dayDir;

	@BeforeClass
	public static void useAppDirUnderTarget() {
		File app = new File("target/logging-app").getAbsoluteFile();
		// Emptying the folder first means the files checked later, such as comms.bak1, can only
		// come from this run.
		Utils.deleteDirectory(app);
		System.setProperty("APPLICATION.DIR", app.getPath());
		dayDir = new File(app, "logs/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	@Test
	public void logsGoToTheDayFolderAndOldFoldersArePruned() throws Exception {
		LoggingUtils utils = LoggingUtils.getInstance();
		assertEquals(dayDir.getPath(), utils.getLogDir());
		// Getting the instance is expected to leave a .lock file in the day folder.
		assertTrue(new File(dayDir, ".lock").exists());
		assertEquals(new File(dayDir, "x.log").getPath(), utils.getLogFilePath("x.log"));

		File old = new File(utils.getLogBaseDir(), "2000-01-01");
		old.mkdirs();
		// Sets the folder's time ten days back (10 × 24 × 60 × 60 × 1000 = 864,000,000 ms), so it
		// must be gone once the stas log has been opened.
		old.setLastModified(System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000);
		OutputStream first = utils.getStasLog();
		first.write('1');
		first.close();
		// Opening the stas log a second time must move the earlier comms.log, holding the '1'
		// written above, to comms.bak1 and start a new comms.log.
		utils.getStasLog().close();
		assertFalse(old.exists());
		assertEquals("1", new String(Files.readAllBytes(new File(dayDir, "comms.bak1").toPath())));
		assertTrue(new File(dayDir, "comms.log").exists());
	}

	@Test
	public void log4jAppendersWriteIntoTheDayFolder() throws Exception {
		Properties p = new Properties();
		// Both appenders are given bare file names, and the test expects each file to be created
		// inside the day folder.
		p.setProperty("log4j.rootLogger", "INFO, R, D");
		p.setProperty("log4j.appender.R", RollingFileAppender.class.getName());
		p.setProperty("log4j.appender.R.File", "app.log");
		p.setProperty("log4j.appender.R.layout", "org.apache.log4j.PatternLayout");
		p.setProperty("log4j.appender.R.layout.ConversionPattern", "%p %m%n");
		p.setProperty("log4j.appender.D", DailyRollingFileAppender.class.getName());
		p.setProperty("log4j.appender.D.File", "daily.log");
		p.setProperty("log4j.appender.D.layout", "org.apache.log4j.PatternLayout");
		p.setProperty("log4j.appender.D.layout.ConversionPattern", "%p %m%n");
		PropertyConfigurator.configure(p);
		Logger.getLogger(LoggingTest.class).info("hi");
		for (String name : new String[] { "app.log", "daily.log" }) {
			assertEquals("INFO hi\n", new String(Files.readAllBytes(new File(dayDir, name).toPath())));
		}
	}

	@Test
	public void debugPrintsByLevel() {
		// The real System.err is kept and put back in the finally block, so later output prints
		// normally even if a Debug call throws.
		PrintStream err = System.err;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setErr(new PrintStream(text, true));
		try {
			// At WARNING level, warnings print and the DEBUG message "hidden" must not appear.
			Debug.resetLevel(Debug.WARNING);
			// A warning prints under its own level.
			Debug.MESSAGE("w1", new Exception(), Debug.WARNING);
			Debug.MESSAGE("w2", null, this, Debug.WARNING);
			Debug.MESSAGE("hidden", Debug.DEBUG);
			// A critical stop is reported as an error.
			Debug.CRITICALSTOP("stop", null, this);
		} finally {
			System.setErr(err);
		}
		String out = text.toString();
		// With no object given, the source is shown as " --unknown class-- ", and passing this
		// shows the test's class name.
		assertTrue(out.contains("[Warning] Message from  --unknown class-- \n[Message]  w1"));
		assertTrue(out.contains("[Warning] Message from " + getClass().getName() + "\n[Message]  w2"));
		assertFalse(out.contains("hidden"));
		assertTrue(out.contains("[ERROR] Message from " + getClass().getName() + "\n[Message]  stop"));
	}
}
