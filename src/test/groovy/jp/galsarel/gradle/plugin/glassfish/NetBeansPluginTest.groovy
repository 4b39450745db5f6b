/*
 * Tests the glassfish-netbeans plugin, which takes GlassFish instance settings from NetBeans
 * attribute files that the test writes. instance renders one server entry with its home, domains
 * folder and domain name, and attributes wraps entries into a complete file. project writes a web
 * project whose netbeans block chooses among them. Only the first test starts a real domain. The
 * others point at paths that don't exist and assert on the failure output, which shows which
 * settings or JDK the plugin picked.
 */
package jp.galsarel.gradle.plugin.glassfish

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static jp.galsarel.gradle.plugin.glassfish.TestProjects.*
import static org.junit.Assert.*

/** The glassfish-netbeans plugin on NetBeans settings files that the test writes. */
class NetBeansPluginTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder()

    // The same name goes into both the fileobject name and displayName.
    static String instance(String name, String home, String domains, String domain) {
        """    <fileobject name="${name}">
        <attr name="displayName" stringvalue="${name}"/>
        <attr name="homefolder" stringvalue="${home}"/>
        <attr name="domainsfolder" stringvalue="${domains}"/>
        <attr name="domainname" stringvalue="${domain}"/>
    </fileobject>
"""
    }

    // The entries are joined with no separator, which works because each one ends with a newline.
    static String attributes(String... instances) {
        """<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE attributes PUBLIC "-//NetBeans//DTD DefaultAttributes 1.0//EN" "http://www.netbeans.org/dtds/attributes-1_0.dtd">
<attributes version="1.0">
${instances.join()}</attributes>
"""
    }

    File project(String netbeans, String adminPort = "4848") {
        // Every call writes to the same project folder, so a second call in a test overwrites the
        // first build script.
        File dir = new File(temp.root, "project")
        webProject(dir, "Hello NetBeans", """apply plugin: 'glassfish-netbeans'
glassfish {
    adminPort = '${adminPort}'
    deploy { contextRoot = 'nb' }
    netbeans { ${netbeans} }
}""")
        dir
    }

    @Test
    void runUsesTheNamedInstanceOfTheConfigFile() {
        File domains = temp.newFolder("domains")
        int base = createDomain(domains)
        try {
            // The Other entry points to paths that don't exist, so a successful page proves
            // serverName selected the second entry.
            write(temp.root, "nb/.nbattrs", attributes(instance("Other", "/no/other", "/no/domains", "domain1"),
                    instance("GlassFish 7", HOME, domains.path, "testdomain")))
            File dir = project("configFilePath = '${temp.root}/nb/.nbattrs'; serverName = 'GlassFish 7'", "${base + 48}")
            String output = gradle(dir, "run")
            assertTrue(output, output.contains("BUILD SUCCESSFUL"))
            assertEquals("Hello NetBeans", page(base + 80, "nb"))
        } finally {
            // The domain is stopped in finally so it doesn't keep running after a failed
            // assertion.
            stopDomain(domains, base)
        }
    }

    @Test
    void theJDKHomeComesFromTheNamedPlatformFile() {
        write(temp.root, "nb/8.2/config/GlassFishEE6/Instances/.nbattrs", attributes(instance("GlassFish 7", HOME, "${temp.root}/domains", "testdomain")))
        // The platform file sits under the same version's config directory as the Instances file
        // given by configFilePath, and JDKName matches its name attribute.
        write(temp.root, "nb/8.2/config/Services/Platforms/org-netbeans-api-java-Platform/JDK_17.xml", """<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE platform PUBLIC "-//NetBeans//DTD Java PlatformDefinition 1.0//EN" "http://www.netbeans.org/dtds/java-platformdefinition-1_0.dtd">
<platform name="JDK 17" default="no">
    <jdkhome>
        <resource>file:${temp.root}/no%5Fjdk/</resource>
    </jdkhome>
</platform>
""")
        File dir = project("configFilePath = '${temp.root}/nb/8.2/config/GlassFishEE6/Instances/.nbattrs'; JDKName = 'JDK 17'")
        String output = gradle(dir, "run")
        assertTrue(output, output.contains("BUILD FAILED"))
        // The resource URL decodes %5F to an underscore; that path reaches asadmin as the JDK
        // home, and the shell then reports its missing bin/java.
        assertTrue(output, output.contains("${temp.root}/no_jdk/") && output.contains("bin/java: not found"))
    }

    @Test
    void withoutConfigFileTheNewestVersionDirectoryIsUsed() {
        // The versions 8.2, 12.0 and dev each point to a different home; 12.0 must win, which a
        // plain string comparison would not produce because "8.2" sorts after "12.0".
        ["8.2": "/nb8/glassfish", "12.0": "/nb12/glassfish", "dev": "/nbdev/glassfish"].each { version, home ->
            write(temp.root, "home/.netbeans/${version}/config/GlassFishEE6/Instances/.nbattrs", attributes(instance("GlassFish", home, "/no/domains", "domain1")))
        }
        File dir = project("")
        // Overriding user.home for the child build moves the NetBeans user directory, on Linux, to
        // home/.netbeans under the temporary folder.
        String output = gradle(dir, "-Duser.home=${temp.root}/home", "run")
        assertTrue(output, output.contains("BUILD FAILED"))
        assertTrue(output, output.contains("/nb12/glassfish/bin/asadmin"))
    }

    @Test
    void anUnknownOrMissingServerNameFails() {
        write(temp.root, "nb/.nbattrs", attributes(instance("One", HOME, "/no/domains", "domain1"), instance("Two", HOME, "/no/domains", "domain1")))
        // Three matches neither entry.
        String output = gradle(project("configFilePath = '${temp.root}/nb/.nbattrs'; serverName = 'Three'"), "run")
        assertTrue(output, output.contains("サーバー設定[Three]が見つかりませんでした。"))
        // With two entries and no serverName, the plugin can't narrow the choice to one server and
        // fails with a different message.
        output = gradle(project("configFilePath = '${temp.root}/nb/.nbattrs'"), "run")
        assertTrue(output, output.contains("サーバーの名前が指定されていないか、サーバー設定1個に特定できませんでした。"))
    }
}
