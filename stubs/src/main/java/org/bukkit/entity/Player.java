// Stand-in for the server API's player: not the real server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public final class Player implements CommandSender {
    private final UUID uniqueId;
    private final Set<String> permissions;
    private final Consumer<String> messages;
    private final Map<String, MetadataValue> metadata = new HashMap<>();
    private Location location;
    private boolean op;

    public Player(String name, Location location, Set<String> permissions, Consumer<String> messages) {
        // Derived from the name, so the same player keeps their id across restarts.
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.permissions = permissions;
        this.messages = messages;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean teleport(Location target) {
        if (target.getWorld() == null) {
            return false;
        }
        boolean changed = getWorld() != target.getWorld();
        location = target.clone();
        if (changed) {
            // Only the world-change event is fired here, with no PlayerTeleportEvent first, so no
            // listener can cancel or redirect the move as it can in Bukkit.
            Bukkit.getServer().getPluginManager().callEvent(new PlayerChangedWorldEvent(this));
        }
        return true;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String name) {
        return op || permissions.contains(name);
    }

    @Override
    public void sendMessage(String message) {
        messages.accept(message);
    }

    public void setMetadata(String key, MetadataValue value) {
        // One value is kept per key, so a second plug-in's value replaces the first, unlike
        // Bukkit, which keeps one value per plug-in under a key.
        metadata.put(key, value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public List<MetadataValue> getMetadata(String key) {
        return metadata.containsKey(key) ? List.of(metadata.get(key)) : List.of();
    }

    public void removeMetadata(String key, Plugin plugin) {
        metadata.computeIfPresent(key, (k, value) -> value.getOwningPlugin() == plugin ? null : value);
    }
}
