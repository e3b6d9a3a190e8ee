package com.ixrivio.kid.controllers

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.ixrivio.kid.APP
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate over one key of the app's preferences file. Strings and Booleans are stored
 * as they are; other (Serializable) values as Base64 of their Java serialization, so every read
 * gives a new copy.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        private val prefs: SharedPreferences
            get() = APP.instance().getSharedPreferences("kid_preferences", Context.MODE_PRIVATE)

        fun clearPreference(key: String) {
            prefs.edit().remove(key).apply()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is String -> prefs.getString(name, default) as T
        is Boolean -> prefs.getBoolean(name, default) as T
        // A missing key decodes a copy of the default, so the default itself is never handed out.
        else -> ObjectInputStream(ByteArrayInputStream(Base64.decode(prefs.getString(name, null) ?: encode(default), Base64.DEFAULT))).readObject() as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(name, value)
            is Boolean -> editor.putBoolean(name, value)
            else -> editor.putString(name, encode(value))
        }
        editor.apply()
    }

    private fun encode(value: T): String {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)
    }
}
