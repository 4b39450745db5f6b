/*
 * Registers a netbeans settings block under the glassfish extension and hands GlassFishPlugin an
 * adjuster that builds a new GlassFishInformation from NetBeans' saved GlassFish instance
 * settings. createAdjusted finds the instance attributes file, picks one server entry by display
 * name or because it is the only one, and copies its home, domains directory and domain name into
 * the result. The JDK home is resolved, in order, from a named NetBeans Java platform file, the
 * existing glassfish setting, the instance's java.platform attribute, or the running JVM. The admin
 * port and debug setting are copied from project.glassfish, which is only read; every value goes
 * into the returned object.
 */
package jp.galsarel.gradle.plugin.glassfish

import jp.galsarel.gradle.plugin.glassfish.data.GlassFishInformation
import jp.galsarel.gradle.plugin.glassfish.data.NetBeansInformation
import jp.galsarel.gradle.plugin.glassfish.util.Platform

import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * NetBeansでの設定内容を予測して設定するプラグイン。
 * <p>
 * {@link GlassFishPlugin}を先に適用しておく必要がある。
 * </p>
 */
public class NetBeansPlugin implements Plugin<Project> {

	@Override
	public void apply(Project project) {
		// Nested under the glassfish extension, so build scripts configure it as
		// glassfish.netbeans, which createAdjusted reads back.
		project.glassfish.extensions.create('netbeans', NetBeansInformation)

		// The closure is coerced to GlassFishInformationAdjustable; GlassFishPlugin then calls it
		// with the project to get the adjusted settings.
		project.plugins.getPlugin(GlassFishPlugin).adjuster = { def p -> createAdjusted(p) } as GlassFishInformationAdjustable
	}

