package io.channel.com.google.android.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only int set, checked at compile time and not kept at runtime. AUTO is -1 so it stays
 * apart from the 0–4 values that mirror align items.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AlignSelf {

    /**
     * The align self attribute is determined by the parent FlexboxLayout's align items attribute
     */
    int AUTO = -1;

    /**
     * Corresponding to the {@link FlexboxLayout#ALIGN_ITEMS_FLEX_START} of align items
     */
    int FLEX_START = 0;

    /**
     * Corresponding to the {@link FlexboxLayout#ALIGN_ITEMS_FLEX_END} of align items
     */
    int FLEX_END = 1;

    /**
     * Corresponding to the {@link FlexboxLayout#ALIGN_ITEMS_CENTER} of align items
     */
    int CENTER = 2;

    /**
     * Corresponding to the {@link FlexboxLayout#ALIGN_ITEMS_BASELINE} of align items
     */
    int BASELINE = 3;

    /**
     * Corresponding to the {@link FlexboxLayout#ALIGN_ITEMS_STRETCH} of align items
     */
    int STRETCH = 4;
}
