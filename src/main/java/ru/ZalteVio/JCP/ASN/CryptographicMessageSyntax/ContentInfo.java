/*
 * Decodes and encodes a SEQUENCE of an object identifier followed by an explicit [0] wrapper
 * around content of any type. decode first reads the content as an Asn1OpenType holding raw bytes.
 * checkTC(true) then looks the identifier up in
 * _CryptographicMessageSyntaxValues.SupportedContentTypes and, on a match, re-decodes those bytes
 * into a fresh instance of the registered type. encode writes the content, its wrapper, the
 * identifier and the optional SEQUENCE header, last field first.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;
import com.solnero.asn1j.runtime.Asn1OpenType;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

/**
 * The ASN.1 type ContentInfo
 * ASN.1:
 *  [UNIVERSAL 16] IMPLICIT SEQUENCE
 *  {
 *          #TAG 0 UNIVERSAL OBJECTIDENTIFIER contentType      
 *          #TAG 1 EXPLICIT [0] UNIVERSAL ANY content      
 *                  BER-EXC: CHECKTC -1
 *  }
 */

public class ContentInfo extends Asn1Type
{

	public Asn1ObjectIdentifier contentType;
	/**
	 * Holds raw Asn1OpenType bytes right after decode, and a typed value once checkTC succeeds; it
	 * stays an Asn1OpenType when the identifier is not in the supported table.
	 */
	public Asn1Type content;

	public ContentInfo()
	{
	}

	/**
	 * Scans the table for the first entry whose id equals contentType, and returns with content
	 * untouched when none matches. Only flag true re-decodes: content must then be an
	 * Asn1OpenType, and any failure, such as a bad cast, instantiation or decode error, becomes an
	 * Asn1Exception.
	 */
	public void checkTC(boolean flag)
		throws Asn1Exception
	{
		CONTENT_TYPE content_type = null;
		for(int i = 0; i < _CryptographicMessageSyntaxValues.SupportedContentTypes.length; i++)
			if(_CryptographicMessageSyntaxValues.SupportedContentTypes[i].id.equals(contentType))
			{
				content_type = _CryptographicMessageSyntaxValues.SupportedContentTypes[i];
				break;
			}

		if(content_type == null)
			return;
		if(flag)
			try
			{
				Asn1BerDecodeBuffer asn1berdecodebuffer = new Asn1BerDecodeBuffer(((Asn1OpenType)content).value);
				content = (Asn1Type)content_type.Type.getClass().newInstance();
				content.decode(asn1berdecodebuffer, true, 0);
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
				throw new Asn1Exception("table constraint: content decode failed");
			}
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
		contentType = new Asn1ObjectIdentifier();
		contentType.decode(asn1berdecodebuffer, true, intholder.value);
		// The [0] tag is context class (128) and constructed (32), as an explicit tag must be, so
		// the open type then takes the inner element together with its own tag.
		if(!asn1berdecodecontext.matchElemTag((short)128, (short)32, 0, intholder, true))
			throw new Asn1MissingRequiredException(asn1berdecodebuffer);
		content = new Asn1OpenType();
		content.decode(asn1berdecodebuffer, true, 0);
		// Leftover bytes are tolerated unless they start with one of this sequence's own tags,
		// which would mean a field is repeated or out of order.
		if(!asn1berdecodecontext.expired())
		{
			Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
			if(asn1tag.equals((short)0, (short)0, 6) || asn1tag.equals((short)128, (short)32, 0))
				throw new Asn1SeqOrderException();
		}
		checkTC(true);
	}

	public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag)
		throws Asn1Exception
	{
		checkTC(false);
		int i = 0;
		int j = content.encode(asn1berencodebuffer, true);
		i += j;
		i += asn1berencodebuffer.encodeTagAndLength((short)128, (short)32, 0, j);
		i += contentType.encode(asn1berencodebuffer, true);
		if(flag)
			i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
		return i;
	}

	public void init()
	{
		contentType = null;
		content = null;
	}

	public ContentInfo(Asn1ObjectIdentifier asn1objectidentifier, Asn1OpenType asn1opentype)
	{
		contentType = asn1objectidentifier;
		content = asn1opentype;
	}

	public ContentInfo(int ai[], Asn1Type asn1type)
	{
		contentType = new Asn1ObjectIdentifier(ai);
		content = asn1type;
	}
}
