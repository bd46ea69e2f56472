package app.push.action;

import android.content.Context;

import com.google.android.gms.internal.ads.zzdtn;

import app.evaluator.Evaluator;

import java.util.List;

/**
 * Maps zzdtn.J over the first argument to one or zero. Only args.get(0) is read, so at least one
 * argument is required.
 */
public final class PermissionCheckAction extends Evaluator.Function {

    public final Context context;

    public PermissionCheckAction(Evaluator evaluator, String name, int argc, boolean vararg, Context context) {
        evaluator.super(name, argc, vararg);
        this.context = context;
    }

    @Override
    public Evaluator.Value evaluate(List<Evaluator.Value> args) {
        return zzdtn.J(context, args.get(0).stringValue()) ? ActionFactory.oneValue : ActionFactory.zeroValue;
    }
}
