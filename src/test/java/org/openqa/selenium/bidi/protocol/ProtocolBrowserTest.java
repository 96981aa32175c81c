/*
 * Serves one HTML page and a small text file from a JDK HttpServer on a free local port, then
 * starts headless Chrome through ChromeDriver with the webSocketUrl capability, so that Selenium's
 * BiDi modules can talk to it. All tests share that driver and its single tab, whose handle serves
 * as the browsing context id, so most tests load the page again first, and the viewport and touch
 * overrides are cleared at the end of their tests. Events are caught in CompletableFutures that
 * await bounds to 10 seconds, and until polls the conditions that have no event.
 */
package org.openqa.selenium.bidi.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.bidi.protocol.browser.ClientWindowInfo;
import org.openqa.selenium.bidi.protocol.browser.SetClientWindowStateParameters.ClientWindowRectState;
import org.openqa.selenium.bidi.protocol.browser.DownloadBehavior;
import org.openqa.selenium.bidi.protocol.browser.SetDownloadBehaviorParameters;
import org.openqa.selenium.bidi.protocol.browsingcontext.CaptureScreenshotParameters;
import org.openqa.selenium.bidi.protocol.browsingcontext.DownloadEndParams;
import org.openqa.selenium.bidi.protocol.browsingcontext.DownloadWillBeginParams;
import org.openqa.selenium.bidi.protocol.browsingcontext.GetTreeParameters;
import org.openqa.selenium.bidi.protocol.browsingcontext.HistoryUpdatedParameters;
import org.openqa.selenium.bidi.protocol.browsingcontext.ImageFormat;
import org.openqa.selenium.bidi.protocol.browsingcontext.ImageSize;
import org.openqa.selenium.bidi.protocol.browsingcontext.InnerTextLocator;
import org.openqa.selenium.bidi.protocol.browsingcontext.LocateNodesParameters;
import org.openqa.selenium.bidi.protocol.browsingcontext.NavigateParameters;
import org.openqa.selenium.bidi.protocol.browsingcontext.NavigationInfo;
import org.openqa.selenium.bidi.protocol.browsingcontext.PrintMarginParameters;
import org.openqa.selenium.bidi.protocol.browsingcontext.PrintPageParameters;
import org.openqa.selenium.bidi.protocol.browsingcontext.PrintParameters;
import org.openqa.selenium.bidi.protocol.browsingcontext.ReadinessState;
import org.openqa.selenium.bidi.protocol.browsingcontext.SetViewportParameters;
import org.openqa.selenium.bidi.protocol.browsingcontext.TraverseHistoryParameters;
import org.openqa.selenium.bidi.protocol.browsingcontext.Viewport;
import org.openqa.selenium.bidi.protocol.emulation.GeolocationCoordinates;
import org.openqa.selenium.bidi.protocol.emulation.MediaFeatures;
import org.openqa.selenium.bidi.protocol.emulation.ScreenArea;
import org.openqa.selenium.bidi.protocol.emulation.SetGeolocationOverrideParameters;
import org.openqa.selenium.bidi.protocol.emulation.SetMediaFeaturesOverrideParameters;
import org.openqa.selenium.bidi.protocol.emulation.SetScreenSettingsOverrideParameters;
import org.openqa.selenium.bidi.protocol.emulation.SetTouchOverrideParameters;
import org.openqa.selenium.bidi.protocol.input.NoneSourceActions;
import org.openqa.selenium.bidi.protocol.input.PauseAction;
import org.openqa.selenium.bidi.protocol.input.PerformActionsParameters;
import org.openqa.selenium.bidi.protocol.input.PointerDownAction;
import org.openqa.selenium.bidi.protocol.input.PointerMoveAction;
import org.openqa.selenium.bidi.protocol.input.PointerSourceActions;
import org.openqa.selenium.bidi.protocol.input.PointerUpAction;
import org.openqa.selenium.bidi.protocol.input.WheelScrollAction;
import org.openqa.selenium.bidi.protocol.input.WheelSourceActions;
import org.openqa.selenium.bidi.protocol.module.Browser;
import org.openqa.selenium.bidi.protocol.module.BrowsingContext;
import org.openqa.selenium.bidi.protocol.module.Emulation;
import org.openqa.selenium.bidi.protocol.module.Input;
import org.openqa.selenium.bidi.protocol.module.Network;
import org.openqa.selenium.bidi.protocol.module.Script;
import org.openqa.selenium.bidi.protocol.module.Storage;
import org.openqa.selenium.bidi.protocol.network.AddInterceptParameters;
import org.openqa.selenium.bidi.protocol.network.BeforeRequestSentParameters;
import org.openqa.selenium.bidi.protocol.network.InterceptPhase;
import org.openqa.selenium.bidi.protocol.network.ProvideResponseParameters;
import org.openqa.selenium.bidi.protocol.network.ResponseCompletedParameters;
import org.openqa.selenium.bidi.protocol.network.ResponseStartedParameters;
import org.openqa.selenium.bidi.protocol.network.StringValue;
import org.openqa.selenium.bidi.protocol.network.UrlPatternString;
import org.openqa.selenium.bidi.protocol.script.ContextTarget;
import org.openqa.selenium.bidi.protocol.script.EvaluateParameters;
import org.openqa.selenium.bidi.protocol.script.EvaluationResultException;
import org.openqa.selenium.bidi.protocol.script.EvaluationResultSuccess;
import org.openqa.selenium.bidi.protocol.script.ExceptionDetails;
import org.openqa.selenium.bidi.protocol.script.NodeProperties;
import org.openqa.selenium.bidi.protocol.script.NodeRemoteValue;
import org.openqa.selenium.bidi.protocol.script.SerializationOptions;
import org.openqa.selenium.bidi.protocol.script.SharedReference;
import org.openqa.selenium.bidi.protocol.storage.CookieFilter;
import org.openqa.selenium.bidi.protocol.storage.GetCookiesParameters;
import org.openqa.selenium.bidi.protocol.storage.PartialCookie;
import org.openqa.selenium.bidi.protocol.storage.SetCookieParameters;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

