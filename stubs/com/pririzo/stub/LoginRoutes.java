package com.pririzo.stub;

/**
 * Part of the GameServer stand-in.
 */
public class LoginRoutes {
    LoginRoutes(GameServer server) {
    }
}
