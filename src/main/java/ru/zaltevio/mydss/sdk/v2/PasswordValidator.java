/*
 * Checks a password against a complexity level. Levels 0 and 1 need at least 6 characters. Level 2
 * needs 8 or more characters with an ASCII uppercase and an ASCII lowercase letter, and level 3
 * also needs a digit. Any other level returns false.
 */
package ru.zaltevio.mydss.sdk.v2;

class PasswordValidator {
    protected static boolean isPasswordValid(String password, int complexity) {
        boolean isPasswordValid = false;

        // Example: "abcdefgh" fails level 2 for lack of an uppercase letter, and "Abcdefg1" passes
        // level 3. A null password throws for levels 0–3.
        switch (complexity) {
            case 0:
            case 1:
                isPasswordValid = password.length() >= 6;
                break;

            case 2:
                isPasswordValid = (password.length() >= 8) &&
                                    hasUppercase(password) &&
                                    hasLowercase(password);
                break;

            case 3:
                isPasswordValid = (password.length() >= 8) &&
                        hasUppercase(password) &&
                        hasLowercase(password) &&
                        hasDigit(password);
        }

        return isPasswordValid;
    }

    private static boolean hasUppercase(String password) {
        // matches needs the whole string to fit. "." does not match a line terminator, so a
        // password containing a newline fails every check.
        return password.matches(".*[A-Z].*");
    }

    private static boolean hasDigit(String password) {
        return password.matches(".*[0-9].*");
    }

    private static boolean hasLowercase(String password) {
        return password.matches(".*[a-z].*");
    }

}
