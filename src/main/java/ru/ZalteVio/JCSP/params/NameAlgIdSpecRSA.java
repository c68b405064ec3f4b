package ru.ZalteVio.JCSP.params;

import ru.ZalteVio.JCP.params.AlgIdSpecRSA;

/**
 * RSA algorithm specification subclass that contains name of an algorithm.
 */
public class NameAlgIdSpecRSA extends AlgIdSpecRSA {

	/** Name of an algorithm. */
	private String name = null;

	/**
	 * Construct specification object.
	 * 
	 * @param name
	 *            algorithm name
	 */
	public NameAlgIdSpecRSA(String name) {
		// The algorithm id is always the RSA OID; only the name varies.
		super(AlgIdSpecRSA.OID_RSA);
		this.name = name;
	}

	/**
	 * @return name
	 *         algorithm name
	 */
	public String getName() {
		return name;
	}

}
