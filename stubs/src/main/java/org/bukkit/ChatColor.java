/*
 * Stand-in for Bukkit's ChatColor: the colours Cerberus writes in its messages.
 */
package org.bukkit;

/**
 * Only six of Bukkit's colours, and no formatting codes.
 */
public enum ChatColor{
	DARK_RED('4'), DARK_PURPLE('5'), GRAY('7'), DARK_GRAY('8'), LIGHT_PURPLE('d'), WHITE('f');

	private final char code;

	ChatColor(char code){
		this.code = code;
	}

	public String toString(){
		return "\u00a7" + this.code;
	}
}
