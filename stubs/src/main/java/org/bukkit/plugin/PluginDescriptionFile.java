// Stand-in for Bukkit's PluginDescriptionFile: what a plugin's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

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
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yaml.get("commands");
		for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
			Object aliases = command.getValue() == null ? null : command.getValue().get("aliases");
			commands.put(command.getKey(), aliases instanceof List ? (List<String>) aliases
					: aliases == null ? Collections.<String>emptyList() : Collections.singletonList(aliases.toString()));
		}
		return commands;
	}
}
