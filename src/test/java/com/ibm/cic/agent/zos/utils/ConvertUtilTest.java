/*
 * Checks ConvertUtil and SystemCharSets outside z/OS, where the defaults apply. Each file test
 * writes the same ASCII bytes to a fresh temporary file, converts it, and compares the raw bytes
 * with a fixed EBCDIC table. Changing the default code sets would therefore break the byte
 * assertions.
 */
package com.ibm.cic.agent.zos.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The conversion jobs in a plain JVM (osgi.os unset), so the code sets are ASCII and Cp1047.
 */
public class ConvertUtilTest {

	/**
	 * Both arrays have six bytes, and the assertions expect every conversion to keep that length.
	 */
	private static final byte[] HELLO_ASCII = { 'H', 'e', 'l', 'l', 'o', '\n' };
	private static final byte[] HELLO_EBCDIC = { (byte) 0xC8, (byte) 0x85, (byte) 0x93, (byte) 0x93, (byte) 0x96, 0x15 };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call gives a new file under the rule's folder, and that folder is removed after every
	 * test.
	 */
	private File hello() throws Exception {
		return Files.write(folder.newFile().toPath(), HELLO_ASCII).toFile();
	}

	@Test
	public void systemCharSetsOffZOSAreTheDefaults() {
		SystemCharSets scs = new SystemCharSets();
		assertEquals("ASCII", scs.getSystemASCII());
		assertEquals("Cp1047", scs.getSystemEBCDIC());
	}

	@Test
	public void convertFileIntoTempFileBothWays() throws Exception {
		File source = hello();
		File ebcdic = ConvertUtil.convertFileA2E(source);
		// File equality compares paths, so this requires the result to be a different file from
		// the source.
		assertNotEquals(source, ebcdic);
		assertArrayEquals(HELLO_EBCDIC, Files.readAllBytes(ebcdic.toPath()));
		// Converting into a new file must leave the source bytes as they were.
		assertArrayEquals(HELLO_ASCII, Files.readAllBytes(source.toPath()));
		assertArrayEquals(HELLO_ASCII, Files.readAllBytes(ConvertUtil.convertFileE2A(ebcdic).toPath()));
	}

	@Test
	public void convertAndReplaceRewritesTheFileBothWays() throws Exception {
		File file = hello();
		ConvertUtil.convertAndReplaceFileA2E(file);
		assertArrayEquals(HELLO_EBCDIC, Files.readAllBytes(file.toPath()));
		ConvertUtil.convertAndReplaceFileE2A(file);
		assertArrayEquals(HELLO_ASCII, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void convertStringA2EThenE2AGivesItBack() {
		String ebcdic = ConvertUtil.convertStringA2E("Hello, z/OS!");
		// The converted string must differ from the input, and the reverse conversion must give
		// back the exact original.
		assertNotEquals("Hello, z/OS!", ebcdic);
		assertEquals("Hello, z/OS!", ConvertUtil.convertStringE2A(ebcdic));
	}

	@Test
	public void missingSourceFileIsNotFound() throws Exception {
		File missing = new File(folder.getRoot(), "missing.txt");
		try {
			ConvertUtil.convertFileA2E(missing);
			fail();
		} catch (FileNotFoundException e) {
			// The message is expected to be the file's absolute path.
			assertEquals(missing.getAbsolutePath(), e.getMessage());
		}
	}

}
