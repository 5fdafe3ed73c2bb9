package com.lorlenix.wygamesdk.bean.result;

/**
 * Data of the alipay init answer (ResultContent.data). No caller reads a field of it yet.
 */
public class ResultAlipayInitBody {
}
