/*
 * Grid element that can be rebuilt for a new field size and recoloured, as BioNetCell is when
 * touched.
 */
package ru.ZalteVio.JCSP.tools.common.window.elements;

/**
 * Элемент сетки, который перестраивается под размер поля и меняет цвет.
 */
public interface IBioBuilder {

    void rebuild();

    void setColor(int color);
}
