package jp.galsarel.gradle.plugin.glassfish.data

/**
 * NetBeansの情報。
 */
class NetBeansInformation {
    /**
     * サーバ名。
     */
    String serverName
    /**
     * JDKの名前。
     */
    String JDKName
    /**
     * ファイルパス。
     * 設定ファイルの存在するパス。
     */
    String configFilePath
    /**
     * NetBeansのバージョン。
     */
    String version
}
