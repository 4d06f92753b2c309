/*
 * Token generator that picks a Crypto.SEEDS entry from three input bytes, maps it through
 * seedName, encrypts it with the stored key's bytes and returns the result in Base52.
 */
package com.lorleza.wlan.sdk.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Generate the token which requires a signature.
 *
 */
final class SignedTokenGenerator implements Crypto.TokenGenerator {
	private String key;

	SignedTokenGenerator(String key) {
		this.key = key;
	}

	@Override
	public final String generate(byte[] bytes, int v1, int v2, int index) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Masking keeps each byte in 0..255, so the index is non-negative; for example, bytes 200,
		// 100 and 10 with 8 seeds give 310 % 8 = 6.
		String timeSeed = Crypto.SEEDS[((bytes[v1] & 0xFF) + (bytes[v2] & 0xFF) + (bytes[index] & 0xFF)) % Crypto.SEEDS.length];
        timeSeed = Crypto.seedName(timeSeed);
        return Crypto.toBase52(Crypto.encrypt(key.getBytes(), Crypto.toBytes(timeSeed.getBytes())));
	}
}
