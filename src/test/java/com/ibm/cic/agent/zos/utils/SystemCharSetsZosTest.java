/*
 * Under osgi.os=zos the code sets are expected to come from chcp -q rather than the defaults, and
 * a string converted with them must change and then come back unchanged.
 */
package com.ibm.cic.agent.zos.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * Runs in the JVM of stubs/zos (osgi.os=zos), where chcp -q reports ISO8859-1 and IBM-1047.
 */
public class SystemCharSetsZosTest {

	@Test
	public void codeSetsComeFromChcp() {
		SystemCharSets scs = new SystemCharSets();
		assertEquals("ISO8859-1", scs.getSystemASCII());
		assertEquals("IBM-1047", scs.getSystemEBCDIC());
		String ebcdic = ConvertUtil.convertStringA2E("Hello, z/OS!");
		assertNotEquals("Hello, z/OS!", ebcdic);
		assertEquals("Hello, z/OS!", ConvertUtil.convertStringE2A(ebcdic));
	}

}
