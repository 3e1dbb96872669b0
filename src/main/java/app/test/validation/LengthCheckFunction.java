/*
 * Casts its argument to String, passes it to ApiIpConfig.checkLength, then returns that same
 * string; one shared instance.
 */
package app.test.validation;

import java.util.function.Function;

public final class LengthCheckFunction implements Function {
    public static final LengthCheckFunction INSTANCE = new LengthCheckFunction();

    private LengthCheckFunction() {
    }

    @Override
    public final Object apply(Object o) {
        String it = (String) o;
        ApiIpConfig.checkLength(it);
        return it;
    }

}
