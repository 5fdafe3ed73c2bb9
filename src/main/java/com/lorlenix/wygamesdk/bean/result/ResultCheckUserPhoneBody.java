package com.lorlenix.wygamesdk.bean.result;

/**
 * Data of the check-user-phone answer (ResultContent.data). No caller reads a field of it yet.
 */
public class ResultCheckUserPhoneBody {
}
