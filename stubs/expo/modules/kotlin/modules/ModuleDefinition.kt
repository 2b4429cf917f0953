// Stand-in for the Expo modules core's ModuleDefinition { } DSL. It fills the same ModuleSpecBuilder
// as the host internals, so a definition written either way is called by name through ModuleSpec.
package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import unnamed.ArgumentType
import unnamed.AsyncFunctionSpec
import unnamed.LifecycleEvent
import unnamed.LifecycleListener
import unnamed.ModuleSpec
import unnamed.ModuleSpecBuilder
import unnamed.ResultConverters
import unnamed.ReturnType
import unnamed.SyncFunction
import unnamed.TypeConversions

inline fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleSpec =
    ModuleDefinitionBuilder(this).apply(block).build()

class ModuleDefinitionBuilder(module: Module) : ModuleSpecBuilder(module) {
    fun Name(name: String) { this.name = name }
    fun Events(vararg names: String) = events(*names)

    fun OnCreate(body: () -> Unit) = on(LifecycleEvent.MODULE_CREATE, body)
    fun OnDestroy(body: () -> Unit) = on(LifecycleEvent.MODULE_DESTROY, body)
    fun OnActivityEntersForeground(body: () -> Unit) = on(LifecycleEvent.ACTIVITY_ENTERS_FOREGROUND, body)
    fun OnActivityEntersBackground(body: () -> Unit) = on(LifecycleEvent.ACTIVITY_ENTERS_BACKGROUND, body)

    fun on(event: LifecycleEvent, body: () -> Unit) {
        lifecycleListeners()[event] = LifecycleListener(event, body)
    }

    fun argumentTypes(types: List<KType>) = types.map { ArgumentType(converters(), TypeConversions.toLazyType(it)) }.toTypedArray()

    fun syncFunction(name: String, types: List<KType>, body: (Array<Any?>) -> Any?): SyncFunction {
        val function = SyncFunction(name, argumentTypes(types), ReturnType(ResultConverters.create(Any::class.java, null)), body)
        syncFunctions()[name] = function
        return function
    }

    /** A last parameter of type Promise makes the body settle the promise itself. */
    fun asyncFunction(name: String, types: List<KType>, body: (Array<Any?>) -> Any?): AsyncFunctionSpec {
        val function = if (types.lastOrNull()?.classifier == Promise::class) {
            AsyncFunctionSpec(name, argumentTypes(types.dropLast(1)), { args: Array<Any?>, promise: Promise -> body(args + promise) }, 0)
        } else {
            AsyncFunctionSpec(name, argumentTypes(types), body, 1)
        }
        asyncFunctions()[name] = function
        return function
    }

    // Not generic, so a lambda without parameters picks this over the one-parameter form.
    @JvmName("FunctionWithoutArgs")
    fun Function(name: String, body: () -> Any?) = syncFunction(name, emptyList()) { body() }
    inline fun <R, reified P0> Function(name: String, crossinline body: (P0) -> R) =
        syncFunction(name, listOf(typeOf<P0>())) { body(it[0] as P0) }
    // Sync functions here take at most two parameters, while the Expo modules core also defines
    // Function forms with more, so a definition with three or more won't compile against this
    // stub.
    inline fun <R, reified P0, reified P1> Function(name: String, crossinline body: (P0, P1) -> R) =
        syncFunction(name, listOf(typeOf<P0>(), typeOf<P1>())) { body(it[0] as P0, it[1] as P1) }

    @JvmName("AsyncFunctionWithoutArgs")
    fun AsyncFunction(name: String, body: () -> Any?) = asyncFunction(name, emptyList()) { body() }
    inline fun <R, reified P0> AsyncFunction(name: String, crossinline body: (P0) -> R) =
        asyncFunction(name, listOf(typeOf<P0>())) { body(it[0] as P0) }
    inline fun <R, reified P0, reified P1> AsyncFunction(name: String, crossinline body: (P0, P1) -> R) =
        asyncFunction(name, listOf(typeOf<P0>(), typeOf<P1>())) { body(it[0] as P0, it[1] as P1) }
    // Async functions here take at most three parameters, counting a trailing Promise, while the
    // Expo modules core also defines AsyncFunction forms with more.
    inline fun <R, reified P0, reified P1, reified P2> AsyncFunction(name: String, crossinline body: (P0, P1, P2) -> R) =
        asyncFunction(name, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>())) { body(it[0] as P0, it[1] as P1, it[2] as P2) }
}
