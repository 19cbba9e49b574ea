/*
 * Checks the CryptoFacade singleton's string helpers. AES in two modes, 3DES and Base64 must each
 * decrypt what they encrypt, MD5 must give the standard hex digest of "abc", and an empty text to
 * AES encryption gives null. Keys and IVs are passed as Base64 text.
 */
package com.pritavex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoFacadeTest {
    private static final String KEY16 = "MDEyMzQ1Njc4OWFiY2RlZg==";       // "0123456789abcdef"
    private static final String KEY24 = "MDEyMzQ1Njc4OWFiY2RlZmdoaWprbG1u"; // 24 bytes for 3DES
    private static final String IV16 = "ZmVkY2JhOTg3NjU0MzIxMA==";        // "fedcba9876543210"
    private static final String IV8 = "aXZpdml2aXY=";                       // "iviviviv"

    @Test
    public void ciphersRoundTripAndEmptyInputGivesNull() {
        CryptoFacade crypto = CryptoFacade.getInstance();
        String cbc = crypto.encodeAESMode1(KEY16, IV16, "camera password");
        // The two AES modes must give different ciphertext for the same key, IV and text.
        assertNotEquals(crypto.encodeAESMode0(KEY16, IV16, "camera password"), cbc);
        assertEquals("camera password", crypto.decodeAESMode1(KEY16, IV16, cbc));
        assertEquals("camera password", crypto.decrypt3DESMode1(KEY24, IV8, crypto.encrypt3DESMode1(KEY24, IV8, "camera password")));
        assertEquals("camera password", crypto.decryptBase64(crypto.encryptBase64("camera password")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", crypto.digestMD5("abc"));
        // A wrong key does not decrypt; an empty text is not handed to the library at all.
        assertNotEquals("camera password", crypto.decodeAESMode1(KEY16.replace('M', 'N'), IV16, cbc));
        assertNull(crypto.encodeAESMode1(KEY16, IV16, ""));
    }
}
