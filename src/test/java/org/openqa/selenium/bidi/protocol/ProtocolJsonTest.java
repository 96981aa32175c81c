/*
 * Checks how Selenium's Json and each class's toMap carry BiDi protocol values. The proxy test
 * turns wire maps into ProxyConfiguration objects and back, and checks subtype choice and builder
 * checks. The other test compares Firefox moz: parameter maps, the refusal of an unknown scope, a
 * decoded extension list and screencast video constraints against literal maps.
 */
package org.openqa.selenium.bidi.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.bidi.protocol.browsingcontext.MediaTrackConstraints;
import org.openqa.selenium.bidi.protocol.browsingcontext.MozGetTreeParameters;
import org.openqa.selenium.bidi.protocol.browsingcontext.MozScope;
import org.openqa.selenium.bidi.protocol.browsingcontext.StartScreencastParameters;
import org.openqa.selenium.bidi.protocol.session.ManualProxyConfiguration;
import org.openqa.selenium.bidi.protocol.session.ProxyConfiguration;
import org.openqa.selenium.bidi.protocol.webextension.ExtensionPath;
import org.openqa.selenium.bidi.protocol.webextension.MozInstallParameters;
import org.openqa.selenium.bidi.protocol.webextension.MozListExtensionsResult;
import org.openqa.selenium.json.Json;

/**
 * Selenium decodes these classes through their constructor parameter names (-parameters), and
 * encodes them with toMap. Session proxies go only through JSON; Firefox's moz: members and the
 * screencast cannot run on Chromium, so they are checked here as Selenium would send and read them.
 */
class ProtocolJsonTest {

  @Test
  void proxyConfigurationsRoundTrip() {
    // Each wire map has to come back equal after fromMap, toJson and toType, so serialization must
    // write exactly the keys it was given and add no defaults; socksVersion is 5L so it matches
    // the Long that the Map comparison meets on the way back.
    for (Map<String, Object> wire : List.<Map<String, Object>>of(
        Map.of("proxyType", "manual", "httpProxy", "proxy:8080", "socksProxy", "socks:1080", "socksVersion", 5L, "noProxy", List.of("localhost")),
        Map.of("proxyType", "pac", "proxyAutoconfigUrl", "http://pac.example/proxy.pac"),
        Map.of("proxyType", "direct"), Map.of("proxyType", "autodetect"), Map.of("proxyType", "system"))) {
      ProxyConfiguration proxy = ProxyConfiguration.fromMap(wire);
      assertEquals(wire, new Json().toType(new Json().toJson(proxy), Map.class));
    }
    // fromMap picks the subtype from proxyType, so the "manual" map can be cast to
    // ManualProxyConfiguration.
    assertEquals("socks:1080", ((ManualProxyConfiguration) ProxyConfiguration.fromMap(Map.of("proxyType", "manual",
        "socksProxy", "socks:1080", "socksVersion", 5L))).getSocksProxy());
    // A SOCKS version of 256 must make build throw, and any RuntimeException satisfies the
    // assertion.
    assertThrows(RuntimeException.class, () -> ManualProxyConfiguration.builder("manual", "socks:1080", 256).build());
  }

  @Test
  void firefoxAndScreencastParametersAndResults() {
    // The setters return the same object so they chain; the scope goes out under the "moz:scope"
    // key with its wire value "chrome".
    assertEquals(Map.of("maxDepth", 1L, "moz:scope", "chrome"), new MozGetTreeParameters().setMaxDepth(1L).setScope(MozScope.CHROME).toMap());
    // An unknown scope string is refused with BiDiException rather than mapped to a default.
    assertThrows(BiDiException.class, () -> MozScope.fromJson("window"));
    // The extension data is nested as its own map, while the permanent flag sits at top level as
    // "moz:permanent".
    assertEquals(Map.of("extensionData", Map.of("type", "path", "path", "/tmp/a.xpi"), "moz:permanent", true),
        new MozInstallParameters(new ExtensionPath("path", "/tmp/a.xpi")).setPermanent(true).toMap());
    MozListExtensionsResult list = new Json().toType("{\"extensions\":[{\"id\":\"a@example.org\",\"name\":\"A\",\"version\":\"1.0\","
        + "\"manifestVersion\":3,\"isActive\":true,\"isSystem\":false,\"hidden\":false,\"temporarilyInstalled\":true,"
        + "\"policy\":{\"uuid\":\"u\",\"baseURL\":\"moz-extension://u/\",\"extensionURL\":\"moz-extension://u/\",\"backgroundScripts\":[]}}]}",
        MozListExtensionsResult.class);
    // getPolicy returns an Optional, so orElseThrow fails the test if decoding dropped the nested
    // policy object.
    assertEquals("moz-extension://u/", list.getExtensions().get(0).getPolicy().orElseThrow().getBaseURL());
    // Only the "video" entry is compared, so the other entries of the screencast map are not
    // checked here.
    assertEquals(Map.of("width", 640L, "height", 480L, "frameRate", 25L),
        ((Map<?, ?>) new StartScreencastParameters("ctx").setVideo(new MediaTrackConstraints().setWidth(640L).setHeight(480L).setFrameRate(25L))
            .toMap().get("video")));
  }
}
