package com.xuexiang.xutil.common;

import java.util.Random;

/**
 * Stand-in for XUtil's RandomUtils: random digit strings.
 */
public final class RandomUtils {

    private static final Random RANDOM = new Random();

    private RandomUtils() {
    }

    public static String getRandomNumbers(int length) {
        StringBuilder digits = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }
}
