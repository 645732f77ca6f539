package io.channel.com.google.android.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only int set. Only 0, 1 and 2 are valid wrap modes.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FlexWrap {

    /**
     * All flex items will be laid out in a single line.
     */
    int NOWRAP = 0;

    /**
     * Flex items will be laid out in multiple lines if needed.
     */
    int WRAP = 1;

    /**
     * Flex items will be laid out in multiple lines if needed in the reverse order
     */
    int WRAP_REVERSE = 2;
}
