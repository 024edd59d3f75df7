// Stand-in for the server API's command: not the real server.
package org.bukkit.command;

public abstract class Command {
}
