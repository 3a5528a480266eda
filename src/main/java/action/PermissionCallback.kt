package action

/** Told when the shared permission activity exists, so waiting permission requests can be made. */
interface PermissionCallback {
    fun onActivityCreated()
}

/** Takes the result of a permission request made through the shared permission activity. */
interface RequestResultListener {
    fun onRequestResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}
