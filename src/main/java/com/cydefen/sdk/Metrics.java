package com.cydefen.sdk;

/**
 * A player's metrics; named by Session's signatures only.
 */
public class Metrics {
}
