// Stand-in for the Bukkit API: slots of item stacks.
package org.bukkit.inventory;

public interface Inventory {
	int firstEmpty();

	void setItem(int index, ItemStack item);
}
