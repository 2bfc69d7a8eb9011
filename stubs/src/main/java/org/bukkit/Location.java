/*
 * Stand-in for Bukkit's Location: Cerberus only hands it on to playSound.
 */
package org.bukkit;

/**
 * Holds nothing, unlike Bukkit's Location, which holds a world and coordinates.
 */
public class Location{
}
