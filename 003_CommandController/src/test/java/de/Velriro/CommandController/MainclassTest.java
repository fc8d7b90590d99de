/*
 * Checks that version 3.0's main class wires up the same commands: its version reply, name and
 * subcommand completion, player and group blocks, group permissions, CommandGuard kicks and
 * spectator reports. Steve acts as the admin and Alex as the blocked player. Each test types
 * commands and compares the reply lines in order.
 */
package de.Velriro.CommandController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.bukkit.PluginTest;
import org.junit.jupiter.api.Test;

/** The jobs of part 003: its Mainclass with 002's command classes, typed on the stand-in server. */
class MainclassTest extends PluginTest {
	static final String STEVE = "[Steve] [CommandController] ";
	static final String BLOCKED = "[Alex] Unknown command. Type /help for help.";
	/**
	 * The quotes around /help tell a command that got past the plugin (RUNS) from one it refused
	 * (BLOCKED).
	 */
	static final String RUNS = "[Alex] Unknown command. Type \"/help\" for help.";

	@Test
	void enableWritesMessagesOptionsAndCommandGuard() {
		assertTrue(yaml("Options.yml").getBoolean("canceltabcomplete"));
		assertEquals("[Prefix]&cPlayer &6[Player] &cis not in group &6[Group]", yaml("Messages.yml").getString("playernotingroup"));
		// Each CommandGuard file now holds a second example entry under key "&2".
		assertEquals("exampleuser2", yaml("CommandGuard/IgnoredUsers.yml").getString("&2"));
		assertEquals("/examplecommand2", yaml("CommandGuard/TriggerCommands.yml").getString("&2"));
	}

	@Test
	void commandsOf002RunThroughThisMainclass() {
		server.type("Steve", "/cmdc version");
		printed(STEVE + "Youre using version 3.0 of CommandController");
		assertEquals(List.of("Alex"), server.tab("Steve", "/cmds a"));
		assertEquals(List.of("group", "groups"), server.tab("Steve", "/cmdc gr"));
	}

	@Test
	void playerAndGroupBlocksAreEnforced() {
		server.type("Steve", "/cmdb Alex /ban");
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group VIP block /fly");
		said();
		server.type("Alex", "/ban");
		server.type("Alex", "/ban Bob");
		server.type("Alex", "/BAN");
		server.type("Alex", "/fly");
		// /fly runs because Alex is not yet in VIP: a group's blocks hit its members only.
		assertEquals(List.of(BLOCKED, BLOCKED, BLOCKED, RUNS), said());
		server.type("Steve", "/cmdc group VIP add Alex");
		said();
		server.type("Alex", "/fly high");
		server.type("Alex", "/FLY");
		// Once Alex is a member, the group block matches the first word regardless of case.
		assertEquals(List.of(BLOCKED, BLOCKED), said());
		server.type("Steve", "/cmdc group VIP remove Alex");
		server.type("Alex", "/fly high");
		printed(RUNS);
	}

	@Test
	void groupPermissionBlocksPlayersWithoutIt() {
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group VIP block /fly");
		server.type("Steve", "/cmdc group VIP setpermission vip");
		printed(STEVE + "You set the permission of group VIP to cmdcontroller.vip");
		server.type("Alex", "/fly");
		assertEquals(List.of(BLOCKED), said());
		alex.grant("cmdcontroller.vip");
		server.type("Alex", "/fly");
		assertEquals(List.of(RUNS), said());
	}

	@Test
	void commandGuardKicksUnlessIgnored() throws IOException {
		server.type("Alex", "/examplecommand");
		assertEquals(List.of("[Alex] kicked: [CommandController] Youre kicked because this command is blocked"), said());
		server.join("Alex", false);
		server.type("Alex", "/EXAMPLECOMMAND");
		assertEquals(List.of("[Alex] kicked: [CommandController] Youre kicked because this command is blocked"), said());
		server.join("Alex", false);
		// Written with a capital this time; without a reload, Alex is spared from the kick.
		edit("CommandGuard/IgnoredUsers.yml", "&3", "Alex");
		server.type("Alex", "/examplecommand");
		assertEquals(List.of(RUNS), said());
	}

	@Test
	void spectatorSeesWrittenAndFailedCommands() {
		server.type("Steve", "/cmds");
		server.type("Steve", "/cmdb Alex /ban");
		said();
		server.type("Alex", "/kick Bob");
		server.type("Alex", "/ban");
		// For a written command the report comes before the server's reply; for a refused one it
		// comes after the refusal.
		assertEquals(List.of(STEVE + "Alex wrote: /kick Bob", RUNS, BLOCKED, STEVE + "Alex failed: /ban"), said());
	}

	@Test
	void tabCompletionHiddenByDefault() {
		for (String text : List.of("/", "/help", "/ver", "/about", "/bukkit:about")) {
			assertNull(server.tab("Alex", text), text);
		}
		// Steve still gets name completion for /cmdb while Alex sees none.
		assertEquals(List.of("Alex"), server.tab("Steve", "/cmdb A"));
	}

	@Test
	void spectatorWhoQuitsGetsNoMoreReports() {
		server.type("Steve", "/cmds");
		server.quit("Steve");
		said();
		server.type("Alex", "/ban");
		assertEquals(List.of(RUNS), said());
	}
}
