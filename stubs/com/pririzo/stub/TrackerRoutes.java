package com.pririzo.stub;

/**
 * Part of the GameServer stand-in.
 */
public class TrackerRoutes {
    TrackerRoutes(GameServer server) {
    }
}
