/*
 * Holds one lazily created, process-wide enabled flag, which starts as false.
 */
package app.settings;

public class SdkStateHolder {
    public boolean enabled = false;

    public static SdkStateHolder instance;

    public static SdkStateHolder getInstance() {
        if(instance==null)
            instance = new SdkStateHolder();
        return instance;
    }
}
