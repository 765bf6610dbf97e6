package com.pririzo.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the GameServer stand-in (not the real tracker): the heartbeat interval and the event
 * intake, which keeps every event it receives for tests to read.
 */
public class TrackerRoutes {
    /** Heartbeat period in seconds; a test may change it. */
    public int interval = 60;
    public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());

    TrackerRoutes(GameServer server) {
        server.route("/api/game/v1/heartbeat/getinterval", c -> {
            Map<String, Object> data = new HashMap<>();
            data.put("interval", interval);
            return data;
        });
        server.route("/api/game/v1/event/track", c -> {
            events.add(c.body);
            return null;
        });
    }

    /** The received events of that name, oldest first. */
    public List<JsonObject> events(String name) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (events) {
            for (JsonObject event : events) {
                if (name.equals(event.get("event").getAsString())) {
                    found.add(event);
                }
            }
        }
        return found;
    }
}
