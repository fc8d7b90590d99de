/*
 * Checks version 2.0 of the plugin through the same typed commands as Steve, Alex and the console.
 * This version adds CommandGuard: typing a command listed in TriggerCommands.yml kicks the player
 * unless IgnoredUsers.yml names him. It also adds group info, tab completion of player names,
 * subcommands and group names, and hides completion by default. Options.yml and IgnoredUsers.yml
 * edits take effect here without a reload. A player without a group's permission gets the plain
 * refusal reply.
 */
package de.Velriro.CommandController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.bukkit.PluginTest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** The jobs of part 002, typed on the stand-in server. */
class CommandControllerTest extends PluginTest {
	static final String STEVE = "[Steve] [CommandController] ";
	/**
	 * BLOCKED is the refusal by the plugin; RUNS, with quotes around /help, is the reply once a
	 * command gets past it.
	 */
	static final String BLOCKED = "[Alex] Unknown command. Type /help for help.";
	static final String RUNS = "[Alex] Unknown command. Type \"/help\" for help.";

	@Test
	void enableWritesMessagesOptionsAndCommandGuard() {
		YamlConfiguration options = yaml("Options.yml");
		// Completion hiding is now on by default.
		assertTrue(options.getBoolean("canceltabcomplete"));
		assertEquals(5, options.getInt("maxgroups"));
		assertEquals("[Prefix]&cYoure kicked because this command is blocked", yaml("Messages.yml").getString("kickbycommandguard"));
		// Each CommandGuard file starts with one example entry under key "&1"; "&1" holds no dot,
		// so it is a top-level key.
		assertEquals("exampleuser", yaml("CommandGuard/IgnoredUsers.yml").getString("&1"));
		assertEquals("/examplecommand", yaml("CommandGuard/TriggerCommands.yml").getString("&1"));
	}

	@Test
	void spectatorSeesWhatOthersTypeAndTabOffersPlayers() {
		server.type("Steve", "/cmds");
		server.type("Alex", "/ban Bob");
		printed(STEVE + "Youre now CMDspectator", STEVE + "Alex wrote: /ban Bob");
		server.console("cmds Alex");
		printed("[Alex] [CommandController] Youre now CMDspectator", "[CommandController] Player Alex is now CMDSpectator");
		// Completion offers online players whose name starts with the typed text, here "A" giving
		// Alex.
		assertEquals(List.of("Alex"), server.tab("Steve", "/cmds A"));
	}

	@Test
	void spectatorErrors() {
		server.type("Alex", "/cmds");
		server.type("Steve", "/cmds Steve");
		server.type("Steve", "/cmds Bob");
		server.type("Steve", "/cmds Alex Bob");
		printed("[Alex] [CommandController] You have no permissions", STEVE + "Leave your name", STEVE + "Player Bob is offline",
				STEVE + "/cmdspectator <Player>");
	}

	@Test
	void blockedCommandIsRefusedAndReported() {
		// Name completion ignores case: "al" finds Alex.
		assertEquals(List.of("Alex"), server.tab("Steve", "/cmdb al"));
		server.type("Steve", "/cmds");
		server.type("Steve", "/cmdb Alex /ban");
		printed(STEVE + "You has blocked the command /ban for player Alex");
		server.type("Alex", "/ban");
		assertEquals(List.of(BLOCKED, STEVE + "Alex failed: /ban"), said());
		server.type("Alex", "/ban Bob");
		server.type("Alex", "/BAN");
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
		// No reload follows the edit, yet the new limit of 0 answers at once, so blocks read
		// Options.yml each time.
		edit("Options.yml", "maxblockedcommands", 0);
		server.type("Steve", "/cmdb Alex /kick");
		printed(STEVE + "The maximum of blocks is 0");
	}

	@Test
	void sixthBlockAnswersMaximumOnceAndWritesNothing() {
		for (String command : List.of("/one", "/two", "/three", "/four", "/five")) {
			server.console("cmdb Alex " + command);
		}
		said();
		server.console("cmdb Alex /six");
		// The console can block for a player too; its replies carry no player tag.
		assertEquals(List.of("[CommandController] You reached the maximum of blocks"), said());
		server.type("Alex", "/five");
		server.type("Alex", "/six");
		assertEquals(List.of(BLOCKED, RUNS), said());
	}

