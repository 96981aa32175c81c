package org.openqa.selenium.bidi.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.bidi.protocol.browser.ClientWindowInfo;
import org.openqa.selenium.json.Json;

/** Selenium decodes these classes through their constructor parameter names (-parameters). */
class ProtocolJsonTest {

  @Test
  void decodesAResultThroughItsConstructor() {
    ClientWindowInfo info =
        new Json()
            .toType(
                "{\"active\":true,\"clientWindow\":\"w1\",\"height\":600,\"state\":\"normal\","
                    + "\"width\":800,\"x\":-5,\"y\":10}",
                ClientWindowInfo.class);
    assertTrue(info.getActive());
    assertEquals("w1", info.getClientWindow());
    assertEquals(ClientWindowInfo.State.NORMAL, info.getState());
    assertEquals(800, info.getWidth());
    assertEquals(-5, info.getX());
  }
}
