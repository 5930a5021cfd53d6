// Stand-in for React Native's TurboModule marker (React Native cannot run on a desktop JVM).
package com.facebook.react.turbomodule.core.interfaces

interface TurboModule
