package com.ibm.cic.agent.zos.utils;

import com.ibm.cic.common.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Reads and sets z/OS extended attribute flags by running /bin/ls -E and the extattr command.
 */
public class EXTATTRUtils {

	private static final long serialVersionUID = 1L;

	// unique plugin ID
	private static final String PLUGIN_ID = "com.ibm.cic.agent.zos.utils.EXTATTRUtils"; //$NON-NLS-1$
	
	private static final String DASH = "-";
	private static final String PLUS = "+";
	private static final String MINUS = "-";
	private static final String SPACE = " ";
	
	// ls command to find flags for a file 
	// using extended permissions (-E)
	private static final String ls_EXTATTR_COMMAND = "/bin/ls -E ";

    // regex to search for attributes displayed when 
	// running ls -E
	// PROT_CHARACTER + ATTR_REGEX + SPACES + (FLAGS) + SPACE + .*
    // FLAGS have an order.  MUST be -apsl
	private final static String ls_EXTATTR_REGEX = 
		    "[-bcdlp]" + 
			"[-rwx]{9}" + 
			"\\s*" + 
			"(" + 
			"([-a])" + 
			"([-p])" + 
			"([-s])" + 
			"([-l])" + 
			") .*";
	
	// get EXTATTR for a specific file
	public String getEXTATTR(String filepath) throws FileNotFoundException, CoreException{
				
		// Every path that does not return a match ends in a CoreException. A non-zero exit gives
		// exec_error, and exit 0 gives extattr_attributes_not_found.
		int nRetVal = -1;
		String m_sErr = "";
		
		File file = new File(filepath);
		// Checked before running ls, so a missing path raises FileNotFoundException rather than an
		// ls error.
		if(!file.exists()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		
		// this is the command to check for flags
		String command = ls_EXTATTR_COMMAND + file.getAbsolutePath();

		try{
			
		    // The path is passed as one argument, so a path containing spaces reaches ls whole.
		    Process process = Runtime.getRuntime().exec(new String[] { "/bin/ls", "-E", file.getAbsolutePath() });
		    
			InputStream inputstream = process.getInputStream();
		    InputStreamReader isr = new InputStreamReader(inputstream);
		    BufferedReader bufferedreader = new BufferedReader(isr);
		    
		    InputStream errorstream = process.getErrorStream();
		    InputStreamReader esr = new InputStreamReader(errorstream);
		    BufferedReader errorbufferedreader = new BufferedReader(esr);
		    
		    // for each line of output: look for ls_EXTATTR_REGEX pattern
			String line;
			while((line = bufferedreader.readLine()) != null) {

				Logger.getGlobalLogger().debug("Searching for Pattern " + ls_EXTATTR_REGEX + " in String "+line);  
				
				// Only a whole-line match counts. The line must have a file type char, nine
				// permission chars, optional spaces, then exactly four flag positions in the order
				// a, p, s, l, each the letter or "-", then a space. Group 1 is those four chars,
				// e.g. "a-s-".
				Pattern p = Pattern.compile(ls_EXTATTR_REGEX);
				Matcher m = p.matcher(line);
				 
				boolean doesMatch = m.matches();
				 if(doesMatch)
				 {
					Logger.getGlobalLogger().debug("Patther match found: " + m.group(1));
					// The first matching line wins. Returning here skips reading stderr and
					// checking the exit code.
					bufferedreader.close();
					errorbufferedreader.close();
					 // return the ls command  EXTATTR values
					 return (m.group(1));						
				 }
			}  

		    // get any errors
			while((line = errorbufferedreader.readLine()) != null) {
				// Collected for the exec_error message below.
				m_sErr += line + "\n";			   		  
			}
		   	process.waitFor();
		   	nRetVal = process.exitValue();

			bufferedreader.close();
		    isr.close();
		    inputstream.close();
		    errorbufferedreader.close();
		    esr.close();
		    errorstream.close();
			
		}catch(IOException e){
			m_sErr = e.getLocalizedMessage();
			nRetVal = -1;
		}catch(IllegalThreadStateException | InterruptedException e){
			m_sErr = e.getLocalizedMessage();
			nRetVal = -1;
		} 
		
		// otherwise let's examine the error 
		// if we don't need to throw a core exception, nRetVal should be zero
		if (nRetVal != 0) {
			// there are some error messages returned
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, 1, Messages.bind(Messages.exec_error,
						                        new String [] { command, String.valueOf(nRetVal), m_sErr}),
												  null));							
		} else {
			// attributes pattern not found
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, 1, 
												  Messages.bind(Messages.extattr_attributes_not_found, command), null));							
	   }
		
	}
	
	// set EXTATTR  flags for a specific filepath -- CAN BE A REGEX
	private static void setEXTATTR(String fileregex, String attr) throws Exception {
				
		// attr includes its sign. A length of 2 to 5 allows one + or - followed by one to four
		// flags, each of a, p, s, l at most once, e.g. "+ap" passes and "+aa" is rejected.
		int nRetVal = -1;
		String m_sErr = "";
		
		// this should not happen unless attributes are defined improperly
		if(attr.length() > 5 || attr.length() < 2 ||
			attr.indexOf("a") != attr.lastIndexOf("a") ||
		   	attr.indexOf("p") != attr.lastIndexOf("p") ||
		   	attr.indexOf("s") != attr.lastIndexOf("s") ||
		    attr.indexOf("l") != attr.lastIndexOf("l")				
		   ) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, 1,
					   	                              Messages.bind(Messages.extattr_usage_error,attr) + "\n" + Messages.extattr_usage, null)); 
		}

		// this is the command to set flags
		String command = getEXTATTRLocation() + SPACE + attr + SPACE + fileregex;

		try {
									
	   		Logger.getGlobalLogger().debug("executing command: " + command);  		

		    // The shell expands fileregex, so a pattern such as /dir/*.so reaches extattr as the
		    // matching files.
		    Process process = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", command });
		    
			// read the error output of the command
			InputStream errorstream = process.getErrorStream();
			InputStreamReader esr = new InputStreamReader(errorstream);
			BufferedReader errorbufferedreader = new BufferedReader(esr);
			
			String line;
			while((line = errorbufferedreader.readLine()) != null) {
			   m_sErr += line + "\n";			   		  
			}
			
		   	// Waiting first means the process has ended, so exitValue does not throw
		   	// IllegalThreadStateException.
		   	process.waitFor();
		   	nRetVal = process.exitValue();

		   	errorbufferedreader.close();
			esr.close();
			errorstream.close();
			 
		}catch(IOException e){
			m_sErr = e.getLocalizedMessage();
			nRetVal = -1;
		}catch(IllegalThreadStateException e){
			m_sErr = e.getLocalizedMessage();
			nRetVal = -1; 
		} 

		// if we don't need to throw a core exception, nRetVal should be zero
		if (nRetVal != 0) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, 1, Messages.bind(Messages.exec_error,
					                                            new String [] { command, String.valueOf(nRetVal), m_sErr }),
                    								              null));							
		}
	}
	
	// add EXTATTR flags(s) for a specific file --- CAN BE A REGEX
	public static void addEXTATTR(String fileregex, String attr) throws Exception {
		// The prefix is added only when missing, so "a" and "+a" both become "+a".
		if(!attr.startsWith(PLUS))
			attr = PLUS + attr;
		setEXTATTR(fileregex, attr);
	}

	// remove EXTATTR flags(s) for a specific file  --- CAN BE A REGEX
	public static void removeEXTATTR(String fileregex, String attr) throws Exception {
		// The prefix is added only when missing, so "a" and "-a" both become "-a".
		if(!attr.startsWith(MINUS))
			attr = MINUS + attr;
		setEXTATTR(fileregex, attr);
	}
	
	// find the extattr command in z/OS in the following locations:
	// 1. /bin/extattr
	// 2. /usr/bin/extattr
	private static String getEXTATTRLocation() throws Exception {
		// /bin is tried before /usr/bin, and the first path that exists is used.
		if (new File("/bin/extattr").exists())
			return "/bin/extattr";
		else if (new File("/usr/bin/extattr").exists())
			return "/usr/bin/extattr";
		else 
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, 1, Messages.bind(Messages.extattr_command_not_found,
																new String [] { "/bin/extattr", "/usr/bin/extattr" }),
							  				    	null));
	}
	
	// create error status
	private static IStatus createErrorStatus(String sMsg, Exception e) {
		return new Status(IStatus.ERROR, PLUGIN_ID, 1, e.getMessage(), e);
	}
	
}
