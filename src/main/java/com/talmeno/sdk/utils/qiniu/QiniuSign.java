/*
 * Builds signed upload tokens. signFile fills a JSON policy template with a scope key, a deadline
 * and extra text, and URL-safe Base64 encodes it. It then signs the encoded text with HMAC-SHA1
 * under the fixed secret key and returns the access key, the signature and the encoded policy
 * joined by colons. One shared instance holds the key spec, and each signature gets a fresh Mac.
 */
package com.talmeno.sdk.utils.qiniu;

import com.qiniu.android.utils.StringUtils;
import com.qiniu.android.utils.UrlSafeBase64;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class QiniuSign {
    private static final String accessKey = "YOUR_QINIU_ACCESS_KEY";
    private final   SecretKeySpec secretKey;
    private static final QiniuSign instance = new QiniuSign();
    /**
     * The {0}, {1} and {2} markers are swapped by plain text replacement, while $(fname) and
     * $(fsize) stay as written for the storage service to fill in the return body.
     */
    private static final String TEMPLATE = "{\"scope\": \"lele:{0}\",\"deadline\":{1},\"returnBody\":\"{\\\"extra\\\":\\\"{2}\\\",\\\"name\\\":$(fname),\\\"size\\\":$(fsize)}\"}";

    public static QiniuSign getInstance() {
        return instance;
    }

    private  QiniuSign(){
        byte[] sk = StringUtils.utf8Bytes("YOUR_QINIU_SECRET_KEY");
        secretKey = new SecretKeySpec(sk, "HmacSHA1");
    }

    /**
     * Each call builds its own Mac, so signing from different threads shares no Mac state; a
     * failed algorithm lookup or key init becomes an unchecked IllegalArgumentException.
     */
    private Mac createMac() {
        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
        return mac;
    }

    private String sign(byte[] data){
        return accessKey + ":" + UrlSafeBase64.encodeToString(createMac().doFinal(data));
    }

    private String signWithData(byte[] data) {
        String data64 = UrlSafeBase64.encodeToString(data);
        // The HMAC covers the Base64 text, not the raw bytes, and that same text follows the last
        // colon.
        return sign(StringUtils.utf8Bytes(data64)) + ":" + data64;
    }

    private String signWithData(String data) {
        return signWithData(StringUtils.utf8Bytes(data));
    }

    // Builds an upload token for the given key, valid for one hour
    public String signFile(String filePath, String extra){
        String data = TEMPLATE.replace("{0}", filePath).replace("{1}", deadline()).replace("{2}", extra);
        return signWithData(data);
    }

    private static String deadline() {
        // Seconds since the epoch plus one hour, so at 1,000,000,000,000 ms this yields
        // "1000003600".
        return String.valueOf(System.currentTimeMillis() / 1000 + 3600);
    }

}
