package app.push.notification;

import android.content.Context;
import android.os.Bundle;

/**
 * A silent push carries data only and shows nothing.
 */
public class SilentPushAction extends PushNotification {

    public SilentPushAction(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    public void show() {
    }
}
