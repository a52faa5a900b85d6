/*
 * Tests MessageLogger's records. A record is written only after logging is enabled for its
 * logger's name. Each record is a text header with sequence, time, tag and body length in bytes,
 * followed by the body, and read parses records back from a stream even when they arrive in
 * pieces. Further tests cover the size limit and its single alert, saving logger levels to
 * preferences, copying a header, the string-array editor, and MessageList sending length-prefixed
 * frames to a socket client.
 */
package com.peltalor.util.dingo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;
import com.peltalor.util.dingo.MessageLogger.LogMessageTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.Test;

public class MessageLoggerTest {

	@Test
	public void recordsAreWrittenOnlyWhenEnabledAndReadBack() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MessageLogger ml = new MessageLogger(out, "orders");
		// Logging for orders is not enabled yet, so nothing reaches the stream.
		ml.log("off", LogMessageTag.INFO);
		assertEquals(0, out.size());

		MessageLogger.enableLogging("orders", true);
		// The second body has non-ASCII characters, so its byte length is larger than its
		// character count.
		String[] bodies = { "hello world", "caf\u00e9 \u00a35", "bad" };
		ml.log(bodies[0], LogMessageTag.SENT_MESSAGE);
		ml.log(bodies[1], LogMessageTag.RECEIVED_MESSAGE);
		ml.logError(bodies[2]);
		LogMessageTag[] tags = { LogMessageTag.SENT_MESSAGE, LogMessageTag.RECEIVED_MESSAGE, LogMessageTag.ERROR };

		// The length field counts bytes, so the record after a non-ASCII one still reads.
		InputStream in = new ByteArrayInputStream(out.toByteArray());
		byte[] buffer = new byte[100];
		for (int i = 0; i < bodies.length; i++) {
			DingoLogHeader header = MessageLogger.read(buffer, 0, in);
			// The expected text is encoded and decoded with the default charset, the same way
			// buffer is read.
			assertEquals(new String(bodies[i].getBytes()), new String(buffer, 0, header.getLen()));
			assertEquals(tags[i], header.getTag());
			assertNotNull(header.getTimeStamp());
			// The constant gives the width of the time stamp.
			assertEquals(MessageLogger.LOG_TIME_FORMAT_STRING_LENGTH, header.getLogTime().length());
		}
		// A single line with sequence 7, tag user, length 2 and body ok.
		DingoLogHeader parsed = MessageLogger.parseLine("7:2024-01-02 03:04:05.678:user:2:ok\n");
		assertEquals(7, parsed.getSequence());
		assertEquals(LogMessageTag.USER, parsed.getTag());
	}

	@Test
	public void recordArrivingInTwoPartsIsReadWhole() throws Exception {
		// The first record's header is 34 bytes, so a split at 40 leaves six body bytes in the
		// first part.
		byte[] records = "1:2024-01-02 03:04:05.678:sent:11:hello world\n2:2024-01-02 03:04:05.679:recd:3:bye\n".getBytes();
		// The first part ends inside the first body, so one read call returns only "hello ".
		InputStream in = new SequenceInputStream(new ByteArrayInputStream(records, 0, 40),
				new ByteArrayInputStream(records, 40, records.length - 40));
		byte[] buffer = new byte[100];
		// read has to keep reading until all 11 body bytes are in buffer.
		assertEquals("hello world", new String(buffer, 0, MessageLogger.read(buffer, 0, in).getLen()));
		DingoLogHeader second = MessageLogger.read(buffer, 0, in);
		assertEquals(2, second.getSequence());
		assertEquals("bye", new String(buffer, 0, second.getLen()));
	}

	@Test
	public void sizeLimitAlertsOnceAndLevelsAreSaved() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MessageLogger ml = new MessageLogger(out, "big");
		MessageLogger.enableLogging("big", true);
		// The limit is set to 1; one body of 1024 * 1024 characters is enough to reach it.
		MessageLogger.setMaxLogSize(1);
		char[] megabyte = new char[1024 * 1024];
		Arrays.fill(megabyte, 'x');
		ml.log(new String(megabyte), LogMessageTag.INFO);
		assertTrue(ml.isLimitReached());
		// Later logs write nothing more and post no second alert; the stream ends with the limit
		// text right after the last x.
		ml.log("more", LogMessageTag.INFO);
		ml.log("more", LogMessageTag.INFO);
		ml.close();
		assertTrue(out.toString().endsWith("x\nFILE LIMIT REACHED"));
		// Exactly one alert for three logs, and it names the logger.
		assertEquals(1, MessageHandler.getMessageHandler().getMessages().getSize());
		Message alert = (Message) MessageHandler.getMessageHandler().getMessages().getElementAt(0);
		assertTrue(alert.getMessageText().contains("big"));

		Preferences prefs = Preferences.userRoot().node("dingo-test");
		// big is stored as 1 under its name, and the size limit as 1 under LOG_SIZE_KEY.
		MessageLogger.saveLoggers(prefs);
		assertEquals(1, prefs.getInt("big", 0));
		assertEquals(1, prefs.getInt(MessageLogger.LOG_SIZE_KEY, 0));
	}

	@Test
	public void headerCopyKeepsTextWithoutTimeStamp() {
		// A header whose time text does not parse is copied, not refused.
		DingoLogHeader header = new DingoLogHeader(3L, 5, "", LogMessageTag.INFO);
		// The empty time text gives the copy a null time stamp, while the sequence is kept.
		DingoLogHeader copy = new DingoLogHeader(header);
		assertNull(copy.getTimeStamp());
		assertEquals(3, copy.getSequence());
	}

	@Test
	public void stringArrayEditorReadsBackTheValuesItShows() {
		DingoStringArrayComponent field = new DingoStringArrayComponent();
		field.setDisplayValue(new String[] { "a", "b" });
		assertArrayEquals(new String[] { "a", "b" }, (String[]) field.getDisplayValue());
	}

	@Test
	public void messageListPushesFramesToClients() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
			final MessageList list = new MessageList();
			final Socket accepted = server.accept();
			// Replaces startServer with a direct setup: the accepted socket becomes the only
			// client and list the item source, so no listening thread is started.
			DingoServer dingoServer = new DingoServer() {
				@Override
				public void startServer() {
					clients.add(accepted);
					dingoItems = list;
				}
			};
			dingoServer.startServer();
			// The server listens to the list, so each add sends a frame.
			list.addMessageListListener(dingoServer);
			list.add("abc");
			// The frame length counts the bytes sent.
			list.add("\u00e9t\u00e9");
			// 30000 bytes: more than 19998, within the two-byte length.
			char[] text = new char[30000];
			Arrays.fill(text, 'x');
			list.add(new String(text));
			// A 5 s read timeout stops a frame that never arrives from hanging the test.
			client.setSoTimeout(5000);
			DataInputStream in = new DataInputStream(client.getInputStream());
			for (String s : new String[] { "abc", "\u00e9t\u00e9", new String(text) }) {
				byte[] expected = s.getBytes();
				// Each frame is an unsigned 16-bit length followed by that many bytes in the
				// default charset.
				assertEquals(expected.length, in.readUnsignedShort());
				byte[] read = new byte[expected.length];
				in.readFully(read);
				assertEquals(s, new String(read));
			}
			// accepted is not managed by the try-with-resources, so it is closed here.
			accepted.close();
		}
	}
}
