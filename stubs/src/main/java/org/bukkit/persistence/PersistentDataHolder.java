// Stand-in for the Bukkit API: something that carries persistent data.
package org.bukkit.persistence;

public interface PersistentDataHolder {
	PersistentDataContainer getPersistentDataContainer();
}
