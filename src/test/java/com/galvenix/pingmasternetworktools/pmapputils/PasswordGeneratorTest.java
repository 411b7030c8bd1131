/*
 * PasswordGenerator: the requested length, at least one character of every chosen class and no
 * character from a class that was not chosen.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordGeneratorTest {

    @Test
    public void passwordsHaveLengthAndOnlyTheChosenClasses() {
        for (int run = 0; run < 50; run++) {
            PasswordGenerator generator = new PasswordGenerator();
            generator.addCharacterSet(1);
            generator.addCharacterSet(2);
            String password = generator.generate(12);
            assertEquals(12, password.length());
            assertTrue(password, password.matches("[A-Z0-9]+"));
            assertTrue(password, password.matches(".*[A-Z].*") && password.matches(".*[0-9].*"));
        }

        PasswordGenerator all = new PasswordGenerator();
        for (int code = 0; code < 4; code++) {
            all.addCharacterSet(code);
        }
        String password = all.generate(4);
        assertEquals(4, password.length());
        assertTrue(password, password.matches(".*[a-z].*") && password.matches(".*[A-Z].*")
                && password.matches(".*[0-9].*") && password.matches(".*[^a-zA-Z0-9].*"));

        PasswordGenerator lower = new PasswordGenerator();
        lower.addCharacterSet(0);
        assertTrue(lower.generate(32).matches("[a-z]{32}"));
    }
}
