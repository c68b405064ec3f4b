/*
 * Turns the result of a runtime permission request into one analytics event per permission,
 * sending the same nested data as both an Android Bundle and a HashMap. The sender walks
 * permissions and grant results in step, and both builders nest permission, then click name, then
 * host fragment name.
 */
package ru.taltavia.faktura.multibank.util.analytics

import android.content.pm.PackageManager
import android.os.Bundle

class PermissionAnalyticEvent {

    companion object {
        @JvmStatic
        fun sendPermissionEvent(
            permissions: Array<String>,
            grantResults: IntArray,
            hostFragmentName: String
        ) {
            // Indexes grantResults by the permissions index, so grantResults must be at least as
            // long as permissions.
            for (index in permissions.indices) {
                val permission = permissions[index]
                // Any result other than PERMISSION_GRANTED, such as a denial, is logged as a
                // negative click.
                val isActionPerformed = grantResults[index] == PackageManager.PERMISSION_GRANTED
                Analytics.sendAnalyticsEvent(
                    "request_permissions",
                    createAnalyticsBundle(permission, isActionPerformed, hostFragmentName),
                    createAnalyticsMap(permission, isActionPerformed, hostFragmentName),
                )
            }
        }

        private fun createAnalyticsBundle(
            permission: String,
            isActionPerformed: Boolean,
            hostFragmentName: String
        ): Bundle =
            Bundle().apply {
                // The innermost level is built first so it can be nested under the click name.
                val hostFragmentParams = Bundle().apply {
                    putString("host_fragment", hostFragmentName)
                }
                val actionParams = Bundle().apply {
                    putBundle(getClickName(isActionPerformed), hostFragmentParams)
                }
                putBundle(permission, actionParams)
            }

        private fun createAnalyticsMap(
            permission: String,
            isActionPerformed: Boolean,
            hostFragmentName: String
        ): HashMap<String, Any> =
            hashMapOf(
                permission to hashMapOf(
                    getClickName(isActionPerformed) to hashMapOf(
                        "host_fragment" to hostFragmentName
                    )
                )
            )

        /**
         * Both builders call this, so the Bundle and the map always carry the same key.
         */
        private fun getClickName(isActionPerformed: Boolean): String =
            if (isActionPerformed) Analytics.ACTION.POSITIVE_CLICK.value
            else Analytics.ACTION.NEGATIVE_CLICK.value
    }
}
