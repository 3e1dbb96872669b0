// Stand-in for Google's native templates com.google.android.ads.nativetemplates.NativeTemplateStyle
// (only the main background colour is used).
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

public final class NativeTemplateStyle {
    private final ColorDrawable mainBackgroundColor;

    private NativeTemplateStyle(ColorDrawable mainBackgroundColor) {
        this.mainBackgroundColor = mainBackgroundColor;
    }

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    /**
     * The SDK's Builder also sets fonts and other colours.
     */
    public static final class Builder {
        private ColorDrawable mainBackgroundColor;

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            this.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle(mainBackgroundColor);
        }
    }
}
