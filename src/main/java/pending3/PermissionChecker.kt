// Until issue 3 brings app/permission (the real PermissionChecker) into the build: drop this folder
// and its pom.xml line then.
package app.permission

import android.content.Context

object PermissionChecker {
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
