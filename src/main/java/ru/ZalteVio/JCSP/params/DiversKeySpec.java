/*
 * Holds the inputs for key diversification: a base key, the diversification data, an algorithm id
 * and a magic value. The constructor picks the algorithm id from the requested type and validates
 * input only for PRO_DIVERS; the getters return the stored values.
 */
package ru.ZalteVio.JCSP.params;

import java.security.Key;
import java.security.spec.KeySpec;
import java.util.Locale;
import java.util.ResourceBundle;

import ru.ZalteVio.JCP.tools.Array;
import ru.ZalteVio.JCSP.Key.GostPrivateKey;

public class DiversKeySpec implements KeySpec {
	
	public final static int PRO_DIVERS = 1;
	public final static int PRO12_DIVERS = 2;
	public final static int DIVERS_MAGIC = 0x31564944;
	
	private static final int PRO_DIVERS_ALG_ID = 0x6626;
	private static final int PRO12_DIVERS_ALG_ID = 0x662D;

	/** Name of the bundle for JCSP exceptions. */
	private static final String RESOURCE_BUNDLE_NAME =
		"ru.ZalteVio.JCSP.Key.resources.key";

	/**
	 * Resource bundle keys for the localized IllegalArgumentException messages thrown by the
	 * constructor.
	 */
	private final static String BAD_DATA_MESSAGE_KEY =  "BadDiversData";
	private final static String BAD_ALG_MESSAGE_KEY =  "BadDiversAlg";
	
	/** ResourceBundle for properties. */
	private final static ResourceBundle messages = ResourceBundle.getBundle(
			RESOURCE_BUNDLE_NAME, Locale.getDefault() );


	private final byte[] diversData;
	private final Key key;
	private final int diversAlgId;
	private final int magic;
	/**
	 * diversType picks the branch: PRO_DIVERS ignores the magic argument and uses DIVERS_MAGIC,
	 * PRO12_DIVERS keeps the caller's magic unchecked, and any other value throws
	 * IllegalArgumentException with no message.
	 */
	public DiversKeySpec(Key key, byte[] diversData, int diversType, int magic){

		this.key = key;
		this.diversData = Array.copy(diversData);
		
		switch (diversType){
		case PRO_DIVERS:
			this.magic = DIVERS_MAGIC;
			this.diversAlgId = PRO_DIVERS_ALG_ID;
			
			// Data must be 4 to 40 bytes inclusive, so null, 3 bytes or 41 bytes all fail with the
			// BadDiversData message.
			if (diversData == null || diversData.length<4 || diversData.length>40)
				throw new IllegalArgumentException(
						messages.getString(BAD_DATA_MESSAGE_KEY));
			
			// Only GostPrivateKey keys get the algorithm check; any other key type, including
			// null, passes this branch.
			if (key instanceof GostPrivateKey){
				String alg = key.getAlgorithm();
				
				if (!(alg.equals("GOST3410DHEL") || alg.equals("GOST3410EL")))
					throw new IllegalArgumentException(
							messages.getString(BAD_ALG_MESSAGE_KEY));
				
			}

			break;
		case PRO12_DIVERS:
			this.magic = magic;
			this.diversAlgId = PRO12_DIVERS_ALG_ID;
			break;
			
		default:
			throw new IllegalArgumentException();
		}
		
	}
	
	public int getDiversAlgId() {
		return diversAlgId;
	}
	
	/**
	 * Returns the stored array itself, so changes made by the caller show up in this spec.
	 */
	public byte[] getDiversData() {
		return diversData;
	}

	public Key getKey() {
		return key;
	}
	
	public int getMagic() {
		return magic;
	}
}
