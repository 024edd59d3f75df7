// Stand-in for the server API's difficulties: not the real server. A new world starts on EASY.
package org.bukkit;

public enum Difficulty { EASY, NORMAL }
