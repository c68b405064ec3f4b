/*
 * Callback for SDK initialization: success returns the MyDss instance, error returns a DSSError.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.MyDss;

public interface DSSInitCallback {

    void success(MyDss sdk);

    void error(DSSError error);
}
