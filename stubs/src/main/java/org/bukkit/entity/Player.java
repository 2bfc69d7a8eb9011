/*
 * Stand-in for Bukkit's Player: a known player, who is op or holds permissions, and who is shown on the
 * console every message sent to him and every sound played to him.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Player extends OfflinePlayer implements CommandSender{
	private final World world;
	private final Set<String> permissions = new HashSet<String>();
	private boolean op = false;

	public Player(String name, UUID uuid, World world){
		super(name, uuid, System.currentTimeMillis());
		this.world = world;
	}

	public boolean isOp(){
		return this.op;
	}

	public void setOp(boolean op){
		this.op = op;
	}

	public boolean hasPermission(String permission){
		return this.permissions.contains(permission);
	}

	public void addPermission(String permission){
		this.permissions.add(permission);
	}

	public World getWorld(){
		return this.world;
	}

	public Location getLocation(){
		return new Location();
	}

	public InetSocketAddress getAddress(){
		return new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
	}

	public void sendMessage(String message){
		System.out.println("[to " + getName() + "] " + message.replaceAll("\u00a7.", ""));
	}

	public void playSound(Location location, Sound sound, float volume, float pitch){
		System.out.println("[sound to " + getName() + "] " + sound);
	}
}
