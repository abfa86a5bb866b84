// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package io.papermc.paper.plugin.configuration;

/** What plugin.yml says of the plug-in. */
public interface PluginMeta {

    String getVersion();
}
