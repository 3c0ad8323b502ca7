/*
 * Holds a process-wide Context and wraps a fixed-name private SharedPreferences file as a string
 * key-value store. init must run before any other member, because reading the lateinit context
 * first throws UninitializedPropertyAccessException. The write and remove methods return the
 * companion, so calls can be chained after init.
 */
package br.com.jalnevel.utils

import android.content.Context
import android.util.Log

class DadosGlobais {
    companion object {
        lateinit var context: Context

        fun init(inContext: Context): Companion {
            this.context = inContext
            return this
        }

        fun gravarDadoShared(pType: String, pData: String): Companion {
            val sharedPreferences = this.context.getSharedPreferences("callanix", Context.MODE_PRIVATE)

            val editor = sharedPreferences.edit()
            editor.putString(pType, pData)
            // apply writes to disk asynchronously, but the in-memory value updates at once, so an
            // immediate getDadoShared sees it.
            editor.apply()

            return this
        }

        fun getDadoShared(pType: String): String? {
            val sharedPreferences = this.context.getSharedPreferences("callanix", Context.MODE_PRIVATE)
            // A missing key yields "", so callers cannot tell an absent key from a stored empty
            // string.
            return sharedPreferences.getString(pType, "")
        }

        fun limparDadoShared(pType: String): Companion {
            val sharedPreferences = this.context.getSharedPreferences("callanix", Context.MODE_PRIVATE)
            sharedPreferences.edit().remove(pType).apply()

            return this
        }

        fun limparTudo() {
            val sharedPreferences = this.context.getSharedPreferences("callanix", Context.MODE_PRIVATE)
            sharedPreferences.edit().clear().apply()
        }

        /**
         * Logs every stored key and value at debug level, after a separator line.
         */
        fun debugChaves() {
            val sharedPreferences = this.context.getSharedPreferences("callanix", Context.MODE_PRIVATE)

            val all = sharedPreferences.all
            Log.d("SharedPreferences", "===============================")
            for ((key, value) in all) {
                Log.d("SharedPreferences", "$key: $value")
            }
        }
    }
}
