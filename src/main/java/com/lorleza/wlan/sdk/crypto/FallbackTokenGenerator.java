/*
 * Token generator that ignores its bytes and indices and returns Crypto.fallbackToken().
 */
package com.lorleza.wlan.sdk.crypto;

/**
 * Generate unsigned token.
 *
 */
final class FallbackTokenGenerator implements Crypto.TokenGenerator {
	@Override
    public final String generate(byte[] bytes, int v1, int v2, int index) {
        return Crypto.fallbackToken();
    }
}
