package app.push.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * A notification whose tap opens the push's link.
 */
public class LinkPushAction extends PushNotification {

    public LinkPushAction(Context context, Bundle bundle) {
        super(context, bundle);
    }

    /** The data field that holds the link. */
    protected String linkKey() {
        return "url";
    }

    @Override
    protected Intent tapIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(data().optString(linkKey())));
    }
}
