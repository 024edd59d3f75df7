// Stand-in for the server API's PlayerChangedWorldEvent: not the real server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public final class PlayerChangedWorldEvent {
    private final Player player;

    public PlayerChangedWorldEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
