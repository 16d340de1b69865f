/*
 * Issues crate keys as named items, each stamped with a random UUID in its persistent data, and
 * records every UUID in a list in data.yml. A key is redeemed only while its UUID is still in that
 * list, and the UUID is removed on use, so a copy of a used key no longer matches. /keydupe
 * registers a block position as a crate, storing the held item's material, name, lore and enchant
 * state in config.yml under a key built from the block coordinates. /dkey give builds keys from
 * that section. The listeners rebuild the same coordinate key for clicked or broken blocks and
 * check the "cord" list to preview, open or protect crates. State is shared through static fields:
 * PERSISTENT_VARIABLES is loaded in onEnable and written only in onDisable, and closeNextInventory
 * carries a per-player flag from the interact listener to the inventory listener.
 */
package vb.$keydupe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginMain extends JavaPlugin implements Listener {

	/**
	 * Set at the start of onEnable. getInstance returns null before that.
	 */
	private static PluginMain instance;

	/**
	 * Holds two lists: "uuid", the issued keys not yet redeemed, and "cord", the registered crate
	 * coordinate keys. Both are changed in memory and saved only by onDisable.
	 */
	public static YamlConfiguration PERSISTENT_VARIABLES;

	// "true" for a player after they right-click a crate block, so the next inventory they open gets closed
	public static Map<String, String> closeNextInventory = new HashMap<>();

	/**
	 * Captures each of the six hex digits after '#', so the replacement "&x&$1&$2&$3&$4&$5&$6"
	 * turns "#A1B2C3" into "&x&A&1&B&2&C&3". translateAlternateColorCodes then converts each '&'
	 * into the section sign, which gives the hex colour form.
	 */
	public static Pattern HEX_PATTERN = Pattern.compile("#([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])");

	public void onEnable() {
		PluginMain.instance = this;
		getServer().getPluginManager().registerEvents(this, this);
		saveDefaultConfig();
		// On a first run data.yml does not exist, so the loaded configuration is empty and both
		// lookups below return null.
		PluginMain.PERSISTENT_VARIABLES = YamlConfiguration.loadConfiguration(new File(this.getDataFolder(), "data.yml"));
		try {
			if (PluginMain.PERSISTENT_VARIABLES.get("uuid") == null) {
				// Seeding each list with "start" lets later code cast get("uuid") and get("cord")
				// to List without a null check. "start" can never equal a coordinate key, which
				// holds only digits and 'a'.
				PluginMain.PERSISTENT_VARIABLES.set("uuid", new ArrayList<>(Arrays.asList("start")));
			}
			if (PluginMain.PERSISTENT_VARIABLES.get("cord") == null) {
				PluginMain.PERSISTENT_VARIABLES.set("cord", new ArrayList<>(Arrays.asList("start")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDisable() {
		try {
			// This is the only place data.yml is written. Key UUIDs and crate positions added
			// during the session stay in memory until this runs.
			PluginMain.PERSISTENT_VARIABLES.save(new File(this.getDataFolder(), "data.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every branch returns true, so Bukkit never shows the command's usage text.
	 */
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] commandArgs) {
		if (command.getName().equalsIgnoreCase("dkey")) {
			Object meta = null;
			Object key = null;
			Object playerName = null;
			Object lore = null;
			Object item = null;
			try {
				// The ternaries read an argument only when it exists. Fewer than three arguments
				// gives the usage message, and a first argument other than "give" does nothing.
				if ((((commandArgs.length > 0) ? commandArgs[0] : null) != null)
						&& (((commandArgs.length > 1) ? commandArgs[1] : null) != null)
						&& (((commandArgs.length > 2) ? commandArgs[2] : null) != null)) {
					if (((commandArgs.length > 0) ? commandArgs[0] : null).equalsIgnoreCase("give")) {
						playerName = (commandArgs.length > 1) ? commandArgs[1] : null;
						key = (commandArgs.length > 2) ? commandArgs[2] : null;
						// The name is resolved with getOfflinePlayer so that an unknown name gives
						// false here rather than a null player.
						if (checkEquals(Bukkit.getOfflinePlayer(String.valueOf(playerName)).isOnline(), true)) {
							lore = new ArrayList<>();
							// Each lore line has %player% replaced with the receiver's name first,
							// then its hex codes rewritten, then its '&' codes translated.
							for (Object loopValue : (List<?>) getInstance().getConfig().get("dupe." + String.valueOf(key) + ".lore")) {
								((List<Object>) lore).add(ChatColor.translateAlternateColorCodes('&',
										HEX_PATTERN.matcher(String.valueOf(loopValue).replace(String.valueOf("%player%"), String.valueOf(playerName)))
												.replaceAll("&x&$1&$2&$3&$4&$5&$6")));
							}
							// The material string is the enum name that /keydupe stored from
							// getType(), so getMaterial finds it by exact name.
							item = getNamedItemWithLore(Material.getMaterial(String.valueOf(getInstance().getConfig().get("dupe." + String.valueOf(key) + ".material"))),
									ChatColor.translateAlternateColorCodes('&', HEX_PATTERN
											.matcher(String.valueOf(getInstance().getConfig().get("dupe." + String.valueOf(key) + ".name"))).replaceAll("&x&$1&$2&$3&$4&$5&$6")),
									(List<String>) lore);
							// Four tags go on the key: a random item.uuid, the marker item.plugin
							// = "keydupe", item.key naming the config section and item.player
							// naming the receiver. The interact listener reads all four back.
							meta = ((ItemStack) item).getItemMeta();
							((PersistentDataHolder) meta).getPersistentDataContainer().set(new NamespacedKey(getInstance(), "item.uuid"), PersistentDataType.STRING,
									String.valueOf(UUID.randomUUID()));
							((PersistentDataHolder) meta).getPersistentDataContainer().set(new NamespacedKey(getInstance(), "item.plugin"), PersistentDataType.STRING,
									"keydupe");
							((PersistentDataHolder) meta).getPersistentDataContainer().set(new NamespacedKey(getInstance(), "item.key"), PersistentDataType.STRING,
									String.valueOf(key));
							((PersistentDataHolder) meta).getPersistentDataContainer().set(new NamespacedKey(getInstance(), "item.player"), PersistentDataType.STRING,
									String.valueOf(playerName));
							// checkEquals needs a real boolean true here, so a quoted "true" in
							// the config does not add the glow enchant.
							if (checkEquals(getInstance().getConfig().get("dupe." + String.valueOf(key) + ".enchant"), true)) {
								((ItemMeta) meta).addEnchant(Enchantment.LUCK, 1, false);
								((ItemMeta) meta).addItemFlags(ItemFlag.HIDE_ENCHANTS);
							}
							((List<Object>) PERSISTENT_VARIABLES.get("uuid"))
									.add(((PersistentDataHolder) meta).getPersistentDataContainer().get(new NamespacedKey(getInstance(), "item.uuid"), PersistentDataType.STRING));
							((ItemStack) item).setItemMeta((ItemMeta) meta);
							// firstEmpty returns -1 for a full inventory, so the key is placed in
							// the first free slot only when one exists.
							if (Bukkit.getPlayer(String.valueOf(playerName)).getInventory().firstEmpty() >= 0) {
								Bukkit.getPlayer(String.valueOf(playerName)).getInventory()
										.setItem(Bukkit.getPlayer(String.valueOf(playerName)).getInventory().firstEmpty(), (ItemStack) item);
								return true;
							} else {
								Bukkit.getPlayer(String.valueOf(playerName)).sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou Got Your Inventory Full no Key will be given!!"));
								Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',
										String.valueOf(playerName) + "Got his Inventory Full no Key will be given!!"));
								return true;
							}
						} else {
							commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cPlayer seems to be not online!!"));
						}
					}
				} else {
					commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c/dkey give <player> <key>"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (command.getName().equalsIgnoreCase("keydupe")) {
			// The coordinate key floors X, Y and Z to whole numbers and joins them without a
			// separator. For example, x = -12.3, y = 64, z = 5.9 gives "-13" + "64" + "5" =
			// "-13645", stored as "a13645".
			Object cord = null;
			try {
				// A console sender fails the Entity cast below; the exception is caught and
				// printed, and nothing is registered.
				commandSender.sendMessage("make sure you are standing on the crate holding the key of it");
				// block coordinates joined into one config key, with '-' written as 'a'
				cord = String
						.valueOf(String
								.valueOf(String
										.valueOf(String.valueOf(String.valueOf(String.valueOf((long) Math.floor(((Entity) commandSender).getLocation().getX())))
												+ String.valueOf((long) Math.floor(((Entity) commandSender).getLocation().getY()))))
										+ String.valueOf((long) Math.floor(((Entity) commandSender).getLocation().getZ()))))
						.replace(String.valueOf("-"), String.valueOf("a"));
				// The section copies the held item's type, world, name, lore and enchant state,
				// plus fixed command templates and the permission "key.basic". %player% in the
				// templates is replaced only when they run.
				getInstance().getConfig().set("dupe." + String.valueOf(cord) + ".material",
						ChatColor.translateAlternateColorCodes('&', String.valueOf(((HumanEntity) commandSender).getItemInHand().getType())));
				getInstance().getConfig().set("dupe." + String.valueOf(cord) + ".world", ChatColor.translateAlternateColorCodes('&', ((Entity) commandSender).getWorld().getName()));
				getInstance().getConfig().set("dupe." + String.valueOf(cord) + ".command",
						ChatColor.translateAlternateColorCodes('&', "crazycrates forceopen CrateExample %player%"));
				getInstance().getConfig().set("dupe." + String.valueOf(cord) + ".enchant",
						Boolean.valueOf(((HumanEntity) commandSender).getItemInHand().getItemMeta().hasEnchants()));
				getInstance().getConfig().set("dupe." + String.valueOf(cord) + ".perms", ChatColor.translateAlternateColorCodes('&', "key.basic"));
				getInstance().getConfig().set("dupe." + String.valueOf(cord) + ".commandnormal",
						ChatColor.translateAlternateColorCodes('&', "crazycrate open-others CrateExample %player%"));
				getInstance().getConfig().set("dupe." + String.valueOf(cord) + ".preview",
						ChatColor.translateAlternateColorCodes('&', "crazycrate preview CrateExample %player%"));
				getInstance().getConfig().set("dupe." + String.valueOf(cord) + ".name",
						ChatColor.translateAlternateColorCodes('&', ((HumanEntity) commandSender).getItemInHand().getItemMeta().getDisplayName()));
				getInstance().getConfig().set("dupe." + String.valueOf(cord) + ".lore", ((HumanEntity) commandSender).getItemInHand().getItemMeta().getLore());
				// The position is registered only once its section is complete, so an empty hand
				// registers nothing. saveConfig keeps the new section in config.yml. The matching
				// "cord" entry is written to data.yml only when the plugin is disabled.
				((List<Object>) PERSISTENT_VARIABLES.get("cord")).add(cord);
				getInstance().saveConfig();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else
			return true;
	}

	public static void procedure(String procedure, List procedureArgs) throws Exception {
	}

	public static Object function(String function, List functionArgs) throws Exception {
		return null;
	}

	/**
	 * A List is returned as the same object, and an array is unpacked element by element through
	 * reflection, so an int[] {1, 2} becomes the boxed list [1, 2]. Other collections are copied,
	 * an iterator is drained, and any other object becomes a one-element list. A null argument
	 * throws at getClass().
	 */
	public static List createList(Object obj) {
		if (obj instanceof List) {
			return (List<?>) obj;
		}
		List<Object> list = new ArrayList<>();
		if (obj.getClass().isArray()) {
			int length = Array.getLength(obj);
			for (int i = 0; i < length; i++) {
				list.add(Array.get(obj, i));
			}
		} else if (obj instanceof Collection) {
			list.addAll((Collection<?>) obj);
		} else if (obj instanceof Iterator) {
			((Iterator<?>) obj).forEachRemaining(list::add);
		} else {
			list.add(obj);
		}
		return list;
	}

	/**
	 * The bundled resource at "/" + path is copied into the data folder only when no file exists
	 * there, so an existing file is never overwritten.
	 */
	public static void createResourceFile(String path) {
		Path file = getInstance().getDataFolder().toPath().resolve(path);
		if (Files.notExists(file)) {
			try {
				try (InputStream inputStream = PluginMain.class.getResourceAsStream("/" + path)) {
					Files.createDirectories(file.getParent());
					Files.copy(inputStream, file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static PluginMain getInstance() {
		return instance;
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerInteract(PlayerInteractEvent event) throws Exception {
		Object cord = null;
		Object clickedMeta = null;
		// The coordinate key is built exactly as in /keydupe, so a block registered from a
		// position is found here again.
		if (event.getClickedBlock() != null) {
			cord = String
					.valueOf(
							String
									.valueOf(
											String.valueOf(
													String.valueOf(String.valueOf(String.valueOf((long) Math.floor(event.getClickedBlock().getLocation().getX())))
															+ String.valueOf((long) Math.floor(event.getClickedBlock().getLocation().getY()))))
													+ String.valueOf((long) Math.floor(event.getClickedBlock().getLocation().getZ()))))
					.replace(String.valueOf("-"), String.valueOf("a"));
			// A left-click on a registered crate is cancelled and runs that crate's preview
			// command from the console.
			if ((checkEquals(event.getAction(), Action.LEFT_CLICK_BLOCK)
					&& ((List<?>) PERSISTENT_VARIABLES.get("cord")).contains(cord))) {
				event.setCancelled(true);
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), String.valueOf(getInstance().getConfig().get("dupe." + String.valueOf(cord) + ".preview"))
						.replace(String.valueOf("%player%"), String.valueOf(event.getPlayer().getName())));
			}
			if (checkEquals(event.getAction(), Action.RIGHT_CLICK_BLOCK)) {
				if (((List<?>) PERSISTENT_VARIABLES.get("cord")).contains(cord)) {
					event.setCancelled(true);
					// closeNextInventory holds one value per player, so only this player's next inventory is closed.
					closeNextInventory.put(event.getPlayer().getName(), "true");
				}
				// Every right-click with an item on a registered crate is cancelled. The crate
				// only has to be registered; the permission, world and command used below come
				// from the key's own item.key section.
				if (((event.getItem() != null) && ((List<?>) PERSISTENT_VARIABLES.get("cord")).contains(cord))) {
					event.setCancelled(true);
					// Items with neither tag are treated as ordinary crate keys and open the
					// clicked crate through its commandnormal. An item with only one of the two
					// tags, whose item.plugin is not "keydupe", matches neither branch: the click
					// stays cancelled and no command runs.
					if (((((((PersistentDataHolder) event.getItem().getItemMeta()).getPersistentDataContainer().get(new NamespacedKey(getInstance(), "item.uuid"),
							PersistentDataType.STRING) == null) && (((PersistentDataHolder) event.getItem().getItemMeta()).getPersistentDataContainer()
									.get(new NamespacedKey(getInstance(), "item.plugin"), PersistentDataType.STRING) == null))))) {
						event.setCancelled(true);
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
								String.valueOf(getInstance().getConfig().get("dupe." + String.valueOf(cord) + ".commandnormal"))
										.replace(String.valueOf("%player%"), String.valueOf(event.getPlayer().getName())));
					} else if (checkEquals(((PersistentDataHolder) event.getItem().getItemMeta()).getPersistentDataContainer().get(new NamespacedKey(getInstance(), "item.plugin"),
							PersistentDataType.STRING), ChatColor.translateAlternateColorCodes('&', "keydupe"))) {
						// If the key's section has no perms entry, String.valueOf gives the
						// permission name "null".
						if (event.getPlayer().hasPermission(String.valueOf(getInstance().getConfig().get("dupe." + String.valueOf(((PersistentDataHolder) event.getItem().getItemMeta())
								.getPersistentDataContainer().get(new NamespacedKey(getInstance(), "item.key"), PersistentDataType.STRING)) + ".perms")))) {
							// Each key from /dkey give has its own UUID, so such keys do not stack
							// with each other. A stack larger than one therefore holds copies
							// sharing one UUID, and once the first is redeemed the rest reach the
							// else branch.
							if (((List<?>) PERSISTENT_VARIABLES.get("uuid"))
									.contains(((PersistentDataHolder) event.getItem().getItemMeta()).getPersistentDataContainer().get(new NamespacedKey(getInstance(), "item.uuid"),
											PersistentDataType.STRING))) {
								clickedMeta = event.getItem().getItemMeta();
								if (checkEquals(getInstance().getConfig().get(
										"dupe." + String.valueOf(((PersistentDataHolder) clickedMeta).getPersistentDataContainer().get(new NamespacedKey(getInstance(), "item.key"),
												PersistentDataType.STRING)) + ".world"),
										event.getPlayer().getWorld().getName())) {
									// The UUID is removed right after the command runs, so the
									// same key cannot be redeemed twice.
									Bukkit.dispatchCommand(Bukkit.getConsoleSender(), String.valueOf(getInstance().getConfig().get(
											"dupe." + String.valueOf(((PersistentDataHolder) clickedMeta).getPersistentDataContainer().get(new NamespacedKey(getInstance(), "item.key"),
													PersistentDataType.STRING)) + ".command"))
											.replace(String.valueOf("%player%"), String.valueOf(event.getPlayer().getName())));
									((List<Object>) PERSISTENT_VARIABLES.get("uuid"))
											.remove(((PersistentDataHolder) clickedMeta).getPersistentDataContainer().get(new NamespacedKey(getInstance(), "item.uuid"),
													PersistentDataType.STRING));
									event.getItem().setAmount(event.getItem().getAmount() - 1);
								} else {
									event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', "&cNot Allowed in this world"));
								}
							} else {
								// The broadcast names the player the key was first given to, taken
								// from item.player, not the player now holding it.
								Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
										String.valueOf(ChatColor.translateAlternateColorCodes('&', "&cDuper Found "))
												+ String.valueOf(((PersistentDataHolder) event.getItem().getItemMeta()).getPersistentDataContainer()
														.get(new NamespacedKey(getInstance(), "item.player"), PersistentDataType.STRING))));
								// With punishment true anyone holding a copy is punished.
								// Otherwise punishmentsame punishes only when the holder is the
								// original receiver. The command is built as "<punish> <name>
								// <banmessage>", for example "ban <player> <message>".
								if (checkEquals(getInstance().getConfig().get("punishment"), true)) {
									Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
											String.valueOf(getInstance().getConfig().get("punish")) + " " + String.valueOf(event.getPlayer().getName()) + " "
													+ String.valueOf(getInstance().getConfig().get("message.banmessage")));
								} else if (checkEquals(getInstance().getConfig().get("punishmentsame"), true) && checkEquals(event.getPlayer().getName(),
										((PersistentDataHolder) event.getItem().getItemMeta()).getPersistentDataContainer()
												.get(new NamespacedKey(getInstance(), "item.player"), PersistentDataType.STRING))) {
									Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
											String.valueOf(getInstance().getConfig().get("punish")) + " " + String.valueOf(event.getPlayer().getName()) + " "
													+ String.valueOf(getInstance().getConfig().get("message.banmessage")));
								}
								// One item is taken from the stack whether or not a punishment
								// follows, after the punishmentsame check has read the item in hand.
								event.getItem().setAmount(event.getItem().getAmount() - 1);
							}
						} else {
							event.getPlayer()
									.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou dont have permission to use this"));
						}
					}
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onInventoryOpen(InventoryOpenEvent event) throws Exception {
		// checkEquals returns false for a missing entry, so players who never clicked a crate are
		// unaffected.
		if (checkEquals(closeNextInventory.get(event.getPlayer().getName()), "true")) {
			event.getPlayer().closeInventory();
			// The flag is set to "false" rather than removed, so the map keeps one entry per
			// player name that has clicked a crate.
			closeNextInventory.put(event.getPlayer().getName(), "false");
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onBlockBreak(BlockBreakEvent event) throws Exception {
		Object cord = null;
		// Block locations are whole numbers, so the floor leaves them unchanged and the key
		// matches the one built from a clicked block.
		cord = String
				.valueOf(((String
						.valueOf(String.valueOf(String.valueOf(String.valueOf((long) Math.floor(event.getBlock().getLocation().getX())) + String.valueOf((long) Math.floor(event.getBlock().getLocation().getY()))))
								+ String.valueOf((long) Math.floor(event.getBlock().getLocation().getZ()))))))
				.replace(String.valueOf("-"), String.valueOf("a"));
		if (((List<?>) PERSISTENT_VARIABLES.get("cord")).contains(cord)) {
			event.setCancelled(true);
			// Breaking a registered crate block is always cancelled. The flag is reset here as
			// well, so a stale "true" does not close the breaker's later inventory.
			closeNextInventory.put(event.getPlayer().getName(), "false");
		}
	}

	/**
	 * If the material has no item meta, the item is returned without its name or lore.
	 */
	public static ItemStack getNamedItemWithLore(Material material, String name, List<String> lore) {
		ItemStack item = new ItemStack(material);
		ItemMeta itemMeta = item.getItemMeta();
		if (itemMeta != null) {
			itemMeta.setDisplayName(name);
			itemMeta.setLore(lore);
			item.setItemMeta(itemMeta);
		}
		return item;
	}

	/**
	 * Returns false when either side is null, including when both are. Numbers are compared by
	 * double value, so Integer 1 equals Double 1.0. Anything else uses equals, so Boolean true
	 * matches true but not the string "true".
	 */
	public static boolean checkEquals(Object o1, Object o2) {
		if (o1 != null && o2 != null) {
			return o1 instanceof Number && o2 instanceof Number ? ((Number) o1).doubleValue() == ((Number) o2).doubleValue() : o1.equals(o2);
		}

		return false;
	}

}
