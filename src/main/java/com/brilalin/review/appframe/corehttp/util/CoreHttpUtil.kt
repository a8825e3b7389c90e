/*
 * Stateless helpers that flatten a model's non-null properties into a map, read a callback's
 * generic type argument, join parameters in key order, find the application context by reflection
 * and check network connectivity.
 */
package com.brilalin.review.appframe.corehttp.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.SortedMap
import kotlin.reflect.full.memberProperties

object CoreHttpUtil {

    fun <R : Any> convertModelToMap(t: R): Map<String, Any> {

        val map = mutableMapOf<String, Any>()

        t.javaClass.kotlin.memberProperties.forEach {
            // Null-valued properties are skipped, so for a model with a = 1 and b = null the map
            // holds only a.
            map[it.name] = it.get(t) ?: return@forEach
        }
        return map.toMap()
    }

    /**
     *  First type argument of the object's first generic interface
     */
    fun getClassType(any: Any): Type {
        // This fails if the class implements no interface (index out of bounds) or if its first
        // interface is not parameterized (cast failure).
        val type = any.javaClass.genericInterfaces[0] as ParameterizedType
        return type.actualTypeArguments[0] ?: throw ClassCastException("subscriber interface cast type failed")
    }

    fun sortParams(map: Map<String, String>): StringBuilder {

        // Keys sort by String.compareTo and no separators are added, so {b=2, a=1} yields "a1b2".
        val sortMap: SortedMap<String, String> = map.toSortedMap { key1, key2 -> key1.compareTo(key2) }

        val sb = StringBuilder()
        for ((k, v) in sortMap.entries) {
            sb.append(k)
            sb.append(v)
        }
        return sb
    }

    /**
     *  Application context looked up through ActivityThread by reflection
     */
    internal fun getContext(): Context? {
        return try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            // Because currentActivityThread is static, the invoke target is ignored, and any
            // reflection failure returns null.
            val activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(activityThreadClass)
            activityThread.javaClass.getMethod("getApplication").invoke(activityThread) as Context
        } catch (e: Throwable) {
            null
        }
    }

    /**
     *  网络是否可用
     */
    fun isNetWorkActive(context: Context):Boolean{

        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            // The network must report both isConnected and the CONNECTED state, and no active
            // network or any exception gives false.
            activeNetwork?.isConnected == true && (activeNetwork.state == NetworkInfo.State.CONNECTED)
        } catch (e: Exception) {
            false
        }
    }
}
