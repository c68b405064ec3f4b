/*
 * Copies the prepared map of provider entries into a JCP provider inside a privileged action. run
 * returns null because no result is needed.
 */
package ru.ZalteVio.JCP;

import java.security.PrivilegedAction;
import java.util.Map;

class ProviderPopulator implements PrivilegedAction {

    final JCP provider;
    final Map entries;

    ProviderPopulator(JCP provider, Map entries) {
      this.provider = provider;
      this.entries = entries;
    }

    @Override
    public Object run() {
      provider.putAll(entries);
      return null;
    }
  }
