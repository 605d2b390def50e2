/*
 * Signs and verifies text with SHA256withRSA over its UTF-8 bytes. Keys come in as Base64 strings,
 * PKCS#8 for private keys and X.509 for public keys, and are parsed again on every call. sign
 * returns raw signature bytes that callers Base64-encode themselves, while verify expects the
 * signature already in Base64. A round trip is therefore verify(d, Base64(sign(d, priv)), pub).
 */
package com.lorlatec.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * @Description SHA256withRSA 加签验签工具类
 */
public class SHA256withRSAUtils {

	//商户私钥(PKCS#8, Base64)，示例密钥
	public static String myRSAPrivateKey = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDxpUk0tBB2O2ju9WaYxczLbC9fTXggNNUr0DsBtqzKNnYpeTpQz5N8zyvCUlsvc7n9x5SWKdWh6EQs8glLKnuThoslywjTPJBpdjxbNbutlph9g5JOtyxDip2z8PZ9oubja8+o1yPBNB/G11Hx5JELKij+KsioPGlyeBtNBSBZcM8TKNuBtgFMU46im3eyw8w/1uifwLcXHr9wJyUww42KS4A0KExOKgt63BaoDaNBvs0yUZyqaCsW7W0i3gHiIvxFlnwsvk0Re8U+wSYqezq6EefJiYC553wJgG4RcDJ0dGvRcrq0r+IScDwLtcfkynF+YuYvR4FvF/EWsMYVepL3UaNMEGAVktAEA6cIsNDyfUrdG5MLgUAi3cVfc74Dgr8lqO1WoBIKf3lJdv6QlwtCq5SizuV30qEOKSANB0sveADhS2rsT1/R1G8zHENsPUr5QzCskASjyvfLpYhJO/GV6HZ7OEOPbX2VsyRhoCgNBPDawYjsv07UI86aeaVkZXe+u2eyM1Ez9fQ9IVLUhD1++gAB8Fu6zdTCTL41CrlHhXqd8cUEKHmHoy5YcWgsq1Yn5yKUXkTNaaY9ZpbchbFkbtT1hTO6kje5BEL2YMo1goGDT5ShdI4Lb8xYBfrSKLWZc/Ij0VhApJ3WaG8HOewSw35xeiWgsBiAXCPvNERr2Ql2fd+Arhc4XSUXjXM5pGMdHN5vVqTjWpv1+BoxSgJNaLEPSzcemY/zpwPBa58+9Bhk0Zg3vOCF5tmFABbTXOTGhze1hASGZ2w/BRSzyZ2gdk/Q1hipdFPJJaXRboR+MYzhqah1pMZmDVQ+J4USR+0gaiHzZAaVLgv+e30eC/jh1BplTvsKckP/OkdwMkUBzCW71nG8thN6kr0eoH/2exRWjoa8cbNjoHNZfsCotxHCibjyx0elhxdAiVHNpszB28HYfk4hY1+HWh9EO0d0i9p5ieQj2wXbK+UqPiVuxdh6/R/xEJ7HD76bNN942kLYvzQLRodvKP2zoanNMRxgiH2mqycaG3p3vtE/1PV6elXhzvGZeExsW35TvoTAtVF+tgWSwwwWCGEqctUN84GoPCvJX2wUavlsPE1Rb6pEaKbMS3KEUwJDlf+VY3jN0xLgp2QWXoU8N+2+gOPJ08dpzP5a69cFdiF9MjUYkaoHNp64nsxQWrlT/bRGeQ1JmGMr0iDUDBybUsT4CP/xn2P/r4Y7igqfMmQMES7JVeVlEngor72iQcP0yT+nFHSGaN1EKHgw0pIrH7Ah4NyWofrcjEqpzh8705naSTGrcJNf0iA4t69uaQQTIa67TzjEN+I42RACqHK6iQcz/ypimihQRFr5ZKYoTtl8JZer9Jz4YyEwJOG4ml9u3ETo0hTxuLDSdltJRKmJzt0fIqFEPkxqZYDhqlwY3lfIYS2AuvcV01PfPFIva3fucTHma23xo1gyLBqvrs3E5cdCsFZN0iasTlmFsEmNW5FsZgGOyUy6JsBV2/P80S0VbwFy9NWqsJRZE17LZURIiI9SwhkxQAgP9Em1qcYcJkZAQKD/y4LujD4qiLLWa1dGfXkSxlc=";

	//商户公钥(X.509, Base64)，示例密钥
	public static String myRSAPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8aVJNLQQdjto7vVmmMXMy2wvX014IDRlKOgJ1XZXjF6kprGa0ou0/bZ2zzHM8JvcOZ/FlyalMtVlXucIgwGoD55qXYIKVD1B6IKIYBbc58qHfMvVWL7JQ7ZOZdxFNaXaaZN/rtJFhGD/wN9j7dFDxxHq/loabzF7pKBoQiQ11YCtWQz8Ro7jDEfNnrdXpst4P+HrM4UXxVMe4jbD6bt9xxtjdWSZTRMLffBspBblT8HNJkyc26EahPEd3t618Fn3gsqpnMHOQINUvpR2YbIsOCMaDpTmdNd7S4ltUMUGeXGaQqoJOaviFKAahsK24ZKivgsRHSNz6ivwDpV0C3Mh9QIDAQAB";

	/**
	 * 加签，返回签名字节
	 */
	public static byte[] sign(String data, String privateKey) throws Exception {
		Signature signature = Signature.getInstance("SHA256withRSA");
		// A key string that is not valid Base64 throws IllegalArgumentException, and a string that
		// does not decode to a PKCS#8 RSA key throws InvalidKeySpecException.
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		// RSA PKCS#1 v1.5 signing is deterministic, so the same data and key always give the same
		// bytes. The output length equals the modulus size, for example 256 bytes for a 2048-bit
		// key.
		return signature.sign();
	}

	/**
	 * 验签，sign为Base64签名；签名不符(含空签名)时为false
	 */
	public static boolean verify(String data, String sign, String publicKey) throws Exception {
		Signature signature = Signature.getInstance("SHA256withRSA");
		// The public key is rebuilt from Base64 X.509 on each call; a malformed key throws rather
		// than returning false.
		signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		try {
			// Only SignatureException, such as a signature of the wrong length, becomes false. A
			// sign value that is not valid Base64 throws IllegalArgumentException from the decoder
			// before the try applies.
			return signature.verify(Base64.getDecoder().decode(sign));
		} catch (SignatureException e) {
			return false;
		}
	}
}
