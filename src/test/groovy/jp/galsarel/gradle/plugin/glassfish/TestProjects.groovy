package jp.galsarel.gradle.plugin.glassfish

/** Writes small web projects and runs Debian's gradle on them with the built plugin. */
class TestProjects {
    static final String HOME = System.getProperty("glassfish.home")

    static String gradle(File dir, String... tasks) {
        ProcessBuilder builder = new ProcessBuilder(["gradle", "--no-daemon"] + tasks.toList()).directory(dir).redirectErrorStream(true)
        builder.environment().put("LC_ALL", "C.UTF-8")
        Process process = builder.start()
        String output = process.inputStream.getText("UTF-8")
        process.waitFor()
        output
    }

    static void write(File dir, String path, String text) {
        File file = new File(dir, path)
        file.parentFile.mkdirs()
        file.text = text
    }

    /** A project whose page shows the text of a class, with the plugin applied and the given settings. */
    static void webProject(File dir, String greeting, String settings) {
        write(dir, "build.gradle", """
buildscript { dependencies { classpath files('${System.getProperty("plugin.classes")}') } }
apply plugin: 'war'
apply plugin: 'glassfish'
${settings}
""")
        TestProjects.greeting(dir, greeting)
        write(dir, "src/main/webapp/index.jsp", "<%= demo.Greeting.text() %>")
    }

    /** Writes the class whose text the page shows. */
    static void greeting(File dir, String greeting) {
        write(dir, "src/main/java/demo/Greeting.java", "package demo; public class Greeting { public static String text() { return \"${greeting}\"; } }")
    }

    /** Creates the domain testdomain on free ports and returns its port base (admin +48, HTTP +80, debug +9). */
    static int createDomain(File domainsDirectory) {
        List bases = (200..599).collect { it * 100 }
        Collections.shuffle(bases)
        int base = bases.find { int candidate -> [9, 48, 80].every { !listening(candidate + it) } }
        assert asadmin("create-domain", "--domaindir", domainsDirectory.path, "--portbase", "${base}", "--nopassword=true", "--user", "admin", "testdomain") == 0
        base
    }

    static void stopDomain(File domainsDirectory, int base) {
        asadmin("--port", "${base + 48}", "stop-domain", "--domaindir", domainsDirectory.path, "testdomain")
    }

    static int asadmin(String... arguments) {
        Process process = new ProcessBuilder(["${HOME}/bin/asadmin".toString()] + arguments.toList()).redirectErrorStream(true).start()
        print process.inputStream.text
        process.waitFor()
    }

    static String page(int port, String contextRoot) {
        try {
            new URL("http://localhost:${port}/${contextRoot}/").getText("UTF-8").trim()
        } catch (IOException e) {
            null
        }
    }

    static boolean listening(int port) {
        try {
            new Socket("localhost", port).close()
            true
        } catch (IOException e) {
            false
        }
    }
}
