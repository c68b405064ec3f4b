/*
 * Parses protocol names into a list of KeyExchangeParams without duplicates and fixes default,
 * latest and preferred versions, all of which end up as TLSv1. Both static accessors return one
 * shared instance holding only TLSv1. The names array is built lazily, then copied on each call.
 */
package ru.ZalteVio.ssl.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class ProtocolList {
  public final KeyExchangeParams preferredVersion;
  
  public final KeyExchangeParams defaultVersion;
  
  public final KeyExchangeParams latestVersion;
  
  private final Collection protocols;
  
  private String[] protocolNames = null;
  
  private static final ProtocolList DEFAULT = new ProtocolList(new String[] { KeyExchangeParams.TLSv1.name });
  
  public ProtocolList(String[] names) {
    if (names == null)
      throw new IllegalArgumentException("Protocols may not be null"); 
    this.protocols = new ArrayList(3);
    for (int i = 0; i < names.length; i++) {
      KeyExchangeParams version = KeyExchangeParams.valueOf(names[i]);
      // Duplicates are skipped, so the list keeps the order in which names first appear.
      if (!this.protocols.contains(version))
        this.protocols.add(version); 
    } 
    // Rejects a list whose only entry is not TLSv1; an empty list and lists with two or more
    // entries pass this check.
    if (this.protocols.size() == 1 && !this.protocols.contains(KeyExchangeParams.TLSv1))
      throw new IllegalArgumentException("TLSv1 is not enabled in the protocol list (TLSv1 is only available in JTLS)"); 
    KeyExchangeParams preferred = null;
    this.defaultVersion = KeyExchangeParams.TLSv1;
    this.latestVersion = this.defaultVersion;
    // Both branches give TLSv1, since defaultVersion and latestVersion are both TLSv1.
    if (this.protocols.contains(this.latestVersion)) {
      preferred = KeyExchangeParams.TLSv1;
    } else {
      preferred = this.defaultVersion;
    } 
    this.preferredVersion = preferred;
  }
  
  public static ProtocolList getDefault() {
    return DEFAULT;
  }
  
  public static ProtocolList getInstance() {
    return DEFAULT;
  }
  
  public boolean contains(KeyExchangeParams version) {
    return this.protocols.contains(version);
  }
  
  public synchronized String[] getProtocolNames() {
    
    // The cache is filled once, under the method's lock.
    if (protocolNames == null) {
        protocolNames = new String[protocols.size()];

        int i = 0;
        for (Iterator it = protocols.iterator();
             it.hasNext(); i++) {
             KeyExchangeParams protocol = (KeyExchangeParams) it.next();
            protocolNames[i] = protocol.name;
        }
    }
    // Returns a copy so callers cannot change the cached array.
    return (String[])protocolNames.clone();
  }
  
  @Override
  public String toString() {
    return this.protocols.toString();
  }
}
