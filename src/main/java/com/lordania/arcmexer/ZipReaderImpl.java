/*
 * Reads zip entries one at a time from a forward-only stream by parsing each local file header and
 * turning it into a ZipArchiveEntry. Only the newest entry can be read. Its raw bytes stay in the
 * stream until getInputStream pulls them into memory, or until nextEntry skips them using
 * rawDataLeft. WinZip AES entries (method 99) are checked with a PBKDF2-HMAC-SHA1 verifier and
 * authentication code and then CTR-decrypted. Entries flagged with bit 0 use the traditional
 * key0/key1/key2 cipher. After decryption the data is returned as it is stored, or inflated.
 */
package com.lordania.arcmexer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementation of {@link ArchiveReader} that reads a zip stream
 * and is capable of handling encrypted zip entries.
 */
class ZipReaderImpl extends ArchiveReader {
	
	/**
	 * Identifies WinZip AES encryption in the encryption details of an entry.
	 */
	private final static int
		ALGORITHM_AES_1 = 1;
	
	/**
	 * The currently selected 'current entry'.
	 */
	private ZipArchiveEntry
		currentEntry = null;
	
	/**
	 * The underlying input stream.
	 */
	private final InputStream
		in;
	
	/**
	 * Any password that has been specifically set for the current entry.
	 */
	private char[]
		currentEntryPassword;
	
	/**
	 * Raw data (compressed and optionally encrypted) left in the current entry.
	 * This is skipped when moving on to the next entry.
	 */
	private long
		rawDataLeft;
			
	/*
	 *  Keys used with traditional (old ZIP) encryption (not used for AES)
	 */
	private int
		key0, key1, key2;
	
	/**
	 * Construct a new zip reader that reads from the given input stream.
	 * @param in
	 */
	ZipReaderImpl(InputStream in) {
		// The same stream goes to the base class and is also kept here, because every header and
		// data read in this class goes through it.
		super(in, ArchiveType.ZIP);
		this.in = in;
	}

	@Override
	public ArchiveEntry nextEntry() throws IOException, ArchiveFormatException {
		return goToNextEntry();
	}

	/**
	 * Stream position must be at the end of the previous entry's data, so leftover raw data and
	 * any trailing data descriptor are consumed before the next 4-byte signature is read. A
	 * signature other than the local header one (for example the central directory) ends iteration
	 * with null.
	 */
	private ZipArchiveEntry goToNextEntry() throws IOException, ArchiveFormatException {
		if (rawDataLeft > 0) {
			skipFully(in, rawDataLeft);
		}
		// An entry flagged with a data descriptor is followed by one, whose signature is optional
		if (currentEntry != null && (currentEntry.flags & 8) == 8) {
			// Descriptor is 12 bytes (CRC and two 32-bit sizes), optionally preceded by the
			// signature: if the first 4 bytes match it, 12 more are skipped, otherwise those 4
			// bytes were the CRC and 8 remain.
			ByteBuffer dd = ByteBuffer.wrap(readFully(in, 4));
			dd.order(getEndianness());
			skipFully(in, (dd.getInt() == 0x08074b50) ? 12 : 8);
		}
		ByteBuffer bb = ByteBuffer.wrap(readFully(in, 4));
		bb.order(getEndianness());
		if (bb.getInt() != 0x04034b50) {
			// Not a local file header
			return null;			
		}
		// The 26 fixed bytes that follow the signature, decoded in order with the little-endian
		// default.
		bb = ByteBuffer.wrap(readFully(in, 26));
		bb.order(getEndianness());
		// version needed to extract
		bb.getShort();
		// Every field is masked to an unsigned value, so a size of 0xFFFFFFFF becomes 4294967295
		// rather than -1.
		int flags = bb.getShort() & 0xffff;
		int compressionMethod = bb.getShort() & 0xffff;
		int lastModifiedTime = bb.getShort() & 0xffff;
		int lastModifiedDate = bb.getShort() & 0xffff;
		// CRC-32
		bb.getInt();
		long compressedSize = bb.getInt() & 0xffffffffL;
		long uncompressedSize = bb.getInt() & 0xffffffffL;
		int filenameLength = bb.getShort() & 0xffff;
		int extraFieldsLength = bb.getShort() & 0xffff;
		
		// With no configured encoding, the String constructor falls back to the platform default
		// charset.
		Charset enc = getDefaultFilenameEncoding();
		String filename = (enc == null) ? new String(readFully(in, filenameLength)) : new String(readFully(in, filenameLength), enc);
		
		byte[] extraFields = readFully(in, extraFieldsLength);
		
		EncryptionDetails ec;
		
		// After the header, an AES entry holds an 8-byte salt and a 2-byte password verifier, then
		// the ciphertext, then a 10-byte authentication code.
		if (compressionMethod == 99) {
			// AES encrypted entry.
			byte[] salt = readFully(in, 8);
			ByteBuffer verifierBuffer = ByteBuffer.wrap(readFully(in, 2));
			verifierBuffer.order(getEndianness());
			
			// We're going to parse the extra field, which will tell us the actual compression
			// method used.
			bb = ByteBuffer.wrap(extraFields);
			bb.order(getEndianness());
			// The real compression method is read at byte offset 9 of the extra data, so the AES
			// extra record must be the first extra field.
			compressionMethod = bb.getShort(9) & 0xffff;
			
			// The verifier is kept as an unsigned 16-bit value so it can be compared with the
			// derived checksum in getInputStreamFor and isProbablyCorrectPassword.
			ec = new EncryptionDetails(salt, verifierBuffer.getShort() & 0xffff, ALGORITHM_AES_1);
			
			// The salt and password verifier (10 bytes) have already been read
			rawDataLeft = compressedSize - 10;
		}
		else {
			// don't read the data yet			
			rawDataLeft = compressedSize;			
			ec = null;
		}
		
		// Remove any explicitly-set password: we only want to use it for this entry
		currentEntryPassword = null;
		
		// The same value serves as both access and modification time, because the local header
		// holds only one timestamp.
		Date lastModified = convertLastModifiedDateTime(lastModifiedDate, lastModifiedTime);
		
		currentEntry = new ZipArchiveEntry(
				filename,
				compressedSize,
				uncompressedSize,
				lastModified,
				lastModified,
				ec,
				compressionMethod,
				flags
				);
		return currentEntry;
	}
	