	@Test
	void unblockedCommandRunsAgain() {
		assertEquals(List.of("Alex"), server.tab("Steve", "/cmdu a"));
		server.type("Steve", "/cmdb Alex /ban");
		server.type("Steve", "/cmdu Alex /ban");
		server.type("Steve", "/cmdu Alex /kick");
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
		// The permission list now includes the group info permission, and the group usage line
		// shows the info form.
		printed(STEVE + "/cmdblock <Player> <Command>", STEVE + "Youre using version 2.0 of CommandController", STEVE + "- cmdcontroller.group.info",
				STEVE + "/cmdc group <Group>", STEVE + "/cmdc <Help/Version/Permissions/Reload/Group/Groups>");
	}

	@Test
	void groupsListsTheGroups() {
		server.type("Steve", "/cmdc groups");
		// With no groups, the header is followed by a line saying so rather than an empty list.
		assertEquals(List.of(STEVE + "Groups:", STEVE + "No groups existing"), said());
		server.type("Steve", "/cmdc group create VIP");
		said();
		server.type("Steve", "/cmdc groups");
		assertEquals(List.of(STEVE + "Groups:", STEVE + "VIP"), said());
	}

	@Test
	void reloadReadsTheEditedPrefix() throws IOException {
		edit("Messages.yml", "prefix", "&7[CC] ");
		server.type("Steve", "/cmdc reload");
		// The reload reply already carries the edited prefix, so the messages are reread before
		// the reply is sent.
		printed("[Steve] [CC] Reload complete");
	}

	@Test
	void groupCreateAndDelete() {
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group delete VIP");
		server.type("Steve", "/cmdc group delete VIP");
		printed(STEVE + "You created the group VIP", STEVE + "Group VIP already exists", STEVE + "You deleted the group VIP", STEVE + "Group VIP not exists");
		for (int i = 1; i <= 6; i++) {
			server.type("Steve", "/cmdc group create G" + i);
		}
		// VIP was deleted above, so G1 to G5 reach the default limit of 5 and G6 is refused.
		printed(STEVE + "You created the group G5", STEVE + "You reached the maximum of groups");
	}

	@Test
	void groupBlockAndUnblock() {
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group VIP add Alex");
		server.type("Steve", "/cmdc group VIP block /fly");
		server.type("Steve", "/cmdc group VIP block /gm");
		server.type("Steve", "/cmdc group VIP block /gm");
		server.type("Steve", "/cmdc group Nope block /fly");
		printed(STEVE + "You has blocked the command /gm for group VIP", STEVE + "You has already blocked /gm for group VIP", STEVE + "Group Nope not exists");
		// /gm, the group's second block, is stored under the top-level key "command&2".
		assertEquals("/gm", yaml("BlockedCMDs/Groups/VIP.yml").getString("command&2"));
		server.type("Alex", "/fly high");
		server.type("Alex", "/GM");
		// "/fly high" is matched on its first word, and "/GM" matches /gm regardless of case.
		assertEquals(List.of(BLOCKED, BLOCKED), said());
		server.type("Steve", "/cmdc group VIP unblock /fly");
		server.type("Steve", "/cmdc group VIP unblock /fly");
		printed(STEVE + "You have unblocked the command /fly for group VIP", STEVE + "Group VIP had never blocked the command /fly");
		server.type("Alex", "/fly high");
		server.type("Alex", "/gm");
		assertEquals(List.of(RUNS, BLOCKED), said());
	}

	@Test
	void removedMemberRunsTheGroupsCommandsAgain() throws IOException {
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group VIP block /fly");
		server.type("Steve", "/cmdc group VIP add Alex");
		server.type("Steve", "/cmdc group VIP add Alex");
		printed(STEVE + "Player Alex added to group VIP", STEVE + "Player Alex is already in group VIP");
		server.type("Alex", "/fly");
		assertEquals(List.of(BLOCKED), said());
		server.type("Steve", "/cmdc group VIP remove Alex");
		server.type("Steve", "/cmdc group VIP remove Alex");
		// Removing a player who is not in the group gives its own reply.
		printed(STEVE + "Player Alex removed from group VIP", STEVE + "Player Alex is not in group VIP");
		server.type("Alex", "/fly");
		assertEquals(List.of(RUNS), said());
		// Takes effect without a reload: with a limit of 1, Alex fills VIP and adding Steve is
		// refused.
		edit("Options.yml", "maxplayerspergroup", 1);
		server.type("Steve", "/cmdc group VIP add Alex");
		server.type("Steve", "/cmdc group VIP add Steve");
		server.type("Steve", "/cmdc group VIP add Alex");
		assertEquals(List.of(STEVE + "Player Alex added to group VIP", STEVE + "You reached the maximum of players",
				STEVE + "Player Alex is already in group VIP"), said());
	}

