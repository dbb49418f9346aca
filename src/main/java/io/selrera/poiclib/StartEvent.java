/*
 * Event of type POIC_LIB_START whose body carries no fields: parse ignores its JSON and toJson
 * returns an empty object. The second constructor passes a given timestamp and uuid through to
 * PoicEvent.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;

import org.joda.time.DateTime;

class StartEvent extends PoicEvent {
  StartEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, StartEventParser startEventParser) {
    super(Event.Type.POIC_LIB_START, platform, libInfo, startEventParser);
  }

  StartEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, StartEventParser startEventParser, DateTime timestamp, String uuid) {
    super(Event.Type.POIC_LIB_START, platform, libInfo, startEventParser, timestamp, uuid);
  }

  static class StartEventParser extends Event.Body {
    static StartEventParser parse(JsonObject json) {
      return new StartEventParser();
    }

    @Override
    JsonObject toJson() {
      return new JsonObject();
    }
  }
}
