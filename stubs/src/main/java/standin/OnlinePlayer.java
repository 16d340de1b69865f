// Stand-in server: a player who joined, with 36 slots and a held slot; ops have every permission.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class OnlinePlayer implements Player {
	private final Host host;
	private final String name;
	private final World world;
	private final ItemStack[] slots = new ItemStack[36];
	Location location = new Location(0, 64, 0);
	boolean op;
	int held;

	OnlinePlayer(Host host, String name, String world) {
		this.host = host;
		this.name = name;
		this.world = () -> world;
	}

	// A stack whose amount fell to 0 is gone from its slot.
	ItemStack slot(int index) {
		if (slots[index] != null && slots[index].getAmount() < 1) {
			slots[index] = null;
		}
		return slots[index];
	}

	public void sendMessage(String message) {
		host.say("[to " + name + "] " + message);
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return world;
	}

	public ItemStack getItemInHand() {
		return slot(held) == null ? new ItemStack(Material.AIR) : slot(held);
	}

	public void closeInventory() {
		host.say(name + "'s inventory closed");
	}

	public Inventory getInventory() {
		return new Inventory() {
			public int firstEmpty() {
				for (int i = 0; i < slots.length; i++) {
					if (slot(i) == null) {
						return i;
					}
				}
				return -1;
			}

			public void setItem(int index, ItemStack item) {
				slots[index] = item;
			}
		};
	}

	/**
	 * Fixed true, unlike Bukkit after a quit.
	 */
	public boolean isOnline() {
		return true;
	}

	public String getName() {
		return name;
	}

	/**
	 * Ignores the permission name: ops pass every check, others fail all; Bukkit also weighs
	 * permission defaults and attachments.
	 */
	public boolean hasPermission(String name) {
		return op;
	}
}
