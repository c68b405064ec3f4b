/*
 * Tells whether a device name string appears in a fixed, hard-coded catalogue of model names and
 * codes. The grouped lists are copied into one list when the object is built, and after that
 * nothing changes them, so each lookup reads the same data. A lookup is a linear scan with exact,
 * case-sensitive string equality. For example, "Mi 9" matches but "mi 9" or "Mi 9 " do not. Some
 * strings appear in more than one group, which does not change the result.
 */
package ru.taltavia.faktura.multibank.storage

import java.util.ArrayList

class FingerprintOnDisplayInteractor : IFingerprintOnDisplayInteractor {

    /**
     * Flat union of every group below, filled once in init and only read afterwards by
     * isFingerprintOnDisplay.
     */
    private val devicesFingerprintOnDisplay = ArrayList<String>()
    private val XIAOMI_MI_9 = arrayListOf("Mi 9", "Mi9",
        "M1902F1A", "M1902F1T",
        "SM-A505YN", "SM-A505GT",
        "Mi 9 SE", "Mi9 SE")

    private val XIAOMI_MI_8 = arrayListOf("Mi 8 Pro", "Mi8 Pro", "Mi8 UD")
    private val XIAOMI_MI_4 = arrayListOf("Mi4", "Mi 4")
    private val XIAOMI_POCO = arrayListOf("Poco F1", "Pocophone F1",
        "Poco F2 Pro", "Pocophone F2 Pro")
    private val MEIZU_16 = arrayListOf("16", "16th", "M882Q",
        "16th Plus", "M892Q",
        "16X", "M872Q",
        "16s", "M971Q",
        "16Xs", "M926Q",
        "16 Plus")
    private val HUAWEI_MATE_20_PRO = arrayListOf("Mate 20 Pro", "LYA-L09",
        "LYA-L0C", "LYA-Mate 20 Pro Dual SIM", "LYA-L29", "Mate 20 Pro UD")
    private val HUAWEI_P30 = arrayListOf("P30 Pro", "VOG-L29", "VOG-L09", "P30", "ELE-L09", "ELE-L29")
    private val Huawei_Y8P = arrayListOf("Y8P", "AQM-LX1", "AQM-LX10")
    private val HONOR_MAGIC_2 = arrayListOf("Magic 2", "TNY-AL00", "TNY-TL00", "Magic 2 3D")
    private val OPPO_R17 = arrayListOf("R17 Pro", "RX17 Pro", "R17 Neo", "CPH1893")

    private val SAMSUNG_GALAXY_A50 = arrayListOf("SM-A505FN",
        "SM-A505FM", "SM-A505GN",
        "SM-A505YN", "SM-A505GT")
    private val SAMSUNG_GALAXY_A70 = arrayListOf("SM-A705F", "SM-A7050", "SM-A705FN")
    private val SAMSUNG_GALAXY_A80 = arrayListOf("SM-A805F", "SM-A805X", "SM-A805XC", "SM-A805N")
    private val SAMSUNG_GALAXY_S10 = arrayListOf("SM-G973", "SM-G973F", "SM-G970", "SM-G970F")

    init {
        // Appending groups in this order only sets list order, and contains ignores order, so
        // groups can be added or removed freely.
        devicesFingerprintOnDisplay.apply {
            addAll(SAMSUNG_GALAXY_A50)
            addAll(SAMSUNG_GALAXY_A70)
            addAll(SAMSUNG_GALAXY_A80)
            addAll(SAMSUNG_GALAXY_S10)

            addAll(XIAOMI_MI_9)
            addAll(XIAOMI_MI_8)
            addAll(XIAOMI_MI_4)
            addAll(XIAOMI_POCO)

            addAll(MEIZU_16)

            addAll(HUAWEI_MATE_20_PRO)
            addAll(Huawei_Y8P)
            addAll(HONOR_MAGIC_2)
            addAll(HUAWEI_P30)

            addAll(OPPO_R17)
        }
    }

    /**
     * Scans the whole list, so a name that is absent costs one comparison per stored entry.
     */
    override fun isFingerprintOnDisplay(deviceName: String): Boolean {
        return devicesFingerprintOnDisplay.contains(deviceName)
    }

}
