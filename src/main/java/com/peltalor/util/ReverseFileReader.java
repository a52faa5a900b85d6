package com.peltalor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * Reads a file backwards in 2048-byte blocks, returning its lines from the end of the file toward
 * the start, each with its newline, then null.
 */
public class ReverseFileReader {

	private static final int BUFFER_LEN = 2048;

	private ByteBuffer buffer;
	private FileChannel channel;
	/** Offset in the file of the first byte held in carry, or in pending when carry is empty */
	private long position;
	/** Text read from the file but not yet returned */
	private String pending = "";
	/** Bytes read from the file but not yet decoded, which come just before pending */
	private byte[] carry = new byte[0];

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
			// Bytes are decoded with the platform default charset, from the first newline of the
			// block on; bytes before it may begin mid-character and wait for the next block.
			byte[] bytes = new byte[buffer.position() + carry.length];
			System.arraycopy(buffer.array(), 0, bytes, 0, buffer.position());
			System.arraycopy(carry, 0, bytes, buffer.position(), carry.length);
			int start = 0;
			while (position > 0 && start < bytes.length && bytes[start] != '\n') {
				start++;
			}
			carry = Arrays.copyOfRange(bytes, 0, start);
			pending = new String(bytes, start, bytes.length - start) + pending;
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
