/*
 * Adds Kotlin function-typed versions of the four Task listener registrations. Each one wraps the
 * function in a lambda passed to the Task's own executor overload, so the callback runs on the
 * given executor and the same Task comes back for chaining.
 */
package ru.taltavia.faktura.common

import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

/**
 * TResult is bound to Any, so the listener's result type is non-null.
 */
fun <TResult : Any> Task<TResult>.addOnSuccessListener(executor: Executor, listener: (TResult) -> Unit): Task<TResult> =
    addOnSuccessListener(executor) { listener.invoke(it) }

fun <TResult : Any> Task<TResult>.addOnFailureListener(executor: Executor, listener: (Exception) -> Unit): Task<TResult> =
    addOnFailureListener(executor) { listener.invoke(it) }

fun <TResult : Any> Task<TResult>.addOnCompleteListener(executor: Executor, listener: (Task<TResult>) -> Unit): Task<TResult> =
    addOnCompleteListener(executor) { listener.invoke(it) }

/**
 * The canceled callback receives no argument.
 */
fun <TResult : Any> Task<TResult>.addOnCanceledListener(executor: Executor, listener: () -> Unit): Task<TResult> =
    addOnCanceledListener(executor) { listener.invoke() }
