/*
 * Decodes and encodes a SEQUENCE of a content-type object identifier and optional content held in
 * an OCTET STRING inside an explicit [0] wrapper. checkTC is empty, so the calls to it in decode
 * and encode have no effect.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidLengthException;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;
import com.solnero.asn1j.runtime.Asn1OctetString;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

/**
 * The ASN.1 type EncapsulatedContentInfo
 * ASN.1:
 *  [UNIVERSAL 16]  SEQUENCE
 *  {
 *          #TAG 0 [UNIVERSAL 6] OBJECTIDENTIFIER eContentType      
 *          #TAG 1 EXPLICIT [0] OCTETSTRING eContent      
 *                  -9999  CHECKTC     
 *  }
 */

public class EncapsulatedContentInfo extends Asn1Type
{

	public Asn1ObjectIdentifier eContentType;
	/**
	 * Null when the [0] element is absent; encode then writes only the identifier inside the
	 * sequence.
	 */
	public Asn1OctetString eContent;

	public EncapsulatedContentInfo()
	{
		eContent = null;
	}

	public EncapsulatedContentInfo(Asn1ObjectIdentifier asn1objectidentifier)
	{
		eContent = null;
		eContentType = asn1objectidentifier;
	}

	public EncapsulatedContentInfo(Asn1ObjectIdentifier asn1objectidentifier, Asn1OctetString asn1octetstring)
	{
		eContent = null;
		eContentType = asn1objectidentifier;
		eContent = asn1octetstring;
	}

	public EncapsulatedContentInfo(int ai[])
	{
		eContent = null;
		eContentType = new Asn1ObjectIdentifier(ai);
	}

	public EncapsulatedContentInfo(int ai[], byte abyte0[])
	{
		eContent = null;
		eContentType = new Asn1ObjectIdentifier(ai);
		eContent = new Asn1OctetString(abyte0);
	}

	public void checkTC(boolean flag)
		throws Asn1Exception
	{
	}

	public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean flag, int i)
		throws Asn1Exception, IOException
	{
		if(flag)
			i = matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE);
		init();
		Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1berdecodebuffer, i);
		IntHolder intholder = new IntHolder();
		if(!asn1berdecodecontext.matchElemTag((short)0, (short)0, 6, intholder, false))
			throw new Asn1MissingRequiredException(asn1berdecodebuffer);
		eContentType = new Asn1ObjectIdentifier();
		eContentType.decode(asn1berdecodebuffer, true, intholder.value);
		// The optional [0] tag is context class and constructed; when it is missing, decode moves
		// on with eContent left null.
		if(asn1berdecodecontext.matchElemTag((short)128, (short)32, 0, intholder, true))
		{
			int j = intholder.value;
			eContent = new Asn1OctetString();
			eContent.decode(asn1berdecodebuffer, true, intholder.value);
			// When the wrapper's length came back as -9999, two bytes must follow the octet string
			// and both must be zero, as in a BER end-of-contents marker. Anything else raises
			// Asn1InvalidLengthException.
			if(j == -9999)
			{
				int k = asn1berdecodebuffer.readByte();
				int l = asn1berdecodebuffer.readByte();
				if(k != 0 || l != 0)
					throw new Asn1InvalidLengthException();
			}
		}
		if(!asn1berdecodecontext.expired())
		{
			Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
			if(asn1tag.equals((short)0, (short)0, 6) || asn1tag.equals((short)128, (short)32, 0))
				throw new Asn1SeqOrderException();
		}
		// The same check for the outer sequence, made after all its fields so that its two closing
		// bytes are read last.
		if(i == -9999)
		{
			int i1 = asn1berdecodebuffer.readByte();
			int j1 = asn1berdecodebuffer.readByte();
			if(i1 != 0 || j1 != 0)
				throw new Asn1InvalidLengthException();
		}
		checkTC(true);
	}

	public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag)
		throws Asn1Exception
	{
		int i = 0;
		checkTC(false);
		// Example: three content bytes encode as tag, length and data, so j = 5; the [0] tag and
		// length add two more, so i = 7 before the identifier is added.
		if(eContent != null)
		{
			int j = eContent.encode(asn1berencodebuffer, true);
			i += j;
			i += asn1berencodebuffer.encodeTagAndLength((short)128, (short)32, 0, j);
		}
		i += eContentType.encode(asn1berencodebuffer, true);
		if(flag)
			i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
		return i;
	}

	public void init()
	{
		eContent = null;
		eContentType = null;
	}
}
