package org.evtara.util;

import java.security.SecureRandom;

/**
 * Static helpers for numbers.
 */
public class NumberUtils {

    private static final SecureRandom random = new SecureRandom();

    /**
     * A positive random Integer, used as the numeric id of a new DTO.
     */
    public static Integer getRandomInteger() {
        return random.nextInt(Integer.MAX_VALUE - 1) + 1;
    }
}
