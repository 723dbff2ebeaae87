/*
 * Property delegate over the private preferences file "cxt", keyed by name and typed by the
 * default value.
 */
package cn.belnelix.cxt.delegate

import android.content.Context
import cn.belnelix.cxt.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A value kept in SharedPreferences under name; default until it is first set.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * The preferences are looked up on every access, so App.instance must be set before any read
     * or write.
     */
    private val prefs get() = App.instance.getSharedPreferences("cxt", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is Boolean -> prefs.getBoolean(name, default)
        else -> prefs.getString(name, default as String)
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // apply writes to disk in the background, and a read right after it already sees the new
        // value.
        when (value) {
            is Boolean -> prefs.edit().putBoolean(name, value).apply()
            else -> prefs.edit().putString(name, value as String).apply()
        }
    }
}
