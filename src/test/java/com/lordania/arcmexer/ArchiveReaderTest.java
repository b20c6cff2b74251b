/*
 * Before each test, two files are written into a fresh temporary folder, an external tool packs
 * them into an archive there, and the archive is opened through ArchiveReader.getReader. The zip
 * and 7z commands must be on the path, and make fails the test when the tool exits with a non-zero
 * status. Wrong passwords are checked differently for each scheme: legacy entries may fail or read
 * as other bytes, while AES entries must throw IncorrectPasswordException.
 */
package com.lordania.arcmexer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads word audio from zip archives made at run time with the zip tool (legacy encryption)
 * and 7z (WinZip AES), opening them the way the app's players do.
 */
public class ArchiveReaderTest {
	
	/**
	 * ProcessBuilder starts the tools without a shell, so the symbols in the password reach them
	 * unchanged.
	 */
	private static final String
		PASSWORD = "irender~!@#$%";
	
	@Rule
	public TemporaryFolder
		folder = new TemporaryFolder();
	
	private byte[]
		payload;
	
	@Before
	public void writeEntries() throws IOException {
		// Half random, half repeated, so that deflate has something to compress
		payload = new byte[4096];
		// The seed is fixed, so the payload is the same on every run.
		new Random(5).nextBytes(payload);
		Arrays.fill(payload, 2048, payload.length, (byte) 7);
		Files.write(new File(folder.getRoot(), "word.mp3").toPath(), payload);
		Files.write(new File(folder.getRoot(), "other.mp3").toPath(), Arrays.copyOf(payload, 100));
	}
	
	@Test
	public void legacyEncryptedEntryOpensOnlyWithItsPassword() throws Exception {
		// -0 stores the file without compression, and -P sets the password with the zip tool's
		// legacy encryption.
		File zip = make("zip", "-q", "-0", "-P", PASSWORD, "legacy.zip", "word.mp3");
		
		assertArrayEquals(payload, readWord(zip, PASSWORD));
		try {
			// The legacy header check is one byte, so about 1 in 256 wrong passwords get past it
			// and give garbage instead of an error; either outcome passes.
			assertFalse(Arrays.equals(payload, readWord(zip, "wrong")));
		}
		catch (IOException e) {
			// failing to read is as good as reading something else
		}
	}
	
	@Test
	public void aesEncryptedEntryAfterAnotherOpensOnlyWithItsPassword() throws Exception {
		// other.mp3 comes first, so word.mp3 is read only after the reader steps over an encrypted
		// entry.
		File zip = make("7z", "a", "-tzip", "-mem=AES128", "-mm=Deflate", "-p" + PASSWORD, "aes.zip", "other.mp3", "word.mp3");
		
		assertArrayEquals(payload, readWord(zip, PASSWORD));
		try {
			readWord(zip, "wrong");
			fail("opened with a wrong password");
		}
		catch (IncorrectPasswordException e) {
			// expected
		}
	}
	
	@Test
	public void archiveWithoutTheEntryGivesNoStream() throws Exception {
		File zip = make("zip", "-q", "-P", PASSWORD, "none.zip", "other.mp3");
		
		assertNull(readWord(zip, PASSWORD));
	}
	
	@Test
	public void entryThatFailsToOpenStillLeadsToTheNextEntry() throws Exception {
		File aes = make("7z", "a", "-tzip", "-mem=AES128", "-p" + PASSWORD, "aes.zip", "other.mp3", "word.mp3");
		// Each archive holds two entries; the first is opened and fails, and nextEntry must still
		// land on word.mp3.
		File legacy = make("zip", "-q", "-P", PASSWORD, "legacy.zip", "other.mp3", "word.mp3");
		
		assertEquals("word.mp3", nextAfterFailedOpen(aes, "wrong"));
		assertEquals("word.mp3", nextAfterFailedOpen(legacy, null));
	}
	
	private File make(String... command) throws Exception {
		// The tool's listings are discarded, while its errors go to the test's own error output.
		Process p = new ProcessBuilder(command)
				.directory(folder.getRoot())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.INHERIT)
				.start();
		assertEquals(0, p.waitFor());
		// The archive's name is the first argument ending in .zip, for example aes.zip.
		for (String arg : command) {
			if (arg.endsWith(".zip")) {
				return new File(folder.getRoot(), arg);
			}
		}
		throw new IllegalArgumentException("no archive named");
	}
	
	/**
	 * Open the first entry with the password (none when null), which fails; the name of the entry after it.
	 */
	private static String nextAfterFailedOpen(File zip, String password) throws Exception {
		ArchiveReader reader = ArchiveReader.getReader(zip);
		try {
			ArchiveEntry entry = reader.nextEntry();
			// With null, no password is set on the entry, so the reader's default applies.
			if (password != null) {
				entry.setPassword(password);
			}
			try {
				entry.getInputStream();
				fail("opened without its password");
			}
			catch (IOException e) {
				// expected
			}
			entry = reader.nextEntry();
			return (entry == null) ? null : entry.getFilename();
		}
		finally {
			reader.close();
		}
	}
	
	/**
	 * Find word.mp3 as the app's players do and read it all; null when the archive has no such entry.
	 */
	private static byte[] readWord(File zip, String password) throws Exception {
		InputStream in = null;
		ArchiveReader reader = ArchiveReader.getReader(zip);
		try {
			ArchiveEntry entry;
			while ((entry = reader.nextEntry()) != null) {
				if (entry.getFilename().toLowerCase().equals("word.mp3")) {
					entry.setPassword(password);
					in = entry.getInputStream();
					break;
				}
			}
		}
		finally {
			reader.close();
		}
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}
}
