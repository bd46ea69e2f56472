package app.push.action;

import android.content.Context;

import com.google.android.gms.internal.ads.SdkUtils;

import com.udojava.evalex.Expression;
import app.notifier.Notifier;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionFactory {

    /**
     * Shared results for evaluator functions: zeroValue is the false result, oneValue the true
     * one.
     */
    public static Expression.LazyNumber zeroValue = new Expression.LazyNumber() {

        @Override
        public BigDecimal eval() {
            return BigDecimal.ZERO;
        }

        @Override
        public String getString() {
            return "0";
        }
    };

    public static Expression.LazyNumber oneValue = new Expression.LazyNumber() {

        @Override
        public BigDecimal eval() {
            return BigDecimal.ONE;
        }

        @Override
        public String getString() {
            return "1";
        }
    };

    /**
     * create an action function to be executed in an evaluator expression.
     *
     * @param evaluator The script evaluator.
     * @param context   The application context.
     * @param type      The action type, which can be "dialog" or "notification".
     * @return A function which does some action :)
     */
    public static Expression.LazyFunction createAction(
            Expression evaluator,
            Context context,
            String type) {

        // Any type other than these two gets a function with an empty name.
        String actionType = "";
        if (type.equals("dialog")) {
            actionType = "showDialog";
        } else if (type.equals("notification")) {
            actionType = "showNotification";
        }

        // requireNonNull makes a null evaluator fail here, before the one-argument function is
        // built.
        return Objects.requireNonNull(evaluator).new LazyFunction(actionType, 1) {
            @Override
            public Expression.LazyNumber lazyEval(List<Expression.LazyNumber> args) {

                try {

                    JSONObject jsonObject;
                    String data = args.get(0).getString();
                    try {
                        jsonObject = data != null ? new JSONObject(data) : null;
                    } catch (JSONException e) {
                        // Text that is an array or not JSON leaves jsonObject null; the array
                        // parse only decides which catch runs and its result is discarded.
                        jsonObject = null;
                        try {
                            new JSONArray(data);
                        } catch (JSONException e2) {
                            // neither an object nor an array
                        }
                    }
                    // A missing "params" key throws JSONException, which is only logged, and a null
                    // jsonObject shows nothing. The return value below is still computed.
                    if (jsonObject != null)
                        Notifier.display(
                                context,
                                type,
                                jsonObject,
                                jsonObject.getString("params"));


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The result depends only on SdkUtils.hasPermission over the raw argument, not on
                // whether display succeeded.
                return SdkUtils.hasPermission(context, args.get(0).getString()) ? oneValue : zeroValue;
            }
        };
    }
}
