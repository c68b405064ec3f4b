/*
 * Narrows OverContentRequestListener to fragments that extend GetPushTokenFragment, so callbacks
 * in subclasses can reach that fragment's protected pushToken directly.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;

/**
 * Listener of the requests that confirm the push token of a GetPushTokenFragment.
 */
public abstract class GetPushRequestListener<T extends GetPushTokenFragment> extends OverContentRequestListener<T> {

    protected GetPushRequestListener(T fragment) {
        super(fragment);
    }
}
