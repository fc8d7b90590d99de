/*
 * Drives the plugin by typing commands as the players Steve and Alex and as the console, then
 * checks each reply line and the YAML files the plugin writes. Steve may use every command tried
 * here, while Alex is refused until he is granted a permission. Steve therefore acts as the admin
 * and Alex as the player being watched or blocked. The tests cover spectating, blocking and
 * unblocking per player and per group, the limits from Options.yml, reload, tab completion and the
 * command log. These tests change Options.yml only through option(), which follows each edit with
 * a reload.
 */
package de.Velriro.CommandController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.bukkit.PluginTest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** The jobs of part 001, typed on the stand-in server. */
class CommandControllerTest extends PluginTest {
	/**
	 * Prefix of a plugin message received by Steve: his tag, then the plugin prefix from
	 * Messages.yml with its colour codes gone.
	 */
	static final String STEVE = "[Steve] [CommandController] ";
	/**
	 * BLOCKED and RUNS differ only in the quotes around /help. BLOCKED is the reply when the
	 * plugin refuses a command. RUNS is the reply once the command gets past the plugin, so a
	 * check on the quotes tells the two cases apart.
	 */
	static final String BLOCKED = "[Alex] Unknown command. Type /help for help.";
	static final String RUNS = "[Alex] Unknown command. Type \"/help\" for help.";

	/** Part 001 reads its options when enabled and on /cmdc reload. */
	void option(String key, Object value) throws IOException {
		edit("Options.yml", key, value);
		// Reloading makes the edited value take effect. Dropping the reply with said() means the
		// caller's next exact-list check starts after "Reload complete".
		server.type("Steve", "/cmdc reload");
		said();
	}

	@Test
	void enableWritesMessagesAndOptions() {
		YamlConfiguration options = yaml("Options.yml");
		// getBoolean also gives false for a missing key, so contains first proves the option was
		// written with the value false.
		assertTrue(options.contains("canceltabcomplete"));
		assertFalse(options.getBoolean("canceltabcomplete"));
		assertEquals("cmdcontroller.", options.getString("permissionprefix"));
		assertEquals(5, options.getInt("maxblockedcommands"));
		assertEquals(5, options.getInt("maxgroups"));
		assertEquals(5, options.getInt("maxplayerspergroup"));
		assertEquals("&7[&7Command&8Controller&7] &6", yaml("Messages.yml").getString("prefix"));
	}

	@Test
	void spectatorSeesWhatOthersType() {
		server.type("Steve", "/cmds");
		server.type("Alex", "/ban Bob");
		printed(STEVE + "Youre now CMDspectator", STEVE + "Alex wrote: /ban Bob");
		server.type("Steve", "/cmds");
		server.type("Alex", "/ban Bob");
		// A second /cmds with no name toggles spectating off, so the exact list shows Alex's /ban
		// now goes unreported.
		assertEquals(List.of(STEVE + "Youre no longer CMDSpectator", RUNS), said());
	}

	@Test
	void spectatorForAnotherPlayerAndFromTheConsole() {
		server.type("Steve", "/cmds Alex");
		printed("[Alex] [CommandController] Youre now CMDspectator", STEVE + "Player Alex is now CMDSpectator");
		// Console replies carry no player tag, and the console can toggle Alex's spectating too;
		// Alex was on, so this turns him off.
		server.console("cmds Alex");
		printed("[Alex] [CommandController] Youre no longer CMDSpectator", "[CommandController] Player Alex is no longer CMDSpectator");
	}

	@Test
	void spectatorErrors() {
		// Four refusals in order: Alex lacks the permission, a player naming himself, an offline
		// name, and too many arguments, which brings the usage line.
		server.type("Alex", "/cmds");
		server.type("Steve", "/cmds Steve");
		server.type("Steve", "/cmds Bob");
		server.type("Steve", "/cmds Alex Bob");
		printed("[Alex] [CommandController] You have no permissions", STEVE + "Leave your name", STEVE + "Player Bob is offline",
				STEVE + "/cmdspectator <Player>");
	}

	@Test
	void blockedCommandIsRefusedAndReported() {
		server.type("Steve", "/cmds");
		server.type("Steve", "/cmdb Alex /ban");
		printed(STEVE + "You has blocked the command /ban for player Alex");
		// The key "&1./ban" is a dotted path, so the lookup walks into section "&1" and reads its
		// key "/ban"; the first block of a player sits there.
		assertEquals("/ban", yaml("BlockedCMDs/Alex.yml").getString("&1./ban"));
		server.type("Alex", "/ban");
		assertEquals(List.of(BLOCKED, STEVE + "Alex failed: /ban"), said());
		server.type("Alex", "/ban Bob");
		server.type("Alex", "/BAN");
		// Matching goes by the first word and ignores case: "/ban Bob" and "/BAN" are both
		// refused, and the spectator report quotes the text exactly as typed.
		assertEquals(List.of(BLOCKED, STEVE + "Alex failed: /ban Bob", BLOCKED, STEVE + "Alex failed: /BAN"), said());
	}

