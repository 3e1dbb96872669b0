/*
 * Casts its argument to String, passes it to ApiIpConfig.checkFormat, then returns that same
 * string; one shared instance.
 */
package app.test.validation;

import java.util.function.Function;

public final class FormatCheckFunction implements Function {
    public static final FormatCheckFunction INSTANCE = new FormatCheckFunction();

    private FormatCheckFunction() {
    }

    @Override
    public final Object apply(Object o) {
        String it = (String) o;
        ApiIpConfig.checkFormat(it);
        return it;
    }
}
