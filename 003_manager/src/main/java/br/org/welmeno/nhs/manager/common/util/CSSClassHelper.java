package br.org.welmeno.nhs.manager.common.util;

import javafx.scene.Node;

public class CSSClassHelper {
	
	public static String VALIDATION_FAILED_CLASS = "invalid";
	public static String READONLY_CLASS = "readonly";
	
	
	/**
	 * Enable CSS class in JavaFx's control, in case it's not present,
	 * otherwise, remove de CSS class.
	 * 
	 * @param n JavaFx's control
	 * @param cssClass Css Class Name
	 */
	public static void toggleClass(Node n, String cssClass){
		// Toggles the class: adds it when absent, removes it when present.
		if (!n.getStyleClass().contains(cssClass)) {
			n.getStyleClass().add(cssClass);
		} else {
			n.getStyleClass().remove(cssClass);
		}
	}
	
	/**
	 * Enable CSS class in JavaFx's control, in case it's not present
	 * 
	 * @param n JavaFx's control
	 * @param cssClass Css Class Name
	 */
	public static void enableClass(Node n, String cssClass) {
		if (!n.getStyleClass().contains(cssClass)) {
			n.getStyleClass().add(cssClass);
		}
	}

	/**
	 * Disable CSS class in JavaFx's control, in case it's present
	 * 
	 * @param n JavaFx's control
	 * @param cssClass Css Class Name
	 */
	public static void disableClass(Node n, String cssClass) {
		if (n.getStyleClass().contains(cssClass))
			n.getStyleClass().remove(cssClass);
	}

	/**
	 * Clears every status class before adding one, so a node shows one status at a time. Classes
	 * not in EnumStatusCSSClass are left alone.
	 */
	public static void setStatus(Node n, EnumStatusCSSClass status) {
		for (EnumStatusCSSClass cssClass: EnumStatusCSSClass.values()) {
			disableClass(n, cssClass.getStyleClass());
		}
		enableClass(n, status.getStyleClass());
	}
	
}
