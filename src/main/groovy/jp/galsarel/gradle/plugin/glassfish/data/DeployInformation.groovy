package jp.galsarel.gradle.plugin.glassfish.data

/**
 * デプロイ情報。
 */
class DeployInformation {
    /**
     * クラスファイルのディレクトリ。
     * コンパイル済みのクラスファイルのあるディレクトリ。
     */
    String classesDirectoryPath
    /**
     * プロパティファイルのディレクトリ。
     */
    String resourcesDirectoryPath
    /**
     * Web資源のディレクトリ。
     */
    String webappDirectoryPath
    /**
     * ディレクトリ名。
     */
    String directoryName
    /**
     * コンテキスト名。
     */
    String contextRoot
}
