// Stand-in for Bukkit's PluginDescriptionFile: what a plugin's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * A missing key gives the text "null" here; Bukkit rejects a plugin.yml without a name, version or
 * main.
 */
public class PluginDescriptionFile {
	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream stream) {
		yaml = new Yaml().load(stream);
	}

	public String getName() {
		return String.valueOf(yaml.get("name"));
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	public String getMain() {
		return String.valueOf(yaml.get("main"));
	}

	/** Each command's name with its aliases. */
	@SuppressWarnings("unchecked")
	public Map<String, List<String>> getCommands() {
		Map<String, List<String>> commands = new LinkedHashMap<String, List<String>>();
		Map<String, Map<String, List<String>>> declared = (Map<String, Map<String, List<String>>>) yaml.get("commands");
		for (Map.Entry<String, Map<String, List<String>>> command : declared.entrySet()) {
			commands.put(command.getKey(), command.getValue().get("aliases"));
		}
		return commands;
	}
}