	/**
	 * Unpacks the packed date and time words of the zip header. Month is stored from 1, so a field
	 * of 3 becomes Calendar month 2. Seconds are stored halved, so a field of 10 gives 20 seconds.
	 */
	private Date convertLastModifiedDateTime(int lastModifiedDate, int lastModifiedTime) {
		// Milliseconds are not cleared, so they keep the value from the moment the Calendar was
		// created.
		Calendar lastModified = Calendar.getInstance(getDefaultLocale());
		lastModified.set(
				1980 + ((lastModifiedDate >> 9) & 0x7f),
				((lastModifiedDate >> 5) & 0xf) - 1,
				lastModifiedDate & 0x1f,
				(lastModifiedTime >> 11) & 0x1f,
				(lastModifiedTime >> 5) & 0x3f,
				(lastModifiedTime & 0x1f) * 2
				);
		return lastModified.getTime();
	}
	
	/**
	 * Reads the whole entry into memory, so it can be called only once per entry and only before
	 * nextEntry. A second call finds the data already consumed.
	 */
	private InputStream getInputStreamFor(ZipArchiveEntry zae) throws IOException {
		try {
			checkCurrentEntry(zae);
			
			// Get the compressed (but perhaps still encrypted) raw data into memory.
			
			long size = zae.getCompressedLength();
			// Sizes above Integer.MAX_VALUE cannot fit in one byte array.
			if (size > Integer.MAX_VALUE) {
				throw new IOException("Entry too big");
			}

			byte[] compressedData;
			
			if (zae.encryption != null) {				
				// For an AES entry, size still counts the 10 bytes of salt and verifier already
				// read, so the ciphertext is size - 20 and the last 10 bytes are the
				// authentication code.
				byte[] rawData = readFully(in, (int)size - 20);
				byte[] authCode = readFully(in, 10);			
				rawDataLeft = 0;
				char[] pw = currentEntryPassword;
				if (pw == null) {
					pw = getDefaultPassword();
				}
				if (pw == null) {
					throw new IOException("Password not set");
				}
					
				// Password characters are turned into bytes one per character, as ISO-8859-1.
				byte[] pwBytes = new String(pw).getBytes("ISO-8859-1");
	
				// Derive the encryption key & password checksum using PBKDF2-HMAC-SHA1
				
				ByteBuffer keyAndChecksum = ByteBuffer.allocate(40);
				keyAndChecksum.order(getEndianness());
				// Mac.doFinal resets the Mac, so this single instance, keyed once with the
				// password, can be reused for all 1000 rounds of both blocks.
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(new SecretKeySpec(pwBytes, "HmacSHA1"));
				// Two 20-byte PBKDF2 blocks fill the 40-byte buffer: bytes 0-15 are the AES key,
				// 16-31 the HMAC secret, 32-33 the verifier, and the last 6 are unused.
				keyAndChecksum.put(pbkdf2Block(mac, pwBytes, zae.encryption.salt, 1));
				keyAndChecksum.put(pbkdf2Block(mac, pwBytes, zae.encryption.salt, 2));
				((Buffer) keyAndChecksum).position(0);
				
				byte[] key = new byte[16];
				keyAndChecksum.get(key);
				
				// The second 16-byte slice is used for HMAC-SHA1 MAC authentication
				// of the encrypted data.
				byte[] modificationSecret = new byte[16];
				keyAndChecksum.get(modificationSecret);

				// A mismatch stops here with IncorrectPasswordException, before any HMAC or AES
				// work is done.
				int checksum = keyAndChecksum.getShort() & 0xffff;				
				if (checksum != zae.encryption.verifier) {
					throw new IncorrectPasswordException();
				}
				
				Mac authMac = Mac.getInstance("HmacSHA1");
				authMac.init(new SecretKeySpec(modificationSecret, "HmacSHA1"));
				// The HMAC covers the ciphertext, not the plaintext, and only its first 10 bytes
				// are compared, using a constant-time check.
				byte[] expectedAuthCode = Arrays.copyOf(authMac.doFinal(rawData), 10);
				if (!MessageDigest.isEqual(expectedAuthCode, authCode)) {
					rawDataLeft = 0;
					throw new IOException("Authentication code mismatch");
				}
				
				// now, decrypt using AES and then uncompress
				compressedData = decryptAes(rawData, key);
			}
			else {
				// Data is either not encrypted at all or encrypted using the traditional
				// zip algorithm
				byte[] rawCompressedData = readFully(in, (int)size);
				rawDataLeft = 0;
				// Flag bit 0 marks traditional encryption. The 12-byte header it adds is removed
				// by decryptLegacy.
				if ((zae.flags & 1) == 1) {
					char[] pw = currentEntryPassword;
					if (pw == null) {
						pw = getDefaultPassword();
					}
					if (pw == null) {
						throw new IOException("Password not set");
					}					
					compressedData = decryptLegacy(rawCompressedData, new String(pw).getBytes("ISO-8859-1"));
				}
				else {
					compressedData = rawCompressedData;
				}
			}
			
			// All raw bytes have now been read on every path, so nextEntry must not skip anything
			// more for this entry.
			rawDataLeft = 0;
			
			switch (zae.compressionMethod) {
			
			// Store
			case 0:
				return new ByteArrayInputStream(compressedData);
				
			// Deflate
			case 8:			
				// Passing true selects raw deflate data with no zlib header or trailer, which is
				// how zip stores it.
				Inflater inf = new Inflater(true);
				return new LimitedInputStream(new InflaterInputStream(new ByteArrayInputStream(compressedData), inf, 2048), zae.getUncompressedLength());
				
			default:
				throw new IOException("Unhandled compression method " + zae.compressionMethod);
			}			
		}
		catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		}
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
	
