/*
 * Passes GET, POST, PUT, DELETE and PATCH through exactly; any other string, such as lowercase
 * "post", becomes "GET".
 */
package app.network.method

object ApiMethodResolver {

    fun resolveMethod(apiRequestType: String): String {
        return when (apiRequestType) {
            "GET" -> "GET"
            "POST" -> "POST"
            "PUT" -> "PUT"
            "DELETE" -> "DELETE"
            "PATCH" -> "PATCH"
            else -> "GET"
        }
    }
}
