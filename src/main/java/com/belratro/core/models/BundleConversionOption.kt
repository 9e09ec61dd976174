/*
 * Represents a bundle product together with its lowest-level products, each holding the total
 * quantity the bundle contains. fromJson reads the bundle's own fields and walks its nested
 * "contained" arrays through addChildren, which multiplies quantities down each path and sums
 * repeat leaves into one BundleProduct. writeToParcel and CREATOR must keep the same field order,
 * with the product list sent as a count followed by each product's own parcel form.
 */
package com.belratro.core.models

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Serializable
class BundleConversionOption(
    @Serializable(with = UUIDSerializer::class)
    val bundleProductId: UUID,
    val bundleProductCode: String,
    val bundleProductName: String,
    val bundleProductGTIN: String,
    val bundleLowestLevelProducts: List<BundleProduct>
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The size is written before the products so createFromParcel knows how many BundleProduct
     * records to read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeSerializable(bundleProductId)
        writeString(bundleProductCode)
        writeString(bundleProductName)
        writeString(bundleProductGTIN)
        writeInt(bundleLowestLevelProducts.size)
        bundleLowestLevelProducts.forEach { it.writeToParcel(dest, flags) }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<BundleConversionOption> {
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                // Reads must follow the write order exactly; the !! calls hold because the
                // constructor's String fields are non-null, so writeString never wrote null.
                val conversionBundleId = readSerializable() as UUID
                val conversionBundleCode = readString()!!
                val conversionBundleName = readString()!!
                val conversionBundleGTIN = readString()!!
                val productCount = readInt()
                val products = mutableListOf<BundleProduct>()
                // Each BundleProduct.CREATOR call reads exactly the fields its writeToParcel
                // wrote, leaving the parcel positioned at the next product.
                repeat(productCount) {
                    products.add(BundleProduct.CREATOR.createFromParcel(parcel))
                }

                BundleConversionOption(
                    conversionBundleId,
                    conversionBundleCode,
                    conversionBundleName,
                    conversionBundleGTIN,
                    products
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<BundleConversionOption>(size)
        }

        @Throws(JSONException::class)
        fun fromJson(productRootObject: JSONObject): BundleConversionOption {

            // If there is no "contained" array, the option is built with an empty product list.
            val containedSubbundles: JSONArray? = productRootObject.optJSONArray("contained")
            val containedLowestLevelProducts: MutableList<BundleProduct> = mutableListOf()

            if (containedSubbundles != null) {
                // Only take the bundle level from here to connect the quantities of the products
                for (i in 0 until containedSubbundles.length()) {
                    val containedSubbundle = containedSubbundles.optJSONObject(i)
                    addChildren(
                        productRootObject,
                        containedLowestLevelProducts,
                        containedSubbundle,
                        1.0
                    )
                }
            }

            // UUID.fromString throws IllegalArgumentException on a malformed id, which the @Throws
            // declaration does not cover.
            val bundleProductId = UUID.fromString(productRootObject.optString("id"))
            val bundleProductCode = productRootObject.optString("code")
            val bundleProductName = productRootObject.optString("name")
            val bundleProductGTIN = productRootObject.optString("gtin")

            return BundleConversionOption(
                bundleProductId,
                bundleProductCode,
                bundleProductName,
                bundleProductGTIN,
                containedLowestLevelProducts
            )
        }

        /**
         * Recurses depth-first: inner levels get parentQty times this level's quantity, and leaves
         * add that product to descendants. For example, a top subbundle with quantity 2 holding a
         * leaf with quantity 3 adds 1.0*2*3 = 6; if the same leaf appears elsewhere with a path
         * product of 4, its total becomes 10.
         */
        @Throws(JSONException::class)
        private fun addChildren(
            rootObject: JSONObject,
            descendants: MutableList<BundleProduct>,
            containedSubbundle: JSONObject,
            parentQty: Double
        ) {
            val subContained = containedSubbundle.optJSONArray("contained")
            // optDouble gives NaN when "quantity" is missing or not numeric, and that NaN carries
            // into every leaf beneath this level.
            val quantity = containedSubbundle.optDouble("quantity")

            // An empty "contained" array is handled like a missing one, so that node counts as a
            // leaf.
            if (subContained != null && subContained.length() > 0) {
                for (i in 0 until subContained.length()) {
                    // getJSONObject throws JSONException if an entry is not an object.
                    val child = subContained.getJSONObject(i)
                    addChildren(rootObject, descendants, child, parentQty * quantity)
                }
                // not the lowest level -> Continue; we don't care to convert to non-lowest-level
                // subbundles
            } else {
                // Leaf -> lowest-level
                val productId = UUID.fromString(containedSubbundle.optString("id"))
                // Leaves are merged by productId through a linear search, so each product appears
                // only once in descendants.
                var descendant = descendants.find { it.productId == productId }
                if (descendant == null) {
                    // Lowest-level product of this bundle: save it and continue
                    val productCode = containedSubbundle.optString("code")
                    val productName = containedSubbundle.optString("name")
                    val productGTIN = containedSubbundle.optString("gtin")
                    val measurementUnit = containedSubbundle.optString("measurement_unit")

                    // Starting at 0.0 lets the shared addition below count the first occurrence
                    // the same way as later ones.
                    descendant = BundleProduct(
                        productId,
                        productCode,
                        productName,
                        productGTIN,
                        measurementUnit,
                        0.0
                    )
                    descendants.add(descendant)
                }
                descendant.quantity = descendant.quantity + parentQty * quantity
            }
        }
    }
}
