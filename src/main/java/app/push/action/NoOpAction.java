package app.push.action;

import app.evaluator.Evaluator;

import java.util.List;

/**
 * Ignores its arguments and always returns one.
 */
public final class NoOpAction extends Evaluator.Function {

    public NoOpAction(Evaluator evaluator, String name, int argc) {
        evaluator.super(name, argc);
    }

    @Override
    public Evaluator.Value evaluate(List<Evaluator.Value> args) {
        return ActionFactory.oneValue;
    }
}
