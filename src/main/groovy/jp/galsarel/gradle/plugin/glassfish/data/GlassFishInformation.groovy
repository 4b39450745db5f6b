package jp.galsarel.gradle.plugin.glassfish.data

/**
 * GlassFishの情報。
 */
class GlassFishInformation {
    /**
     * GlassFishのインストールディレクトリ。
     */
    String homeDirectoryPath
    /**
     * JDKのインストールディレクトリ。
     */
    String JDKHomeDirectoryPath
    /**
     * インストールディレクトリにあるドメインのディレクトリ。
     */
    String domainsDirectoryPath
    /**
     * 使用するドメインの名称。
     */
    String domainName
    /**
     * 管理ポート。
     */
    String adminPort
    /**
     * デバッグモードでデプロイする。
     */
    boolean deployWithDebug
    /**
     * ビルドに合わせてデプロイする。
     *
     * デフォルトではビルドに合わせてデプロイする。
     */
    boolean deployOnBuild = true
}
