/*
 * Holds a SET OF DigestAlgorithmIdentifier. decode reads elements until the enclosing length runs
 * out, and encode writes them in the sorted order DER requires for a SET OF.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1DerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1OctetString;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * The ASN.1 type DigestAlgorithmIdentifiers
 * ASN.1:
 *  SET OF DigestAlgorithmIdentifier
 */

public class DigestAlgorithmIdentifiers extends Asn1Type
{

	public DigestAlgorithmIdentifier elements[];

	public DigestAlgorithmIdentifiers()
	{
		elements = null;
	}

	public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean flag, int i)
		throws Asn1Exception, IOException
	{
		if(flag)
			i = matchTag(asn1berdecodebuffer, Asn1Tag.SET);
		LinkedList linkedlist = new LinkedList();
		Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1berdecodebuffer, i);
		// An empty set leaves elements as a zero-length array, not null.
		while(!asn1berdecodecontext.expired())
		{
			DigestAlgorithmIdentifier elements1 = new DigestAlgorithmIdentifier();
			elements1.decode(asn1berdecodebuffer, true, 0);
			linkedlist.add(elements1);
		}

		elements = new DigestAlgorithmIdentifier[linkedlist.size()];
		linkedlist.toArray(elements);
	}

	public int encode(Asn1BerEncodeBuffer instr, boolean flag)
		throws Asn1Exception
	{
		int i = 0;
		Asn1BerEncodeBuffer asn1berencodebuffer = new Asn1DerEncodeBuffer();
		Asn1OctetString _tmp[] = new Asn1OctetString[elements.length];

		// Each element is encoded alone into the scratch DER buffer, copied out and the buffer
		// reset, so every _tmp entry holds exactly one element's bytes; i sums their lengths.
		for(int j = elements.length - 1; j >= 0; j--)
		{
			i += elements[j].encode(asn1berencodebuffer, true);
			_tmp[j] = new Asn1OctetString(asn1berencodebuffer.getMsgCopy());
			asn1berencodebuffer.reset();
		}

		// DER requires the encoded SET OF elements in sorted order
		Arrays.sort(_tmp);

		// Walking the sorted array from the end puts the smallest encoding first in the output,
		// since the buffer grows toward the front. Each copy is written as raw bytes with no
		// octet-string tag (flag false).
		for(int i1 = elements.length - 1; i1 >= 0; i1--)
			_tmp[i1].encode(instr, false);

		if(flag)
			i += instr.encodeTagAndLength(Asn1Tag.SET, i);
		return i;
	}

	public DigestAlgorithmIdentifiers(DigestAlgorithmIdentifier adigestalgorithmidentifier[])
	{
		elements = adigestalgorithmidentifier;
	}

	/**
	 * Makes an array of i null slots; every slot must be set before encode, which calls encode on
	 * each element.
	 */
	public DigestAlgorithmIdentifiers(int i)
	{
		elements = new DigestAlgorithmIdentifier[i];
	}
}
