// Test base for the three parts: a new stand-in Server in an empty plugins/ folder, the part's plugin
// loaded from the test class path as the console loads a jar, Steve (op) and Alex online.
package org.bukkit;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

public abstract class PluginTest {
	protected Server server;
	protected Player alex;

	@BeforeEach
	public void start() throws Exception {
		delete(new File("plugins"));
		server = new Server();
		server.load(getClass().getClassLoader());
		server.join("Steve", true);
		alex = server.join("Alex", false);
		server.lines.clear();
	}

	@AfterEach
	public void stop() {
		server.stop();
	}

	/** The lines printed since the last call. */
	protected List<String> said() {
		List<String> said = new ArrayList<String>(server.lines);
		server.lines.clear();
		return said;
	}

	/** Asserts that these lines were printed since the last call. */
	protected void printed(String... expected) {
		List<String> said = said();
		for (String line : expected) {
			assertTrue(said.contains(line), "\"" + line + "\" not in " + said);
		}
	}

	/** Sets a key in a file the plugin keeps, as an admin edits it. */
	protected static void edit(String path, String key, Object value) throws IOException {
		YamlConfiguration config = yaml(path);
		config.set(key, value);
		config.save(file(path));
	}

	/** A file the plugin keeps under plugins/CommandController/. */
	protected static File file(String path) {
		return new File("plugins/CommandController", path);
	}

	protected static YamlConfiguration yaml(String path) {
		return YamlConfiguration.loadConfiguration(file(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
