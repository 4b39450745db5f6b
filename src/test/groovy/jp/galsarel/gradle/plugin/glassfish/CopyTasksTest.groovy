/*
 * Writes a throwaway Gradle project into a temporary folder, with custom directoryName,
 * webappDirectoryPath and resourcesDirectoryPath settings, and runs the plugin's four copy tasks
 * through the gradle command. It checks that the build succeeds and that a page, a resource file,
 * a runtime jar and a compiled class all land in the expanded layout under build/app.
 */
package jp.galsarel.gradle.plugin.glassfish

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static jp.galsarel.gradle.plugin.glassfish.TestProjects.*
import static org.junit.Assert.*

/** Runs Debian's gradle on a small web project that applies the built plugin. */
class CopyTasksTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder()

    @Test
    void copyTasksBuildTheExpandedDirectoryFromConfiguredPaths() {
        File dir = temp.root
        // The test runner must set plugin.classes, because the build script puts this path on its
        // classpath to load the plugin under test.
        String classes = System.getProperty("plugin.classes")
        new File(dir, "build.gradle").text = """
buildscript { dependencies { classpath files('${classes}') } }
apply plugin: 'war'
apply plugin: 'glassfish'
dependencies { runtime files('lib/extra.jar') }
glassfish.deploy { directoryName = 'app'; webappDirectoryPath = 'web'; resourcesDirectoryPath = 'conf' }
"""
        // extra.jar is only text, since the test checks only that deployLibraries copies the
        // runtime dependency into WEB-INF/lib.
        new File(dir, "lib").mkdirs(); new File(dir, "lib/extra.jar").text = "jar"
        new File(dir, "web").mkdirs(); new File(dir, "web/index.html").text = "page"
        new File(dir, "conf").mkdirs(); new File(dir, "conf/web.xml").text = "<web-app/>"
        new File(dir, "src/main/java/demo").mkdirs(); new File(dir, "src/main/java/demo/A.java").text = "package demo; public class A {}"
        String output = gradle(dir, "deployClasses", "deployResources", "deployWebapp", "deployLibraries")
        assertTrue(output, output.contains("BUILD SUCCESSFUL"))
        // app comes from directoryName; web content lands at the root, while conf/web.xml lands in
        // WEB-INF.
        ["app/index.html", "app/WEB-INF/web.xml", "app/WEB-INF/lib/extra.jar", "app/WEB-INF/classes/demo/A.class"].each {
            assertTrue(it, new File(dir, "build/${it}").isFile())
        }
    }
}
