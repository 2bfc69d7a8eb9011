/*
 * Stand-in for Bukkit's JavaPlugin: a plug-in with its name, its data folder, its bundled files and the commands
 * of its plugin.yml, enabled and disabled by the server or by itself.
 */
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class JavaPlugin{
	private Server server;
	private File dataFolder;
	private String name;
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private boolean enabled = false;

	/**
	 * What the server hands a plug-in it loads, before it enables it.
	 */
	public void init(Server server, File dataFolder, String name, Collection<?> commands){
		this.server = server;
		this.dataFolder = dataFolder;
		this.name = name;
		for(Object command : commands){
			this.commands.put(command.toString().toLowerCase(), new PluginCommand());
		}
	}

	public Server getServer(){
		return this.server;
	}

	public File getDataFolder(){
		return this.dataFolder;
	}

	public String getName(){
		return this.name;
	}

	public InputStream getResource(String filename){
		return getClass().getClassLoader().getResourceAsStream(filename);
	}

	/**
	 * Aliases and the "plugin:name" form are not looked up here, unlike Bukkit.
	 */
	public PluginCommand getCommand(String name){
		return this.commands.get(name.toLowerCase());
	}

	public boolean isEnabled(){
		return this.enabled;
	}

	public void setEnabled(boolean enabled){
		if(this.enabled != enabled){
			this.enabled = enabled;
			if(enabled){
				onEnable();
			}
			else{
				onDisable();
			}
		}
	}

	public void onEnable(){
	}

	public void onDisable(){
	}
}
