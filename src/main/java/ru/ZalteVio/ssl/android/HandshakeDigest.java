/*
 * Runs several message digests over the same handshake bytes: a primary one named by the caller, a
 * GOST3411 one, and, when GOST 2012 is requested, 256- and 512-bit GOST 2012 ones, all from the
 * configured provider. update and reset apply to every digest that was created. Because all of
 * them see the same data, selectDigest can pick the matching one afterwards, once the key
 * algorithm is known.
 */
package ru.ZalteVio.ssl.android;

import java.security.MessageDigest;

import ru.ZalteVio.ssl.android.util.cpSSLConfig;

public final class HandshakeDigest {
  
  private MessageDigest primaryDigest = null;
  
  private MessageDigest gost3411Digest = null;
  
  private MessageDigest gost2012256Digest = null;
  
  private MessageDigest gost2012512Digest = null;
  
  public HandshakeDigest(String algorithmName, boolean algorithmGOST2012) throws Exception {
    String provider = cpSSLConfig.getDefaultDigestSignatureSSLProvider();
    primaryDigest = MessageDigest.getInstance(algorithmName, provider);
    gost3411Digest = MessageDigest.getInstance("GOST3411", provider);
    // Without the flag the two 2012 digests stay null, so selectDigest returns null for 2012 key
    // algorithms.
    if (algorithmGOST2012) {
      gost2012256Digest = MessageDigest.getInstance("GOST3411_2012_256",
					provider);
			gost2012512Digest = MessageDigest.getInstance("GOST3411_2012_512",
					provider);
    }
  }
  
  public MessageDigest getPrimaryDigest() {
	  return primaryDigest;
  }
  
  public MessageDigest selectDigest(String algorithmName) {
	  // Matching ignores case, so "gost3410dh_2012_512" selects the 512-bit digest.
	  boolean is256Alg = algorithmName.equalsIgnoreCase("GOST3410_2012_256") ||algorithmName.equalsIgnoreCase("GOST3410DH_2012_256");
	  
	  boolean is512Alg = algorithmName.equalsIgnoreCase("GOST3410_2012_512") ||algorithmName.equalsIgnoreCase("GOST3410DH_2012_512");
	  
	  // This display name is only written to the trace log.
	  String selectedDigest = (is256Alg ? "GR 34.11-2012 (256)"
		        : (is512Alg ? "GR 34.11-2012 (512)" : "GR 34.11-2001"));
		   
		    SSLLogger.subTrace("Handshake digest by key algorithm:", algorithmName);
		    SSLLogger.subTrace("Choose digest algorithm:", selectedDigest);

	  if (is256Alg) {
	      return gost2012256Digest;
	    } 
	  if (is512Alg) {
	      return gost2012512Digest;
	    } 
	    // Any other algorithm name falls back to the GOST3411 digest.
	    return gost3411Digest;
  }
  
  public void update(byte[] data) {
    // The constructor always sets the primary digest or throws, so it needs no null check.
    primaryDigest.update(data);
    if (gost3411Digest != null)
      gost3411Digest.update(data); 
    if (gost2012256Digest != null)
      gost2012256Digest.update(data); 
    if (gost2012512Digest != null)
      gost2012512Digest.update(data); 
  }
  
  public void update(byte[] data, int offset, int length) {
    primaryDigest.update(data, offset, length);
    if (gost3411Digest != null)
      gost3411Digest.update(data,offset, length); 
    if (gost2012256Digest != null)
      gost2012256Digest.update(data,offset, length); 
    if (gost2012512Digest != null)
      gost2012512Digest.update(data,offset, length); 
  }
  
  public void reset() {
    primaryDigest.reset();
    if (gost3411Digest != null)
      gost3411Digest.reset(); 
    if (gost2012256Digest != null)
      gost2012256Digest.reset(); 
    if (gost2012512Digest != null)
      gost2012512Digest.reset(); 
  }
}
