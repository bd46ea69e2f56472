/*
 * Covers how pushes reach the screen. RequestManager.openPushWebView fetches each push page and
 * opens DialogActivity with a WebView of its HTML. Expression actions return ActionFactory's one
 * or zero values; some are made by ActionFactory, others built directly: show a notification,
 * dismiss by action code, permission check and no-op. The actions read their argument as a string
 * through LazyNumber.getString. text() therefore wraps JSON or a permission name in a LazyNumber
 * whose eval gives null.
 */
package app.push.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.SdkTest;
import app.garrevo.network.RequestManager;
import app.push.notification.PushNotification;
import app.push.sdk.lib.core.messaging.display.PushWebViewImpl;

import com.udojava.evalex.Expression;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.garrevo.android.sdk.advertise.DialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushDisplayTest extends SdkTest {

    private static Expression.LazyNumber text(String value) {
        return new Expression.LazyNumber() {
            @Override
            public BigDecimal eval() {
                return null;
            }

            @Override
            public String getString() {
                return value;
            }
        };
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void openPushWebViewShowsEachPushPageInDialogActivity() throws Exception {
        for (String id : new String[]{"p1", "p2"}) {
            Bundle data = new Bundle();
            data.putString("id", id);
            // The same id goes into the request and into the notification's data bundle.
            RequestManager.getInstance().openPushWebView(id, new PushWebViewImpl(new PushNotification(app, data)));
        }
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity hands out each intent once, so intents are collected until both
        // opens have arrived, however long the fetches take.
        await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return started.size() == 2;
        });
        for (Intent intent : started) {
            assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
            DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
            // The page is the first child of the content view. Its HTML came through
            // loadDataWithBaseURL and holds the push id, which the intent carries as pushId, in an
            // h1.
            WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
            assertTrue(html.contains("<h1>" + intent.getStringExtra("pushId") + "</h1>"));
        }
    }

    @Test
    public void showNotificationInAnExpressionPostsANotification() {
        Expression expression = new Expression("showNotification(push)");
        // The action made for "notification" is what the name showNotification in the expression
        // resolves to.
        expression.addLazyFunction(ActionFactory.createAction(expression, app, "notification"));
        expression.setVariable("push", text("{\"id\":\"n1\",\"title\":\"Sale\",\"body\":\"Today\",\"params\":\"{}\"}"));

        // eval gives zero while posting one notification titled from the JSON's title field.
        assertEquals(BigDecimal.ZERO, expression.eval());
        assertEquals(1, notifications().size());
        assertEquals("Sale", notifications().getAllNotifications().get(0).extras.getString("android.title"));

        // an argument that is no JSON object shows nothing
        expression.setVariable("push", text("[\"n2\"]"));
        assertEquals(BigDecimal.ZERO, expression.eval());
        assertEquals(1, notifications().size());
    }

    @Test
    public void notificationDismissActionShowsAndCancelsEachKind() throws Exception {
        // Built with one argument, the action returns one for codes 6, 4, 3 and 9. No notification
        // is left showing, and at least one code starts an activity.
        NotificationDismissAction action = new NotificationDismissAction(new Expression("1"), "dismiss", 1, app);
        for (String code : new String[]{"6", "4", "3", "9"}) {
            String push = "{\"action\":\"" + code + "\",\"data\":{\"id\":\"d" + code + "\",\"url\":\"http://x\"}}";
            assertEquals(ActionFactory.oneValue, action.lazyEval(List.of(text(push))));
            assertEquals(0, notifications().size());
        }
        await(() -> shadowOf(app).getNextStartedActivity() != null);
        // Action 4 without any data object still returns one.
        assertEquals(ActionFactory.oneValue, action.lazyEval(List.of(text("{\"action\":\"4\"}"))));
    }

    @Test
    public void permissionCheckAnswersOneOnlyForAGrantedPermission() {
        // The check returns zero until CAMERA is granted and one afterwards; NoOpAction with no
        // arguments returns one.
        PermissionCheckAction check = new PermissionCheckAction(new Expression("1"), "can", 1, false, app);
        assertEquals(ActionFactory.zeroValue, check.lazyEval(List.of(text(Manifest.permission.CAMERA))));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(ActionFactory.oneValue, check.lazyEval(List.of(text(Manifest.permission.CAMERA))));
        assertEquals(ActionFactory.oneValue, new NoOpAction(new Expression("1"), "noop", 0).lazyEval(List.of()));
    }
}
