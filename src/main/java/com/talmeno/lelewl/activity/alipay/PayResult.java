/*
 * Splits the raw text on ';' and copies the braced value of each known key into its field. Keys
 * that do not appear stay null, and a null input leaves all three fields null.
 */
package com.talmeno.lelewl.activity.alipay;

/**
 * 支付宝同步返回结果，格式 resultStatus={..};memo={..};result={..}
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus must be tested before result, because "resultStatus={...}" also starts
            // with "result". In the other order the status would be stored as the result.
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    /** key={value} 中取出 value */
    private String valueOf(String part, String key) {
        String prefix = key + "={";
        // Takes the text between the "key={" prefix and the last '}': with key memo, "memo={ok}"
        // gives "ok".
        return part.substring(prefix.length(), part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