	private void setPasswordFor(ZipArchiveEntry zae, char[] password) {
		checkCurrentEntry(zae);
		this.currentEntryPassword = password;
	}
	
	/**
	 * Each nextEntry call replaces currentEntry, so older entry objects fail here rather than
	 * reading the wrong entry's bytes.
	 */
	private void checkCurrentEntry(ZipArchiveEntry zae) {
		if (zae != currentEntry) {
			throw new IllegalStateException("Not the current entry being read from this archive");
		}
	}
	
	/**
	 * When the base class gives no byte order, little-endian is used, as the zip format requires.
	 */
	@Override
	ByteOrder getEndianness() {
		ByteOrder bo = super.getEndianness();
		return (bo == null) ? ByteOrder.LITTLE_ENDIAN : bo;
	}
	
	/**
	 * Key derivation algorithm from PBKDF2 used by Zip AES encryption.  From RFC2898.
	 */
	private static byte[] pbkdf2Block(Mac mac, byte[] key, byte[] salt, int blockIndex) {
		// Block input is the salt followed by the 1-based block index as a big-endian int. Each of
		// the 1000 rounds HMACs the previous output and XORs it into the 20-byte result.
		ByteBuffer tmp = ByteBuffer.allocate(salt.length + 4);
		tmp.order(ByteOrder.BIG_ENDIAN);
		tmp.put(salt);
		tmp.putInt(blockIndex);
		byte[] res = new byte[20];
		byte[] u = tmp.array();
		for (int i = 0; i < 1000; i++) {
			u = mac.doFinal(u);
			xor(res, u);
		}
		return res;
	}
	
