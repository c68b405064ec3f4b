/*
 * One chat message, flagged by isBot, that carries an optional Int and optional text.
 */
package ru.taltavia.faktura.multibank.model

data class ChatBotMessage(
    val isBot: Boolean,
    val messageInt: Int?,
    val messageText: String?,
    val isAnimSearch: Boolean = false,
)