	@Test
	void blockErrors() throws IOException {
		server.type("Steve", "/cmdb Alex");
		server.type("Steve", "/cmdb Bob /ban");
		server.type("Steve", "/cmdb Steve /ban");
		server.type("Steve", "/cmdb Alex ban");
		server.type("Steve", "/cmdb Alex /ban");
		server.type("Steve", "/cmdb Alex /ban");
		printed(STEVE + "/cmdblock <Player> <Command>", STEVE + "Player Bob is offline", STEVE + "You cant block commands for yourself",
				STEVE + "You can only block commands and no words", STEVE + "You has already blocked /ban for player Alex");
		// With a limit of 0 the reply names the maximum itself, unlike the "reached" reply once a
		// positive limit is full.
		option("maxblockedcommands", 0);
		server.type("Steve", "/cmdb Alex /kick");
		printed(STEVE + "The maximum of blocks is 0");
	}

	@Test
	void sixthBlockAnswersMaximumOnceAndWritesNothing() {
		for (String command : List.of("/one", "/two", "/three", "/four", "/five")) {
			server.type("Steve", "/cmdb Alex " + command);
		}
		said();
		server.type("Steve", "/cmdb Alex /six");
		// The five blocks above fill the default limit of 5 read at enable, so the sixth gets one
		// refusal line.
		assertEquals(List.of(STEVE + "You reached the maximum of blocks"), said());
		server.type("Alex", "/five");
		server.type("Alex", "/six");
		// /five is still refused while /six runs, proving the refused sixth block was never
		// stored.
		assertEquals(List.of(BLOCKED, RUNS), said());
	}

	@Test
	void unblockedCommandRunsAgain() {
		server.type("Steve", "/cmdb Alex /ban");
		server.type("Steve", "/cmdu Alex /ban");
		server.type("Steve", "/cmdu Alex /kick");
		// Unblocking a command that was never blocked gives its own reply rather than failing
		// silently.
		printed(STEVE + "You have unblocked the command /ban for player Alex", STEVE + "Player Alex had never blocked the command /kick");
		server.type("Alex", "/ban");
		assertEquals(List.of(RUNS), said());
	}

	@Test
	void helpVersionPermissionsGroupAndUsage() {
		server.type("Steve", "/cmdc help");
		server.type("Steve", "/cmdc version");
		server.type("Steve", "/cmdc permissions");
		server.type("Steve", "/cmdc group");
		server.type("Steve", "/cmdc foo");
		printed(STEVE + "/cmdblock <Player> <Command>", STEVE + "Youre using version 1.0 of CommandController", STEVE + "- cmdcontroller.block",
				STEVE + "/cmdc group <Create/Delete> <Group>", STEVE + "/cmdc <Help/Version/Permissions/Reload/Group>");
	}

	@Test
	void groupsListsTheGroups() {
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group create Mods");
		said();
		server.type("Steve", "/cmdc groups");
		// Mods is listed before VIP although VIP was created first, so the list does not follow
		// creation order.
		assertEquals(List.of(STEVE + "Groups:", STEVE + "Mods", STEVE + "VIP"), said());
	}

	@Test
	void reloadReadsTheEditedPrefix() throws IOException {
		edit("Messages.yml", "prefix", "&7[CC] ");
		// "rl" works as a short form of reload.
		server.type("Steve", "/cmdc rl");
		printed(STEVE + "Reload complete");
		server.type("Steve", "/cmdc version");
		// The edited prefix is used after the reload; its &7 colour code does not show in the
		// checked text.
		printed("[Steve] [CC] Youre using version 1.0 of CommandController");
	}

	@Test
	void groupCreateAndDelete() {
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group delete VIP");
		server.type("Steve", "/cmdc group delete VIP");
		printed(STEVE + "You created the group VIP", STEVE + "Group VIP already exists", STEVE + "You deleted the group VIP", STEVE + "Group VIP not exists");
		// Deleting a group also removes its file under BlockedCMDs/Groups.
		assertFalse(file("BlockedCMDs/Groups/VIP.yml").exists());
		for (int i = 1; i <= 6; i++) {
			server.type("Steve", "/cmdc group create G" + i);
		}
		// VIP was deleted above, so G1 to G5 fill the default limit of 5 groups and G6 is refused.
		printed(STEVE + "You created the group G5", STEVE + "You reached the maximum of groups");
	}

