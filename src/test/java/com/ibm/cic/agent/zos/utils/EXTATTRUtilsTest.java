/*
 * Checks that when neither extattr location exists, addEXTATTR fails with a CoreException naming
 * both paths. The pattern need not match any file, because the failed lookup is the expected
 * outcome.
 */
package com.ibm.cic.agent.zos.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.eclipse.core.runtime.CoreException;
import org.junit.Test;

/**
 * In a plain JVM there is no extattr command, at /bin/extattr or at /usr/bin/extattr.
 */
public class EXTATTRUtilsTest {

	@Test
	public void addWithoutExtattrCommandIsNotFound() throws Exception {
		try {
			EXTATTRUtils.addEXTATTR("/tmp/*.so", "a");
			fail();
		} catch (CoreException e) {
			assertEquals("The extattr command was found neither at /bin/extattr nor at /usr/bin/extattr.", e.getMessage());
		}
	}

}
