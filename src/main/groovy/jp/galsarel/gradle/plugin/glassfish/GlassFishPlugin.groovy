/*
 * Wires a Gradle project to a GlassFish domain by adding a glassfish extension with a nested
 * deploy extension. It also adds four Copy tasks that build an expanded web application directory
 * (classes, resources, webapp files and runtime libraries), and run, debug and deploy tasks that
 * start GlassFish and deploy that directory. A hook on the clean task stops GlassFish first and
 * stores the outcome in the stopResult field, which the deploy task reads later in the same build.
 * Settings are read at execution time through the adjuster, so values set in the build script take
 * effect.
 */
package jp.galsarel.gradle.plugin.glassfish

import jp.galsarel.gradle.plugin.glassfish.data.DeployInformation
import jp.galsarel.gradle.plugin.glassfish.data.GlassFishInformation
import jp.galsarel.gradle.plugin.glassfish.util.GlassFishUtilities
import jp.galsarel.gradle.plugin.glassfish.util.GlassFishUtilities.StartResult
import jp.galsarel.gradle.plugin.glassfish.util.GlassFishUtilities.StopResult
import jp.galsarel.gradle.plugin.glassfish.util.ProjectUtilities

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.Copy

class GlassFishPlugin implements Plugin<Project> {

	/** 設定を調整する処理。 */
	GlassFishInformationAdjustable adjuster

	/** cleanタスクでGlassFishを停止した結果。 */
	private StopResult stopResult = StopResult.Unknown

