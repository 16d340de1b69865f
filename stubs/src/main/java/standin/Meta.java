// Stand-in server: the item meta behind an ItemStack, copied whenever it is handed out or kept.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class Meta implements ItemMeta {
	private String name;
	private List<String> lore;
	private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
	private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
	private final Map<NamespacedKey, Object> data = new LinkedHashMap<>();

	public Meta copy() {
		Meta copy = new Meta();
		copy.name = name;
		copy.setLore(lore);
		copy.enchants.putAll(enchants);
		copy.flags.addAll(flags);
		copy.data.putAll(data);
		return copy;
	}

	public String getDisplayName() {
		return name;
	}

	public void setDisplayName(String name) {
		this.name = name;
	}

	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	public void setLore(List<String> lore) {
		this.lore = lore == null ? null : new ArrayList<>(lore);
	}

	public boolean hasEnchants() {
		return !enchants.isEmpty();
	}

	/**
	 * The restriction flag is ignored and any level is stored. Bukkit without the flag refuses
	 * out-of-range levels.
	 */
	public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
		return !Objects.equals(enchants.put(ench, level), level);
	}

	public void addItemFlags(ItemFlag... itemFlags) {
		flags.addAll(Arrays.asList(itemFlags));
	}

	public PersistentDataContainer getPersistentDataContainer() {
		return new PersistentDataContainer() {
			public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
				data.put(key, value);
			}

			// The type is ignored and the value cast. Bukkit throws on a mismatch.
			public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
				return (Z) data.get(key);
			}
		};
	}

	public String toString() {
		return "name=" + name + " lore=" + lore + " enchants=" + enchants + " flags=" + flags + " data=" + data;
	}
}
