package com.jetbrains.rd.ui.util

import kotlin.math.pow

object CIELabUtils {
    fun fromRGB(rgbvalue: FloatArray): FloatArray {
        return XYZtoLab(RGBtoXYZ(rgbvalue))
    }

    fun toRGB(colorvalue: FloatArray): FloatArray {
        return XYZtoRGB(LabtoXYZ(colorvalue))
    }

    // Constants for D65 white point
    private val XYZ_D65 = floatArrayOf(0.9505f, 1f, 1.089f) // D65 reference white point

    private fun RGBtoXYZ(rgb: FloatArray): FloatArray {
        var R = rgb[0]
        var G = rgb[1]
        var B = rgb[2]

        // Step 1: Convert sRGB to linear RGB
        R = linearize(R)
        G = linearize(G)
        B = linearize(B)

        // Step 2: Apply the sRGB to XYZ transformation matrix
        val X = R * 0.4124f + G * 0.3576f + B * 0.1805f
        val Y = R * 0.2126f + G * 0.7152f + B * 0.0722f
        val Z = R * 0.0193f + G * 0.1192f + B * 0.9505f

        return floatArrayOf(clampLow(minOf(X, 0.9505f)), clampLow(minOf(Y, 1f)), clampLow(minOf(Z, 1.089f)))
    }

    private fun XYZtoLab(xyz: FloatArray): FloatArray {
        val X = xyz[0]
        val Y = xyz[1]
        val Z = xyz[2]

        // Normalize by reference white point (D65)
        val Xr = XYZ_D65[0]
        val Yr = XYZ_D65[1]
        val Zr = XYZ_D65[2]

        // Calculate L, a, b
        val L = 116f * labNonlinear(Y / Yr) - 16
        val a = 500f * (labNonlinear(X / Xr) - labNonlinear(Y / Yr))
        val b = 200f * (labNonlinear(Y / Yr) - labNonlinear(Z / Zr))

        return floatArrayOf(L, a, b)
    }

    private fun LabtoXYZ(lab: FloatArray): FloatArray {
        val k: Float = 6f / 29f
        val L = lab[0]
        val a = lab[1]
        val b = lab[2]

        // Nonlinear values for Y, X and Z
        val Y = (L + 16) / 116
        val X = a / 500 + Y
        val Z = Y - b / 200

        // Scaling back to CIE XYZ range
        val Xn = XYZ_D65[0]
        val Yn = XYZ_D65[1]
        val Zn = XYZ_D65[2]

        return floatArrayOf(
            clampLow(minOf(cube(X, k, Xn), 0.9505f)),
            clampLow(minOf(cube(Y, k, Yn), 1.0f)),
            clampLow(minOf(cube(Z, k, Zn), 1.089f))
        )
    }

    // Inverse of labNonlinear, scaled by the white point component w
    private fun cube(v: Float, k: Float, w: Float) =
        if (v <= k) {
            (v - 4 / 29f) * 3 * (k * k) * w
        } else {
            w * (v * v * v)
        }

    private fun XYZtoRGB(xyz: FloatArray): FloatArray {
        val rgb = floatArrayOf(
            xyz[0] * 3.2410f - xyz[1] * 1.5374f - xyz[2] * 0.4986f,
            xyz[0] * -0.9692f + xyz[1] * 1.8760f + xyz[2] * 0.0416f,
            xyz[0] * 0.0556f - xyz[1] * 0.2040f + xyz[2] * 1.0570f
        )

        // Gamma-encode each channel and clamp it to [0, 1]
        for (i in 0..2) {
            rgb[i] = rgb[i].let {
                val encoded = if (it <= 0.0031308f)
                    12.92f * it
                else
                    1.055f * it.toDouble().pow(1 / 2.2).toFloat() - 0.055f

                if (encoded > 1.0f) 1.0f else encoded
            }
            if (rgb[i] < 0) rgb[i] = 0f
        }
        return rgb
    }

    private fun labNonlinear(t: Float): Float {
        return if (t > 0.008856f)
            t.toDouble().pow(1 / 3.0).toFloat()
        else
            7.787f * t + 16f / 116f
    }

    // Convert sRGB to linear RGB
    private fun linearize(v: Float): Float {
        return if (v > 0.04045f)
            ((v + 0.055) / 1.055).pow(2.2).toFloat()
        else
            v / 12.92f
    }

    // Clamps negative values to zero
    private fun clampLow(v: Float): Float {
        return if (v < 0.0f) 0.0f else v
    }
}
