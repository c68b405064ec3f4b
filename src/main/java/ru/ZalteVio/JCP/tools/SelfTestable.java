/*
 * Shared message texts for failures and progress in self-testing; a class that implements the
 * interface can use the constants without qualification. The constants carry no behaviour, so
 * changing a text changes only the message that callers produce. Several of them are fragments
 * meant to be joined with other text, which is why their leading or trailing spaces matter.
 */
package ru.ZalteVio.JCP.tools;

/**
 * String constants (java error messages) for SelfTestable class.
 * 
 */
public interface SelfTestable {

	/** Illegal access */
	public static final String illegalAccess = "Illegal access to the class to be tested";

	/** Digest Incorrect */
	public static final String digestError = "Digest is incorrect";

	/** 34.11-2012 256 Digest Incorrect */
	public static final String gost256DigestError = "Digest (34.11-2012, 256) is incorrect";

	/** 34.11-2012 512 Digest Incorrect */
	public static final String gost512DigestError = "Digest (34.11-2012, 512) is incorrect";

	/** Signature Incorrect */
	public static final String signatureError = "Signature is incorrect";

	/** Signature Test Failed */
	public static final String signatureTestFailed = "Signature test failed";

	/** Invalid parameters */
	public static final String invalidParameters = "Invalid parameters";

	/** Cipher Error */
	public static final String cipherError = "Cipher error: ";

	/** Cipher Simple Mode Error */
	public static final String cipherSimpleError = "Cipher error: simple mode works incorrectly";

	/** Cipher Gamming Mode Error */
	public static final String cipherGammingError = "Cipher error: gamming mode works incorrectly";

	/** Cipher Feedback Gamming Mode Error */
	public static final String cipherFeedbackError = "Cipher error: feedback gamming mode works incorrectly";

	/** Cipher Chaining Mode Error */
	public static final String cipherChainingError = "Cipher error: chaining mode works incorrectly";

	/** Cipher Imitovstavka Mode Error */
	public static final String cipherImitaError = "Cipher error: imita mode works incorrectly";

	/** Digests corrupted */
	public static final String digestsCorrupted = "Digests corrupted";

	/** SelfTester Error */
	public static final String selfTesterError = "SelfTester Error: ";

	/** TEST_PHI incorrect */
	public static final String testPhiError = "TEST_PHI works incorrectly";

	/**
	 * Begins with a space, so appending it to a name such as X gives "X has been successfully
	 * checked."
	 */
	public static final String checkedSuffix = " has been successfully checked.";

	/**
	 * Also begins with a space, so X followed by it reads "X is being checked...".
	 */
	public static final String checkingSuffix = " is being checked...";

	/**
	 * Short status texts; unlike the failure messages above them, these end with a period.
	 */
	public static final String selfTesterRun = "SelfTester run.";

	public static final String selfTesterCtor = "SelfTester ctor.";

	public static final String selfTesterCtorOk = "SelfTester ctor OK.";

	/**
	 * Ends with a colon and a space, so a name appended to it reads "Corrupted: X".
	 */
	public static final String corruptedPrefix = "Corrupted: ";

	/**
	 * Starts in lowercase and has no final period, unlike the neighbouring messages.
	 */
	public static final String testerInitError = "tester initialization is incorrect";

	/**
	 * These texts describe problems with how a test is set up, not with the result of an algorithm
	 * check.
	 */
	public static final String jarRepeats = "Jar list contains repeats";

	public static final String illegalTestRemoval = "Illegal test name to remove from SelfTester";

	public static final String illegalClassName = "Illegal class name to test";

	public static final String noObjectsClass = "The specified class cannot produce any objects";

}
