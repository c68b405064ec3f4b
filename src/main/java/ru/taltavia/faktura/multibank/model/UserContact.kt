/*
 * Only phone is required; @JvmOverloads lets Java callers leave out the trailing fields, which
 * default to null.
 */
package ru.taltavia.faktura.multibank.model

class UserContact @JvmOverloads constructor(val phone: String,
                  val lastName: String? = null,
                  val firstName: String? = null,
                  val email: String? = null,
                  val favor: Boolean? = null)
