/*
 * Declares one method that builds a GlassFishInformation from a given Gradle project.
 * It may throw, so that a task fails with the adjuster's own message.
 */
package jp.galsarel.gradle.plugin.glassfish

import jp.galsarel.gradle.plugin.glassfish.data.GlassFishInformation

import org.gradle.api.Project

interface GlassFishInformationAdjustable {
    GlassFishInformation createAdjusted(Project project) throws Exception
}
