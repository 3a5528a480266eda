package ads.vast

/** A verification script's URL in a VAST AdVerifications block. */
data class JavaScriptResource(var apiFramework: String? = null, var attribute: String? = null, var value: String = "")