	private static GlassFishInformation createAdjusted(Project project) {
		def GlassFishInformation GlassFishInfo = project.glassfish
		def NetBeansInformation NetBeansInfo = project.glassfish.netbeans
		def String serverName = NetBeansInfo.serverName
		def String JDKName = NetBeansInfo.JDKName
		def String configFilePath = NetBeansInfo.configFilePath
		if (configFilePath == null) {
			def Platform platform = Platform.get()
			def String NetBeansAppDataDirectoryPath = platform.getNetBeansAppDataDirectoryPath()

			def String NetBeansVersion = NetBeansInfo.version
			// Only entries whose names start with a digit count as versions, and each
			// dot-separated segment must parse as an integer.
			if (NetBeansVersion == null) {//最新を探す。
				NetBeansVersion = new File(NetBeansAppDataDirectoryPath).list()
						.findAll { def char startChar = it.charAt(0); return ('0' <= startChar && startChar <= '9') }
						.max {
							def int[] vs = it.split("\\.").collect { Integer.parseInt(it) }
							def int v = 0
							// Packs up to three segments into one comparable number, two decimal
							// digits each: "8.2" gives 80200 and "12.0.1" gives 120001, so 12.0.1
							// wins.
							v = v * 100 + (vs.length >= 1 ? vs[0] : 0)
							v = v * 100 + (vs.length >= 2 ? vs[1] : 0)
							v = v * 100 + (vs.length >= 3 ? vs[2] : 0)
							return v
						}
			}

			configFilePath = "${NetBeansAppDataDirectoryPath}/${NetBeansVersion}/config/GlassFishEE6/Instances/.nbattrs"
		}

		def GlassFishInformation adjusted = new GlassFishInformation()

		def fileobject = null
		def File configFile = new File(configFilePath)
		def XmlSlurper parser = new XmlSlurper()
		parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false)
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false)
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
		def attributes = parser.parse(configFile)

		if (serverName != null) {
			// find yields the first fileobject with a displayName attr equal to serverName, or an
			// empty result, which the next line turns into an error.
			fileobject = attributes.fileobject.find { it.attr.any { it.@name.equals("displayName") && it.@stringvalue.equals(serverName) } }
			if (fileobject.isEmpty()) throw new Exception("サーバー設定[${serverName}]が見つかりませんでした。")
		} else {
			// Without a name, the file must hold exactly one instance entry.
			if (attributes.fileobject.size() != 1) throw new Exception("サーバーの名前が指定されていないか、サーバー設定1個に特定できませんでした。")
			fileobject = attributes.fileobject
		}

		adjusted.homeDirectoryPath = fileobject.attr.find { it.@name.equals("homefolder") }.@stringvalue

		// JDK home precedence: an explicit NetBeans platform name, then the glassfish extension's
		// own value, then the instance's java.platform attribute, then the running JVM.
		if (JDKName != null) {
			def String NetBeansConfigDirectoryPath = configFilePath
			if (NetBeansConfigDirectoryPath.endsWith("/GlassFishEE6/Instances/.nbattrs")) {
				// For example ".../8.2/config/GlassFishEE6/Instances/.nbattrs" becomes
				// ".../8.2/config", the base for the Services path below.
				NetBeansConfigDirectoryPath = NetBeansConfigDirectoryPath.substring(0, NetBeansConfigDirectoryPath.length() - "/GlassFishEE6/Instances/.nbattrs".length())
			} else {//ファイル名が変わっても大丈夫なように。
				NetBeansConfigDirectoryPath = NetBeansConfigDirectoryPath.substring(0, NetBeansConfigDirectoryPath.lastIndexOf("config") + "config".length())
			}

			// The Latin-1 round trip turns characters outside ISO-8859-1 into "?", which the next
			// line maps to "_"; "JDK 1.8 (Default)" becomes "JDK_1.8_(Default)".
			def String JDKConfigFileBaseName = new String(JDKName.getBytes("iso-8859-1"), "iso-8859-1")
			JDKConfigFileBaseName = JDKConfigFileBaseName.replaceAll('\\?', '_').replaceAll(" ", "_") //ファイル名用に「?」と空白を「_」に置換する。
			def String JDKConfigFilePath = "${NetBeansConfigDirectoryPath}/Services/Platforms/org-netbeans-api-java-Platform/${JDKConfigFileBaseName}.xml"

			def File JDKConfigFile = new File(JDKConfigFilePath)
			def XmlSlurper jdkParser = new XmlSlurper()
			jdkParser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false)
			jdkParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
			jdkParser.setFeature("http://xml.org/sax/features/external-general-entities", false)
			jdkParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
			def platform = jdkParser.parse(JDKConfigFile)

			def String JDKHomeText = platform.jdkhome.resource.text()
			// "file:/C:/Program%20Files/Java/jdk" is cut to "C:/Program%20Files/Java/jdk" and
			// decoded to "C:/Program Files/Java/jdk"; without a drive letter, "file:/usr/lib/jvm/jdk"
			// keeps its leading slash as "/usr/lib/jvm/jdk".
			if (JDKHomeText.startsWith("file:/")) JDKHomeText = JDKHomeText.substring((JDKHomeText ==~ /file:\/[A-Za-z]:.*/) ? "file:/".length() : "file:".length())
			adjusted.JDKHomeDirectoryPath = URLDecoder.decode(JDKHomeText, "UTF-8")
			//C:/Program%20Filesは人間のリテラルだとC:/Program Filesになるけど、パスとしてはURI形式からURLデコードしたから妥当。
		} else if(GlassFishInfo.JDKHomeDirectoryPath != null) {
			adjusted.JDKHomeDirectoryPath = GlassFishInfo.JDKHomeDirectoryPath
		} else if (fileobject.attr.any { it.@name.equals("java.platform") }) {
			adjusted.JDKHomeDirectoryPath = fileobject.attr.find { it.@name.equals("java.platform") }.@stringvalue
		} else {
			def String JDKHome = System.getProperty("java.home")
			// Only a backslash "\jre" suffix is removed, so a Windows JRE path under a JDK yields
			// the JDK directory.
			if (JDKHome.endsWith("\\jre")) JDKHome = JDKHome.substring(0, JDKHome.length() - "\\jre".length())
			adjusted.JDKHomeDirectoryPath = JDKHome
		}

		adjusted.domainsDirectoryPath = fileobject.attr.find { it.@name.equals("domainsfolder") }.@stringvalue
		adjusted.domainName = fileobject.attr.find { it.@name.equals("domainname") }.@stringvalue
		adjusted.adminPort = GlassFishInfo.adminPort
		adjusted.deployWithDebug = GlassFishInfo.deployWithDebug

		return adjusted
	}

}
