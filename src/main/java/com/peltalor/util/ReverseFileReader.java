package com.peltalor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads a file backwards in 2048-byte blocks, returning its lines from the end of the file toward
 * the start, each with its newline, then null.
 */
public class ReverseFileReader {

	private static final int BUFFER_LEN = 2048;

	private ByteBuffer buffer;
	private FileChannel channel;
	/** Offset in the file of the first byte held in pending */
	private long position;
	/** Text read from the file but not yet returned */
	private String pending = "";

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
		if (buffer == null) {
			buffer = ByteBuffer.allocate(BUFFER_LEN);
			// The first call starts from the end of the file.
			position = channel.size();
		}
		if (position == 0 && pending.length() == 0) {
			return null;
		}
		// The search starts before the last character, so a trailing newline does not end
		// the line straight away. Blocks are read backwards until a newline is found or the
		// start of the file is reached.
		int index;
		while ((index = pending.lastIndexOf("\n", pending.length() - 2)) < 0 && position > 0) {
			int length = (int) Math.min(BUFFER_LEN, position);
			position -= length;
			buffer.clear();
			buffer.limit(length);
			channel.read(buffer, position);
			// Bytes are decoded with the platform default charset.
			pending = new String(buffer.array(), 0, buffer.position()) + pending;
		}
		// The text before the newline is kept for the next call.
		String result = pending.substring(index + 1);
		pending = pending.substring(0, index + 1);
		return result;
	}

	public void close() throws IOException {
		channel.close();
	}
}
