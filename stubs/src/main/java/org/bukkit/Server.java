/*
 * Stand-in for Bukkit's Server: its name, address and id, its online mode, one world, its plug-ins, and the
 * players it knows by name (a player's UUID is drawn from his name), online or not. The threads that send
 * reports read them too.
 */
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Server{
	private final String name;
	private final String ip;
	private final int port;
	private final String serverId;
	private final boolean onlineMode;
	private final List<World> worlds = Collections.singletonList(new World());
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();

	public Server(String name, String ip, int port, String serverId, boolean onlineMode){
		this.name = name;
		this.ip = ip;
		this.port = port;
		this.serverId = serverId;
		this.onlineMode = onlineMode;
	}

	public String getName(){
		return this.name;
	}

	public String getServerName(){
		return this.name;
	}

	public String getIp(){
		return this.ip;
	}

	public int getPort(){
		return this.port;
	}

	public String getServerId(){
		return this.serverId;
	}

	public boolean getOnlineMode(){
		return this.onlineMode;
	}

	public List<World> getWorlds(){
		return this.worlds;
	}

	public PluginManager getPluginManager(){
		return this.pluginManager;
	}

	public synchronized OfflinePlayer[] getOfflinePlayers(){
		return this.players.values().toArray(new OfflinePlayer[0]);
	}

	public synchronized Collection<Player> getOnlinePlayers(){
		List<Player> online = new ArrayList<Player>();
		for(Player player : this.players.values()){
			if(player.isOnline()){
				online.add(player);
			}
		}
		return online;
	}

	/**
	 * The known player of that name, or one who has never played here.
	 */
	public synchronized OfflinePlayer getOfflinePlayer(String name){
		Player player = this.players.get(name.toLowerCase());
		if(player != null){
			return player;
		}
		return new OfflinePlayer(name, uuidOf(name), 0);
	}

	/**
	 * An exact name, case ignored; Bukkit's getPlayer also matches a name by its start.
	 */
	public synchronized Player getPlayer(String name){
		return online(this.players.get(name.toLowerCase()));
	}

	public synchronized Player getPlayer(UUID uuid){
		for(Player player : this.players.values()){
			if(player.getUniqueId().equals(uuid)){
				return online(player);
			}
		}
		return null;
	}

	/**
	 * The known player of that name, made known if he was not.
	 */
	public synchronized Player addPlayer(String name){
		Player player = this.players.get(name.toLowerCase());
		if(player == null){
			player = new Player(name, uuidOf(name), this.worlds.get(0));
			this.players.put(name.toLowerCase(), player);
		}
		return player;
	}

	private Player online(Player player){
		return player != null && player.isOnline() ? player : null;
	}

	/**
	 * From the lower-case name alone, unlike Bukkit, whose online-mode UUIDs come from the
	 * player's account.
	 */
	private UUID uuidOf(String name){
		return UUID.nameUUIDFromBytes(name.toLowerCase().getBytes(StandardCharsets.UTF_8));
	}
}
