package com.ralvilia.app.ui.tools.idphoto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class IdPhotoCropTest {

    @Test
    fun cropIs5by7ScaledIntoTheImageShiftedInsideAndKeepsTheFace() {
        // Eyes 40: head 120, a 360×504 frame, scaled down into 300×400 with its width a multiple of 5.
        val scaled = IdPhotoCrop.computeRect(300, 400, 150f, 200f, 40f)
        assertEquals(CropRect(7, 0, 285, 399), scaled)
        // Small enough to fit: 3·3·10 = 90 wide, lifted 0.15·head above the face, shifted inside at the edge.
        val fits = IdPhotoCrop.computeRect(1000, 1000, 990f, 500f, 10f)
        assertEquals(90, fits.width)
        assertEquals(126, fits.height)
        assertEquals(910, fits.x)
        assertEquals((500 - 0.15f * 30 - 63).toInt(), fits.y)
        assertTrue(fits.contains(990f, 500f))
        for (rect in listOf(scaled, fits)) assertEquals(0, rect.width % 5)
    }

    @Test(expected = IllegalArgumentException::class)
    fun eyesDistanceMustBePositive() {
        IdPhotoCrop.computeRect(100, 100, 50f, 50f, 0f)
    }
}
