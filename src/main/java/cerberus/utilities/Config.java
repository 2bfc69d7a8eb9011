/*
 * Holds the plugin's settings from config.yml in its data folder and copies the bundled default
 * there first if the file is missing. Both construction and reloadConfig run Make and then Load.
 * Load overwrites every field from the file, so keys that are absent read as null or false rather
 * than the field initializers. If the file cannot be read or parsed, the error is logged and the
 * fields keep their previous values.
 */
package cerberus.utilities;

import cerberus.Cerberus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config extends Thread{
	private File configFile;
	private FileConfiguration config;

	private String language = "english";
	private boolean debug = false;
	private boolean message = true;
	
	private String token = null;
	private String level = "green";
	/**
	 * Levels in ascending order; getLevelConverted returns the position of level in this array.
	 */
	private String [] slevel = {"White", "Green", "Yellow", "Orange", "Red"};

	public Config(){
		this.configFile = new File(Cerberus.getPlugin().getDataFolder(),"config.yml");
		this.config = new YamlConfiguration();
		reloadConfig();
	}
	
	private void reloadConfig(){
		this.configFile = new File(Cerberus.getPlugin().getDataFolder(),"config.yml");
		Make();
		Load();		
	}
	
	/**
	 * Writes the bundled default config.yml to the data folder if it is missing.
	 */
	private void Make(){
		try {
			if(!this.configFile.exists()){
	            // Parent folders are created first so that the copy can open the target file.
	            this.configFile.getParentFile().mkdirs();
	            copy(Cerberus.getPlugin().getResource("config.yml"), this.configFile);
			}
		} 
		catch (Exception e) {
			Cerberus.getlog().write(e.toString());
		}
	}
	
	private void Save(){
		try {
			this.config.save(this.configFile);
		} 
		catch (IOException e) {
			Cerberus.getlog().write(e.toString());
		}
	}
	
	private void Load(){
		try {
			this.config.load(this.configFile);
			
			this.language = this.config.getString("general.lang");
			this.debug = this.config.getBoolean("general.debug");
			this.message = this.config.getBoolean("general.message");
			
			this.token = this.config.getString("general.token");
			this.level = this.config.getString("general.level");
		} 
		catch (Exception e) {
			Cerberus.getlog().write(e.toString());
		}
	}
	
	private void copy(InputStream in, File file) {
		try{
		    OutputStream out = new FileOutputStream(file);
		    byte[] buf = new byte[1024];
		    int len;
		
		    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		    while((len = in.read(buf)) > 0){
		        out.write(buf, 0, len);
		    }
		
		    out.close();
		    in.close();
		}
		catch(Exception e){
			Cerberus.getlog().write(e.toString());
		}
	}
	
	public String getLanguage(){
		return this.language;
	}
	
	public Boolean getDebug(){
		return this.debug;
	}
	
	public Boolean getMessage(){
		return this.message;
	}
	
	public String getToken(){
		return this.token;
	}
	
	public String getLevel(){
		return this.level;
	}
	
	/**
	 * Index of the configured level in slevel, or slevel.length if it is unknown.
	 */
	public int getLevelConverted(){
		// Counts the entries passed before a case-insensitive match. "green" gives 1 and "red"
		// gives 4, while an unknown or null level passes all five and gives 5.
		int levelconvert = 0;
		for(String s : this.slevel){
			if(s.equalsIgnoreCase(this.level)){
				break;
			}
			levelconvert++;
		}
		return levelconvert;
	}
	
	public FileConfiguration getConfigfile(){
		return this.config;
	}
	
	public void setToken(String token){
		this.token = token;
		// The token is written into the YAML, saved to disk, then reloaded so every field matches
		// the saved file.
		this.config.set("general.token", token);
		Save();
		Load();
	}
}
