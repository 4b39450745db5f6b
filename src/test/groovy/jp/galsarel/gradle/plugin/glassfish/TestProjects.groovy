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
        write(dir, "src/main/java/demo/Greeting.java", "package demo; public class Greeting { public static String text() { return \"${greeting}\"; } }")
        write(dir, "src/main/webapp/index.jsp", "<%= demo.Greeting.text() %>")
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
