/*
 * Stands in for the key store of the portal SDK's server (com.lorleza.wlan.sdk talks to it through
 * server/ServerApi): the private half of the RSA key whose public half is Crypto.SERVER_MODULUS and
 * Crypto.SERVER_EXPONENT. The fixed keys by index (Crypto.getKey) and the names in settings.Constants
 * are the same on both sides and are read from the SDK's own classes.
 */
package standin.sdkserver;

import com.lorleza.wlan.sdk.crypto.Crypto;

import java.security.interfaces.RSAPrivateKey;

public final class SdkServerKeys {
    /** Private exponent (decimal) of the server's RSA key; the modulus is Crypto.SERVER_MODULUS. */
    public static final String PRIVATE_EXPONENT =
            "8035346695729297263394804133800371118797587308142068614724681512616622453174740558225637216444583226" +
            "1822853438784161856766736055872399213139634548499743049139473860352494977190299288750061289249088056" +
            "1946457336372147811179765280538537864763738176111873233123465516051470359779901658647516272850519453" +
            "3445401195787155720801962926560038136256326454232058468251137779850551278066685467455121578282636755" +
            "2915689901016909099051233343481421149026357120828277156676628288501238553533927836808680745407904386" +
            "7133200982357129027205649757113986109229543701020552322860882664869847188030095158053782903506615505" +
            "53436545220713";

    private SdkServerKeys() {
    }

    /** The key that opens what Crypto.encodeBytes sent (RSA/ECB/PKCS1Padding). */
    public static RSAPrivateKey privateKey() throws Exception {
        return Crypto.buildPrivateKey(Crypto.SERVER_MODULUS, PRIVATE_EXPONENT);
    }
}
