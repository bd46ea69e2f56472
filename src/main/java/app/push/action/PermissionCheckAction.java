package app.push.action;

import android.content.Context;

import com.google.android.gms.internal.ads.SdkUtils;

import com.udojava.evalex.Expression;

import java.util.List;

/**
 * Maps SdkUtils.hasPermission over the first argument to one or zero. Only args.get(0) is read,
 * so at least one argument is required.
 */
public final class PermissionCheckAction extends Expression.LazyFunction {

    public final Context context;

    public PermissionCheckAction(Expression evaluator, String name, int argc, boolean vararg, Context context) {
        evaluator.super(name, argc, vararg);
        this.context = context;
    }

    @Override
    public Expression.LazyNumber lazyEval(List<Expression.LazyNumber> args) {
        return SdkUtils.hasPermission(context, args.get(0).getString()) ? ActionFactory.oneValue : ActionFactory.zeroValue;
    }
}
