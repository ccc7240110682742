package com.cydefen.sdk;

/**
 * A player's possession; named by Session's signatures only.
 */
public class Possession {
}
