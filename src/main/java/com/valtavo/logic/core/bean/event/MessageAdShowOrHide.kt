/*
 * Defines the event sent when an ad is shown or hidden, tagged with EventType.ON_AD_SHOW_OR_HIDE.
 * It carries the ad unit id and an AdShowType. AdShowType is written to JSON as its numeric code
 * and read back through findByCode.
 */
package com.valtavo.logic.core.bean.event

import app.event.EventMessage
import app.event.EventType
import java.lang.reflect.Type
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter

/**
 * desc：广告显示或隐藏
 */
class MessageAdShowOrHide(val adShowData: AdShowData, val adShowType: AdShowType) : EventMessage(EventType.ON_AD_SHOW_OR_HIDE, "") {

    class AdShowData(val adUnitId: String)

    @JsonAdapter(AdShowType.Serializer::class)
    enum class AdShowType(val code: Int) {
        SHOW(0x01),//广告展示
        HIDE(0x02);//广告隐藏

        companion object {

            private fun codeMatches(code: Int?, type: AdShowType): Boolean {
                // A null code never matches, so findByCode(null) gives null.
                return code != null && type.code == code
            }

            fun findByCode(code: Int?): AdShowType? {
                return values().firstOrNull { codeMatches(code, it) }
            }
        }

        class Serializer : JsonSerializer<AdShowType>, JsonDeserializer<AdShowType> {
            override fun deserialize(
                json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?
            ): AdShowType? {
                // Maps a JSON number to its constant: 1 gives SHOW, 2 gives HIDE, and any other
                // number gives null without logging.
                return findByCode(json?.asNumber?.toInt())
            }

            override fun serialize(
                src: AdShowType?, typeOfSrc: Type?, context: JsonSerializationContext
            ): JsonElement {
                // Writes the number code, e.g. HIDE becomes 2.
                return context.serialize(src?.code)
            }
        }
    }
}