	private static void xor(byte[] dest, byte[] src) {
		// Only dest.length bytes are combined, so src must be at least that long. Here both are
		// 20-byte SHA-1 outputs.
		for (int i = dest.length - 1; i >= 0; i--) {
			dest[i] ^= src[i];
		}
	}
	
	/**
	 * CTR decrypt using the given key and raw data.
	 */
	private byte[] decryptAes(byte[] rawData, byte[] key) {
		try {
			// Number of 16-byte keystream blocks, rounded up. For 33 bytes of data, n is 3 and
			// only 1 byte of the last block is used.
			int n = (rawData.length + 15) / 16;
			
			// The counter stream is produced with AES in ECB mode and XORed with the
			// ciphertext here
			ByteBuffer counter = ByteBuffer.allocate(16);
			// The counter starts at 1 and is written little-endian into the low 8 bytes. The high
			// 8 bytes stay zero.
			counter.order(ByteOrder.LITTLE_ENDIAN);
			byte[] res = new byte[rawData.length];
			
			Cipher cip = Cipher.getInstance("AES/ECB/NOPADDING");
			cip.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			
			byte[] cipherBlock = new byte[16];
			byte[] tmp = counter.array();
			int resLen = res.length;
			int resOffset = 0;
			for (int i = 0; i < n; i++) {
				// Each block is encrypted on its own with ECB, with no padding, so update always
				// yields exactly 16 bytes of keystream.
				counter.putLong(0, i + 1);
				
				// there shouldn't be any padding: we've already presented an integral number of
				// blocks
				int written = cip.update(tmp, 0, 16, cipherBlock);
				if (written != 16) {
					throw new RuntimeException("Unexpected: cipher wrote " + written);					
				}
				
				// Limits the last block so that the output is exactly as long as the input.
				int thisLen = Math.min(16, resLen - resOffset);
				for (int j = 0; j < thisLen; j++) {
					res[resOffset] = (byte)((cipherBlock[j] & 0xff) ^ (rawData[resOffset] & 0xff));
					resOffset++;
				}
			}
			
			return res;
		}
		catch (ShortBufferException e) {
			throw new RuntimeException(e);
		}
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		catch (NoSuchPaddingException e) {
			throw new RuntimeException(e);
		}
		catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The keys are reset from fixed starting values and then mixed with each password byte. The
	 * first 12 bytes are decrypted only to advance the keys and are then dropped. Each plaintext
	 * byte goes back into updateKeys, so the bytes must be handled in order. Input shorter than 12
	 * bytes makes the indexing throw.
	 */
	private byte[] decryptLegacy(byte[] encr, byte[] pw) {
		// init vars
		key0 = 0x12345678;
		key1 = 0x23456789;
		key2 = 0x34567890;
		
		// init keys
		for(int i = 0; i < pw.length; i++) {
			updateKeys(pw[i]);
		}
		
		// decrypt first bytes
		for(int i = 0; i < 12; i++) {
			updateKeys((byte)((encr[i] & 0xff) ^ decryptByte()));
		}

		// decrypt actual encrypted data
		byte[] plainData = new byte[encr.length - 12];
		int n = 0;
		for(int i = 12; i < encr.length; i++) {
			byte encryptedByte = encr[i];
			byte b = (byte)((encryptedByte & 0xff)^ decryptByte());
			updateKeys(b);
			plainData[n++] = b;
		}
		return plainData;
	}

	private int decryptByte() {
		// Only the low 16 bits of key2 feed the keystream byte. Setting bit 1 keeps tmp from being
		// 0.
		int tmp = (key2 | 2) & 0xffff;
		return ((tmp * (tmp ^ 1)) >>> 8) & 0xff;
	}

	/**
	 * Each byte updates the three keys in a chain: key0 through the CRC, key1 from key0's low byte
	 * via a multiply-add, then key2 from key1's top byte.
	 */
	private void updateKeys(byte b) {
		key0 = crc32(key0, b);
		key1 += (key0 & 0xff);
		key1 = key1 * 134775813 + 1;
		key2 = crc32(key2, (byte)(key1 >>> 24));
	}
	
	/**
	 * Table-driven CRC-32 step for one byte, without the initial or final inversion.
	 */
	private int crc32(int crc32, byte b) {
		return (((crc32) >>> 8) ^ crcTable[(crc32 ^ b) & 0xff]);
	}
	
	/**
	 * Builds the standard reflected CRC-32 table with the polynomial 0xedb88320, eight shift steps
	 * per entry.
	 */
	private static int[] createCRCTable() {
		int[] table = new int[256];
		
		for(int i = 0; i < 256; i++) {
			int n = i;
			for(int j = 7; j >= 0; j--) {
				if (((n & 1) == 1)) {
					n = (n >>> 1) ^ 0xedb88320;
				}
				else {
					n = (n >>> 1);
				}
				
				table[i] = n;
			}
		}
		
		return table;
	}
	
	/**
	 * Declared after the methods that use it, but static initialization fills it before any
	 * instance exists.
	 */
	private final static int[] crcTable = createCRCTable();
	
	private class ZipArchiveEntry extends ArchiveEntry {
		
		private final EncryptionDetails
			encryption;
		private int
			compressionMethod,
			flags;
		private ZipArchiveEntry(String filename, long compressedLength, long uncompressedLength, Date accessTime, Date modificationTime, EncryptionDetails encryption, int compressionMethod, int flags) {
			super(ZipReaderImpl.this, filename, compressedLength, uncompressedLength, accessTime, modificationTime);
			this.encryption = encryption;
			this.compressionMethod = compressionMethod;
			this.flags = flags;

		}
		@Override
		public InputStream getInputStream() throws IOException {
			return getInputStreamFor(this);			
		}
		
		@Override
		public boolean isEncrypted() {
			// Covers both schemes: AES details are present for method 99, and flag bit 0 marks the
			// traditional cipher.
			return (encryption != null) || ((flags & 1) == 1);
		}
		
		@Override
		public boolean isProbablyCorrectPassword(char[] password) {
			// Without AES details there is no verifier to check, so traditional entries always
			// return false.
			if (encryption == null) {
				return false;
			}
			try {
				byte[] pwBytes = new String(password).getBytes("ISO-8859-1");

				ByteBuffer keyAndChecksum = ByteBuffer.allocate(40);
				keyAndChecksum.order(getEndianness());
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(new SecretKeySpec(pwBytes, "HmacSHA1"));
				// Only the second PBKDF2 block is computed. Offset 12 within it is offset 32 of
				// the full 40 bytes, where the verifier sits. With 2 verifier bytes, a wrong
				// password can still match.
				keyAndChecksum.put(pbkdf2Block(mac, pwBytes, encryption.salt, 2));
				((Buffer) keyAndChecksum).position(0);
				
				int checksum = keyAndChecksum.getShort(12) & 0xffff;				
				return checksum == encryption.verifier;
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		@Override
		public void setPassword(char[] password) {
			setPasswordFor(this, password);
		}
		
	}
	
	/**
	 * Holds the per-entry values read just before the AES ciphertext: the salt, the 16-bit
	 * verifier and an algorithm id.
	 */
	private static class EncryptionDetails {
		
		private final byte[]
			salt;
		
		// Two bytes taken from the result of PBKDF2 to test the password
		private final int
			verifier;
		
		private final int
			algorithm;
		
		private EncryptionDetails(byte[] salt, int verifier, int algorithm) {
			this.salt = salt;
			this.verifier = verifier;
			this.algorithm = algorithm;
		}
	}
}
