/*
 * Casts its argument to String, passes it to ApiIpConfig.checkNonEmpty, then returns that same
 * string; one shared instance.
 */
package app.test.validation;

import java.util.function.Function;

public final class NonEmptyCheckFunction implements Function {
    public static final NonEmptyCheckFunction INSTANCE = new NonEmptyCheckFunction();

    private NonEmptyCheckFunction() {
    }

    @Override
    public final Object apply(Object o) {
        String it = (String) o;
        ApiIpConfig.checkNonEmpty(it);
        return it;
    }
}
