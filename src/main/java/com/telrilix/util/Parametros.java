/*
 * Holds the SOAP namespace and the service endpoints that the web-service tasks use; a system
 * property given at startup can override each URL, and otherwise its built-in default applies.
 */
package com.telrilix.util;

public final class Parametros {

	public static final String NAMESPACE = "http://ws-namespace.example/";
	public static final String URL = System.getProperty("telrilix.url", "https://www.topup-service.example/multi/Ventas/machine.asmx");
	
	public static final String URL_CREATE_USER = System.getProperty("telrilix.url.createuser", "http://www.topup-service.example:8080/toolsjc/createuser");
	public static final String URL_NOTIFICATIONS = System.getProperty("telrilix.url.notificaciones", "http://www.topup-service.example:8080/AddNotifSaldoTAE/notif");
	
}
