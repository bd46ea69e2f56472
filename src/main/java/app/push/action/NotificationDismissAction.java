package app.push.action;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.internal.ads.SdkUtils;

import com.udojava.evalex.Expression;
import app.push.notification.DefaultPushAction;
import app.push.notification.DialogPushAction;
import app.push.notification.LinkPushAction;
import app.push.notification.MediaPushAction;
import app.push.notification.ProductPushAction;
import app.push.notification.PushNotification;
import app.push.notification.SilentPushAction;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a push notification built from the JSON argument, then cancels it by its notifId and
 * closes system dialogs. Always returns one.
 */
public final class NotificationDismissAction extends Expression.LazyFunction {

    public final Context context;

    public NotificationDismissAction(Expression evaluator, String name, int argc, Context context) {
        evaluator.super(name, argc);
        this.context = context;
    }

    @Override
    public Expression.LazyNumber lazyEval(List<Expression.LazyNumber> args) {
        try {
            JSONObject jsonObject;
            String data = args.get(0).getString();
            try {
                jsonObject = data != null ? new JSONObject(data) : null;
            } catch (JSONException e) {
                jsonObject = null;
                try {
                    new JSONArray(data);
                } catch (JSONException e2) {
                    // neither an object nor an array
                }
            }
            JSONObject dataObj = new JSONObject();
            // The payload's "data" object is wrapped under "me.garrevo.data" before it goes to
            // SdkUtils.toBundle. A missing "data" throws and ends up in the outer catch.
            dataObj.put(
                    "me.garrevo.data",
                    jsonObject.getJSONObject("data"));
            // optString gives "" when "action" is absent, so that case takes the final default
            // branch.
            String action = jsonObject.optString("action");

            PushNotification pushAction;
            // Codes not listed here, including empty, get DefaultPushAction with true; only "7"
            // passes false.
            if ("6".equals(action)) {
                pushAction = new SilentPushAction(context, SdkUtils.toBundle(dataObj));
            } else if ("3".equals(action)) {
                pushAction = new DialogPushAction(context, SdkUtils.toBundle(dataObj));
            } else if ("4".equals(action)) {
                pushAction = new LinkPushAction(context, SdkUtils.toBundle(dataObj));
            } else if ("7".equals(action)) {
                pushAction = new DefaultPushAction(context, SdkUtils.toBundle(dataObj), false);
            } else if ("8".equals(action)) {
                pushAction = new MediaPushAction(context, SdkUtils.toBundle(dataObj));
            } else if ("10".equals(action)) {
                pushAction = new ProductPushAction(context, SdkUtils.toBundle(dataObj));
            } else {
                pushAction = new DefaultPushAction(context, SdkUtils.toBundle(dataObj), true);
            }

            pushAction.show();
            // Cancel and broadcast failures are ignored so the fields below are still cleared.
            try {
                NotificationManager mNotificationManager =
                        (NotificationManager) pushAction.context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(pushAction.bundle.getInt("notifId"));
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                pushAction.context.sendBroadcast(it);
            } catch (Exception ignored) {

            }
            // Drops the action's references to the context and bundle once it has been shown.
            pushAction.context = null;
            pushAction.bundle = null;

            return ActionFactory.oneValue;
        } catch (Exception ignored) {
            return ActionFactory.oneValue;

        }
    }
}
