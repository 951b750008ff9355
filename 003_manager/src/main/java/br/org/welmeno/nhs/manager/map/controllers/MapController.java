package br.org.welmeno.nhs.manager.map.controllers;

import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

/**
 * Map screen showing the marks on a local page (map.html) in a WebView. The page calls back
 * showDetails(long) through the "nhs" member of its window.
 */
public class MapController extends AbstractMapController implements IJavascriptMap {

	@FXML
	private WebView fxWebView;
	private WebEngine engine;
	private boolean pageLoaded;

	@Override
	protected void loadBrowser() {
		// Kept for executeJS, which runs scripts on this engine.
		engine = fxWebView.getEngine();
		// Runs on every successful load, so the bridge is set again if the page reloads.
		engine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
			if (newState == Worker.State.SUCCEEDED) {
				// The page keeps only a weak reference to the bridge; this controller stays
				// referenced by MainController.
				((JSObject) engine.executeScript("window")).setMember("nhs", MapController.this);
				pageLoaded = true;
				// The model may have arrived before the page, so the marks are drawn now.
				reloadMarks();
				centerAtAllMarks();
			}
		});
		// Loading is asynchronous; the listener must be added before this call or SUCCEEDED could
		// be missed.
		engine.load(getClass().getResource("/br/org/welmeno/nhs/manager/map/views/map.html").toExternalForm());
	}

	@Override
	protected void reloadMarks() {
		createMapMarks();
	}

	/**
	 * Scripts sent before the page has loaded are dropped and return null.
	 */
	@Override
	protected Object executeJS(String script) {
		// pageLoaded is never reset, so after the first load every script is run.
		return pageLoaded ? engine.executeScript(script) : null;
	}

	@Override
	public void showDetails(long id) {
		// Boxing makes the call go to the Long overload rather than back to this method.
		showDetails(Long.valueOf(id));
	}
}