	/**
	 * このプラグインを適用します。
	 * @param project プロジェクト。
	 */
	void apply(Project project) {
		project.apply plugin: 'java'
		project.extensions.create("glassfish", GlassFishInformation)
		project.glassfish.extensions.create("deploy", DeployInformation)

		// The adjuster is a field, so it can be replaced before tasks execute; by default it
		// delegates to createAdjusted, which copies the project's glassfish settings.
		adjuster = { targetProject -> createAdjusted(targetProject) } as GlassFishInformationAdjustable

		// cleanタスクの実行前にGlassFishを停止します。
		// all also fires for tasks that already exist, so the hook attaches to clean
		// whether or not it is added before this plugin.
		project.tasks.all{
			task -> if(task.name.equals("clean")) {
				task.doFirst{
					GlassFishInformation GlassFishInfo = adjuster.createAdjusted(project)
					// stopResult keeps StopResult.Unknown unless clean runs in this build, and the
					// deploy task decides on this stored result.
					stopResult = GlassFishUtilities.stop(GlassFishInfo, project)
				}
			}
		}

		// ここで必要なタスクを定義します。

		// クラスファイルなどをプロジェクトからコピーするタスクです。
		project.task("deployClasses", type: Copy, dependsOn: project.tasks.classes){
			// afterEvaluate defers reading the deploy settings until the build script has
			// configured them; reading them here would only see their initial values.
			project.afterEvaluate{
				String settingPath = project.glassfish.deploy.classesDirectoryPath
				File defaultPath = project.sourceSets.main.output.classesDir
				// A configured path wins; otherwise the compiled classes directory of the main
				// source set is copied.
				File directory = ProjectUtilities.getSettingPathOrDefault(settingPath, defaultPath, project)
				from directory
				String deployDirectoryPath = ProjectUtilities.generateDeployDirectoryPath(project)
				into "${deployDirectoryPath}/WEB-INF/classes"
			}
		}

		// リソースファイルをプロジェクトからコピーするタスクです。
		project.task("deployResources", type: Copy, dependsOn: project.tasks.classes){
			project.afterEvaluate{
				String settingPath = project.glassfish.deploy.resourcesDirectoryPath
				File defaultPath = project.sourceSets.main.output.resourcesDir
				File directory = ProjectUtilities.getSettingPathOrDefault(settingPath, defaultPath, project)
				from directory
				String deployDirectoryPath = ProjectUtilities.generateDeployDirectoryPath(project)
				into "${deployDirectoryPath}/WEB-INF"
			}
		}

		// ウェブアプリケーション用のファイルをプロジェクトからコピーするタスクです。
		project.task("deployWebapp", type: Copy, dependsOn: project.tasks.classes){
			project.afterEvaluate{
				String settingPath = project.glassfish.deploy.webappDirectoryPath
				File defaultPath = project.webAppDir
				File directory = ProjectUtilities.getSettingPathOrDefault(settingPath, defaultPath, project)
				from directory
				String deployDirectoryPath = ProjectUtilities.generateDeployDirectoryPath(project)
				into "${deployDirectoryPath}"
			}
		}

		// ライブラリをプロジェクトからコピーするタスクです。
		project.task("deployLibraries", type: Copy){
			project.afterEvaluate{
				String deployDirectoryPath = ProjectUtilities.generateDeployDirectoryPath(project)
				// Copies every file of the runtime configuration into WEB-INF/lib, with no
				// configurable source path.
				from project.configurations.runtime
				into "${deployDirectoryPath}/WEB-INF/lib"
			}
		}

		// GlassFishを起動してデプロイするタスクです。
		project.task("run", dependsOn: [
			project.tasks.deployClasses,
			project.tasks.deployResources,
			project.tasks.deployWebapp,
			project.tasks.deployLibraries
		]) << {
			GlassFishInformation GlassFishInfo = adjuster.createAdjusted(project)
			// Starts in non-debug mode, then deploys only if start reports that it started the
			// server or deployClasses copied something; didWork is false when the copy was up to
			// date.
			StartResult result = GlassFishUtilities.start(false, GlassFishInfo, project)
			if(result.isStart() || project.tasks.deployClasses.didWork) {
				DeployInformation DeployInfo = project.glassfish.deploy
				GlassFishUtilities.deploy(GlassFishInfo, DeployInfo, project)
			}
		}

		// GlassFishをデバッグモードで起動してデプロイするタスクです。
		project.task("debug", dependsOn: [
			project.tasks.deployClasses,
			project.tasks.deployResources,
			project.tasks.deployWebapp,
			project.tasks.deployLibraries
		]) << {
			GlassFishInformation GlassFishInfo = adjuster.createAdjusted(project)
			// Same flow as run, but passes true so GlassFish starts in debug mode.
			StartResult result = GlassFishUtilities.start(true, GlassFishInfo, project)
			if(result.isStart() || project.tasks.deployClasses.didWork) {
				DeployInformation DeployInfo = project.glassfish.deploy
				GlassFishUtilities.deploy(GlassFishInfo, DeployInfo, project)
			}
		}

		// デプロイフォルダにコピーし再デプロイを実行します。
		project.task("deploy", dependsOn: [
			project.tasks.deployClasses,
			project.tasks.deployResources,
			project.tasks.deployWebapp,
			project.tasks.deployLibraries
		]){
			onlyIf{
				// Skips the whole task unless clean stopped GlassFish in this build or
				// deployClasses copied new classes.
				stopResult.isStop() || project.tasks.deployClasses.didWork
			}
			doLast {
				GlassFishInformation GlassFishInfo = adjuster.createAdjusted(project)
				StartResult result = StartResult.Unknown
				// Only restarts when clean stopped the server; otherwise result stays
				// StartResult.Unknown.
				if(stopResult.isStop()) {
					result = GlassFishUtilities.start(GlassFishInfo.deployWithDebug, GlassFishInfo, project)
				}
				// Deploys when GlassFish was started again or classes were copied in this build,
				// as run and debug do.
				if(result.isStart() || project.tasks.deployClasses.didWork) {
					DeployInformation DeployInfo = project.glassfish.deploy
					GlassFishUtilities.deploy(GlassFishInfo, DeployInfo, project)
				}
			}
		}

		// deployOnBuild is read after the build script has set it, so the build task then also
		// runs deploy.
		project.afterEvaluate{
			if(project.glassfish.deployOnBuild) {
				project.tasks.build.dependsOn project.tasks.deploy
			}
		}
	}

	/**
	 * 設定を調整します。
	 * @param project プロジェクト。
	 * @return 調整済みの設定。
	 */
	private GlassFishInformation createAdjusted(Project project) {
		GlassFishInformation GlassFishInfo = project.glassfish
		// Builds a new object and copies the home, JDK home, domains directory, domain name, admin
		// port and debug setting; deployOnBuild keeps its default from new GlassFishInformation.
		GlassFishInformation adjusted = new GlassFishInformation()
		adjusted.homeDirectoryPath = GlassFishInfo.homeDirectoryPath
		adjusted.JDKHomeDirectoryPath = GlassFishInfo.JDKHomeDirectoryPath
		adjusted.domainsDirectoryPath = GlassFishInfo.domainsDirectoryPath
		adjusted.domainName = GlassFishInfo.domainName
		adjusted.adminPort = GlassFishInfo.adminPort
		adjusted.deployWithDebug = GlassFishInfo.deployWithDebug
		adjusted
	}
}
