package ru.ZalteVio.JCSP.support;

import java.util.ArrayList;

/**
 * Список корневых сертификатов (в PEM), добавляемых в хранилище доверенных при обновлении.
 * Поставка приложения сертификатов не содержит.
 */
public class TrustCertificateList extends ArrayList<String> {
}
