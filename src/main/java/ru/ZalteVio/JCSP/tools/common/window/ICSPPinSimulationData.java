/*
 * Constants shared by implementers, including the alias-to-password map that CSPPin.fill looks up.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import java.util.Map;

public interface ICSPPinSimulationData {

    public static final String DEFAULT_PASSWORD = "123";
    
    public static final Map CONTAINERS = new ContainerPasswordMap();
    
}
