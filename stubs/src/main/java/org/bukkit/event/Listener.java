// Stand-in for the server API's listener mark: not the real server.
package org.bukkit.event;

public interface Listener {
}
