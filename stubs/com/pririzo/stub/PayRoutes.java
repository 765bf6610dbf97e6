package com.pririzo.stub;

/**
 * Part of the GameServer stand-in.
 */
public class PayRoutes {
    PayRoutes(GameServer server) {
    }
}