	@Test
	void groupBlockAndUnblock() throws IOException {
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group VIP add Alex");
		server.type("Steve", "/cmdc group VIP block /fly");
		server.type("Steve", "/cmdc group VIP block /gm");
		server.type("Steve", "/cmdc group VIP block /gm");
		server.type("Steve", "/cmdc group VIP block gm");
		printed(STEVE + "You has blocked the command /fly for group VIP", STEVE + "You has blocked the command /gm for group VIP",
				STEVE + "You has already blocked /gm for group VIP", STEVE + "You can only block commands and no words");
		server.type("Alex", "/fly high");
		// The group's block ignores case as well: "/GM" matches the blocked /gm.
		server.type("Alex", "/GM");
		assertEquals(List.of(BLOCKED, BLOCKED), said());
		server.type("Steve", "/cmdc group VIP unblock /fly");
		server.type("Steve", "/cmdc group VIP unblock /fly");
		printed(STEVE + "You have unblocked the command /fly for group VIP", STEVE + "Group VIP had never blocked the command /fly");
		server.type("Alex", "/fly high");
		server.type("Alex", "/gm");
		// Unblocking /fly frees only that command; /gm stays blocked.
		assertEquals(List.of(RUNS, BLOCKED), said());
		server.type("Steve", "/cmdc group Nope block /fly");
		printed(STEVE + "Group Nope not exists");
		// Blocking for an unknown group creates no file for it.
		assertFalse(file("BlockedCMDs/Groups/Nope.yml").exists());
		option("maxblockedcommands", 2);
		server.type("Steve", "/cmdc group VIP block /a");
		server.type("Steve", "/cmdc group VIP block /b");
		// VIP holds only /gm after /fly was unblocked, so /a makes 2 blocks, the new limit, and /b
		// would be a third and is refused.
		assertEquals(List.of(STEVE + "You has blocked the command /a for group VIP", STEVE + "You reached the maximum of blocks"), said());
	}

	@Test
	void removedMemberRunsTheGroupsCommandsAgain() {
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group VIP block /fly");
		server.type("Steve", "/cmdc group VIP add Alex");
		server.type("Steve", "/cmdc group VIP add Alex");
		// Adding a member twice is refused with its own reply.
		printed(STEVE + "Player Alex added to group VIP", STEVE + "Player Alex is already in group VIP");
		server.type("Alex", "/fly");
		assertEquals(List.of(BLOCKED), said());
		server.type("Steve", "/cmdc group VIP remove Alex");
		printed(STEVE + "Player Alex removed from group VIP");
		server.type("Alex", "/fly");
		assertEquals(List.of(RUNS), said());
	}

	@Test
	void groupPermissionBlocksPlayersWithoutIt() {
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group VIP block /fly");
		server.console("cmdc group VIP setpermission vip");
		printed("[CommandController] You set the permission of group VIP to cmdcontroller.vip");
		server.type("Alex", "/fly");
		// Once the group has a permission, Alex without it gets the no-permissions reply instead
		// of the refusal; after the grant below, /fly runs.
		assertEquals(List.of("[Alex] [CommandController] You have no permissions"), said());
		alex.grant("cmdcontroller.vip");
		server.type("Alex", "/fly");
		assertEquals(List.of(RUNS), said());
	}

	@Test
	void tabCompletionHiddenWhenTheOptionIsSet() throws IOException {
		assertNotNull(server.tab("Alex", "/cmdc"));
		option("canceltabcomplete", true);
		// A hidden completion reads as null here, while before the option was set /cmdc gave a
		// result.
		assertNull(server.tab("Alex", "/cmdc"));
	}

	@Test
	void spectatorWhoQuitsGetsNoMoreReports() {
		server.type("Steve", "/cmds");
		server.quit("Steve");
		said();
		server.type("Alex", "/ban");
		// After Steve quits, Alex's command brings only the server's reply, so no spectator report
		// is sent.
		assertEquals(List.of(RUNS), said());
	}

	@Test
	void consoleCommandIsLoggedWithItsTime() throws IOException {
		server.console("cmdc version");
		server.console("cmdc help");
		// The raw file text is searched, so the check does not depend on the key each command is
		// stored under.
		assertTrue(Files.readString(file("CMDLog.yml").toPath()).contains("cmdc version"));
		assertTrue(Files.readString(file("CMDLog.yml").toPath()).contains("cmdc help"));
		// The date formatted as day, dot, month is a dotted path, so contains finds a section
		// named by the day holding a key named by the month.
		assertTrue(yaml("CMDLog.yml").contains(new SimpleDateFormat("dd.MM").format(new Date())));
	}
}
