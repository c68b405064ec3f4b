/*
 * Drives a dialog from a background thread named "Simulator", started by begin. run sleeps in 2000
 * ms steps until the target is visible, then calls fill once. For a type -2 target it then polls
 * every 500 ms while the target stays visible, and calls fill again whenever it can take a queued
 * token. push can be called from other threads and queues a token only while the target is
 * visible; adding and removing both lock the same Vector.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import java.util.Vector;

import ru.ZalteVio.JCP.tools.JCPLogger;

public final class Simulator 
    extends Thread
        implements ISimulatorThread {

    private IDialogEventSimulator objectForSimulation = null;
    
    /**
     * Tokens carry no data; each one queued by push yields one extra fill.
     */
    private final Vector<Object> availableBioEvents;
    
    public static final int BIO_SIMULATOR_EVENT     = 0xABCD;
    
    public static final int SIMULATOR_ACTION_DOWN = -255;
    
    public static final int WAIT_TIMEOUT  = 2000;
    public static final int REQUEST_PERIOD = 500;

    public Simulator(IDialogEventSimulator 
            pObjectForSimulation) {
        
        super("Simulator");
        
        this.availableBioEvents = new Vector<Object>();
        
        JCPLogger.trace("Simulator() : construct simulator.");
        
        objectForSimulation = pObjectForSimulation;
    }
    
    public void begin() {
        
        JCPLogger.trace("Simulator() : start simulator.");
        
        start();
    }
    
    public void end() {

        JCPLogger.trace("Simulator() : stop simulator.");

    }

    public void push() {

        JCPLogger.trace("Simulator() : push");

        if (objectForSimulation.isVisible()) {

            JCPLogger.trace("Simulator() : push, add task");

            synchronized (availableBioEvents) {

                availableBioEvents.add(new Object());
            }
        }
    }
    
    public void run() {
        
        JCPLogger.trace("Simulator() : run...");
        
        boolean applicationWorks = true;
        
        while (!(objectForSimulation.isVisible())) {
           
            try {
                
                sleep(WAIT_TIMEOUT);
                
            } catch (final InterruptedException e) {
                
                /**
                 * Ignore it.
                 */
            }
        }
                
        // fill is called on this thread, not on the UI thread.
        objectForSimulation.fill();
        
        // Only the bio dialog type (-2) keeps receiving events.
        if (objectForSimulation.getDialogType() == -2) {
           
            applicationWorks = true;
            
        } else {
           
            applicationWorks = false;
        }
        
        // Interrupting the thread only cuts a sleep short; the loop exits once the target stops
        // being visible.
        while (applicationWorks && objectForSimulation.isVisible()) {
            
            try {
                
                sleep(REQUEST_PERIOD);
                
            } catch (final InterruptedException e) {
                
                /**
                 * Just proceed.
                 */
            }
            
            synchronized (availableBioEvents) {
                
                if (!(availableBioEvents.isEmpty())) {

                    // One token is removed per pass, so two pushes within one period are served on
                    // two successive passes, about 500 ms apart.
                    availableBioEvents.remove(0);
                    
                    // fill runs while the lock is held, so a concurrent push waits until it
                    // returns.
                    objectForSimulation.fill();
                }
            }
        }
        
        JCPLogger.trace("Simulator() : done.");

    }
}