	@Test
	void groupPermissionBlocksPlayersWithoutIt() {
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group VIP block /fly");
		server.type("Steve", "/cmdc group VIP setpermission vip");
		server.type("Steve", "/cmdc group Nope setpermission vip");
		printed(STEVE + "You set the permission of group VIP to cmdcontroller.vip", STEVE + "Group Nope not exists");
		server.type("Alex", "/fly");
		// Without the group's permission Alex gets the plain refusal reply; after the grant below
		// /fly runs.
		assertEquals(List.of(BLOCKED), said());
		alex.grant("cmdcontroller.vip");
		server.type("Alex", "/fly");
		assertEquals(List.of(RUNS), said());
	}

	@Test
	void groupInfoOfTheSecondGroup() {
		server.type("Steve", "/cmdc group create VIP");
		server.type("Steve", "/cmdc group create Mods");
		server.type("Steve", "/cmdc group Mods add Alex");
		server.type("Steve", "/cmdc group Mods block /fly");
		server.type("Steve", "/cmdc group Mods setpermission mod");
		said();
		server.type("Steve", "/cmdc group Mods");
		// The header carries the plugin prefix, while the detail lines do not; players and
		// commands are numbered from 1. Mods, the second group, shows its own member, command and
		// permission.
		assertEquals(List.of(STEVE + "Informations of group Mods:", "[Steve] Name: Mods", "[Steve] Permission: cmdcontroller.mod",
				"[Steve] Player 1: Alex", "[Steve] Command 1: /fly"), said());
	}

	@Test
	void tabOnCmdcOffersEachLevel() {
		server.type("Steve", "/cmdc group create VIP");
		// The first word completes from the subcommands starting with "gr". After "group ", create
		// and delete come first, followed by each group name.
		assertEquals(List.of("group", "groups"), server.tab("Steve", "/cmdc gr"));
		assertEquals(List.of("create", "delete", "VIP"), server.tab("Steve", "/cmdc group "));
		// After a group name come its actions; after delete come the group names; after add come
		// online players matching the prefix.
		assertEquals(List.of("add", "remove", "block", "unblock", "setpermission"), server.tab("Steve", "/cmdc group VIP "));
		assertEquals(List.of("VIP"), server.tab("Steve", "/cmdc group delete "));
		assertEquals(List.of("Alex"), server.tab("Steve", "/cmdc group VIP add A"));
	}

	@Test
	void commandGuardKicksUnlessIgnored() throws IOException {
		server.type("Alex", "/examplecommand");
		// A trigger command kicks Alex with the kick message from Messages.yml, its prefix filled
		// in.
		assertEquals(List.of("[Alex] kicked: [CommandController] Youre kicked because this command is blocked"), said());
		// Alex rejoins after each kick so the next command can be typed.
		server.join("Alex", false);
		// The trigger matches regardless of case.
		server.type("Alex", "/EXAMPLECOMMAND");
		assertEquals(List.of("[Alex] kicked: [CommandController] Youre kicked because this command is blocked"), said());
		server.join("Alex", false);
		// The entry is written in lower case and read without a reload, yet it spares Alex, so
		// ignored names are matched regardless of case.
		edit("CommandGuard/IgnoredUsers.yml", "&3", "alex");
		server.type("Alex", "/examplecommand");
		assertEquals(List.of(RUNS), said());
	}

	@Test
	void tabCompletionHiddenByDefault() {
		for (String text : List.of("/", "/help", "/version", "/about", "/bukkit:help")) {
			// Each text gives Alex no completion at all.
			assertNull(server.tab("Alex", text), text);
		}
		// Steve still gets completions, so the default hiding does not reach him.
		assertEquals(List.of("group", "groups"), server.tab("Steve", "/cmdc gr"));
	}

	@Test
	void spectatorWhoQuitsGetsNoMoreReports() {
		server.type("Steve", "/cmds");
		server.quit("Steve");
		said();
		server.type("Alex", "/ban");
		// After Steve quits, Alex's command brings no spectator report.
		assertEquals(List.of(RUNS), said());
	}
}
