// Stand-in for the Bukkit server: events keep one; the stand-in's PluginManager finds handlers by reflection instead.
package org.bukkit.event;

public class HandlerList {
}
