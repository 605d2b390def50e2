/*
 * Static helpers for checking SHA256WithRSA signatures: one builds a public key from X.509 DER
 * bytes for a named key algorithm, and the other verifies a Base64 signature over text with such a
 * key.
 */
package com.lorlatec.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * @Description RSA验签工具类 (SHA256WithRSA)
 */
public class ApiRsaUtils {

    /**
     * 从X.509编码字节加载公钥
     */
    public static PublicKey getPublicKeyFromX509(String algorithm, byte[] encodedKey) throws Exception {
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encodedKey));
    }

    /**
     * 用公钥验证Base64签名
     */
    public static boolean rsaVerifyPublickey(String content, String sign, PublicKey publicKey, String charset) throws Exception {
        Signature signature = Signature.getInstance("SHA256WithRSA");
        signature.initVerify(publicKey);
        // The charset must match the one the signer encoded with; the same Chinese text gives
        // different bytes in UTF-8 and GBK, and the check then fails.
        signature.update(content.getBytes(charset));
        return signature.verify(Base64.getDecoder().decode(sign));
    }
}
