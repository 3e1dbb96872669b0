package app.vpn.repository

/**
 * <pre>
 *     desc   : 设置文件
 * </pre>
 */
class SettingsFile
