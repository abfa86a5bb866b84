// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** Reads and writes YAML with SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }

    /** A missing or unreadable file gives an empty configuration, as in Paper. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            if (new Yaml().load(reader) instanceof Map<?, ?> root) {
                copy(root, config.map);
            }
        } catch (IOException | YAMLException e) {
            Logger.getLogger("YamlConfiguration").severe("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    /** Keys become strings, so a name such as 1234 is found under "1234". */
    private static void copy(Map<?, ?> from, Map<String, Object> to) {
        from.forEach((key, value) -> {
            Object copied = value;
            if (value instanceof Map<?, ?> section) {
                Map<String, Object> child = new LinkedHashMap<>();
                copy(section, child);
                copied = child;
            }
            to.put(String.valueOf(key), copied);
        });
    }
}
