/*
 * Gson type token describing a nullable list of nullable strings.
 */
package app.vpn.proxy.manager

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String?>?>()
