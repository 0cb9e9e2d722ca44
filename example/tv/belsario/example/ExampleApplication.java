package tv.belsario.example;

import android.app.Application;

/** The host app: its appId in the cloud, and the adapter through which the SDK asks it for videos. */
public class ExampleApplication extends Application {
    /**
     * The appId that ExampleActivity passes to the SDK's init.
     */
    public static final String APP_ID = "belsario-example";

    /**
     * One adapter per application, handed to the SDK by ExampleActivity.
     */
    public final ExampleAdapter adapter = new ExampleAdapter();
}
