/*
 * Runs GlassFish's asadmin command for the plugin's tasks: start-domain, stop-domain and deploy
 * of the expanded web application directory. The JDK of the settings reaches asadmin as AS_JAVA,
 * and the admin port as asadmin's --port option.
 */
package jp.galsarel.gradle.plugin.glassfish.util

import jp.galsarel.gradle.plugin.glassfish.data.DeployInformation
import jp.galsarel.gradle.plugin.glassfish.data.GlassFishInformation

import org.gradle.api.GradleException
import org.gradle.api.Project

class GlassFishUtilities {
    /**
     * 起動の結果。
     */
    enum StartResult {
        Start, Running, Unknown

        boolean isStart() { this == Start }
    }

    /**
     * 停止の結果。
     */
    enum StopResult {
        Stop, Unknown

        boolean isStop() { this == Stop }
    }

    /**
     * ドメインを起動する。
     */
    static StartResult start(boolean debug, GlassFishInformation GlassFishInfo, Project project) {
        List arguments = ["start-domain"]
        if (debug) arguments << "--debug=true"
        Map result = asadmin(GlassFishInfo, project, arguments + domainArguments(GlassFishInfo))
        if (result.exitValue == 0) return StartResult.Start
        // start-domain fails with this message when the domain's admin port is already in use.
        result.output.contains("already using the admin port") ? StartResult.Running : StartResult.Unknown
    }

    /**
     * ドメインを停止する。
     */
    static StopResult stop(GlassFishInformation GlassFishInfo, Project project) {
        Map result = asadmin(GlassFishInfo, project, ["stop-domain"] + domainArguments(GlassFishInfo))
        // stop-domain also succeeds on a domain that is not running, with the warning CLI306.
        (result.exitValue == 0 && !result.output.contains("CLI306")) ? StopResult.Stop : StopResult.Unknown
    }

    /**
     * 配備先ディレクトリをデプロイする。
     */
    static void deploy(GlassFishInformation GlassFishInfo, DeployInformation DeployInfo, Project project) {
        List arguments = ["deploy", "--force=true"]
        if (DeployInfo.contextRoot != null) arguments += ["--contextroot", DeployInfo.contextRoot]
        Map result = asadmin(GlassFishInfo, project, arguments << ProjectUtilities.generateDeployDirectoryPath(project))
        if (result.exitValue != 0) throw new GradleException("asadmin deploy failed:\n${result.output}")
    }

    private static List domainArguments(GlassFishInformation GlassFishInfo) {
        List arguments = []
        if (GlassFishInfo.domainsDirectoryPath != null) arguments += ["--domaindir", GlassFishInfo.domainsDirectoryPath]
        if (GlassFishInfo.domainName != null) arguments << GlassFishInfo.domainName
        arguments
    }

    private static Map asadmin(GlassFishInformation GlassFishInfo, Project project, List arguments) {
        ByteArrayOutputStream output = new ByteArrayOutputStream()
        def execResult = project.exec {
            executable ProjectUtilities.getAsadminPath(GlassFishInfo)
            if (GlassFishInfo.adminPort != null) args "--port", GlassFishInfo.adminPort
            args arguments
            if (GlassFishInfo.JDKHomeDirectoryPath != null) environment "AS_JAVA", GlassFishInfo.JDKHomeDirectoryPath
            standardOutput = output
            errorOutput = output
            ignoreExitValue = true
        }
        String text = output.toString()
        project.logger.lifecycle(text)
        [exitValue: execResult.exitValue, output: text]
    }
}
