/*
 * Raw HashMap from container alias to a fixed password string, filled in the constructor.
 * ICSPPinSimulationData holds one shared instance as CONTAINERS, which CSPPin.fill reads to type
 * the password for the alias in its message.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import java.util.HashMap;

final class ContainerPasswordMap
    extends HashMap {

    /**
     * Keys must match the alias recovered from the dialog message exactly, case included, and an
     * unlisted alias makes get return null. Several keys share a value. In the source, each
     * doubled backslash inside a key becomes one backslash character.
     */
    ContainerPasswordMap() {

        put("clientTLS", "1");
        put("serverTLS", "1");
        put("cli12256", "2");
        put("ser12256", "2");
        put("cli12512", "3");
        put("ser12512", "3");
        put("Android_Sign", "123");
        put("Android_Verify", "123");
        put("test_testuser_SignTest", "123");
        put("testEll_testuser_SignTest", "123");
        put("marta_testuser_SignTest", "123");
        put("CreateContainer1_testuser_ContainerStoreTest", "123");
        put("HDIMAGE\\\\elliptic.001", "123");
        put("CREATE_CONTAINER_DH_for_testDHKey", "123");
        put("JCSPContainer2012Test_cont", "123");
        put("JCSPKeyGenerator2012Test_cont", "123");
        put("gkp_a_s_b_sce", "123");
        put("alicaContainer", "password");
        put("bobContainer", "password");
        put("signencr", "Pass1234");
        put("le-0597430c-48d5-40b3-a928-850d97251821", "2");
        put("le-30bc1465-456b-4317-9876-153e265bcc8d", "2");
        put("le-704999da-69b2-4c7f-ada7-49d6cad6c2c2", "2");
        put("le-90ea736e-cbfc-4940-b9e2-f3407c192f5b", "3");
        put("le-5584fd0c-4670-46ab-9b40-a39700e5e851", "3");
        put("le-4b88f437-e0f7-4d57-b1e3-9404792dc0ed", "3");
        put("gost_exch", "Pass1234");
        put("devuser_gost", "security");
        put("cdsoldrev", "r1");
        put("noaia", "");
        put("cds512Lng", "l1");
        put("cdsUr01", "c1");
        put("cdsUr256", "c2");
        put("cdsUr512", "c3");
        put("androidClientTLS", "1");
        put("androidServerTLS", "1");
        put("cnt256ad", "2");
        put("cnt512ad", "3");
        put("srv256ad", "2");
        put("srv512ad", "3");
        
    }

}
