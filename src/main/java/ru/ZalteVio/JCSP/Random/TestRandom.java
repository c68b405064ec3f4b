package ru.ZalteVio.JCSP.Random;

import ru.ZalteVio.JCP.Random.RandomInterface;

/**
 * Тестовая реализация генератора случайных чисел.
 */
public final class TestRandom extends BaseRandom {

    /**
     * Длина выдаваемой последовательности.
     */
    private static final int BLOCK_LEN = 12;

    /**
     * Буфер последовательности.
     */
    private final byte[] buffer = new byte[BLOCK_LEN];

    /**
     * Позиция в текущем буфере.
     */
    private int position = 0;

    public TestRandom() {
        super();
        seedBuffer((byte)0);

    }

    /**
     * Обновление последовательности.
     *
     */
    private void refillBuffer() {
        // Only called when position == BLOCK_LEN, so position - 1 is the last index; the next
        // block continues the run, e.g. last byte 11 gives a new block 12..23.
        byte seed = buffer[position - 1];
        ++seed;
        position = 0;
        for (int i = 0; i < BLOCK_LEN; i++) {
            // The byte cast wraps, so a seed of 250 yields 250..255 then 0..5.
            buffer[i] = (byte)(seed + i);
        }
    }


    /**
     * Задание новой последовательности.
     *
     * @param seed  новый seed
     */
    private void seedBuffer(byte seed) {
        // Rewinding position makes the next output start at the new seed itself.
        position = 0;
        for (int i = 0; i < BLOCK_LEN; i++) {
            buffer[i] = (byte)(seed + i);
        }
    }


    /**
     * Проверка готовности генератора.
     * <p>
     * Ошибки нет.
     *
     * @return <code>true</code>
     */
    public boolean isReady() {
        return true;
    }

    /**
     * Получение случайной последовательности.
     * <p>
     * Формируем последовательность по одному байту.
     *
     * @param rnd    массив для размещения последовательности
     * @param start  начальное смещение в последовательности
     * @param length длина последовательности
     */
    public void makeRandom(byte[] rnd, int start, int length) {
        for (int i = 0; i < length; i++) {
            // Refills lazily, so exactly BLOCK_LEN bytes are served from each block before moving
            // on.
            if (position == BLOCK_LEN) {
                refillBuffer();
            }
            rnd[start + i] = buffer[position++];
        }
    }

    /**
     * Инициализация генератора вспомагательным генератором.
     * <p>
     * Последовательность формируется по первому байту.
     *
     * @param rnd вспомогательный генератор случайных чисел
     */
    public void setRandomSeed(RandomInterface rnd) {
        if (rnd != null && rnd.isReady()) {
            // Only the low byte of nextInt is used, so only 256 distinct sequences exist.
            byte seed = (byte)rnd.nextInt();
            seedBuffer(seed);
        }
    }

    /**
     * Инициализация генератора.
     * <p>
     * Последовательность формируется по первому байту.
     *
     * @param seed seed генератора
     */
    public void setRandomSeed(byte[] seed) {
        // Null or empty seeds are ignored and the current sequence continues; bytes after the
        // first are unused.
        if (seed != null && seed.length != 0) {
            seedBuffer(seed[0]);
        }
    }

    public String toString() {
        return TestRandom.class.getName();
    }

}
