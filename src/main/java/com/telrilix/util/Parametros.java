package com.telrilix.util;

public final class Parametros {

	public static final String NAMESPACE = "http://ws-namespace.example/";
	public static final String URL = "https://www.topup-service.example/multi/Ventas/machine.asmx";
	
	public static final String URL_CREATE_USER = "http://www.topup-service.example:8080/toolsjc/createuser";
	public static final String URL_NOTIFICATIONS = "http://www.topup-service.example:8080/AddNotifSaldoTAE/notif";
	
}
