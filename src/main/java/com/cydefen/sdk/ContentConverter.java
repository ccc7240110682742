package com.cydefen.sdk;

/**
 * Converts message content; named by Session's signatures only.
 */
public interface ContentConverter {
}
