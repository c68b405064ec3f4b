/*
 * Holds a fixed, ordered list of jar file names, filled in the constructor. Rutoken.jar is added
 * twice, so the list has 23 entries with one duplicate.
 */
package ru.ZalteVio.JCP.Install;

import java.util.ArrayList;

final class JarNameList extends ArrayList
{
  JarNameList()
  {
    add("JCPinst.jar");
    add("JCP.jar");
    add("JCPControlPane.jar");
    add("ASN1P.jar");
    add("asn1rt.jar");
    add("forms_rt.jar");
    add("JCPRequest.jar");
    add("OCF.jar");
    add("Oscar.jar");
    add("JCPxml.jar");
    add("XMLDSigRI.jar");
    add("JCPRevCheck.jar");
    add("JCPRevTools.jar");
    add("J6CF.jar");
    add("J6Oscar.jar");
    add("CAdES.jar");
    add("XAdES.jar");
    add("AdES-core.jar");
    add("Rutoken.jar");
    add("JCryptoP.jar");
    add("cpSSL.jar");
    add("JCSP.jar");
    add("Rutoken.jar");
  }
}
