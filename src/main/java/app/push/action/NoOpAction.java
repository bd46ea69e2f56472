package app.push.action;

import com.udojava.evalex.Expression;

import java.util.List;

/**
 * Ignores its arguments and always returns one.
 */
public final class NoOpAction extends Expression.LazyFunction {

    public NoOpAction(Expression evaluator, String name, int argc) {
        evaluator.super(name, argc);
    }

    @Override
    public Expression.LazyNumber lazyEval(List<Expression.LazyNumber> args) {
        return ActionFactory.oneValue;
    }
}
