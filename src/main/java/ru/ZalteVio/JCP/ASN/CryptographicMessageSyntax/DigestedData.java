/*
 * Decodes and encodes a SEQUENCE of a version INTEGER, a digest algorithm identifier, an
 * encapsulated content info and a digest OCTET STRING, all required. decode matches each field's
 * tag in turn and throws Asn1MissingRequiredException at the first one missing. encode writes the
 * fields from last to first and adds the SEQUENCE header only when flag is true.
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
 * The ASN.1 type DigestedData
 * ASN.1:
 *  [UNIVERSAL 16]  SEQUENCE
 *  {
 *          #TAG 0 UNIVERSAL INT version      
 *          #TAG 1 [UNIVERSAL 16] obj  digestAlgorithm      
 *          #TAG 2 [UNIVERSAL 16] obj  encapContentInfo      
 *          #TAG 3 OCTETSTRING digest      
 *  }
 */

public class DigestedData extends Asn1Type
{

	public CMSVersion version;
	public DigestAlgorithmIdentifier digestAlgorithm;
	public EncapsulatedContentInfo encapContentInfo;
	public Digest digest;

	public DigestedData()
	{
	}

	public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean flag, int i)
		throws Asn1Exception, IOException
	{
		if(flag)
			i = matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE);
		// Clears all four fields, so values from an earlier decode don't remain in fields this
		// decode never reaches.
		init();
		Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1berdecodebuffer, i);
		IntHolder intholder = new IntHolder();
		if(!asn1berdecodecontext.matchElemTag((short)0, (short)0, 2, intholder, false))
			throw new Asn1MissingRequiredException(asn1berdecodebuffer);
		version = new CMSVersion();
		version.decode(asn1berdecodebuffer, true, intholder.value);
		// digestAlgorithm and encapContentInfo both carry the universal constructed SEQUENCE tag
		// (16), so only their order tells them apart.
		if(!asn1berdecodecontext.matchElemTag((short)0, (short)32, 16, intholder, false))
			throw new Asn1MissingRequiredException(asn1berdecodebuffer);
		digestAlgorithm = new DigestAlgorithmIdentifier();
		digestAlgorithm.decode(asn1berdecodebuffer, true, intholder.value);
		if(!asn1berdecodecontext.matchElemTag((short)0, (short)32, 16, intholder, false))
			throw new Asn1MissingRequiredException(asn1berdecodebuffer);
		encapContentInfo = new EncapsulatedContentInfo();
		encapContentInfo.decode(asn1berdecodebuffer, true, intholder.value);
		if(!asn1berdecodecontext.matchElemTag((short)0, (short)0, 4, intholder, false))
			throw new Asn1MissingRequiredException(asn1berdecodebuffer);
		digest = new Digest();
		digest.decode(asn1berdecodebuffer, true, intholder.value);
		// Trailing bytes are allowed only when their tag matches none of the fields; tag 16 is
		// listed once because it covers both sequence fields.
		if(!asn1berdecodecontext.expired())
		{
			Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
			if(asn1tag.equals((short)0, (short)0, 2) || asn1tag.equals((short)0, (short)32, 16) || asn1tag.equals((short)0, (short)0, 4))
				throw new Asn1SeqOrderException();
		}
	}

	public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag)
		throws Asn1Exception
	{
		// There are no null checks here, so every field must be set before encode. Fields go in
		// from digest back to version, so a buffer that grows toward the front ends up with
		// version first.
		int i = 0;
		i += digest.encode(asn1berencodebuffer, true);
		i += encapContentInfo.encode(asn1berencodebuffer, true);
		i += digestAlgorithm.encode(asn1berencodebuffer, true);
		i += version.encode(asn1berencodebuffer, true);
		if(flag)
			i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
		return i;
	}

	public void init()
	{
		version = null;
		digestAlgorithm = null;
		encapContentInfo = null;
		digest = null;
	}

	public DigestedData(CMSVersion cmsversion, DigestAlgorithmIdentifier digestalgorithmidentifier, EncapsulatedContentInfo encapsulatedcontentinfo, Digest digest1)
	{
		version = cmsversion;
		digestAlgorithm = digestalgorithmidentifier;
		encapContentInfo = encapsulatedcontentinfo;
		digest = digest1;
	}

	/**
	 * Convenience form that wraps the number in CMSVersion and the raw bytes in Digest.
	 */
	public DigestedData(long l, DigestAlgorithmIdentifier digestalgorithmidentifier, EncapsulatedContentInfo encapsulatedcontentinfo, byte abyte0[])
	{
		version = new CMSVersion(l);
		digestAlgorithm = digestalgorithmidentifier;
		encapContentInfo = encapsulatedcontentinfo;
		digest = new Digest(abyte0);
	}
}
