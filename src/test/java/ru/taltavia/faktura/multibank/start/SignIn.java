/*
 * Builds the step scripts that take a freshly launched app to its main page for the jobs' tests.
 * greetings launches the app and clears the signing SDK's warnings only when they appear, signIn
 * plays the login, password, PIN entry and location prompt, and mainPage chains the two.
 */
package ru.taltavia.faktura.multibank.start;

import java.io.File;

/**
 * The way to the main page for the jobs' tests: the start, then signing in as ivanov (the bank
 * stand-in's client) with his password and a new PIN 1234.
 */
public final class SignIn {

	/** The signing SDK's warnings at the start (development mode, no antivirus): the user goes on. */
	public static final String WARNINGS = "click OK\nclick Да\n";

	public static final String LOGIN = "ivanov";
	public static final String PASSWORD = "Parol123";
	public static final String PIN = "1234";

	private SignIn() {
	}

	/** The app started and signed in, on the main page. */
	public static Steps mainPage(File screens) throws Exception {
		return signIn(greetings(screens));
	}

	/** The app started, past the signing SDK's warnings (shown once a process). */
	public static Steps greetings(File screens) throws Exception {
		Steps app = AppStart.launch(screens);
		// The warnings come once a process, so after a short wait the screen's name decides
		// whether to click through them.
		return "UISecurityWarningsActivity".equals(app.does("wait 100").screenName()) ? app.does(WARNINGS) : app;
	}

	/** From the greetings screen: login and password, a new PIN twice, the location allowed. */
	public static Steps signIn(Steps app) {
		return app.does("click Войти\nwait 300\ntype login " + LOGIN + "\ntype password " + PASSWORD + "\nclick sign_in\nwait 1000\n"
				+ pin(PIN) + "wait 300\n" + pin(PIN) + "wait 500\n"
				// the location on-boarding, then the security notice that closes itself in 5 s
				+ "click Разрешить\nwait 5500");
	}

	/** The user leaves the app and opens it again (the process and the bank stand-in live on). */
	public static Steps restart(Steps app, File screens) {
		return app.does("restart");
	}

	/** The steps that enter a PIN on the PIN screen's keypad. */
	public static String pin(String digits) {
		String[] keys = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
		StringBuilder steps = new StringBuilder();
		for (char digit : digits.toCharArray()) {
			// Each character indexes the key names by its distance from '0', e.g. '4' gives "click
			// digit_four"; a non-digit falls outside the array and throws.
			steps.append("click digit_").append(keys[digit - '0']).append('\n');
		}
		return steps.toString();
	}
}
