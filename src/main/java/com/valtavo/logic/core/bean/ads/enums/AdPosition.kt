/*
 * Lists the seventeen ad positions, each tied to a string key that Gson reads and writes through
 * the nested Serializer. Reading goes through findByKey and writing uses key. findByKey scans the
 * constants for an exact key match and logs unknown keys before returning null. resolveNext gives
 * the position to load after the current one, where null means loading is finished; twelve
 * positions end at once and five return themselves.
 */
package com.valtavo.logic.core.bean.ads.enums

import app.ads.DynamicConfigManager
import app.vpn.proxy.manager.ProxyServiceManager
import com.valtavo.logic.core.bean.VPNStatus
import java.lang.reflect.Type
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import app.resources.AppDiagnostics
import app.resources.AppLog

/**
 * 17种广告位置 & 对应的策略
 */
@JsonAdapter(AdPosition.Serializer::class)
enum class AdPosition(val key: String) {
    OPEN_COLD_FIRST("open-cold-first"),                 //冷启动 & 首次
    OPEN_COLD_UNLINK("open-cold-unlink"),               //冷启动 & 未连接
    OPEN_COLD_LINKED("open-cold-linked"),               //冷启动 & 连接中
    OPEN_COLD_TIMEOUT("open-cold-timeout"),             //冷启动 & 超时
    OPEN_HOT_FIRST("open-hot-first"),                   //热启动 & 首次
    OPEN_HOT_UNLINK("open-hot-unlink"),                 //热启动 & 未连接
    OPEN_HOT_LINKED("open-hot-linked"),                 //热启动 & 连接中

    LINK_AFTER("link-after"),                           //连接成功后
    LINK_SIMPLE("link-simple"),
    LINK_EXTEND("link-extend"),                         //连接中 & 长时间连接
    CLOSE_BEFORE("close-before"),                       //断开前

    MAIN_DOWN("maindown"),                              //未连接 & 主页下滑
    MAIN_DOWN_LINKED("maindown-linked"),                //连接中 & 主页下滑
    CHANGE_REGION_UNLINK("change-region-unlink"),       //未连接 & 节点切换
    CHANGE_REGION_LINKED("change-region-linked"),       //连接中 & 节点切换
    EXIT_BEFORE_UNLINK("exit-before-unlink"),           //未连接 & 退出前
    EXIT_BEFORE_LINKED("exit-before-linked");           //连接中 & 退出前


    /**
     * 当前广告的加载策略，依次加载（不同的广告位置，会有区别）
     * 加载顺序
     * @return null表示加载完毕
     */
    fun resolveNext(): AdPosition? {
        // The when is used as an expression with no else branch, so a new constant will not
        // compile until it gets a branch here.
        return when (this) {
            AdPosition.LINK_SIMPLE -> {
                //已连接时比较存活时长与上限，结果不影响返回值
                if (ProxyServiceManager.getInstance().getVpnStatusInfo().status == VPNStatus.CONNECTED) {
                    ProxyServiceManager.getInstance().getAliveLimitSeconds().compareTo(DynamicConfigManager.getInstance().getVpnMaxDuration())
                }
                null
            }

            AdPosition.OPEN_COLD_FIRST,
            AdPosition.OPEN_COLD_UNLINK,
            AdPosition.OPEN_COLD_LINKED,
            AdPosition.OPEN_COLD_TIMEOUT,
            AdPosition.OPEN_HOT_UNLINK,
            AdPosition.OPEN_HOT_FIRST,
            AdPosition.CHANGE_REGION_UNLINK,
            AdPosition.CLOSE_BEFORE,
            AdPosition.MAIN_DOWN,
            AdPosition.MAIN_DOWN_LINKED,
            AdPosition.EXIT_BEFORE_UNLINK-> null
            // These five return themselves instead of null, so under the null-means-finished rule
            // they never report loading as finished.
            AdPosition.LINK_AFTER -> AdPosition.LINK_AFTER
            AdPosition.OPEN_HOT_LINKED -> AdPosition.OPEN_HOT_LINKED
            AdPosition.LINK_EXTEND -> AdPosition.LINK_EXTEND
            AdPosition.CHANGE_REGION_LINKED -> AdPosition.CHANGE_REGION_LINKED

            AdPosition.EXIT_BEFORE_LINKED -> AdPosition.EXIT_BEFORE_LINKED
        }
    }

    companion object {

        /**
         * A null key never matches, since every constant has a non-null key.
         */
        private fun keyMatches(key: String?, type: AdPosition): Boolean {
            return type.key == key
        }

        /**
         * Returns the first constant whose key equals the argument; the keys are distinct, so at
         * most one matches. For example "maindown" gives MAIN_DOWN, while "main-down" or null is
         * written to both logs and gives null.
         */
        fun findByKey(key: String?): AdPosition? {
            val res = values().firstOrNull { keyMatches(key, it) }
            if (null == res) {
                val msg = "AdPosition parseKey error: Unknown key=$key"
                AppLog.log("AdPosition", msg)
                AppDiagnostics.logger.log(msg)
            }
            return res
        }
    }

    class Serializer : JsonSerializer<AdPosition>, JsonDeserializer<AdPosition> {
        override fun deserialize(
            json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?
        ): AdPosition? {
            // Reads the element as a string and maps it through findByKey, so an unknown key
            // deserializes to null.
            return findByKey(json?.asString)
        }

        override fun serialize(
            src: AdPosition?, typeOfSrc: Type?, context: JsonSerializationContext
        ): JsonElement {
            // Writes only the key, e.g. LINK_AFTER becomes "link-after", which findByKey maps back
            // to the same constant.
            return context.serialize(src?.key)
        }
    }
}
