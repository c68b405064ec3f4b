/*
 * AlgIdSpec that also carries a container name; the name-only constructor sets useDefault and
 * fixes the key OID, while the full constructor takes OIDs from the given parameter sets.
 */
package ru.ZalteVio.JCSP.params;

import ru.ZalteVio.JCP.params.AlgIdSpec;
import ru.ZalteVio.JCP.params.OID;
import ru.ZalteVio.JCP.params.ParamsInterface;

/**
 * Параметры ключа с именем контейнера, в котором он создаётся. Заданный только именем,
 * набор оставляет генератору его параметры по умолчанию.
 */
public class NameAlgIdSpec extends AlgIdSpec {

    private final String name;
    private final boolean useDefault;

    public NameAlgIdSpec(String name) {
        // The parent gets the 2012-256 signature parameter OID, and useDefault tells the generator
        // to apply its own defaults.
        super(AlgIdSpec.OID_PARAMS_SIG_2012_256);
        this.name = name;
        this.useDefault = true;
    }

    public NameAlgIdSpec(OID keyOid, ParamsInterface sign, ParamsInterface digest, ParamsInterface crypt, String name) {
        // A null parameter set passes a null OID to the parent instead of failing here.
        super(keyOid, sign == null ? null : sign.getOID(), digest == null ? null : digest.getOID(),
            crypt == null ? null : crypt.getOID());
        this.name = name;
        this.useDefault = false;
    }

    public String getName() {
        return name;
    }

    public boolean isUseDefaultParameters() {
        return useDefault;
    }
}
