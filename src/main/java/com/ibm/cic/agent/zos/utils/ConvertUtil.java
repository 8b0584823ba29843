package com.ibm.cic.agent.zos.utils;

import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Static helpers that re-encode files and strings between the ASCII and EBCDIC code sets given by
 * SystemCharSets. Each public call builds a new SystemCharSets, so on z/OS every call runs chcp -q
 * again.
 */
public class ConvertUtil {

	// fully qualified code sets - Latin US EBCDIC
	public static final String ASCII_codeset = "ASCII";
	public static final String EBCDIC_codeset = "Cp1047";

	// convert file & replace - convert the file first to an intermediate temporary 
	// file in {toCodeSet} and then overwrite the original file using the {toCodeSet}.
	// This is only done if the original file need to be REPLACED with the converted file.
	private static void convertAndReplace(File sourceFile, String fromCodeSet, String toCodeSet) throws IOException {

		Logger.getGlobalLogger().debug("convertAndReplace: Converting: " + sourceFile.getAbsolutePath() + " FROM: " + fromCodeSet + " TO: " + toCodeSet);
		// The temp file already holds toCodeSet bytes. copyFile reads and writes it with that same
		// code set, so the content reaches the original path unchanged.
		File tempFile = convertFile(sourceFile, fromCodeSet, toCodeSet);
		String filepath = sourceFile.getAbsolutePath();
		// The original is kept in a second temp file until the copy is complete, so that a failed
		// copy puts it back and loses nothing.
		File backupFile = File.createTempFile("IMConvertBackup--", null);
		Files.copy(sourceFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The path is captured before the delete because the new file is written to the same path.
		// The delete result is not checked; FileOutputStream truncates whatever is still there.
		sourceFile.delete();

		try {
			copyFile(tempFile, new File(filepath), toCodeSet);
		} catch (IOException e) {
			Files.copy(backupFile.toPath(), new File(filepath).toPath(), StandardCopyOption.REPLACE_EXISTING);
			backupFile.delete();
			throw e;
		}
		backupFile.delete();
		tempFile.delete();

	}

	// copy file to another file using the specified codeset
	private static void copyFile(File source, File dest, String codeSet) throws IOException {

		// parse/convert the contents of the source file from a specified
		// character encoding into sequences of 16-bit Unicode characters
		Reader in = new InputStreamReader(new FileInputStream(source), codeSet);
		// encode the 16-bit Unicode characters into the dest file
		// using the specified character encoding
		Writer out = new OutputStreamWriter(new FileOutputStream(dest), codeSet);

		int c;

		// copy each char from the input file to the output file.
		while ((c = in.read()) != -1) {
			// read() returns one UTF-16 unit or -1, so every value written here fits in a char.
			out.write(c);
		}

		in.close();
		// Closing the writer flushes its encoder; until then the dest file may be incomplete.
		out.close();

	}

	// convert source file to a new, intermediate temporary file in {toCodeSet}, 
	// using one character set to another.
	private static File convertFile(File sourceFile, String fromCodeSet, String toCodeSet) throws IOException {
		// Checked first so that a missing source fails before any temp file is created.
		if (!sourceFile.exists()) {
			throw new FileNotFoundException(sourceFile.getAbsolutePath());
		}
		
		// A null suffix gives ".tmp" in the default temp directory. With the defaults the name is
		// IMCovertFromASCIITOCp1047--<random>.tmp.
		File tempFile = File.createTempFile("IMCovertFrom" + fromCodeSet + "TO" + toCodeSet + "--", null);

		// parse/convert the contents of the source file from a specified
		// character encoding into sequences of 16-bit Unicode characters
		Reader in = new InputStreamReader(new FileInputStream(sourceFile), fromCodeSet);

		// encode the 16-bit Unicode characters into the temp file
		// using the target character encoding
		Writer out = new OutputStreamWriter(new FileOutputStream(tempFile), toCodeSet);

		int c;

		// copy each char from the input file to the output file.
		while ((c = in.read()) != -1) {
			out.write(c);
		}

		in.close();
		out.close();

		// The caller owns the returned file; nothing here deletes it.
		return tempFile;

	}

	// convert Ascii to EBCDIC - source is assumed to be latin ASCII encoded.
	public static File convertFileA2E(File sourceFile) throws IOException {
		SystemCharSets scs = new SystemCharSets();
		return convertFile(sourceFile
					     , scs.getSystemASCII()
					     , scs.getSystemEBCDIC()); 
	}

	// convert EBCDIC to Ascii - source is assumed to be latin EBCDIC encoded.
	public static File convertFileE2A(File sourceFile) throws IOException {
		SystemCharSets scs = new SystemCharSets();
		return convertFile(sourceFile
				         , scs.getSystemEBCDIC()
		                 , scs.getSystemASCII()); 
	}
	
	// convert file & replace - convert the file first to an intermediate temporary 
	// file in {toCodeSet} and then overwrite the original file using the {toCodeSet}.
	// This is only done if the original file need to be REPLACED with the converted file.
	public static void convertAndReplaceFileA2E(File sourceFile) throws IOException {
		SystemCharSets scs = new SystemCharSets();
		convertAndReplace(sourceFile
					    , scs.getSystemASCII()
					    , scs.getSystemEBCDIC());
	}

	// convert file & replace - convert the file first to an intermediate temporary 
	// file in {toCodeSet} and then overwrite the original file using the {toCodeSet}.
	// This is only done if the original file need to be REPLACED with the converted file.
	public static void convertAndReplaceFileE2A(File sourceFile) throws IOException {
		SystemCharSets scs = new SystemCharSets();
		convertAndReplace(sourceFile
					    , scs.getSystemEBCDIC()
					    , scs.getSystemASCII());
	}

	// convert String from one Charset into another
	private static String convertString(String str, String fromCharSet, String toCharSet) throws UnsupportedEncodingException {
		
		// The string is encoded to bytes in fromCharSet, and those bytes are decoded as toCharSet.
		// For example, A2E with the defaults turns "A" into byte 0x41 and then reads 0x41 as a
		// Cp1047 byte.
		return new String(str.getBytes(fromCharSet), toCharSet);
		
	}
	
	// convert EBCDIC to Ascii - source is assumed to be latin EBCDIC encoded.
	public static String convertStringE2A(String str) {
		SystemCharSets scs = new SystemCharSets();
		try {
			return convertString(str
								, scs.getSystemEBCDIC()
								, scs.getSystemASCII()); 
		} catch (UnsupportedEncodingException e) {
			Logger.getGlobalLogger().error("Invalid Codeset when trying to convert String. ");
			// An unknown code set name gives null, not an exception, so callers must check for
			// null.
			return null;
		}
	}

	// convert Ascii to EBCDIC - source is assumed to be latin ASCII encoded.
	public static String convertStringA2E(String str) {
		SystemCharSets scs = new SystemCharSets();
		try {
			return convertString(str
								, scs.getSystemASCII()
								, scs.getSystemEBCDIC()); 
		} catch (UnsupportedEncodingException e) {
			Logger.getGlobalLogger().error("Invalid Codeset when trying to convert String. ");
			return null;
		}
	}


}
