/*
 * Stand-in for Bukkit's OfflinePlayer: a player the server knows by name, online or not.
 */
package org.bukkit;

import org.bukkit.entity.Player;

import java.util.UUID;

public class OfflinePlayer{
	private final String name;
	private final UUID uuid;
	private final long firstPlayed;
	/**
	 * Bans are this flag alone here; Bukkit keeps bans in the server's ban list.
	 */
	private boolean banned = false;
	private boolean online = false;

	public OfflinePlayer(String name, UUID uuid, long firstPlayed){
		this.name = name;
		this.uuid = uuid;
		this.firstPlayed = firstPlayed;
	}

	public String getName(){
		return this.name;
	}

	public UUID getUniqueId(){
		return this.uuid;
	}

	public long getFirstPlayed(){
		return this.firstPlayed;
	}

	public boolean hasPlayedBefore(){
		return this.firstPlayed > 0;
	}

	public boolean isBanned(){
		return this.banned;
	}

	public boolean isOnline(){
		return this.online;
	}

	public Player getPlayer(){
		return this.online ? (Player) this : null;
	}

	public void setBanned(boolean banned){
		this.banned = banned;
	}

	public void setOnline(boolean online){
		this.online = online;
	}
}
