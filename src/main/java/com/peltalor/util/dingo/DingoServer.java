package com.peltalor.util.dingo;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Pushes message list entries to every connected client as length-prefixed frames.
 */
public abstract class DingoServer implements MessageListListener {

	protected int port;
	protected MessageList dingoItems;
	protected ArrayList<Socket> clients = new ArrayList<Socket>();
	private byte[] outBuffer = new byte[2 + 0xFFFF];

	public abstract void startServer() throws IOException;

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public void messageAdded(int index) {
		// Sends every entry from index to the end, so several added entries go out in order.
		for (int i = index; i < dingoItems.size(); i++) {
			sendToAll(dingoItems.get(i));
		}
	}

	protected void sendData(Socket socket, String message) {
		try {
			OutputStream rawOut = socket.getOutputStream();
			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);

			// Frame layout is a two-byte big-endian length, then the message bytes. Example:
			// length 300 gives 0x01, 0x2C.
			byte[] bytes = message.getBytes();
			int msgLength = bytes.length;
			System.arraycopy(bytes, 0, outBuffer, 2, msgLength);
			outBuffer[0] = (byte) ((msgLength >> 8) & 0xFF);
			outBuffer[1] = (byte) (msgLength & 0xFF);

			DataOutputStream out = new DataOutputStream(buffOut);
			out.write(outBuffer, 0, msgLength + 2);
			out.flush();
		} catch (IOException e) {
			// A failed write is printed and the client socket is closed.
			e.printStackTrace();
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		} catch (Exception e) {
			// Other send failures are printed and the client is kept.
			e.printStackTrace();
		}
	}

	private void sendToAll(String message) {
		ArrayList<Socket> toRemove = new ArrayList<Socket>();
		for (Socket socket : clients) {
			// Closed sockets are collected and removed after the loop, so the list is not
			// changed while it is being iterated.
			if(socket.isClosed()) {
				toRemove.add(socket);
			}else {
				sendData(socket, message);
				if (socket.isClosed()) {
					toRemove.add(socket);
				}
			}
		}
		clients.removeAll(toRemove);
	}
}
