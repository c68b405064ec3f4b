/*
 * A class that cannot be instantiated and has no members.
 */
package ru.ZalteVio.JCP.Install;

/**
 * Метка jar-файла с ASN.1-типами JCP (по ней находится его расположение).
 */
public final class JCPAsnInstaller {

    private JCPAsnInstaller() {
    }
}
