// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** Paths are dotted: "players.alice.name". */
public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    String getString(String path, String def);

    long getLong(String path);

    List<String> getStringList(String path);
}
