// Stand-in for the Bukkit API: what a plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class PluginDescriptionFile {
	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream stream) {
		yaml = new Yaml().load(stream);
	}

	public String getName() { return (String) yaml.get("name"); }
	public String getVersion() { return String.valueOf(yaml.get("version")); }
	public String getMain() { return (String) yaml.get("main"); }
	/**
	 * A missing authors key gives null here, where Bukkit gives an empty list.
	 */
	public List<String> getAuthors() { return (List<String>) yaml.get("authors"); }
	public Map<String, Map<String, Object>> getCommands() { return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of()); }
}