import com.sun.net.httpserver.HttpServer;

/**
 * Selenium's own BiDi modules against headless Chromium, with a page served here; every
 * parameter and result of the protocol package that they send or decode is the project's copy.
 */
class ProtocolBrowserTest {

    /**
     * The 3000px body leaves room for the wheel test to scroll, the button raises the page's
     * clicks counter, and the link downloads /file.txt under a suggested name.
     */
    static final String PAGE = "<html><head><title>BiDi</title></head><body style='height:3000px'>"
            + "<p id='greeting'>Hello <b>BiDi</b></p><button id='b' onclick='clicks++'>press</button>"
            + "<a id='dl' href='/file.txt' download='file.txt'>download</a>"
            + "<script>var clicks = 0;</script></body></html>";

    static HttpServer server;
    static String base;
    static ChromeDriver driver;
    /**
     * The tab's window handle, passed as the browsing context id to every BiDi command.
     */
    static String context;

    @TempDir
    static Path downloads;

    @BeforeAll
    static void browser() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path but /file.txt gets PAGE, so /second, /pushed and /?loaded all load the same
            // page.
            boolean file = exchange.getRequestURI().getPath().equals("/file.txt");
            byte[] body = (file ? "file content" : PAGE).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", file ? "text/plain" : "text/html");
            // Passing the exact byte length makes the server send a fixed-length body rather than
            // chunks.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ChromeOptions options = new ChromeOptions().addArguments("--headless=new");
        // The BiDi classes need the webSocketUrl capability to get a BiDi connection from the
        // driver.
        options.setCapability("webSocketUrl", true);
        driver = new ChromeDriver(options);
        // Read before the first navigation; the handle stays the same for the tab across page
        // loads.
        context = driver.getWindowHandle();
        driver.get(base + "/");
    }

    @AfterAll
    static void quit() {
        driver.quit();
        server.stop(0);
    }

    /**
     * Integer results come back from executeScript as Long, which is why the assertions compare
     * against long literals.
     */
    static Object js(String script) {
        return ((JavascriptExecutor) driver).executeScript(script);
    }

    static <T> T await(CompletableFuture<T> event) throws Exception {
        return event.get(10, TimeUnit.SECONDS);
    }

    static void until(Supplier<Boolean> condition) throws InterruptedException {
        // Gives up after about 10 seconds without failing, so each caller asserts the condition
        // again afterwards.
        for (int i = 0; i < 100 && !condition.get(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void browserClientWindowsAreReadAndResized() {
        Browser browser = new Browser(driver);
        ClientWindowInfo window = browser.getClientWindows().getClientWindows().get(0);
        assertEquals(ClientWindowInfo.State.NORMAL, window.getState());
        // The state goes as the string normal with a width and height, and the reply carries the
        // new size, 700 by 500.
        ClientWindowInfo resized = browser.setClientWindowState(new ClientWindowRectState(window.getClientWindow(), "normal").setWidth(700L).setHeight(500L));
        assertEquals(700, resized.getWidth());
        assertEquals(500, resized.getHeight());
    }

    @Test
    void browsingContextCommands() throws Exception {
        BrowsingContext contexts = new BrowsingContext(driver);
        // maxDepth 0 returns the top-level contexts without their children.
        assertEquals(base + "/", contexts.getTree(new GetTreeParameters().setMaxDepth(0L)).getContexts().get(0).getUrl());
        // BiDi measures the page size and margins in centimetres, and the PDF comes back as base64
        // data.
        String pdf = contexts.print(new PrintParameters(context).setMargin(new PrintMarginParameters().setTop(1))
                .setPage(new PrintPageParameters().setWidth(10).setHeight(15)).setShrinkToFit(true)).getData();
        assertTrue(pdf.startsWith("JVBER"), pdf.substring(0, 10));
        contexts.setViewport(new SetViewportParameters().setContext(context).setViewport(new Viewport(400, 300)));
        // A viewport width of 400 must show as window.innerWidth, read back as the Long 400.
        assertEquals(400L, js("return window.innerWidth"));
        // A JPEG at quality 0.5, scaled to fit within 100 by 100.
        String jpeg = contexts.captureScreenshot(new CaptureScreenshotParameters(context).setFormat(new ImageFormat("image/jpeg").setQuality(0.5))
                .setImageSize(new ImageSize().setMaxWidth(100L).setMaxHeight(100L))).getData();
        assertTrue(jpeg.startsWith("/9j/"), jpeg.substring(0, 10));
        // hello bidi matches the paragraph's text Hello BiDi only because case is ignored, and
        // FULL rules out the body, whose text goes on past it, and the b element, whose text is
        // only BiDi, so exactly one node is found.
        assertEquals(1, contexts.locateNodes(new LocateNodesParameters(context, new InnerTextLocator("innerText", "hello bidi").setIgnoreCase(true)
                .setMatchType(InnerTextLocator.MatchType.FULL))).getNodes().size());
        contexts.navigate(new NavigateParameters(context, base + "/second").setWait(ReadinessState.COMPLETE));
        // Going back by -1 returns to the first page, but the call may return before the URL
        // changes, so the test polls first.
        contexts.traverseHistory(new TraverseHistoryParameters(context, -1));
        until(() -> driver.getCurrentUrl().equals(base + "/"));
        assertEquals(base + "/", driver.getCurrentUrl());
        // A null viewport clears the override, so later tests get the window's own size.
        contexts.setViewport(new SetViewportParameters().setContext(context).setViewport(null));
    }

    @Test
    void browsingContextEvents() throws Exception {
        BrowsingContext contexts = new BrowsingContext(driver);
        CompletableFuture<NavigationInfo> load = new CompletableFuture<>();
        CompletableFuture<HistoryUpdatedParameters> history = new CompletableFuture<>();
        CompletableFuture<DownloadWillBeginParams> willBegin = new CompletableFuture<>();
        CompletableFuture<DownloadEndParams> end = new CompletableFuture<>();
        // Subscribing before acting means no event is missed; each future keeps the first event,
        // because complete on a finished future has no effect.
        contexts.subscribe(BrowsingContext.LOAD, load::complete);
        contexts.subscribe(BrowsingContext.HISTORY_UPDATED, history::complete);
        contexts.subscribe(BrowsingContext.DOWNLOAD_WILL_BEGIN, willBegin::complete);
        contexts.subscribe(BrowsingContext.DOWNLOAD_END, end::complete);
        // Allows downloads into the shared temp folder, where the end event's file path points.
        new Browser(driver).setDownloadBehavior(new SetDownloadBehaviorParameters(
                new DownloadBehavior.Allowed("allowed", downloads.toString())));
        // The query string makes this URL differ from the page already shown, so the load event's
        // URL identifies this navigation.
        driver.get(base + "/?loaded");
        assertEquals(base + "/?loaded", await(load).getUrl());
        // pushState changes the URL without a load and raises historyUpdated for /pushed.
        js("history.pushState({}, '', '/pushed')");
        assertEquals(base + "/pushed", await(history).getUrl());
        js("document.getElementById('dl').click()");
        assertEquals("file.txt", await(willBegin).getSuggestedFilename());
        // The end event decodes to a subtype by its status, and only the complete one carries the
        // saved file path.
        DownloadEndParams.CompleteParams complete = assertInstanceOf(DownloadEndParams.CompleteParams.class, await(end));
        assertEquals("file content", Files.readString(Path.of(complete.getFilepath())));
    }

    @Test
    void emulationOverrides() {
        Emulation emulation = new Emulation(driver);
        driver.get(base + "/");
        emulation.setGeolocationOverride(new SetGeolocationOverrideParameters.Coordinates(new GeolocationCoordinates(52.23, 21.01).setAccuracy(5))
                .setContexts(List.of(context)));
        emulation.setMediaFeaturesOverride(new SetMediaFeaturesOverrideParameters(new MediaFeatures()
                .setPrefersColorScheme(MediaFeatures.PrefersColorScheme.DARK)).setContexts(List.of(context)));
        emulation.setScreenSettingsOverride(new SetScreenSettingsOverrideParameters(new ScreenArea(1024, 640)).setContexts(List.of(context)));
        emulation.setTouchOverride(new SetTouchOverrideParameters(5L).setContexts(List.of(context)));
        assertEquals(true, js("return matchMedia('(prefers-color-scheme: dark)').matches"));
        assertEquals(1024L, js("return screen.width"));
        assertEquals(5L, js("return navigator.maxTouchPoints"));
        // executeAsyncScript passes its callback as the last argument; it receives the latitude on
        // success or the error message on failure, so a refusal shows up in the assertion.
        assertEquals(52.23, ((JavascriptExecutor) driver).executeAsyncScript(
                "navigator.geolocation.getCurrentPosition(p => arguments[0](p.coords.latitude), e => arguments[0](e.message))"));
        // touch emulation would turn the other tests' mouse into a touch screen
        emulation.setTouchOverride(new SetTouchOverrideParameters(null).setContexts(List.of(context)));
    }

    @Test
    void inputActionsClickAndScroll() throws InterruptedException {
        driver.get(base + "/");
        // The button's rounded centre in viewport coordinates, to be used as the mouse target.
        @SuppressWarnings("unchecked")
        List<Number> button = (List<Number>) js("var r = document.getElementById('b').getBoundingClientRect();"
                + "return [Math.round(r.x + r.width / 2), Math.round(r.y + r.height / 2)];");
        // Button 0 is the primary button, and a move duration of 0 makes the pointer jump straight
        // to the target.
        new Input(driver).performActions(new PerformActionsParameters(context, List.of(
                new PointerSourceActions("pointer", "mouse", List.of(
                        new PointerMoveAction("pointerMove", button.get(0), button.get(1)).setDuration(0L),
                        new PointerDownAction("pointerDown", 0),
                        new PointerUpAction("pointerUp", 0))),
                new NoneSourceActions("none", "wait", List.of(new PauseAction("pause").setDuration(10L),
                        new PauseAction("pause"), new PauseAction("pause"))))));
        // a later call: the sources' actions of one call run side by side, tick by tick
        new Input(driver).performActions(new PerformActionsParameters(context, List.of(
                new WheelSourceActions("wheel", "wheel", List.of(new WheelScrollAction("scroll", 10, 10, 0, 500).setDuration(0L))))));
        // The single press and release on the button raises clicks from 0 to 1.
        assertEquals(1L, js("return clicks"));
        // the page scrolls in a later frame
        until(() -> ((Number) js("return window.scrollY")).longValue() > 0);
        assertTrue(((Number) js("return window.scrollY")).longValue() > 0);
    }

    @Test
    void networkProvidesAResponseAndReportsOthers() throws Exception {
        Network network = new Network(driver);
        CompletableFuture<ResponseStartedParameters> started = new CompletableFuture<>();
        CompletableFuture<ResponseCompletedParameters> completed = new CompletableFuture<>();
        // Both handlers filter on the URL, so responses for the page itself do not complete the
        // futures.
        network.subscribe(Network.RESPONSE_STARTED, e -> {
            if (e.getRequest().getUrl().endsWith("/file.txt")) {
                started.complete(e);
            }
        });
        network.subscribe(Network.RESPONSE_COMPLETED, e -> {
            if (e.getRequest().getUrl().endsWith("/file.txt")) {
                completed.complete(e);
            }
        });
        driver.get(base + "/");
        // The fetch is not awaited here; its responses reach the test only through the events.
        js("fetch('/file.txt')");
        assertEquals(200, await(started).getResponse().getStatus());
        // The content size only has to decode as a number that is not negative.
        assertTrue(await(completed).getResponse().getContent().getSize() >= 0);

        // Intercepts only requests to /mocked, before they are sent, and keeps the intercept id
        // needed to remove it.
        String intercept = network.addIntercept(new AddInterceptParameters(List.of(InterceptPhase.BEFOREREQUESTSENT))
                .setUrlPatterns(List.of(new UrlPatternString("string", base + "/mocked")))).getIntercept();
        // Only blocked requests are the intercepted ones, and each one is answered with a 200 and
        // a small HTML body for its request id.
        network.subscribe(Network.BEFORE_REQUEST_SENT, (BeforeRequestSentParameters e) -> {
            if (e.getIsBlocked()) {
                // not on the event's own thread, which must stay free to read the command's answer
                CompletableFuture.runAsync(() -> network.provideResponse(new ProvideResponseParameters(e.getRequest().getRequest())
                        .setStatusCode(200L).setBody(new StringValue("string", "<p id='m'>mocked</p>"))));
            }
        });
        // through BiDi: chromedriver holds BiDi commands back while a classic command runs
        new Script(driver).evaluate(new EvaluateParameters("fetch('/mocked').then(r => r.text()).then(t => window.mocked = t)",
                new ContextTarget(context), true));
        // The evaluate call above awaits the promise, so window.mocked is already set when it is
        // read here.
        assertEquals("<p id='m'>mocked</p>", js("return window.mocked"));
        // Removed so that later requests to /mocked go through normally.
        network.removeIntercept(new org.openqa.selenium.bidi.protocol.network.RemoveInterceptParameters(intercept));
    }

    @Test
    void scriptResultsExceptionsAndNodes() {
        driver.get(base + "/");
        Script script = new Script(driver);
        // A script error comes back as an EvaluationResultException result rather than a thrown
        // Java exception, and the named function is the top call frame.
        EvaluationResultException thrown = assertInstanceOf(EvaluationResultException.class, script.evaluate(
                new EvaluateParameters("(function boom() { throw new Error('boom'); })()", new ContextTarget(context), true)));
        ExceptionDetails details = thrown.getExceptionDetails();
        assertTrue(details.getText().contains("boom"));
        assertEquals("boom", details.getStackTrace().getCallFrames().get(0).getFunctionName());

        // maxDomDepth 1 serialises one level of children, and the paragraph has two child nodes:
        // the text Hello and the b element.
        EvaluationResultSuccess node = assertInstanceOf(EvaluationResultSuccess.class, script.evaluate(
                new EvaluateParameters("document.getElementById('greeting')", new ContextTarget(context), true)
                        .setSerializationOptions(new SerializationOptions().setMaxDomDepth(1L)
                                .setIncludeShadowTree(SerializationOptions.IncludeShadowTree.NONE))));
        NodeRemoteValue greeting = (NodeRemoteValue) node.getResult();
        NodeProperties properties = greeting.getValue().orElseThrow();
        assertEquals("p", properties.getLocalName().orElseThrow());
        assertEquals(2, properties.getChildNodeCount());
        assertEquals("greeting", properties.getAttributes().orElseThrow().get("id"));

        // The node's sharedId is sent back as a start node, so the CSS search for b covers only
        // the paragraph's subtree.
        SharedReference start = SharedReference.builder(greeting.getSharedId().orElseThrow()).build();
        List<NodeRemoteValue> bold = new BrowsingContext(driver).locateNodes(new LocateNodesParameters(context,
                new org.openqa.selenium.bidi.protocol.browsingcontext.CssLocator("css", "b")).setStartNodes(List.of(start))).getNodes();
        assertEquals("b", bold.get(0).getValue().orElseThrow().getLocalName().orElseThrow());
    }

    @Test
    void storageSetsAndFiltersCookies() {
        driver.get(base + "/");
        Storage storage = new Storage(driver);
        storage.setCookie(new SetCookieParameters(new PartialCookie("flavour", new StringValue("string", "oat"), "127.0.0.1").setPath("/")));
        var cookies = storage.getCookies(new GetCookiesParameters().setFilter(new CookieFilter().setName("flavour"))).getCookies();
        assertEquals(1, cookies.size());
        // toMap gives the protocol's type and value pair for a string value.
        assertEquals(Map.of("type", "string", "value", "oat"), ((StringValue) cookies.get(0).getValue()).toMap());
    }
}
