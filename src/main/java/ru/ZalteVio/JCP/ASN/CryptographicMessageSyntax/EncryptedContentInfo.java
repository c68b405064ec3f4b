/*
 * Decodes and encodes a SEQUENCE of a content type identifier, a content encryption algorithm
 * identifier and optional encrypted content carried under an IMPLICIT [0] tag. decode requires the
 * first two fields in order and takes the third only when the next tag is [0]; encode writes them
 * back last to first. Constructors taking an int array build the ContentType from identifier arcs,
 * and the byte-array form wraps the bytes in EncryptedContent.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

/**
 * The ASN.1 type EncryptedContentInfo
 * ASN.1:
 *  [UNIVERSAL 16]  SEQUENCE
 *  {
 *          #TAG 0 UNIVERSAL OBJECTIDENTIFIER contentType      
 *          #TAG 1 [UNIVERSAL 16] obj  contentEncryptionAlgorithm      
 *          #TAG 2 [0] IMPLICIT OCTETSTRING optional encryptedContent      
 *  }
 */

public class EncryptedContentInfo extends Asn1Type
{

	public ContentType contentType;
	public ContentEncryptionAlgorithmIdentifier contentEncryptionAlgorithm;
	/**
	 * Null means the optional field is absent, and encode then skips it.
	 */
	public EncryptedContent encryptedContent;

	public EncryptedContentInfo()
	{
		encryptedContent = null;
	}

	public EncryptedContentInfo(ContentType contenttype, ContentEncryptionAlgorithmIdentifier contentencryptionalgorithmidentifier)
	{
		encryptedContent = null;
		contentType = contenttype;
		contentEncryptionAlgorithm = contentencryptionalgorithmidentifier;
	}

	public EncryptedContentInfo(ContentType contenttype, ContentEncryptionAlgorithmIdentifier contentencryptionalgorithmidentifier, EncryptedContent encryptedcontent)
	{
		encryptedContent = null;
		contentType = contenttype;
		contentEncryptionAlgorithm = contentencryptionalgorithmidentifier;
		encryptedContent = encryptedcontent;
	}

	public EncryptedContentInfo(int ai[], ContentEncryptionAlgorithmIdentifier contentencryptionalgorithmidentifier)
	{
		encryptedContent = null;
		contentType = new ContentType(ai);
		contentEncryptionAlgorithm = contentencryptionalgorithmidentifier;
	}

	public EncryptedContentInfo(int ai[], ContentEncryptionAlgorithmIdentifier contentencryptionalgorithmidentifier, byte abyte0[])
	{
		encryptedContent = null;
		contentType = new ContentType(ai);
		contentEncryptionAlgorithm = contentencryptionalgorithmidentifier;
		encryptedContent = new EncryptedContent(abyte0);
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
		contentType = new ContentType();
		contentType.decode(asn1berdecodebuffer, true, intholder.value);
		if(!asn1berdecodecontext.matchElemTag((short)0, (short)32, 16, intholder, false))
			throw new Asn1MissingRequiredException(asn1berdecodebuffer);
		contentEncryptionAlgorithm = new ContentEncryptionAlgorithmIdentifier();
		contentEncryptionAlgorithm.decode(asn1berdecodebuffer, true, intholder.value);
		// The [0] tag here is context class and primitive (constructed bit 0). Because it is
		// IMPLICIT it replaces the content's own tag, so the contents are decoded with flag false,
		// without expecting a tag.
		if(asn1berdecodecontext.matchElemTag((short)128, (short)0, 0, intholder, true))
		{
			encryptedContent = new EncryptedContent();
			encryptedContent.decode(asn1berdecodebuffer, false, intholder.value);
		}
		// Extra trailing data passes unless it starts with one of the three field tags, which
		// raises Asn1SeqOrderException.
		if(!asn1berdecodecontext.expired())
		{
			Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
			if(asn1tag.equals((short)0, (short)0, 6) || asn1tag.equals((short)0, (short)32, 16) || asn1tag.equals((short)128, (short)0, 0))
				throw new Asn1SeqOrderException();
		}
	}

	public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag)
		throws Asn1Exception
	{
		int i = 0;
		if(encryptedContent != null)
		{
			// Example: 16 encrypted bytes written with no tag of their own (flag false) give j =
			// 16; the [0] tag and a one-byte length add 2, so i = 18.
			int j = encryptedContent.encode(asn1berencodebuffer, false);
			i += j;
			i += asn1berencodebuffer.encodeTagAndLength((short)128, (short)0, 0, j);
		}
		// Both required fields are encoded without null checks, so they must be set before encode
		// is called.
		i += contentEncryptionAlgorithm.encode(asn1berencodebuffer, true);
		i += contentType.encode(asn1berencodebuffer, true);
		if(flag)
			i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
		return i;
	}

	public void init()
	{
		contentType = null;
		contentEncryptionAlgorithm = null;
		encryptedContent = null;
	}
}
