/*
 * Parsing reads each array entry's vendor, parameters and resources fields into a VastVerification
 * holding one script. generateVerificationScriptResources then turns each script into a resource,
 * with or without parameters. A malformed entry or a bad URL is logged and skipped instead of
 * aborting the whole list. On every return path the test scripts chosen by the flags are appended
 * last, the validation script before the certification script.
 */
package ixmelio

import ads.vast.JavaScriptResource
import ads.vast.VastVerification
import adsession.VerificationScriptResource
import java.net.MalformedURLException
import java.net.URL
import logging.DefaultLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import util.StringUtils

/**
 * Converts ad verification JSON into CYLALIX script resources and can append fixed test scripts.
 */
object CylalixUtil {
    private const val TAG = "CylalixUtil"

    private const val CERTIFICATION_SCRIPT =
        "https://s3-us-west-2.amazonaws.com/updated-cylalix-files/compliance-js/omid-validation-verification-script-v1-STREAMCO-05122023.js"

    private const val VALIDATION_VERIFICATION_URL =
        "https://www.streamco.example/static/ads/cylalix-v1_3/omid-validation-verification-script-v1-pinglocal.js"

    /**
     * Shared instance used as the default argument. Its fields are var, so changing them affects
     * every later call that relies on the default.
     */
    val defaultTestParams = CYLALIXTestParams()

    /**
     * Appends in a fixed order, validation first and then certification. With both flags false the
     * list is left unchanged.
     */
    @JvmStatic
    fun addTestScripts(cylalixTestParams: CYLALIXTestParams, resources: MutableList<VerificationScriptResource>) {

        if (cylalixTestParams.addVerificationScript) {
            addVerificationValidationScript(resources)
        }
        if (cylalixTestParams.addComplianceScript) {
            addCertificationScript(resources)
        }
    }

    /**
     * Null or blank input, or input that isn't a JSON array, yields only the test scripts chosen
     * by cylalixTestParams.
     */
    @JvmStatic
    fun toVerificationScriptResources(
        adVerificationsJsonString: String?,
        cylalixTestParams : CYLALIXTestParams = defaultTestParams,
    ): List<VerificationScriptResource> {
        // Collects the parsed entries. It stays empty when the input is blank or unparsable.
        val obleNoVerificationData: MutableList<VastVerification> = mutableListOf()

        if (!StringUtils.isEmptyOrBlank(adVerificationsJsonString)) {
            var verificationJsonArray: JSONArray? = null

            try {
                // Text that parses as a JSON object, or as anything other than an array, throws
                // here.
                verificationJsonArray = JSONArray(adVerificationsJsonString)
            } catch (e: JSONException) {
                DefaultLogger.e(TAG, "toVerificationScriptResources() called with: adVerificationsJsonString = [$adVerificationsJsonString]", e)

                // A fresh mutable list is needed because addTestScripts appends to it in place.
                val verificationScriptResources = generateVerificationScriptResources(obleNoVerificationData)
                addTestScripts(cylalixTestParams, verificationScriptResources)
                return verificationScriptResources
            }

            // The value is non-null here, because the catch block above returns.
            val length = verificationJsonArray!!.length()

            for (index in 0 until length) {
                try {
                    val verificationObject = verificationJsonArray.getJSONObject(index)
                    // An entry that is no object, or has no "vendor", throws JSONException and is
                    // skipped. The entries after it are still read.
                    val vendor = verificationObject.getString("vendor")

                    // A missing parameters or resources field does not throw here, unlike a
                    // missing vendor, so such entries are kept.
                    val parameters = verificationObject.optString("parameters")

                    val resources = verificationObject.optString("resources")

                    // Each entry yields exactly one script, with apiFramework fixed to omid and
                    // the entry's resources text as the URL value.
                    val javaScriptResources = mutableListOf(
                        JavaScriptResource(apiFramework = "omid", attribute = null, value = resources)
                    )

                    val verification =
                        VastVerification(javaScriptResources = javaScriptResources, verificationParameters = parameters, vendor = vendor)
                    obleNoVerificationData.add(verification)
                } catch (e: JSONException) {
                    DefaultLogger.e(TAG, "toVerificationScriptResources() called with: adVerificationsJsonString = [$adVerificationsJsonString]", e)
                }
            }
        }
        val verificationScriptResources = generateVerificationScriptResources(obleNoVerificationData)
        addTestScripts(cylalixTestParams, verificationScriptResources)
        return verificationScriptResources
    }

