/*
 * Exercises Crypto on both sides of the protocol. It covers a session cipher under a random key
 * and a repeatable cipher under numbered fixed keys. It also checks that the session key is
 * wrapped so the private RSA key from SdkServerKeys recovers it, and that keyed signatures over
 * text and over bytes agree.
 */
package com.lorleza.wlan.sdk.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.lorleza.wlan.sdk.settings.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import standin.sdkserver.SdkServerKeys;

/** The protocol's crypto: the session cipher, the session key sent to the server, keyed signatures. */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void sessionCipherRoundTripsAndOnlyItsKeyOpensIt() throws Exception {
        SecretKey key = Crypto.generateKey();
        String body = "{\"username\":\"user-1\",\"data\":\"Wi-Fi café\"}";
        String sent = Crypto.encryptBytes(body.getBytes("UTF-8"), key);
        // Two encryptions of one body under one key must differ, so equal ciphertexts never reveal
        // equal bodies.
        assertNotEquals("a fresh IV each time", sent, Crypto.encryptBytes(body.getBytes("UTF-8"), key));
        assertEquals(body, Crypto.decrypt(sent.getBytes(), key));

        // Under a wrong key, decrypt may throw, which is caught, or it may return other text.
        // Either outcome passes; only getting the original body back fails.
        try {
            assertNotEquals(body, Crypto.decrypt(sent.getBytes(), Crypto.generateKey()));
        } catch (java.security.GeneralSecurityException refused) {
            // bad padding under the wrong key
        }
        // by a fixed key (the cache) the same text gives the same text, so rows are found by it
        String cached = Crypto.encrypt("bssid-1", 9);
        assertEquals(cached, Crypto.encrypt("bssid-1", 9));
        assertEquals("bssid-1", Crypto.decrypt(cached, 9));
        try {
            // Key numbers are checked: 9 has a key behind it, while 3 raises InvalidKeyException.
            Crypto.getKey(3);
            fail("no key 3");
        } catch (InvalidKeyException expected) {
        }
    }

    @Test
    public void sessionKeyReachesTheServerUnderItsPublicKey() throws Exception {
        SecretKey key = Crypto.generateKey();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, SdkServerKeys.privateKey());
        // The round trip holds only if encodeBytes encrypts under the server's public key with
        // PKCS#1 padding and Base64-encodes without line breaks, which is how the result is
        // decoded here.
        byte[] received = rsa.doFinal(Base64.decode(Crypto.encodeBytes(key.getEncoded()), Base64.NO_WRAP));
        assertArrayEquals(key.getEncoded(), received);
    }

    @Test
    public void signatureChecksOutOnlyForTheSignedTextAndKey() throws Exception {
        String text = "basname|00:11:22:33:44:55";
        String signature = Crypto.sign(text, Constants.SIGN_KEY);
        assertEquals(64, signature.length());
        // The String and byte[] overloads must give the same signature when the text is UTF-8
        // encoded.
        assertEquals(signature, Crypto.sign(text.getBytes("UTF-8"), Constants.SIGN_KEY));
        assertNotEquals("tampered text", signature, Crypto.sign(text + "6", Constants.SIGN_KEY));
        assertNotEquals("other key", signature, Crypto.sign(text, Constants.ENCRYPT_KEY));
        String token = Crypto.signBase64(text, Constants.SIGN_KEY);
        // Swapping every 5 for 6 in the text changes the Base64 form as well.
        assertNotEquals(token, Crypto.signBase64(text.replace('5', '6'), Constants.SIGN_KEY));
    }
}
