// Stand-in for the Bukkit server: a place in the world; the stand-in does not track positions.
package org.bukkit;

public class Location {
}
