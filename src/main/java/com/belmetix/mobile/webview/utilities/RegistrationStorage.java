package com.belmetix.mobile.webview.utilities;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to store encrypted registration values in a properties file in the
 * application's private storage
 */
public class RegistrationStorage {
	public static final String DefaultKeystoreFilename = "belmetix_keys";

	private static final String HEX = "0123456789ABCDEF";

	private Properties keystore;

	private String keystoreFilename = DefaultKeystoreFilename;

	private String seed = "REPLACE_WITH_KEY_SEED";

	/**
	 * Construct an Safe-Storage object that preserves object context
	 * 
	 * @param context
	 *            The context to use for the application
	 */
	public RegistrationStorage(Context context) {
		// The file is read only once, here. Entries written to it later by another instance are
		// not seen until a new instance is built.
		setupKeystore(context);
	}

	/**
	 * Construct an SafeStorage object that preserves object context
	 * 
	 * @param context
	 *            The context to use for the application
	 */
	public RegistrationStorage(Context context, String storageFilename) {
		keystoreFilename = storageFilename;
		setupKeystore(context);
	}

	/**
	 * Internal helper method to append a byte as two hex characters
	 * 
	 * @param sb
	 *            the buffer to append to
	 * @param b
	 *            the byte to translate
	 */
	private static void appendHex(StringBuffer sb, byte b) {
		// Masking after the shift drops sign extension, so a negative byte still indexes HEX. For
		// example, 0xA5 (-91) shifts to -6, masks to 0xA, and gives "A5".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	/**
	 * Internal helper method to intialize the memory storage
	 * 
	 * @return void
	 */
	private void initializeKeystore() {
		keystore = new Properties();
	}

	/**
	 * Internal helper method to read the Keystore from persistent storage
	 * 
	 * @param context
	 *            The context to use for reading the storage
	 * @return void
	 */
	private void readKeystore(Context context) {
		InputStream in = null;
		try {
			in = context.openFileInput(keystoreFilename);
			if (in != null) {
				// The keystore is replaced only once the file has opened, so a missing file keeps
				// the empty one from setupKeystore.
				initializeKeystore();
				keystore.load(in);
			}
		} catch (FileNotFoundException e) {
			// A missing file is the normal state before the first commit and leaves the keystore
			// empty.
			Log.i("Belmetix SDK", "No storage file found");
		} catch (IOException e) {
			Log.e("Belmetix SDK", "Error reading storage", e);
		}
		// The stream is closed outside the try, so it is also closed when load throws after
		// opening.
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				Log.e("Belmetix SDK", "Error closing storage file", e);
			}
		}
	}

	/**
	 * Internal helper method to initialize the Properties object
	 * 
	 * @param context
	 *            The context to use for reading the storage
	 * @return void
	 */
	private void setupKeystore(Context context) {
		initializeKeystore();
		readKeystore(context);
	}

	/**
	 * Internal helper method to translate from hex to binary
	 * 
	 * @param s
	 *            the String of hex characters to translate
	 * @return the binary form the String
	 */
	private static byte[] toByte(String s) {
		// Two characters make one byte, and an odd final character is dropped. For example, "ABC"
		// gives one byte, 0xAB.
		int len = s.length() / 2;
		byte[] data = new byte[len];
		byte byteValue;
		for (int i = 0; i < len; i++) {
			// byteValue narrows 0..255 to -128..127, so "FF" becomes -1. A non-hex pair throws
			// NumberFormatException.
			byteValue = Integer.valueOf(s.substring(2 * i, 2 * i + 2), 16)
					.byteValue();
			data[i] = byteValue;
		}
		return data;
	}

	/**
	 * Internal helper method to translate from binary to hex
	 * 
	 * @param buf
	 *            the byte array to translate
	 * @return the hex form of the binary array
	 */
	private static String toHex(byte buf[]) {
		if (buf == null) {
			// A null buffer gives an empty string instead of an exception.
			return "";
		}
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	/**
	 * Internal helper method to write the keystore to the persistent properties
	 * file
	 * 
	 * @param context
	 *            The context to use for reading the storage
	 * @return boolean success
	 */
	private boolean writeKeystore(Context context) {
		boolean result = false;
		OutputStream out = null;
		try {
			out = context.openFileOutput(keystoreFilename, Context.MODE_PRIVATE);
			if (out != null) {
				// Even with an empty comment, store writes a comment line and a timestamp line,
				// which load skips.
				keystore.store(out, "");
				result = true;
			}
		} catch (FileNotFoundException notFound) {
			// If opening fails, an empty file is created so the retry in commit can open it. This
			// attempt still returns false.
			File file = new File(context.getFilesDir(), keystoreFilename);
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.e("Belmetix SDK", "Error creating storage file", e);
			}
		} catch (IOException e) {
			Log.e("Belmetix SDK", "Error opening storage file", e);
		}
		if (out != null) {
			try {
				out.close();
			} catch (IOException io) {
				Log.e("Belmetix SDK", "Error closing storage file", io);
			}
		}
		return result;
	}

	/**
	 * Internal helper method to encrypt/decrypt a string using a symmetric key
	 * algorithm
	 * 
	 * @param data
	 *            the string to encrypt/decrypt
	 * @param encrypt
	 *            a flag to determine which operation to perform (true=encrypt,
	 *            false=decrypt)
	 * @return the secure/plain text string, depending on encrypt flag
	 */
	private String transform(String data, boolean encrypt) throws Exception {

		// derive the key from the seed, so the same key comes back on every platform
		byte[] raw = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(this.seed.getBytes()), 16);
		// The AES key is the first 16 bytes of the seed's SHA-256 digest, which makes a 128-bit
		// key.
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

		// create a new Cipher object
		Cipher cipher = Cipher.getInstance("AES");

		// set for encrypt or decrypt based on flag
		cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
				skeySpec);

		// get either hex or bytes based on flag
		byte[] bytes = encrypt ? data.getBytes() : toByte(data);

		// encrypt or decrypt the bytes based on flag
		byte[] encrypted = cipher.doFinal(bytes);

		// return either hex or bytes based on flag
		return encrypt ? toHex(encrypted) : new String(encrypted);
	}

	/**
	 * Clears the persistent properties file
	 * 
	 * @param context
	 *            The context to use for reading the storage
	 * @return void
	 */
	public void clear(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		// The file is deleted at once, without waiting for commit.
		context.deleteFile(keystoreFilename);
		keystore = new Properties();
	}

	/**
	 * Method to write stored registration changes to storage Important writes
	 * the secure storage to persistent storage HALTs main thread execution
	 * until the write operation is completed
	 * 
	 * @param context
	 *            The context to use for reading the storage
	 * @return boolean success
	 */
	public boolean commit(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		// commit data, retrying once on failure
		if (writeKeystore(context) == false) {
			// The second attempt runs after writeKeystore may have created the missing file.
			return writeKeystore(context);
		}
		return true;
	}

	/**
	 * Helper method to decrypt a property value based on the object seed
	 * 
	 * @param value
	 *            the string value to decrypt
	 * @return String the decrypted string value
	 */
	protected String decrypt(String value) {
		try {
			// Any failure, including a null or non-hex value, yields null instead of an exception.
			return transform(value, false);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Helper method to encrypt a property value based on the object seed
	 * 
	 * @param value
	 *            the string value to encrypt
	 * @return String the encypted string value
	 */
	protected String encrypt(String value) {
		try {
			// A null return here makes put fail, because Properties rejects null values.
			return transform(value, true);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Retrieves a stored property value by property name The stored value is
	 * decrypted into clear text before returning
	 * 
	 * @param name
	 *            The name of the property to retrieve
	 * @return String the decrypted property value
	 */
	public String get(String name) {
		// An unknown name gives null: getProperty returns null, and decrypting null fails inside
		// decrypt.
		return decrypt(keystore.getProperty(name));
	}

	/**
	 * Says whether the keystore is still empty or not
	 * 
	 * @return boolean true if no property is stored
	 */
	public boolean isEmpty() {
		// This reflects memory, including puts and removes not yet committed.
		return keystore.isEmpty();
	}

	/**
	 * Retrieves a list of the names of all the stored properties
	 * 
	 * @return Set<String> an unordered, unique set of strings
	 */
	public Set<String> keys() {
		Set<String> set = new HashSet<String>();
		Enumeration<?> names = keystore.propertyNames();
		while (names.hasMoreElements()) {
			set.add((String) names.nextElement());
		}
		return set;
	}

	/**
	 * Adds a property to the key store
	 * 
	 * @param name
	 *            The name of the property to store
	 * @param value
	 *            The value of the property to store
	 * @return void
	 */
	public void put(String name, String value) {
		// Surrounding whitespace is removed before encryption, so get returns the trimmed text. A
		// null value throws. The change stays in memory until commit.
		keystore.setProperty(name, encrypt(value.trim()));
	}

	/**
	 * Removes a property from the key store
	 * 
	 * @param name
	 *            The name of the property to remove
	 * @return void
	 */
	public void remove(String name) {
		// The entry leaves only the in-memory keystore until commit writes the file.
		keystore.remove(name);
	}
}
