// Replaces the ChemAxon class chemaxon.marvin.plugin.PluginException: a checked exception of the plugins.
package chemaxon.marvin.plugin;

public class PluginException extends Exception {
    public PluginException(String message) {
        super(message);
    }
}
