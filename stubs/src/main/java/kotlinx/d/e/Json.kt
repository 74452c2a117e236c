// Stand-in: the package kotlinx.d.e that the parsers import is served by no registry. Each name
// here hands on to kotlinx.serialization.json.
package kotlinx.d.e

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

typealias m = JsonElement
typealias D = JsonObject
typealias d = JsonArray
typealias G = JsonPrimitive

fun G.a(): Boolean = isString

fun G.c(): String = content

fun G.g(): String? = contentOrNull

fun G.i(): String? = contentOrNull
