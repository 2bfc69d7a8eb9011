/*
 * Stand-in for the Essentials plug-in: its users by name, with their muted and jailed state, and its jails.
 */
package com.earth2me.essentials;

import org.bukkit.plugin.java.JavaPlugin;

import java.util.HashMap;
import java.util.Map;

public class Essentials extends JavaPlugin{
	private final Map<String, User> users = new HashMap<String, User>();
	private final Jails jails = new Jails();

	public User getUser(String name){
		User user = this.users.get(name.toLowerCase());
		if(user == null){
			user = new User();
			this.users.put(name.toLowerCase(), user);
		}
		return user;
	}

	public User getOfflineUser(String name){
		return getUser(name);
	}

	public Jails getJails(){
		return this.jails;
	}
}
