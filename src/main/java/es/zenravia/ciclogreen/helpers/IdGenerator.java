/*
 * Builds random strings of the given length from 62 letters and digits, using one cryptographic
 * random source shared by all calls.
 */
package es.zenravia.ciclogreen.helpers;

import java.security.SecureRandom;

/**
 * Random alphanumeric ids.
 */
public class IdGenerator {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generate(int length) {
        // A negative length throws from the builder; zero gives an empty string.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    public static String generateId(int length) {
        return generate(length);
    }
}
