// Stand-in for the Paper API: a YAML configuration whose dotted paths are nested sections.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private Map<String, Object> values = new LinkedHashMap<>();

    /** Reads the file; a missing or empty file gives an empty configuration. */
    public static FileConfiguration load(Path file) {
        FileConfiguration config = new FileConfiguration();
        try {
            Map<String, Object> values = new Yaml().load(Files.exists(file) ? Files.readString(file) : "");
            config.values = values == null ? config.values : values;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }

    public void save(Path file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new Yaml(options).dump(values));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public Options options() {
        return new Options();
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    /**
     * Only set values are read here. In Bukkit, getString and getBoolean fall back to a default
     * added with addDefault; this stub sees defaults only after copyDefaults copies them in.
     */
    private Object get(String path) {
        Object node = values;
        for (String key : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> section = values;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        section.put(keys[keys.length - 1], value);
    }

    public class Options {
        /** With true, each default whose path holds no value is copied in; set values are kept. */
        public Options copyDefaults(boolean copy) {
            if (copy) {
                defaults.forEach((path, value) -> {
                    if (get(path) == null) {
                        set(path, value);
                    }
                });
            }
            return this;
        }
    }
}
