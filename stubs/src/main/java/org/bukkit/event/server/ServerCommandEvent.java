/*
 * Stand-in for Bukkit's ServerCommandEvent: a command typed at the console, without a slash, run unless cancelled.
 */
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;

public class ServerCommandEvent implements Cancellable{
	private final CommandSender sender;
	private final String command;
	private boolean cancelled = false;

	public ServerCommandEvent(CommandSender sender, String command){
		this.sender = sender;
		this.command = command;
	}

	public CommandSender getSender(){
		return this.sender;
	}

	public String getCommand(){
		return this.command;
	}

	public boolean isCancelled(){
		return this.cancelled;
	}

	public void setCancelled(boolean cancel){
		this.cancelled = cancel;
	}
}
