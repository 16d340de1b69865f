// Stand-in for the Bukkit API: a configuration read from and written to a YAML file, through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
				// Malformed YAML escapes as snakeyaml's runtime exception here, whereas Bukkit
				// logs it and returns an empty configuration.
				if (withStringKeys(new Yaml().load(reader)) instanceof Map<?, ?> root) {
					config.values.putAll((Map<String, Object>) root);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	private static Object withStringKeys(Object node) {
		if (!(node instanceof Map<?, ?> map)) {
			return node;
		}
		Map<String, Object> copy = new LinkedHashMap<>();
		map.forEach((key, value) -> copy.put(String.valueOf(key), withStringKeys(value)));
		return copy;
	}

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(values, writer);
		}
	}
}
