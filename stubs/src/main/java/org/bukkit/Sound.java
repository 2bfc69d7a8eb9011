/*
 * Stand-in for Bukkit's Sound: the sounds Cerberus plays.
 */
package org.bukkit;

/**
 * Only two of Bukkit's many sounds.
 */
public enum Sound{
	AMBIENCE_THUNDER, ENDERMAN_TELEPORT
}
