/*
 * Exercises EXTATTRUtils against the ls -E and extattr commands of the stubs/zos JVM. addEXTATTR
 * and removeEXTATTR are static and change flags, and getEXTATTR reads them back as four characters
 * in which a, p and s fill the first three places and "-" marks an unset one.
 */
package com.ibm.cic.agent.zos.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;

import org.eclipse.core.runtime.CoreException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs in the JVM of stubs/zos, where /bin/ls -E and extattr are the z/OS stand-ins.
 */
public class EXTATTRUtilsZosTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * getEXTATTR is an instance method, so one shared instance serves every test.
	 */
	private final EXTATTRUtils utils = new EXTATTRUtils();

	@Test
	public void addThenRemoveFlags() throws Exception {
		String path = folder.newFile("lib.so").getAbsolutePath();
		assertEquals("----", utils.getEXTATTR(path));
		EXTATTRUtils.addEXTATTR(path, "ap");
		assertEquals("ap--", utils.getEXTATTR(path));
		// Removing only "a" leaves "p" in place, so "ap--" becomes "-p--".
		EXTATTRUtils.removeEXTATTR(path, "a");
		assertEquals("-p--", utils.getEXTATTR(path));
	}

	@Test
	public void patternSetsEveryMatchingFile() throws Exception {
		File one = folder.newFile("one.so");
		File two = folder.newFile("two.so");
		File other = folder.newFile("other.txt");
		// The path may be a glob and the flags may carry an explicit "+"; only the .so files
		// match, so other.txt stays "----".
		EXTATTRUtils.addEXTATTR(folder.getRoot().getAbsolutePath() + "/*.so", "+s");
		assertEquals("--s-", utils.getEXTATTR(one.getAbsolutePath()));
		assertEquals("--s-", utils.getEXTATTR(two.getAbsolutePath()));
		assertEquals("----", utils.getEXTATTR(other.getAbsolutePath()));
	}

	@Test
	public void pathWithBlankIsReadWhole() throws Exception {
		// The blank must not split the path while the ls output is read.
		assertEquals("----", utils.getEXTATTR(folder.newFile("a b.so").getAbsolutePath()));
	}

	@Test
	public void errors() throws Exception {
		File missing = new File(folder.getRoot(), "missing.so");
		try {
			utils.getEXTATTR(missing.getPath());
			fail();
		} catch (FileNotFoundException e) {
			assertEquals(missing.getAbsolutePath(), e.getMessage());
		}

		// setuid shows as "s" among the permissions, which the ls -E pattern does not take
		File setuid = folder.newFile("setuid");
		// chmod has to succeed, or the next two checks would not test a setuid file.
		assertEquals(0, new ProcessBuilder("chmod", "u+s", setuid.getPath()).start().waitFor());
		try {
			utils.getEXTATTR(setuid.getPath());
			fail();
		} catch (CoreException e) {
			assertEquals("No extended attributes were found in the output of \"/bin/ls -E " + setuid.getAbsolutePath() + "\".",
					e.getMessage());
		}

		try {
			// The expected message quotes "+aa", so a flag string without a sign gets a "+" in
			// front, and the usage text follows on a new line.
			EXTATTRUtils.addEXTATTR(setuid.getPath(), "aa");
			fail();
		} catch (CoreException e) {
			assertEquals("The extended attributes \"+aa\" are not valid.\n" + Messages.extattr_usage, e.getMessage());
		}
	}

}
