package vb.$keydupe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

// Each test starts the plugin in the stand-in server, as `java -jar` does, and drives it with console lines.
class PluginMainTest {
	/**
	 * JUnit gives each test a new empty directory, so config.yml and data.yml are absent until the
	 * plugin writes them.
	 */
	@TempDir
	File folder;
	/**
	 * Everything the Host says lands here; run resets it so each call sees only its own lines'
	 * output.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Host host;

	// Steve, an op, stands on the chest at 10 63 -5 and registers it; slot 0 holds his plain key, slot 1 a given one.
	@BeforeEach
	void setUp() throws Exception {
		// This static collection would otherwise carry a pending close over from the previous
		// test's plugin instance.
		PluginMain.closeNextInventory.clear();
		start();
		// The item line lands in slot 0, the first empty one, and the given key lands in slot 1.
		// Standing at y 63.875 puts Steve on top of the chest block at 63.
		run("join Steve", "op Steve", "item Steve TRIPWIRE_HOOK enchanted &6Key|&7for %player% #12ab34", "tp Steve 10 63.875 -5", "as Steve keydupe",
				"dkey give Steve 1063a5");
	}

	/**
	 * Constructing a Host makes it the target of every Bukkit static call. Calling this again on
	 * the same folder simulates a server restart.
	 */
	void start() throws Exception {
		host = new Host(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
		host.load(PluginMain.class.getClassLoader());
	}

	/**
	 * Any failing line is caught inside Host.run and reported in the returned text, so callers
	 * assert on content rather than on exceptions.
	 */
	String run(String... lines) {
		out.reset();
		for (String line : lines) {
			host.run(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	Path file(String name) {
		return folder.toPath().resolve("plugins/keydupe/" + name);
	}

	/**
	 * The restart checks that the crate saved by onDisable into data.yml is loaded again and still
	 * protects the block.
	 */
	@Test
	void startAndStopKeepTheCrate() throws Exception {
		assertTrue(Files.readString(file("config.yml")).contains("punish: ban"));
		host.stop();
		assertTrue(Files.readString(file("data.yml")).contains("cord:\n- start\n- 1063a5"));
		start();
		assertTrue(run("break Steve 10 63 -5").contains("break cancelled: true"));
	}

	@Test
	void giveHandsOutATaggedKeyAndRecordsItsUuid() {
		// Index 0 of the list is the "start" entry, as the spend test shows, so index 1 is the
		// uuid of the key given in setUp.
		Object uuid = ((List<?>) PluginMain.PERSISTENT_VARIABLES.get("uuid")).get(1);
		// The hex colour #12ab34 comes out as §x§1§2§a§b§3§4 and %player% as Steve. The four data
		// keys live in the keydupe namespace.
		assertTrue(run("inv Steve").contains("slot 1: TRIPWIRE_HOOK x1 name=§6Key lore=[§7for Steve §x§1§2§a§b§3§4] enchants={LUCK=1} flags=[HIDE_ENCHANTS] data={keydupe:item.uuid="
				+ uuid + ", keydupe:item.plugin=keydupe, keydupe:item.key=1063a5, keydupe:item.player=Steve}"));
	}

	@Test
	void keydupeWritesTheCrateSection() throws IOException {
		String config = Files.readString(file("config.yml"));
		assertTrue(config.contains("1063a5:\n    material: TRIPWIRE_HOOK\n    world: world\n"));
		assertTrue(config.contains("    enchant: true\n    perms: key.basic\n"));
		// The name is stored translated while the lore is stored exactly as typed.
		assertTrue(config.contains("    name: §6Key\n    lore:\n    - '&7for %player% #12ab34'\n"));
	}

	@Test
	void commandErrors() {
		assertTrue(run("dkey give Steve").contains("[to console] §c/dkey give <player> <key>"));
		assertTrue(run("dkey give Alex 1063a5").contains("[to console] §cPlayer seems to be not online!!"));
		String console = run("keydupe");
		assertTrue(console.contains("[to console] make sure you are standing on the crate holding the key of it"));
		// The console is not standing on a crate, so the crate list keeps only its start marker
		// and the one crate.
		assertEquals(List.of("start", "1063a5"), PluginMain.PERSISTENT_VARIABLES.get("cord"));
		// Slots 2 to 35 are filled, 34 stones, so all 36 slots are taken.
		for (int i = 2; i < 36; i++) {
			host.run("item Steve STONE filler");
		}
		String full = run("dkey give Steve 1063a5", "inv Steve");
		assertTrue(full.contains("[to Steve] §cYou Got Your Inventory Full no Key will be given!!"));
		assertTrue(full.contains("[to console] SteveGot his Inventory Full no Key will be given!!"));
		// Only the setUp key in slot 1 carries item.key, so splitting gives 2 parts. No third key
		// was added.
		assertEquals(2, full.split("item.key").length);
	}

	@Test
	void leftClickOnCrateOpensThePreview() {
		String out = run("click Steve left 10 63 -5");
		// No plugin registers crazycrate, so the Host reports the dispatched line as unknown,
		// which is how the command is observed.
		assertTrue(out.contains("Unknown command: crazycrate preview CrateExample Steve"));
		assertTrue(out.contains("click cancelled: true"));
	}

	@Test
	void rightClickWithPlainItemRunsTheNormalCommand() {
		// Slot 0 holds the plain key without persistent data, so the ordinary open command is
		// chosen.
		assertTrue(run("click Steve right 10 63 -5").contains("Unknown command: crazycrate open-others CrateExample Steve"));
	}

	@Test
	void rightClickWithGivenKeyRunsTheCommandAndSpendsIt() {
		String out = run("hold Steve 1", "click Steve right 10 63 -5", "inv Steve");
		assertTrue(out.contains("Unknown command: crazycrates forceopen CrateExample Steve"));
		assertFalse(out.contains("slot 1"));
		// Spending the key removes its uuid, leaving only the start marker.
		assertEquals(List.of("start"), PluginMain.PERSISTENT_VARIABLES.get("uuid"));
	}

	@Test
	void keyRefusedWithoutPermissionOrInAnotherWorld() {
		// Alex is not op and lacks key.basic. Bob is op but stands in the nether, while the
		// crate's world is world.
		String out = run("join Alex", "dkey give Alex 1063a5", "click Alex right 10 63 -5", "join Bob nether", "op Bob", "dkey give Bob 1063a5",
				"click Bob right 10 63 -5");
		assertTrue(out.contains("[to Alex] §cYou dont have permission to use this"));
		assertTrue(out.contains("[to Bob] §cNot Allowed in this world"));
		assertFalse(out.contains("forceopen"));
	}

	@Test
	void copyOfSpentKeyIsReportedTakenAndPunished() {
		// The clone copies slot 1 with the same uuid into slot 2. After the original is spent, the
		// copy's uuid is no longer recorded.
		String out = run("hold Steve 1", "clone Steve", "click Steve right 10 63 -5", "hold Steve 2", "click Steve right 10 63 -5", "inv Steve");
		assertTrue(out.contains("[broadcast] §cDuper Found Steve"));
		assertTrue(out.contains("Unknown command: ban Steve Duplicating crate keys"));
		assertFalse(out.contains("slot 2"));
	}

	@Test
	void punishmentsamePunishesTheOwnerAlsoForTheLastItem() {
		// These set calls change the live configuration without saving, so they last only for this
		// test.
		PluginMain.getInstance().getConfig().set("punishment", false);
		// Two clones fill slots 2 and 3. The first click spends the original, and the second, with
		// punishment off, only broadcasts.
		String off = run("hold Steve 1", "clone Steve", "clone Steve", "click Steve right 10 63 -5", "hold Steve 2", "click Steve right 10 63 -5");
		assertTrue(off.contains("Duper Found Steve"));
		assertFalse(off.contains("ban Steve"));
		PluginMain.getInstance().getConfig().set("punishmentsame", true);
		String same = run("hold Steve 3", "click Steve right 10 63 -5", "inv Steve");
		assertTrue(same.contains("Unknown command: ban Steve Duplicating crate keys"));
		assertFalse(same.contains("slot 3"));
	}

	@Test
	void nextInventoryAfterCrateClickIsClosedOnce() {
		assertFalse(run("open Steve").contains("closed"));
		assertTrue(run("click Steve right 10 63 -5", "open Steve").contains("Steve's inventory closed"));
		assertFalse(run("open Steve").contains("closed"));
		// Alex's cancelled break does not arm a close for Alex, and Steve's pending close survives
		// until his own open.
		String other = run("join Alex", "click Steve right 10 63 -5", "break Alex 10 63 -5", "open Alex", "open Steve");
		assertFalse(other.contains("Alex's inventory closed"));
		assertTrue(other.contains("Steve's inventory closed"));
	}

	@Test
	void breakingTheCrateIsCancelled() {
		assertTrue(run("break Steve 10 63 -5").contains("break cancelled: true"));
		// One block off the crate, the break goes through.
		assertTrue(run("break Steve 10 63 -4").contains("break cancelled: false"));
	}

	@Test
	void helpers() throws IOException {
		List<Object> list = new ArrayList<>();
		// An existing list comes back as the same object, while arrays, collections, iterators and
		// single values become new lists.
		assertSame(list, PluginMain.createList(list));
		assertEquals(List.of(1, 2), PluginMain.createList(new int[] { 1, 2 }));
		assertEquals(List.of("a"), PluginMain.createList(Set.of("a")));
		assertEquals(List.of("a"), PluginMain.createList(List.of("a").iterator()));
		assertEquals(List.of(5), PluginMain.createList(5));
		// Numbers compare by value, 1 against 1.0, and two nulls do not count as equal.
		assertTrue(PluginMain.checkEquals(1, 1.0D));
		assertFalse(PluginMain.checkEquals(null, null));
		Files.writeString(file("config.yml"), "kept");
		PluginMain.createResourceFile("config.yml");
		PluginMain.createResourceFile("plugin.yml");
		assertEquals("kept", Files.readString(file("config.yml")));
		assertTrue(Files.readString(file("plugin.yml")).contains("main: vb.$keydupe.PluginMain"));
		ItemStack item = PluginMain.getNamedItemWithLore(Material.PAPER, "Note", List.of("line"));
		assertEquals("Note", item.getItemMeta().getDisplayName());
		assertEquals(List.of("line"), item.getItemMeta().getLore());
		assertNull(PluginMain.getNamedItemWithLore(Material.AIR, "Note", List.of()).getItemMeta());
	}
}
