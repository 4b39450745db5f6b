/*
 * Declares one method that builds a GlassFishInformation from a given Gradle project.
 */
package jp.galsarel.gradle.plugin.glassfish

import jp.galsarel.gradle.plugin.glassfish.data.GlassFishInformation

import org.gradle.api.Project

interface GlassFishInformationAdjustable {
    GlassFishInformation createAdjusted(Project project)
}
