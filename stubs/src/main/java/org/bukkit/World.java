/*
 * Stand-in for Bukkit's World: Cerberus only counts the server's worlds.
 */
package org.bukkit;

/**
 * Empty, unlike Bukkit's World.
 */
public class World{
}
