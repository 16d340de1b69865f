// Stand-in server: loads plugins by their plugin.yml, hands them commands and events, and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Host implements Server, PluginManager {
	/**
	 * Bukkit's static methods reach whichever Host was constructed last. Bukkit itself refuses to
	 * replace a server once one is set.
	 */
	public static Host current;

	public final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
	public final ConsoleCommandSender console = message -> say("[to console] " + message);
	private final File folder;
	private final PrintStream out;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<>();

	public Host(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		current = this;
	}

	public static void main(String[] args) throws IOException {
		Host host = new Host(new File("."), System.out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				host.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			host.run(line);
		}
		host.stop();
	}

	public void load(ClassLoader loader) throws IOException, ReflectiveOperationException {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(folder, "plugins/" + name));
		((Map<String, ?>) description.getOrDefault("commands", Map.of())).keySet().forEach(command -> commands.put(command.toLowerCase(), plugin));
		plugins.add(plugin);
		plugin.onEnable();
		say("Enabled " + name);
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
			say("Disabled " + plugin.getName());
		}
	}

	// One console line: what a player does, or else a console command.
	public void run(String line) {
		String[] words = line.trim().split(" +");
		OnlinePlayer player = players.get(words.length > 1 ? words[1] : "");
		try {
			switch (words[0]) {
			case "join" -> {
				players.put(words[1], new OnlinePlayer(this, words[1], words.length > 2 ? words[2] : "world"));
				say(words[1] + " joined");
			}
			case "tp" -> player.location = new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
			case "item" -> give(player, item(line.trim().split(" +", 4)));
			case "hold" -> player.held = Integer.parseInt(words[2]);
			case "clone" -> {
				ItemStack held = player.slot(player.held), copy = new ItemStack(held.getType());
				copy.setAmount(held.getAmount());
				copy.setItemMeta(held.getItemMeta());
				give(player, copy);
			}
			case "op" -> player.op = true;
			case "as" -> dispatch(player, line.trim().split(" +", 3)[2]);
			case "click" -> {
				Action action = words[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
				PlayerInteractEvent event = new PlayerInteractEvent(player, action, player.slot(player.held), block(words));
				fire(event);
				say("click cancelled: " + event.isCancelled());
			}
			case "open" -> {
				say(words[1] + " opens an inventory");
				fire(new InventoryOpenEvent(player));
			}
			case "break" -> {
				BlockBreakEvent event = new BlockBreakEvent(block(words), player);
				fire(event);
				say("break cancelled: " + event.isCancelled());
			}
			case "inv" -> {
				for (int i = 0; i < 36; i++) {
					if (player.slot(i) != null) {
						say("slot " + i + (i == player.held ? " (held): " : ": ") + player.slot(i));
					}
				}
			}
			default -> dispatch(console, line.trim());
			}
		} catch (RuntimeException e) {
			say("Could not run '" + line + "': " + e);
		}
	}

	// words: item <p> <MATERIAL> [enchanted] <name>|<lore>|<lore>
	private static ItemStack item(String[] words) {
		ItemStack item = new ItemStack(Material.valueOf(words[2]));
		ItemMeta meta = item.getItemMeta();
		String text = words.length > 3 ? words[3] : "";
		if (text.startsWith("enchanted ")) {
			meta.addEnchant(Enchantment.LUCK, 1, true);
			text = text.substring("enchanted ".length());
		}
		String[] parts = text.split("\\|");
		meta.setDisplayName(parts[0]);
		meta.setLore(Arrays.asList(parts).subList(1, parts.length));
		item.setItemMeta(meta);
		return item;
	}

	private static void give(OnlinePlayer player, ItemStack item) {
		player.getInventory().setItem(player.getInventory().firstEmpty(), item);
	}

	// The block at the last three words, x y z.
	private static Block block(String[] words) {
		int n = words.length;
		Location location = new Location(Integer.parseInt(words[n - 3]), Integer.parseInt(words[n - 2]), Integer.parseInt(words[n - 1]));
		return () -> location;
	}

	private void fire(Object event) {
		handlers.forEach((method, listener) -> {
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(listener, event);
				} catch (ReflectiveOperationException e) {
					say("Could not pass " + event.getClass().getSimpleName() + " to " + method.getName());
					e.printStackTrace(out);
				}
			}
		});
	}

	public boolean dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" +");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if (plugin == null) {
			// Bukkit tells the sender instead. Here the line goes to the output, where tests look
			// for commands the plugin dispatched.
			say("Unknown command: " + commandLine);
			return false;
		}
		// A false result is returned as is, without the usage message Bukkit sends back.
		return plugin.onCommand(sender, new Command(words[0].toLowerCase()) {
		}, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public void say(String line) {
		out.println(line);
	}

	public PluginManager getPluginManager() {
		return this;
	}

	/**
	 * The plugin argument is ignored, and handlers run in registration order with no sorting by
	 * priority.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.put(method, listener);
			}
		}
	}
}
