package com.peltalor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads a file backwards in 2048-byte blocks, returning text from the end of the file toward the
 * start.
 */
public class ReverseFileReader {

	private static final int BUFFER_LEN = 2048;

	private ByteBuffer buffer;
	private FileChannel channel;

	public ReverseFileReader(File file) {
		try {
			FileInputStream inStream = new FileInputStream(file);
			channel = inStream.getChannel();
		} catch (FileNotFoundException e) {
			// A missing file is reported as an IllegalArgumentException.
			throw new IllegalArgumentException("File does not exist");
		}

	}

	public String readLine() throws IOException {
		if (channel.size() == 0) {
			return null;
		} else {
			if (buffer == null) {
				buffer = ByteBuffer.allocate(BUFFER_LEN);
				// The first call starts reading from the last 2048 bytes.
				channel.position(channel.size() - BUFFER_LEN);
			}

			boolean done = false;
			String result = "";
			while (!done) {
				long originalPosition = channel.position(); // Remember the
															// original
															// position in file
				channel.read(buffer);
				// Seek back again................
				channel.position(originalPosition - BUFFER_LEN);

				// Bytes are decoded with the platform default charset.
				String contents = new String(buffer.array());
				// The search starts before the last character, so a trailing newline does not end
				// the line straight away.
				int index = contents.lastIndexOf("\n", contents.length() - 2);
				if (index >= 0) {
					result = contents.substring(index + 1) + result;
					done = true;
				} else {
					result = contents + result;
				}
			}

			return result;
		}
	}

	public void close() throws IOException {
		channel.close();
	}
}
