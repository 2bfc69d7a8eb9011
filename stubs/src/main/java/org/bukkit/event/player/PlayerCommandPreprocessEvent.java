/*
 * Stand-in for Bukkit's PlayerCommandPreprocessEvent: a command a player typed, with its slash, run unless cancelled.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerCommandPreprocessEvent extends PlayerEvent implements Cancellable{
	private final String message;
	private boolean cancelled = false;

	public PlayerCommandPreprocessEvent(Player player, String message){
		super(player);
		this.message = message;
	}

	public String getMessage(){
		return this.message;
	}

	public boolean isCancelled(){
		return this.cancelled;
	}

	public void setCancelled(boolean cancel){
		this.cancelled = cancel;
	}
}
