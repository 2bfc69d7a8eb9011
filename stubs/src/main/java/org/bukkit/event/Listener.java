/*
 * Stand-in for Bukkit's Listener: an object whose @EventHandler methods the plugin manager calls.
 */
package org.bukkit.event;

public interface Listener{
}
