/*
 * Checks the Single extensions that turn a P2PResponse payload into an {"r","d"} reply. asPayload
 * parses the payload. checkError fails the chain by the code in r, read according to the
 * DeviceType. extractData converts d into the type asked for. The reply helper wraps raw JSON in a
 * response with id 7 and method 42, optionally behind a zero byte. The failure helper runs a bare
 * code through asPayload and checkError and returns the single error that comes out.
 */
package com.belvivik.p2p

import android.app.Application
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.PIRInfo
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/** Decoding of {"r","d"} replies and the per-family meaning of their codes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class P2PPayloadTest {
    private fun reply(json: String, leadingZero: Boolean = false): Single<P2PResponse> {
        val bytes = json.toByteArray()
        // With leadingZero, a 0 byte comes before the JSON, the form the first test shows
        // asPayload accepts.
        return Single.just(P2PResponse(7, P2PMethod(42), if (leadingZero) byteArrayOf(0) + bytes else bytes))
    }

    /**
     * errors().single() demands exactly one error, so a code that checkError lets through makes
     * the helper itself throw.
     */
    private fun failure(code: Int, type: DeviceType): Throwable =
        reply("""{"r":$code}""").asPayload().checkError(type).test().errors().single()

    @Test
    fun dataIsDecodedAsTheCallerAsksAfterALeadingZeroByte() {
        // The d object is mapped into PIRInfo; status 1 must read as enabled.
        val pir = reply("""{"r":0,"d":{"status":1,"sensitivity":40,"human_detection":2}}""", leadingZero = true)
            .asPayload<PIRInfo>().checkError(DeviceType.Y0410).extractData<PIRInfo>().blockingGet()
        assertTrue(pir.isEnabled())
        assertEquals(40, pir.sensitivity)
        // Untyped data (JSON numbers) converts to the type asked for later.
        assertEquals(3, reply("""{"r":0,"d":3}""").asPayload().extractData<Int>().blockingGet())
    }

    @Test
    fun codesMapToOfflineUnsupportedOrFailedByDeviceFamily() {
        val app = RuntimeEnvironment.getApplication()
        // Code 1008 means offline for W0001 but only a generic failure for Y0410, so the same
        // number is read by family; B0110 reports offline as 15.
        assertEquals(app.getString(StringResources.device_not_online), failure(1008, DeviceType.W0001).message)
        assertEquals(app.getString(StringResources.device_not_online), failure(15, DeviceType.B0110).message)
        assertEquals(app.getString(StringResources.operation_failed), failure(1008, DeviceType.Y0410).message)
        // Unsupported is 81 for Y0410 and 11 for BA530, while 11 from Y0410 gives some other
        // error.
        assertTrue(failure(81, DeviceType.Y0410) is UnsupportedCommandException)
        assertTrue(failure(11, DeviceType.BA530) is UnsupportedCommandException)
        assertTrue(failure(11, DeviceType.Y0410) !is UnsupportedCommandException)
        // A code other than the expected one fails even when it is 0.
        assertEquals(0, (reply("""{"r":0}""").asPayload().checkError(DeviceType.Y0110, 61).test().errors().single() as P2PException).code)
    }
}
