package ru.alrotia.ACSPVPN.tls;

/**
 * Основные константы TLS.
 */
public interface TLSConstants {
	// сокет таймаут соединения: 2 минуты
	int SO_TIMEOUT = 120000;

	int LOST_TIMEOUT = 60;    // Таймаут для определения, что с сервером пропала связь.
}
