package app.vpn.client.main.model.config.base

/**
 * Base of the typed remote-config values (FirebaseConfigType); each subclass is read from its
 * key's JSON text with Gson.
 */
open class ConfigValue
