// Stand-in for the Bukkit API: an enchantment.
package org.bukkit.enchantments;

public class Enchantment {
	public static final Enchantment LUCK = new Enchantment("LUCK");

	private final String name;

	private Enchantment(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
