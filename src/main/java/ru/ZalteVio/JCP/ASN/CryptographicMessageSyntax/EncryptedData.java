/*
 * Decodes and encodes a SEQUENCE of a version INTEGER, an EncryptedContentInfo and optional
 * unprotected attributes under an IMPLICIT [1] tag. decode fills the fields in that order, handing
 * the middle one to EncryptedContentInfo.decode, and rejects a repeated or misplaced field tag
 * found after them. encode writes the same fields last to first and skips unprotectedAttrs when it
 * is null.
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
 * The ASN.1 type EncryptedData
 * ASN.1:
 *  [UNIVERSAL 16]  SEQUENCE
 *  {
 *          #TAG 0 UNIVERSAL INT version      
 *          #TAG 1 [UNIVERSAL 16] obj  encryptedContentInfo      
 *          #TAG 2 IMPLICIT CONTEXT 1 optional unprotectedAttrs      
 *  }
 */

public class EncryptedData extends Asn1Type
{

	public CMSVersion version;
	public EncryptedContentInfo encryptedContentInfo;
	/**
	 * Null means absent, and encode then omits the [1] element entirely.
	 */
	public UnprotectedAttributes unprotectedAttrs;

	public EncryptedData()
	{
		unprotectedAttrs = null;
	}

	public EncryptedData(CMSVersion cmsversion, EncryptedContentInfo encryptedcontentinfo)
	{
		unprotectedAttrs = null;
		version = cmsversion;
		encryptedContentInfo = encryptedcontentinfo;
	}

	public EncryptedData(CMSVersion cmsversion, EncryptedContentInfo encryptedcontentinfo, UnprotectedAttributes unprotectedattributes)
	{
		unprotectedAttrs = null;
		version = cmsversion;
		encryptedContentInfo = encryptedcontentinfo;
		unprotectedAttrs = unprotectedattributes;
	}

	/**
	 * Wraps the number in a new CMSVersion; the forms without an attributes argument leave
	 * unprotectedAttrs null.
	 */
	public EncryptedData(long l, EncryptedContentInfo encryptedcontentinfo)
	{
		unprotectedAttrs = null;
		version = new CMSVersion(l);
		encryptedContentInfo = encryptedcontentinfo;
	}

	public EncryptedData(long l, EncryptedContentInfo encryptedcontentinfo, UnprotectedAttributes unprotectedattributes)
	{
		unprotectedAttrs = null;
		version = new CMSVersion(l);
		encryptedContentInfo = encryptedcontentinfo;
		unprotectedAttrs = unprotectedattributes;
	}

	public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean flag, int i)
		throws Asn1Exception, IOException
	{
		if(flag)
			i = matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE);
		// Resets all fields, so an optional field from an earlier decode can't linger when this
		// input lacks it.
		init();
		Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1berdecodebuffer, i);
		IntHolder intholder = new IntHolder();
		if(!asn1berdecodecontext.matchElemTag((short)0, (short)0, 2, intholder, false))
			throw new Asn1MissingRequiredException(asn1berdecodebuffer);
		version = new CMSVersion();
		version.decode(asn1berdecodebuffer, true, intholder.value);
		if(!asn1berdecodecontext.matchElemTag((short)0, (short)32, 16, intholder, false))
			throw new Asn1MissingRequiredException(asn1berdecodebuffer);
		encryptedContentInfo = new EncryptedContentInfo();
		encryptedContentInfo.decode(asn1berdecodebuffer, true, intholder.value);
		// [1] is context class and constructed; being IMPLICIT, it stands in for the attributes'
		// own tag, so they decode with flag false.
		if(asn1berdecodecontext.matchElemTag((short)128, (short)32, 1, intholder, true))
		{
			unprotectedAttrs = new UnprotectedAttributes();
			unprotectedAttrs.decode(asn1berdecodebuffer, false, intholder.value);
		}
		// Bytes left after the last field are accepted unless their tag is one of this sequence's
		// own, which would mean a field is out of order.
		if(!asn1berdecodecontext.expired())
		{
			Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
			if(asn1tag.equals((short)0, (short)0, 2) || asn1tag.equals((short)0, (short)32, 16) || asn1tag.equals((short)128, (short)32, 1))
				throw new Asn1SeqOrderException();
		}
	}

	public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag)
		throws Asn1Exception
	{
		int i = 0;
		if(unprotectedAttrs != null)
		{
			// The attributes are written without their own tag (flag false), then the [1] tag and
			// their length j go in front, and i counts both.
			int j = unprotectedAttrs.encode(asn1berencodebuffer, false);
			i += j;
			i += asn1berencodebuffer.encodeTagAndLength((short)128, (short)32, 1, j);
		}
		i += encryptedContentInfo.encode(asn1berencodebuffer, true);
		i += version.encode(asn1berencodebuffer, true);
		if(flag)
			i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
		return i;
	}

	public void init()
	{
		version = null;
		encryptedContentInfo = null;
		unprotectedAttrs = null;
	}
}
