// Stand-in for the Bukkit API: a human with an inventory.
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public interface HumanEntity extends Entity, InventoryHolder {
	String getName();

	ItemStack getItemInHand();

	void closeInventory();
}
