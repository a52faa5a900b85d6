package com.peltalor.util.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts everything written to it before it reaches the stream it was given.
 * <p>
 * The cipher is AES with a 128-bit key in counter mode (AES/CTR/NoPadding), with the fixed key
 * KEY below. Each stream starts with a random 16-byte initialisation vector, written unencrypted,
 * followed by the encrypted bytes. Counter mode is a stream mode: every byte written is encrypted
 * at once, so flush() puts all bytes written so far into the underlying stream.
 */
public class EncryptOutputStream extends FilterOutputStream
{
	private static final String TRANSFORMATION = "AES/CTR/NoPadding";

	private static final byte[] KEY = { 0x3b, 0x71, (byte) 0xa4, 0x19, 0x6e, (byte) 0xd2, 0x05, (byte) 0x8f,
			0x47, (byte) 0xc3, 0x2a, (byte) 0x90, 0x5d, 0x14, (byte) 0xe8, 0x66 };

	/**
	 * Writes the initialisation vector to out at once.
	 * 
	 * @throws IOException
	 *             if the vector cannot be written or the cipher is not available
	 */
	public EncryptOutputStream(OutputStream out) throws IOException
	{
		super(out);
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		try
		{
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
			out.write(iv);
			this.out = new CipherOutputStream(out, cipher);
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(TRANSFORMATION + " is not available", e);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
	}
}
