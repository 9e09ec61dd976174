/*
 * Holds one lowest-level product of a bundle and its quantity, which can be changed. It is sent
 * through a Parcel in the field order that CREATOR reads back.
 */
package com.belratro.core.models

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
class BundleProduct(
    @Serializable(with = UUIDSerializer::class)
    val productId: UUID,
    val productCode: String,
    val productName: String,
    val productGTIN: String,
    val measurementUnit: String,
    var quantity: Double
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeSerializable(productId)
        writeString(productCode)
        writeString(productName)
        writeString(productGTIN)
        writeString(measurementUnit)
        writeDouble(quantity)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<BundleProduct> {
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                // Kotlin evaluates the arguments left to right, so the reads match the order of
                // writeToParcel.
                BundleProduct(
                    readSerializable() as UUID,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readDouble()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<BundleProduct>(size)
        }
    }
}
