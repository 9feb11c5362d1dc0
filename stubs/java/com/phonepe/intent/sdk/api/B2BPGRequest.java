package com.phonepe.intent.sdk.api;

/**
 * Stand-in for com.phonepe.intent.sdk.api.B2BPGRequest (PhonePe intent SDK, not served here): a
 * pay-page request (Base64 payload, its checksum and the API path).
 */
public final class B2BPGRequest {

    final String data;
    final String checksum;
    final String url;

    B2BPGRequest(String data, String checksum, String url) {
        this.data = data;
        this.checksum = checksum;
        this.url = url;
    }
}
