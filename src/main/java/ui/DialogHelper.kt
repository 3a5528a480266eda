package ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

object DialogHelper {
    /** A progress dialog showing [text], which the user can't dismiss; the caller shows and cancels it. */
    fun progressDialog(activity: Activity, text: String): Dialog =
        AlertDialog.Builder(activity).setMessage(text).setCancelable(false).create()
}
