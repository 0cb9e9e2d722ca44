package tv.belsario.config.api;

/** Thrown by the config getters while no config has been fetched. */
public class ConfigDBException extends Exception {

    /**
     * The message says what is missing, such as the config of an app id or an address.
     */
    public ConfigDBException(String message) {
        super(message);
    }
}
