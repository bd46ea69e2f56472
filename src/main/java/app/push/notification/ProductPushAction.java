package app.push.notification;

import android.content.Context;
import android.os.Bundle;

/**
 * A notification whose tap opens the product's page, the push's link.
 */
public class ProductPushAction extends LinkPushAction {

    public ProductPushAction(Context context, Bundle bundle) {
        super(context, bundle);
    }
}
