/*
 * Names the steps reported while a full-screen ad is shown.
 */
package com.valtavo.logic.core.bean.ads.enums

/**
 * Steps a full-screen ad show reports: the ad is on screen, the user earned the reward (rewarded
 * ads only), the ad is closed.
 */
enum class AdShowStep {
    START_SHOW,
    FINISH_SHOW,
    REWARD_EARNED
}
