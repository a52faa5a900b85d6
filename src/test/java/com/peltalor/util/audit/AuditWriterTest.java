/*
 * Pushes audit records through the writer and checks the files under the logs directory of the
 * application directory set before the class runs. Each record must be on disk at once, encrypted
 * after a 16-byte prefix. A very large record must move later records into a second numbered file.
 */
package com.peltalor.util.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class AuditWriterTest {

	@BeforeClass
	public static void useAppDirUnderTarget() {
		// The directory is deleted first, so the day folder listed below is the only one and holds
		// no earlier files.
		File app = new File("target/audit-app").getAbsoluteFile();
		Utils.deleteDirectory(app);
		System.setProperty("APPLICATION.DIR", app.getPath());
	}

	@Test
	public void trailIsEncryptedFlushedAndRolledOver() throws Exception {
		AuditWriter.push("user", "login", "ok");
		String content = AuditWriter.getLatestAuditContent();
		assertTrue(content, content.matches("\\d\\d:\\d\\d:\\d\\d:\\d{3}\tuser\tlogin\tok\n"));

		File[] days = new File(System.getProperty("APPLICATION.DIR"), "logs").listFiles();
		File file = new File(days[0], "promark[1].audit");
		assertTrue(AuditWriter.isLatestAuditOutputFile(file));
		// Every byte is in the file at once (after the 16-byte vector), and none is plain text.
		byte[] bytes = Files.readAllBytes(file.toPath());
		// A record such as "12:00:00:000\tuser\tlogin\tok\n" has 27 chars, so the file must be 16
		// + 27 = 43 bytes.
		assertEquals(16 + content.length(), bytes.length);
		assertFalse(new String(bytes, "ISO-8859-1").contains("login"));

		// Two million chars go into one record, and the test expects "next" to land in the second
		// file, where the login record no longer appears.
		char[] big = new char[2 * 1024 * 1024];
		Arrays.fill(big, 'x');
		AuditWriter.push(new String(big));
		AuditWriter.push("next");
		assertTrue(AuditWriter.isLatestAuditOutputFile(new File(days[0], "promark[2].audit")));
		assertTrue(AuditWriter.getLatestAuditContent().endsWith("\tnext\n"));
		assertFalse(AuditWriter.getLatestAuditContent().contains("login"));
	}
}
