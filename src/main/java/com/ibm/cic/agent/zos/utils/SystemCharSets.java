package com.ibm.cic.agent.zos.utils;

import com.ibm.cic.common.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Holds the code set names used for conversion. They default to ASCII and Cp1047; on z/OS they are
 * replaced by what chcp -q reports.
 */
public class SystemCharSets {
	
	// default code sets
	public static final String ASCII_codeset = "ASCII";
	public static final String EBCDIC_codeset = "Cp1047";
	
	// unique plugin ID
	private static final String PLUGIN_ID = "com.ibm.cic.agent.zos.utils.SystemCharSets"; //$NON-NLS-1$
	
	// chcp command to determine system code sets
	private static final String chcp_COMMAND = "chcp -q";
	
	// prefer the osgi.os system property and fall back to Platform.getOS()
	private static final String osgi_os = System.getProperty("osgi.os");
	/**
	 * An empty osgi.os is treated like a missing one and falls back to Platform.getOS().
	 */
	private static final String m_os = osgi_os != null && !osgi_os.equals("") ? osgi_os : Platform.getOS();
	/**
	 * Computed once when the class loads; chcp runs only when this is "zos".
	 */
	private static final boolean m_isZOS = "zos".equals(m_os); //$NON-NLS-1$


	private String systemASCII;
	private String systemEBCDIC;
	
	public SystemCharSets() {
		
		// Defaults are set first, so a code set that chcp does not report keeps its default.
		setSystemASCII(ASCII_codeset);
		setSystemEBCDIC(EBCDIC_codeset);

		try {
			if (m_isZOS)
				getSystemASCIIandEBCDICvalues();
		} catch (CoreException e) {
			Logger.getGlobalLogger().error(e.getMessage());
			// A failure resets both names, discarding any value already parsed before the error.
			setSystemASCII(ASCII_codeset);
			setSystemEBCDIC(EBCDIC_codeset);
		}
	}

	public String getSystemASCII() {
		return systemASCII;
	}

	public void setSystemASCII(String systemASCII) {
		this.systemASCII = systemASCII;
	}

	public String getSystemEBCDIC() {
		return systemEBCDIC;
	}

	public void setSystemEBCDIC(String systemEBCDIC) {
		this.systemEBCDIC = systemEBCDIC;
	}
	
	private void getSystemASCIIandEBCDICvalues() throws CoreException{
		
		String command = chcp_COMMAND;
		String m_sErr = "";
		int nRetVal = -1;
		
		try{
			
	   		Logger.getGlobalLogger().debug("executing command: " + command);  		
 
		    Process process = Runtime.getRuntime().exec(command);
		    
			// get dump passed to OUT Location
			InputStream inputstream = process.getInputStream();
		    InputStreamReader isr = new InputStreamReader(inputstream);
		    BufferedReader bufferedreader = new BufferedReader(isr);
		    
		    // read the error output of the command
		    InputStream errorstream = process.getErrorStream();
		    InputStreamReader esr = new InputStreamReader(errorstream);
		    BufferedReader errorbufferedreader = new BufferedReader(esr);
		    
		    // for EBCDIC and ASCII: look for response
		    // regexes for the code sets displayed when running chcp -q
			String line;
			// Group 1 is the first word after the first colon that follows the label, ending at a
			// comma or blank. For the examples below it is "ISO8859-1" and "IBM-1047".
			String ascii_regex = "^.*ASCII[^:]*:\\s*([^,\\s]+).*$";
			String ebcdic_regex = "^.*EBCDIC[^:]*:\\s*([^,\\s]+).*$";
			
			while((line = bufferedreader.readLine()) != null) {

				Logger.getGlobalLogger().debug("Searching for Pattern " + ascii_regex + " in String "+line);  

				// set ASCII Char Set
				//  example:       ASCII (US English, Latin-1) : ISO8859-1 
				Pattern p = Pattern.compile(ascii_regex);
				Matcher m = p.matcher(line);

				boolean doesMatch = m.matches();
				// A line is tested for EBCDIC only when it does not match ASCII. A later matching
				// line overwrites an earlier value.
				if(doesMatch)
				{
					Logger.getGlobalLogger().debug("Patther match found: " + m.group(1));
					// set the ASCII system encoding
					setSystemASCII(m.group(1));

				} else {

					Logger.getGlobalLogger().debug("Searching for Pattern " + ebcdic_regex + " in String "+line);  

					// set EBCDIC Char Set
					//  example:       EBCDIC: IBM-1047,   Input/Output keying scheme: XCh-ken 
					p = Pattern.compile(ebcdic_regex);
					m = p.matcher(line);

					doesMatch = m.matches();
					if(doesMatch)
					{
						Logger.getGlobalLogger().debug("Patther match found: " + m.group(1));
						// set the EBCDIC system encoding
						setSystemEBCDIC(m.group(1));
					}
				}
			}  
		    
		    // get any errors
			while((line = errorbufferedreader.readLine()) != null) {
			   m_sErr += line + "\n";			   		  
			}
			
		   	// The wait comes after both streams reach end of stream, so exitValue sees a finished
		   	// process.
		   	process.waitFor();
		   	nRetVal = process.exitValue();
		    
		   	errorbufferedreader.close();
		    esr.close();
		    errorstream.close();
		    bufferedreader.close();
		    isr.close();
		    inputstream.close();
			 
		}catch(IOException e){
			// set the error message
			m_sErr = e.getLocalizedMessage();
			// set exit status to -1
			nRetVal = -1;
		}catch(IllegalThreadStateException e){
			// set the error message
			m_sErr = e.getLocalizedMessage();
			// set exit status to -1
			nRetVal = -1; 
		}catch(InterruptedException e){
			// set the error message
			m_sErr = e.getLocalizedMessage();
			// set exit status to -1
			nRetVal = -1;
		} 
		
		// if we don't need to throw a core exception, nRetVal should be zero
		if (nRetVal != 0) {
			// Thrown for a non-zero exit or any caught exception. The constructor catches it and
			// falls back to the defaults.
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, 1, Messages.bind(Messages.exec_error,
							                                        new String [] { command, String.valueOf(nRetVal), m_sErr}),
														    null));							
		}
		
	}
}
