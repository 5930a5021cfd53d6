// Stand-in for React Native's permission hooks (React Native cannot run on a desktop JVM).
package com.facebook.react.modules.core

fun interface PermissionListener {
  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean
}

interface PermissionAwareActivity {
  fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener)
}
