/*
 * An event pairing a FirebaseConfigType with its ConfigValue; the inherited data string stays
 * empty.
 */
package app.event

import app.vpn.client.main.model.config.base.ConfigValue
import com.valtavo.logic.core.bean.firebaseconfig.FirebaseConfigType

class FirebaseConfigChanged(
    val firebaseConfigType: FirebaseConfigType,
    val firebaseConfigBase: ConfigValue,
) : EventMessage(EventType.ON_FIREBASE_CONFIG_CHANGED, "")
