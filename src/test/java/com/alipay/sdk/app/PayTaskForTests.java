package com.alipay.sdk.app;

/** Test-only switch of the billing stand-in to paid. */
public final class PayTaskForTests {
    private PayTaskForTests() {}

    public static void setPaid(boolean paid) {
        PayTask.paidForTests = paid;
    }
}
