/*
 * Gives the simulator access to the Handler of the sensor field.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.os.Handler;

/**
 * Поле биодатчика, принимающее сообщения симулятора.
 */
public interface IBioHandler {

    Handler getBioHandler();
}