    /**
     * Builds resources for each script of each verification. Parameters are attached only when
     * both params and vendor are non-blank; otherwise the no-parameters form is used and the
     * vendor is dropped. A bad URL or any other exception skips the remaining scripts of that one
     * verification only, and resources already added are kept.
     */
    internal fun generateVerificationScriptResources(obleNoVerificationData: List<VastVerification>): MutableList<VerificationScriptResource> {
        val verificationScriptResources = mutableListOf<VerificationScriptResource>()
        for (verification in obleNoVerificationData) {
            try {
                val vendor = verification.vendor
                val params = verification.verificationParameters
                // Passing the scripts through a set removes duplicates, as judged by
                // JavaScriptResource equality. A null script list makes urls null, so that
                // verification adds nothing.
                val urls = verification.javaScriptResources?.asIterable()?.toMutableSet()?.toList()

                urls?.forEach { url ->
                    val verificationScriptResource = if (params != null && !StringUtils.isEmptyOrBlank(params) && !StringUtils.isEmptyOrBlank(vendor)) {
                        DefaultLogger.d(TAG, "toVerificationScriptResources(): Creating verificationScriptResourceWithParams [vendor = $vendor][url = $url][params = $params")
                        // URL() throws MalformedURLException for text without a valid protocol,
                        // and the catch below handles it per verification.
                        VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor, URL(url.value), params)
                    } else {
                        DefaultLogger.d(TAG, "toVerificationScriptResources(): Creating verificationScriptResourceWithoutParams [vendor = $vendor][url = $url]")
                        VerificationScriptResource.createVerificationScriptResourceWithoutParameters(URL(url.value))
                    }

                    verificationScriptResources.add(verificationScriptResource)
                }
            } catch (e: MalformedURLException) {
                DefaultLogger.e(TAG, "toVerificationScriptResources() called with: Verification = [$verification]", e)
            } catch (e: Exception) {
                DefaultLogger.e(TAG, "toVerificationScriptResources() called with: Verification = [$verification]", e)
            }
        }
        return verificationScriptResources
    }

    /**
     * Adds the fixed certification script with a vendor and parameters. A null list makes this a
     * no-op apart from logging.
     */
    fun addCertificationScript(resources: MutableList<VerificationScriptResource>?) {
        try {
            val certificationVerificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(
                "iabtechlab.com-omid", URL(CERTIFICATION_SCRIPT), "iabtechlab-acmeads")
            resources?.add(certificationVerificationScriptResource)
            DefaultLogger.d(TAG, "addCertificationScript() adding addCertificationScript = [${certificationVerificationScriptResource.resourceUrl}]")
        } catch (e: MalformedURLException) {
            DefaultLogger.e(TAG, "CylalixTracker called with bad CERTIFICATION_URL??? = [${CERTIFICATION_SCRIPT}]", e)
        }
    }

    /**
     * Adds the fixed validation script without parameters. If the constant URL is malformed, the
     * error is logged and nothing is added.
     */
    fun addVerificationValidationScript(resources: MutableList<VerificationScriptResource>) {
        try {
            val omidValidationVerificationResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(
                URL(VALIDATION_VERIFICATION_URL)
            )
            resources.add(omidValidationVerificationResource)
            DefaultLogger.d(TAG, "toVerificationScriptResources() adding verificationScriptResource = [${omidValidationVerificationResource.resourceUrl}]")
        } catch (e: MalformedURLException) {
            DefaultLogger.e(TAG, "CylalixTracker called with bad VALIDATION_VERIFICATION_URL??? = [${VALIDATION_VERIFICATION_URL}]", e)
        }
    }

}
