/*
 * Builds random passwords from the character sets added with addCharacterSet (0 lowercase,
 * 1 uppercase, 2 numbers, 3 symbols). generate takes one character from each added set first, so
 * every chosen class appears when the length allows it, fills the rest from all added sets
 * together and then shuffles the result. SecureRandom supplies every choice.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class PasswordGenerator {
    private static final String[] CHARACTER_SETS = {
            "abcdefghijklmnopqrstuvwxyz",
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ",
            "0123456789",
            "!@#$%^&*()-_=+[]{};:,.<>?/~"
    };

    private final List<String> selectedSets = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /**
     * Adding the same code twice keeps one copy, so a set never weighs more than the others.
     */
    public void addCharacterSet(int code) {
        String set = CHARACTER_SETS[code];
        if (!selectedSets.contains(set)) {
            selectedSets.add(set);
        }
    }

    /**
     * Returns a password of exactly length characters, or an empty string when no set was added.
     */
    public String generate(int length) {
        if (selectedSets.isEmpty() || length <= 0) {
            return "";
        }
        StringBuilder all = new StringBuilder();
        for (String set : selectedSets) {
            all.append(set);
        }
        char[] password = new char[length];
        int i = 0;
        for (String set : selectedSets) {
            if (i == length) {
                break;
            }
            password[i++] = set.charAt(random.nextInt(set.length()));
        }
        for (; i < length; i++) {
            password[i] = all.charAt(random.nextInt(all.length()));
        }
        // Fisher-Yates shuffle, so the guaranteed characters do not always lead the password.
        for (int j = length - 1; j > 0; j--) {
            int k = random.nextInt(j + 1);
            char tmp = password[j];
            password[j] = password[k];
            password[k] = tmp;
        }
        return new String(password);
    }
}
