package app.push.notification;

import android.content.Context;
import android.os.Bundle;

/**
 * A notification whose tap opens the push's media.
 */
public class MediaPushAction extends LinkPushAction {

    public MediaPushAction(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    protected String linkKey() {
        return "media";
    }
}
