// Stand-in for the Bukkit server: anything in the world that can take damage.
package org.bukkit.entity;

public interface Entity {
}
