/*
 * Runs the library's jobs one after another on the file named by the first argument and prints
 * each result. It converts into new files, then converts the given file itself in place,
 * round-trips a string, and adds and then removes the flags in the second argument. The in-place
 * pair rewrites the caller's file, so that file keeps its bytes only if the two conversions undo
 * each other.
 */
import java.io.File;
import java.nio.file.Files;

import com.ibm.cic.agent.zos.utils.ConvertUtil;
import com.ibm.cic.agent.zos.utils.EXTATTRUtils;
import com.ibm.cic.agent.zos.utils.SystemCharSets;

/**
 * Runs every job of the library on one file: java Example.java FILE FLAGS, e.g. FLAGS "ap".
 */
public class Example {

	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		String flags = args[1];

		SystemCharSets scs = new SystemCharSets();
		System.out.println("system code sets: " + scs.getSystemASCII() + " / " + scs.getSystemEBCDIC());

		// The tests expect a separate output file and an unchanged source, so the in-place steps
		// below still start from the original bytes.
		File ebcdic = ConvertUtil.convertFileA2E(file);
		System.out.println("A2E into " + ebcdic + ": " + hex(ebcdic));
		File ascii = ConvertUtil.convertFileE2A(ebcdic);
		System.out.println("E2A into " + ascii + ": " + hex(ascii));

		ConvertUtil.convertAndReplaceFileA2E(file);
		System.out.println("A2E in place: " + hex(file));
		ConvertUtil.convertAndReplaceFileE2A(file);
		System.out.println("E2A in place: " + hex(file));

		String str = ConvertUtil.convertStringA2E("Hello, z/OS!");
		System.out.println("string A2E: " + str + " E2A: " + ConvertUtil.convertStringE2A(str));

		EXTATTRUtils.addEXTATTR(file.getAbsolutePath(), flags);
		System.out.println("after add " + flags + ": " + new EXTATTRUtils().getEXTATTR(file.getAbsolutePath()));
		EXTATTRUtils.removeEXTATTR(file.getAbsolutePath(), flags);
		System.out.println("after remove " + flags + ": " + new EXTATTRUtils().getEXTATTR(file.getAbsolutePath()));
	}

	/**
	 * Renders every byte as two uppercase hex digits with a blank after each, then trims the last
	 * blank, so bytes 0x48 and 0x0A give "48 0A".
	 */
	private static String hex(File file) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : Files.readAllBytes(file.toPath()))
			sb.append(String.format("%02X ", b));
		return sb.toString().trim();
	}

}
