/*
 * Stand-in for Bukkit's EventPriority: the order handlers are called in, MONITOR last.
 */
package org.bukkit.event;

public enum EventPriority{
	NORMAL, MONITOR
}
