/*
 * A single-method contract that turns one JSON string into a DSSUser.
 */
package ru.zaltevio.mydss.sdk.v2;

/**
 * Разбор записи пользователя из JSON.
 */
interface UserParser {
    DSSUser parseUser(String json);
}
