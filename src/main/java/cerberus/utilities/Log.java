/*
 * Appends timestamped lines to Cerberus.log in the plug-in's data folder, opening the file anew
 * for every line, and also prints each line to standard output when asked.
 */
package cerberus.utilities;

import cerberus.Cerberus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log{
	private File logFile;

	public Log(){
		this.logFile = new File(Cerberus.getPlugin().getDataFolder(),"Cerberus.log");
	}
	
	/**
	 * Appends a timestamped line to the log file, printed too when general.debug is true.
	 */
	public void write(String text){
		write(text, Cerberus.getConfiguration().getDebug());
	}
	
	public void write(String text, boolean print){
		if(print){
			System.out.println(text);
		}
		// Append mode keeps earlier lines; a failed write is only printed, never thrown, so
		// callers need no handler.
		try(Writer out = new OutputStreamWriter(new FileOutputStream(this.logFile, true), "UTF-8")){
			out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text + System.lineSeparator());
		}
		catch(IOException e){
			System.out.println(e.toString());
		}
	}
}
