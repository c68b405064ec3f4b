/*
 * Base class for the periodic checks that SelfTester runs: subclasses implement run and may
 * override getPeriod.
 */
package ru.ZalteVio.JCP.tools;

/**
 * Периодический тест самоконтроля, выполняемый SelfTester.
 */
public abstract class SelfTested {

    protected SelfTested() {
    }

    /** Период повторения теста, мс. */
    public long getPeriod() {
        // Subclasses that do not override this use the shared standard period.
        return SelfTester.STANDARD_PERIOD;
    }

    /** Выполнить тест; при ошибке бросает SelfTesterException. */
    public abstract void run() throws SelfTesterException;
}
