/*
 * Checks that replaceSensitiveWord in minimum match mode masks each character of every listed word
 * with the given mark and leaves the surrounding text unchanged.
 */
package com.talmeno.sdk.utils.sensitive;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

public class SensitivewordFilterTest {

    @Test
    public void masksEverySensitiveWordCharByChar() {
        SensitivewordFilter filter = new SensitivewordFilter(new HashSet<>(Arrays.asList("坏人", "spam")));
        assertEquals("他是**，别发****了",
                filter.replaceSensitiveWord("他是坏人，别发spam了", SensitivewordFilter.minMatchTYpe, "*"));
    }
}
