/*
 * Exposes whether analysis display is on; BioRndView implements it and the cell block reads it.
 */
package ru.ZalteVio.JCSP.tools.common.window.elements;

/**
 * Поле, в котором можно включить показ разметки (анализ) сетки биодатчика.
 */
public interface IBioAnalysable {

    boolean isBioAnalysisEnabled();
}
