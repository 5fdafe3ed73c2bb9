package com.lorlenix.wygamesdk.bean.result;

import java.util.Map;

/**
 * Result map of an Alipay app payment: resultStatus "9000" means paid.
 */
public class ResultAliPay {

    private String resultStatus;
    private String result;
    private String memo;

    public ResultAliPay(Map<String, String> rawResult) {
        // A null map leaves resultStatus, result and memo null instead of throwing.
        if (rawResult == null) {
            return;
        }
        // A key missing from the map leaves its field null, so compare as
        // "9000".equals(resultStatus).
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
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
