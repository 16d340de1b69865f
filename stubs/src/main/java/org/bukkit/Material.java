// Stand-in for the Bukkit API: a few item and block types.
package org.bukkit;

public enum Material {
	AIR, CHEST, TRIPWIRE_HOOK, PAPER, STONE;

	public static Material getMaterial(String name) {
		for (Material material : values()) {
			if (material.name().equals(name)) {
				return material;
			}
		}
		return null;
	}
}
