/*
 * Reuses the address search rows and its Host contract unchanged. The empty Host only gives
 * server-search screens a type of their own to implement.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

/**
 * The results of a search on the server by typed text (banks, KBK, OKTMO, cities, ...): the same
 * rows as the address search.
 */
public class ItemSearchByServerAdapter extends SearchAddressAdapter {

    public interface Host extends SearchAddressAdapter.Host {
    }

    public ItemSearchByServerAdapter(Host host) {
        super(host);
    }
}
