// Stand-in for React Native's build flags (React Native cannot run on a desktop JVM): a debug build.
package com.facebook.react.common.build

object ReactBuildConfig {
  /**
   * Fixed true here, whatever the build.
   */
  const val DEBUG = true
  const val IS_INTERNAL_BUILD = false
}
