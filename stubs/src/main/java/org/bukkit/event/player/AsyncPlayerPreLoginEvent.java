/*
 * Stand-in for Bukkit's AsyncPlayerPreLoginEvent: a player asks to log in; a handler may refuse him.
 */
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;

public class AsyncPlayerPreLoginEvent{
	public enum Result{
		/**
		 * Bukkit also has KICK_FULL, KICK_BANNED and KICK_WHITELIST, which this stub lacks.
		 */
		ALLOWED, KICK_OTHER
	}

	private final String name;
	private final InetAddress address;
	private final UUID uuid;
	private Result result = Result.ALLOWED;
	private String message = "";

	public AsyncPlayerPreLoginEvent(String name, InetAddress address, UUID uuid){
		this.name = name;
		this.address = address;
		this.uuid = uuid;
	}

	public String getName(){
		return this.name;
	}

	public InetAddress getAddress(){
		return this.address;
	}

	public UUID getUniqueId(){
		return this.uuid;
	}

	public Result getLoginResult(){
		return this.result;
	}

	public String getKickMessage(){
		return this.message;
	}

	public void allow(){
		this.result = Result.ALLOWED;
		this.message = "";
	}

	public void disallow(Result result, String message){
		this.result = result;
		this.message = message;
	}
}
