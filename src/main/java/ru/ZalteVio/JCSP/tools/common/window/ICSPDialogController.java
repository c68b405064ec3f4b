/*
 * Contract for ending a dialog with a result code and for reaching its simulator control.
 */
package ru.ZalteVio.JCSP.tools.common.window;

public interface ICSPDialogController {
    
    void endDialog(
            int    pDialogResult);
    
    ISimulatorThread getSimulatorControl();

    boolean isSimulatorEnabled();
}
