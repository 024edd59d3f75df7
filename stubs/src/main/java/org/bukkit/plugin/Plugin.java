// Stand-in for the server API's plug-in type: not the real server.
package org.bukkit.plugin;

public interface Plugin {
}
