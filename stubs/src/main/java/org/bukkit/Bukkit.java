/*
 * Stand-in for Bukkit (the Minecraft server that hosts the plug-in), written for Cerberus' own runs and tests:
 * only what Cerberus and the stand-in host call.
 */
package org.bukkit;

public class Bukkit{
	private static Server server;

	public static Server getServer(){
		return server;
	}

	public static void setServer(Server server){
		Bukkit.server = server;
	}
}
