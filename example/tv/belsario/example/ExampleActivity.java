package tv.belsario.example;

import android.app.Activity;
import android.os.Bundle;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;

/** The app's screen: it starts the SDK and offers one video to play on a TV. */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExampleApplication app = (ExampleApplication) getApplication();
        // This runs on every onCreate, including when the activity is recreated.
        BelsarioContext.getInstance().init(app, ExampleApplication.APP_ID, app.adapter);
    }

    /**
     * Asks the SDK to play the video on a TV. The GUID string is the video object that
     * ExampleAdapter expects.
     */
    public void play(String guid) {
        BelsarioRequest request = new BelsarioRequest(guid, guid, 0);
        request.setCallback(status -> System.out.println("play on the phone instead: " + status));
        BelsarioContext.getInstance().smartPlay(this, request);
    }
}
