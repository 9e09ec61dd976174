package com.belratro.dockinventory.models

import android.graphics.Color

// Parses a color hex string (with or without leading #) into an Android color Int,
// returning null on any invalid input instead of throwing.
fun parseStatusColor(hex: String): Int? = runCatching {
    // The # prefix is added so "FF0000" and "#FF0000" both parse.
    Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")
}.getOrNull()
