package ru.ZalteVio.JCSP.Random;

/**
 * Датчик случайных чисел CSP (SecureRandom "CPRandom" провайдера JCSP).
 */
public class JCSPRandom extends CPRandom {
}
