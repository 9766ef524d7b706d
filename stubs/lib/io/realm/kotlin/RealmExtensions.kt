/* Replacement for Realm's Kotlin extension (see io/realm/Realm.kt): runs the transaction on the
 * given context and suspends until it is done. */
package io.realm.kotlin

import io.realm.Realm
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

suspend fun Realm.executeTransactionAwait(context: CoroutineContext, transaction: (realm: Realm) -> Unit) =
    withContext(context) { executeTransaction(transaction) }
