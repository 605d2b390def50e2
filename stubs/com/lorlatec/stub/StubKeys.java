package com.lorlatec.stub;

/**
 * Stand-in's keys: the other halves of the sample keys the project holds in its config and in
 * SHA256withRSAUtils.
 */
public class StubKeys {

    /** Public half of jst.sm2_pri_key (X.509, Base64): checks the merchant's requests. */
    public static final String MERCHANT_SM2_PUB_KEY = "MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEr9wcAJxdcAl6Fq/eX5Ym19spubIMLRmlvP8Pv5TtN2nsmuHl9FprKylVShAre338+W5q+UwPlDQqbIcLh9sYHg==";

    /** Private half of jst.jst_sm2_pub_key (PKCS#8, Base64): signs the gateway's answers. */
    public static final String PLATFORM_SM2_PRI_KEY = "MIGTAgEAMBMGByqGSM49AgEGCCqBHM9VAYItBHkwdwIBAQQgwdDbYjQHbDxAvAfu90mkZvciCvXH8KMEyKsOCPz1CP6gCgYIKoEcz1UBgi2hRANCAARMu6QD+ZXemFNqwf8SVg5fJtgTFhh2wh3kFKDf6oGGYBxCF/yl0znf1ol4GPgSxdM/cqnrIvyUZ+zRS+mUrtxn";

    /** Public half of SHA256withRSAUtils.myRSAPrivateKey (X.509, Base64): checks SignValue. */
    public static final String MERCHANT_RSA_PUB_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8aVJNLQQdjto7vVmmMXMy2wvX014IDRlKOgJ1XZXjF6kprGa0ou0/bZ2zzHM8JvcOZ/FlyalMtVlXucIgwGoD55qXYIKVD1B6IKIYBbc58qHfMvVWL7JQ7ZOZdxFNaXaaZN/rtJFhGD/wN9j7dFDxxHq/loabzF7pKBoQiQ11YCtWQz8Ro7jDEfNnrdXpst4P+HrM4UXxVMe4jbD6bt9xxtjdWSZTRMLffBspBblT8HNJkyc26EahPEd3t618Fn3gsqpnMHOQINUvpR2YbIsOCMaDpTmdNd7S4ltUMUGeXGaQqoJOaviFKAahsK24ZKivgsRHSNz6ivwDpV0C3Mh9QIDAQAB";
}
