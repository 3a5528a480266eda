// Stand-in for the Facebook SDK (sign-in is not reachable here): a Graph API answer.
package com.facebook

import org.json.JSONObject

class GraphResponse(val jsonObject: JSONObject?, val error: String?) {
    override fun toString() = "GraphResponse(json=$jsonObject, error=$error)"
}
