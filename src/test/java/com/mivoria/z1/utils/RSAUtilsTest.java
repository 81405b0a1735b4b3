package com.mivoria.z1.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * The app holds only the public key, so what it encrypts can't be read back here; a round trip
 * needs the cloud's private key.
 */
@RunWith(RobolectricTestRunner.class)
public class RSAUtilsTest {

    @Test
    public void encryptsToOneRandomlyPaddedBlockUnderThePublicKey() throws Exception {
        // As RegisterActivity sends the phone number.
        String first = RSAUtils.encryptByPublicKey("13800138000");
        String second = RSAUtils.encryptByPublicKey("13800138000");

        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(RSAUtils.PUBLIC_KEY)));
        assertEquals(1024, key.getModulus().bitLength());
        byte[] block = Base64.getDecoder().decode(first);
        assertEquals(128, block.length);
        assertTrue(new BigInteger(1, block).compareTo(key.getModulus()) < 0);
        assertEquals(128, Base64.getDecoder().decode(second).length);
        assertNotEquals(first, second);
    }
}
