/*
 * Runs the plugin's run, debug, deploy, clean and build tasks against one real GlassFish domain,
 * which is created once per class in a class-level temporary folder. Results are checked over HTTP
 * and by probing ports. From the port base that createDomain returns, the admin port is base+48,
 * HTTP is base+80 and the debug port is base+9, so debug mode shows as whether base+9 accepts
 * connections. Each test writes a fresh project into its own temporary folder, and the domain is
 * stopped after every test, so each test starts with it down.
 */
package jp.galsarel.gradle.plugin.glassfish

import org.junit.After
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static jp.galsarel.gradle.plugin.glassfish.TestProjects.*
import static org.junit.Assert.*

/** run, debug, deploy, clean and build against a real GlassFish domain of the test's own. */
class GlassFishPluginTest {
    // The folder is static with a class rule, so the domain stays on disk across all tests and is
    // removed only after the class finishes.
    @ClassRule
    public static TemporaryFolder domains = new TemporaryFolder()
    @Rule
    public TemporaryFolder temp = new TemporaryFolder()

    static int base

    @BeforeClass
    static void createDomain() {
        base = TestProjects.createDomain(domains.root)
    }

    @After
    void stopDomain() {
        // The exit value of stop-domain is ignored here, so this also passes when a test left the
        // domain stopped.
        TestProjects.stopDomain(domains.root, base)
    }

    // The extra text is placed inside the glassfish block; for example, with base 20000 this gives
    // adminPort '20048'.
    static String settings(String extra = "") {
        """glassfish {
    homeDirectoryPath = '${HOME}'
    domainsDirectoryPath = '${domains.root.path}'
    domainName = 'testdomain'
    adminPort = '${base + 48}'
    deploy { contextRoot = 'hello' }
    ${extra}
}"""
    }

    @Test
    void runServesTheAppThenDeployShowsAChangedClass() {
        webProject(temp.root, "Hello 1", settings())
        String output = gradle(temp.root, "run")
        assertTrue(output, output.contains("BUILD SUCCESSFUL"))
        // page returns null when the server can't be reached, so a missing app fails this
        // assertion instead of throwing.
        assertEquals("Hello 1", page(base + 80, "hello"))
        // A plain run must not open the debug port.
        assertFalse(listening(base + 9))

        greeting(temp.root, "Hello 2")
        // deploy goes to the domain that is already running, and the changed text proves the
        // recompiled class was picked up.
        output = gradle(temp.root, "deploy")
        assertTrue(output, output.contains("BUILD SUCCESSFUL"))
        assertEquals("Hello 2", page(base + 80, "hello"))
    }

    @Test
    void debugStartsInDebugMode() {
        webProject(temp.root, "Hello debug", settings())
        String output = gradle(temp.root, "debug")
        assertTrue(output, output.contains("BUILD SUCCESSFUL"))
        assertEquals("Hello debug", page(base + 80, "hello"))
        assertTrue(listening(base + 9))
    }

    @Test
    void cleanStopsGlassFishAndDeployStartsItAgainWithDebug() {
        webProject(temp.root, "Hello 1", settings("deployWithDebug = true"))
        // The script configures clean before it applies the plugin, so clean exists when the hook is added.
        File script = new File(temp.root, "build.gradle")
        // The clean block is inserted before the plugin is applied, and the build also deletes
        // 'out'.
        script.text = script.text.replace("apply plugin: 'glassfish'", "clean { delete 'out' }\napply plugin: 'glassfish'")
        assertTrue(gradle(temp.root, "run").contains("BUILD SUCCESSFUL"))
        assertFalse(listening(base + 9))

        greeting(temp.root, "Hello 2")
        String output = gradle(temp.root, "clean", "deploy")
        assertTrue(output, output.contains("BUILD SUCCESSFUL"))
        // The plugin logs asadmin's output, so this line proves that clean stopped the domain.
        assertTrue(output, output.contains("stop-domain executed successfully"))
        // deployWithDebug makes deploy restart the stopped domain in debug mode.
        assertTrue(listening(base + 9))
        assertEquals("Hello 2", page(base + 80, "hello"))
    }

    @Test
    void buildDeploysUnlessDeployOnBuildIsFalse() {
        webProject(temp.root, "Hello 1", settings("deployOnBuild = false"))
        assertTrue(gradle(temp.root, "run").contains("BUILD SUCCESSFUL"))
        greeting(temp.root, "Hello 2")
        String output = gradle(temp.root, "build")
        assertTrue(output, output.contains("BUILD SUCCESSFUL"))
        // No :deploy task line and the old page text show that build skipped deploy when
        // deployOnBuild is false.
        assertFalse(output, output.contains(":deploy"))
        assertEquals("Hello 1", page(base + 80, "hello"))

        // Rewriting the project without deployOnBuild makes build deploy again.
        webProject(temp.root, "Hello 3", settings())
        output = gradle(temp.root, "build")
        assertTrue(output, output.contains("BUILD SUCCESSFUL"))
        assertEquals("Hello 3", page(base + 80, "hello"))
    }

    @Test
    void aWrongHomeDirectoryFailsWithTheAsadminPath() {
        webProject(temp.root, "Hello", settings().replace("homeDirectoryPath = '${HOME}'", "homeDirectoryPath = '/no/glassfish'"))
        String output = gradle(temp.root, "run")
        assertTrue(output, output.contains("BUILD FAILED"))
        // The asadmin path is homeDirectoryPath plus /bin/asadmin; this expectation holds on
        // non-Windows hosts, where the name has no .bat.
        assertTrue(output, output.contains("/no/glassfish/bin/asadmin"))
    }
}
