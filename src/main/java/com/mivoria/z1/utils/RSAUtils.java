/*
 * Wraps Hutool RSA using only the embedded public key, for Base64 encryption and for decrypting
 * data produced by the matching private key. A new RSA object is built on every call, and no
 * private key is ever loaded.
 */
package com.mivoria.z1.utils;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

public class RSAUtils {
    //公钥
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDUFKMQpgc7CevuZbmT6YH5twZqSf4DhpbvVyI1dXj/gW65QOyx4roOiSLBN47bGS5JV71+iLxDbpJjLp46faFDRwcx1R/rzK5nvh4Q/dGwzAD08hluGSKmJheJfjFXlwKvMXlIB64FX9iu9j6/tewQSWFCILSk+/TzoAHlwLKS+wIDAQAB";

    /**
     * 公钥加密
     *
     * @param data 数据
     * @return 加密后的数据
     */
    public static String encryptByPublicKey(String data) {
        // With a null private key, only public-key operations can succeed on this object.
        RSA rsa = new cn.hutool.crypto.asymmetric.RSA(null, PUBLIC_KEY);// 公钥加密

        return rsa.encryptBase64(data, KeyType.PublicKey);
    }

    /**
     * 公钥解密
     *
     * @param data 数据
     * @return 解密后的字符串
     */
    public static String decryptByPublicKey(String data) {
        RSA rsa = new cn.hutool.crypto.asymmetric.RSA(null, PUBLIC_KEY);// 公钥解密

        // Recovers text that the peer encrypted with the matching private key.
        return rsa.decryptStr(data, KeyType.PublicKey);
    }
}
