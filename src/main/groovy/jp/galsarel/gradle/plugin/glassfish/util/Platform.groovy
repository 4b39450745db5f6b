/*
 * The operating system that Gradle runs on, and the paths that differ with it: the asadmin
 * command of a GlassFish installation and the NetBeans user directory.
 */
package jp.galsarel.gradle.plugin.glassfish.util

import jp.galsarel.gradle.plugin.glassfish.data.GlassFishInformation

enum Platform {
    WINDOWS, MAC, OTHER

    /**
     * 実行中のOSを返す。
     */
    static Platform get() {
        String osName = System.getProperty("os.name").toLowerCase()
        osName.startsWith("windows") ? WINDOWS : (osName.startsWith("mac") ? MAC : OTHER)
    }

    /**
     * asadminコマンドのパスを返す。
     */
    String getAsadminPath(GlassFishInformation GlassFishInfo) {
        "${GlassFishInfo.homeDirectoryPath}/bin/${this == WINDOWS ? 'asadmin.bat' : 'asadmin'}"
    }

    /**
     * NetBeansのユーザーディレクトリを返す。
     */
    String getNetBeansAppDataDirectoryPath() {
        String home = System.getProperty("user.home")
        switch (this) {
            case WINDOWS: return "${System.getenv('APPDATA')}/NetBeans"
            case MAC: return "${home}/Library/Application Support/NetBeans"
            default: return "${home}/.netbeans"
        }
    }
}
