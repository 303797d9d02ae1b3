// Stand-in for the Bukkit API: a YAML configuration read by dotted paths, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration {
	protected Map<String, Object> root = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	protected final YamlConfigurationOptions options = new YamlConfigurationOptions();

	private Object find(String path) {
		Object node = root;
		for (String key : path.split("\\.")) node = node instanceof Map<?, ?> map ? map.get(key) : null;
		return node;
	}

	private Object get(String path) {
		Object value = find(path);
		return value != null ? value : defaults.get(path);
	}

	/** A number or a boolean reads as its text. */
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return getBoolean(path, false);
	}

	public boolean getBoolean(String path, boolean def) {
		return get(path) instanceof Boolean value ? value : def;
	}

	public boolean isSet(String path) {
		return find(path) != null;
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public void save(File file) throws IOException {
		// A dotted default path lands here as one top-level key, where Bukkit would nest it under
		// its sections.
		if (options.copyDefaults) defaults.forEach((path, value) -> { if (!isSet(path)) root.put(path, value); });
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), header + new Yaml(dumper).dump(root));
	}
}
