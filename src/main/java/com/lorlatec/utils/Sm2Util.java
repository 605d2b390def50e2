/*
 * SM3withSM2 signing and verification through one BouncyCastle provider instance that is passed
 * explicitly to every lookup, so nothing depends on global provider registration. Keys arrive as
 * Base64 strings and are loaded with the provider's EC key factory. Signing and verifying both
 * build their Signature through sm3WithSm2, which binds the SM2 user id from certId before the key
 * is set. A signature verifies only when both sides use the same user id and the same UTF-8 data.
 */
package com.lorlatec.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.bouncycastle.jcajce.spec.SM2ParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * @Description 国密SM2工具类 (SM3withSM2 签名与验签, 证书ID即SM2用户ID)
 */
public class Sm2Util {

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    /**
     * 从Base64字符串(X.509)加载SM2公钥
     */
    public static PublicKey pubKeySM2FromBase64Str(String pubKey) throws Exception {
        return KeyFactory.getInstance("EC", PROVIDER).generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pubKey)));
    }

    /**
     * 从Base64字符串(PKCS#8)加载SM2私钥
     */
    public static PrivateKey privKeySM2FromBase64Str(String priKey) throws Exception {
        return KeyFactory.getInstance("EC", PROVIDER).generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(priKey)));
    }

    /**
     * SM3withSM2签名，返回Base64
     */
    public static String signSM3SM2(PrivateKey privateKey, String certId, String data) throws Exception {
        Signature signature = sm3WithSm2(certId);
        signature.initSign(privateKey);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        // SM2 uses a fresh random value for each signature, so repeated calls on the same data
        // return different Base64 strings that all verify.
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * SM3withSM2验签，sign为Base64
     */
    public static boolean verifySM3SM2(PublicKey publicKey, String certId, String sign, String data) throws Exception {
        Signature signature = sm3WithSm2(certId);
        signature.initVerify(publicKey);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        // A different certId than the signer used makes this return false even with the right key
        // and data.
        return signature.verify(Base64.getDecoder().decode(sign));
    }

    private static Signature sm3WithSm2(String certId) throws Exception {
        Signature signature = Signature.getInstance("SM3withSM2", PROVIDER);
        // The user id is hashed into the digest that SM3withSM2 signs. A null certId throws
        // NullPointerException here.
        signature.setParameter(new SM2ParameterSpec(certId.getBytes(StandardCharsets.UTF_8)));
        return signature;
    }
}
