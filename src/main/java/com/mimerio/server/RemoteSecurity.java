package com.mimerio.server;

import com.mimerio.util.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Session encryption with the management server: the server sends an RSA public key, the client
 * answers with an AES session key wrapped in it, and both sides then stream AES/CTR, one
 * counter start per direction.
 */
public class RemoteSecurity {
	private static final String WRAP = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
	private static final String STREAM = "AES/CTR/NoPadding";
	private static final int IV_SIZE = 16;

	private static Logging logger = new Logging(RemoteSecurity.class);
	private static SecureRandom random = null;

	/**
	 * Makes encryption available when this Java has the ciphers it needs.
	 */
	public static synchronized void init() {
		try {
			Cipher.getInstance(WRAP);
			Cipher.getInstance(STREAM);
			random = new SecureRandom();
		} catch (GeneralSecurityException e) {
			logger.except("Session encryption is not available", e);
		}
	}

	public static synchronized boolean isInitialized() {
		return random != null;
	}

	public static KeyPair newKeyPair() throws IOException {
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(2048);
			return gen.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * @param bits the AES key size the server asked for.
	 */
	public static SessionKey newSessionKey(int bits) throws IOException {
		try {
			KeyGenerator gen = KeyGenerator.getInstance("AES");
			gen.init(bits, random);
			byte[] iv = new byte[IV_SIZE];
			random.nextBytes(iv);
			return new SessionKey(gen.generateKey().getEncoded(), iv);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The server side: the session key the client wrapped with our public key.
	 */
	public static SessionKey unwrap(PrivateKey key, byte[] wrapped) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance(WRAP);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] plain = cipher.doFinal(wrapped);
			return new SessionKey(Arrays.copyOf(plain, plain.length - IV_SIZE),
				Arrays.copyOfRange(plain, plain.length - IV_SIZE, plain.length));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public static class SessionKey {
		private final byte[] key;
		private final byte[] iv;

		private SessionKey(byte[] key, byte[] iv) {
			this.key = key;
			this.iv = iv;
		}

		/**
		 * @return the key and counter start, wrapped in the server's encoded public key.
		 */
		public byte[] wrap(byte[] publicKey) throws IOException {
			try {
				Cipher cipher = Cipher.getInstance(WRAP);
				cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
				byte[] plain = Arrays.copyOf(key, key.length + IV_SIZE);
				System.arraycopy(iv, 0, plain, key.length, IV_SIZE);
				return cipher.doFinal(plain);
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}

		/**
		 * @param clientToServer which direction the stream carries.
		 */
		public OutputStream encrypt(OutputStream out, boolean clientToServer) throws IOException {
			return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, clientToServer));
		}

		public InputStream decrypt(InputStream in, boolean clientToServer) throws IOException {
			return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, clientToServer));
		}

		private Cipher cipher(int mode, boolean clientToServer) throws IOException {
			try {
				byte[] start = iv.clone();
				if (!clientToServer) {
					start[0] ^= (byte) 0x80;
				}
				Cipher cipher = Cipher.getInstance(STREAM);
				cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(start));
				return cipher;
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
	}
}
