// Stand-in for the Bukkit API: the static entry point, answered by the stand-in server.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

import standin.Host;

public final class Bukkit {

	public static int broadcastMessage(String message) {
		Host.current.say("[broadcast] " + message);
		return Host.current.players.size();
	}

	public static ConsoleCommandSender getConsoleSender() {
		return Host.current.console;
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		Player player = getPlayer(name);
		return player != null ? player : () -> false;
	}

	/**
	 * Exact, case-sensitive lookup. Bukkit's getPlayer also accepts a case-insensitive prefix of
	 * an online name.
	 */
	public static Player getPlayer(String name) {
		return Host.current.players.get(name);
	}

	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		return Host.current.dispatch(sender, commandLine);
	}
}
