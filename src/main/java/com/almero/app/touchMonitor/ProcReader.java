/*
 * Returns a file's contents by running cat on it as a child process. The child's input is closed,
 * the reader waits for it to exit, then it collects each output line with a trailing newline. On
 * an I/O error or interrupt, the text gathered so far, often empty, is returned.
 */
package com.almero.app.touchMonitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ProcReader {
	String 	read(String filename)	{		
		StringBuilder stdOut = new StringBuilder();
		
		Runtime runtime = Runtime.getRuntime();		
		Process proc = null;
		try {
			proc = runtime.exec("cat " + filename);
			OutputStreamWriter osw = new OutputStreamWriter(proc.getOutputStream());		
			osw.flush();
			osw.close();				
			
			if(proc != null) {
				proc.waitFor();
			}
	
			// reading the output			
			BufferedReader is = new BufferedReader(new InputStreamReader(proc.getInputStream()));
	
			String line;
			while((line = is.readLine()) != null) {
				stdOut.append(line + "\n");
			}
	
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// destroy also closes the process's streams.
			if(proc != null) {
				proc.destroy();
			}
		}
		
		return stdOut.toString();
	}

}
