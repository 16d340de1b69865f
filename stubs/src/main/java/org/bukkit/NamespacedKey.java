// Stand-in for the Bukkit API: a key of persistent data, in the namespace of its plugin.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {

	public NamespacedKey(Plugin plugin, String key) {
		// Key kept unchecked; Bukkit lowercases and validates it.
		this(plugin.getName().toLowerCase(), key);
	}

	public String toString() {
		return namespace + ":" + key;
	}
}
