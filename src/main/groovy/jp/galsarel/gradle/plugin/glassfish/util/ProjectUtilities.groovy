/*
 * Static helpers resolve GlassFish plugin paths: a configured or default file, a deploy directory
 * under the build directory, and the asadmin executable, delegated to the current Platform.
 */
package jp.galsarel.gradle.plugin.glassfish.util

import jp.galsarel.gradle.plugin.glassfish.data.GlassFishInformation

import org.gradle.api.Project

class ProjectUtilities {
    /**
     * 相対パスか絶対パスか空のプロパティ・デフォルトパスか判断して返す。
     */
    static File getSettingPathOrDefault(String settingPath, File defaultPath, Project project) {
        // Only null selects defaultPath; any other string, relative or absolute, is resolved
        // through project.file.
        (settingPath != null) ? project.file(settingPath) : defaultPath
    }

    /**
     * 配備先ディレクトリパスを生成して返す。
     */
    static String generateDeployDirectoryPath(Project project) {
        String toName = project.glassfish.deploy.directoryName
        // Only null falls back to project.name, so an empty directoryName is kept as is.
        toName = (toName != null) ? toName : project.name

        "${project.buildDir}/${toName}"
    }

    static String getAsadminPath(GlassFishInformation GlassFishInfo) {
        Platform.get().getAsadminPath(GlassFishInfo)
    }
}
