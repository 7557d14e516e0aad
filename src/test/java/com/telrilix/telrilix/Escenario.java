/*
 * Shared fixture for the Robolectric tests. servidor starts the test server once and points the
 * app at it, and sesion writes the preferences a successful login leaves. espera, toca, respuesta,
 * ultimoDialogo and siguiente then drive the main looper, dialogs and started intents, so a test
 * can step through screens the way a user would.
 */
package com.telrilix.telrilix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.telrilix.util.Util;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import servidor.Servidor;

/** Lo que comparten las pruebas: el servidor de prueba en 127.0.0.1 y la espera de las AsyncTask. */
class Escenario {

	private static Servidor servidor;

	/** Un solo servidor para la JVM: Parametros lee las direcciones una vez. */
	static synchronized Servidor servidor() throws Exception {
		if (servidor == null) {
			servidor = new Servidor(Paths.get("stubs/server/usuarios.csv"));
			servidor.apuntaLaApp(servidor.inicia(0));
		}
		return servidor;
	}

	/** Deja la sesión como la deja Login al entrar, con el NIP ya definido. */
	static void sesion(String usuario, String password, String nip) throws Exception {
		// Starting the server here means any test that sets a session also has the app pointed at
		// it.
		servidor();
		Util util = new Util(RuntimeEnvironment.getApplication());
		util.addPreference("login", "1");
		util.addPreference("user", usuario);
		util.addPreference("password", password);
		util.addPreference("nip", nip);
	}

	/** Corre el looper principal hasta que se cumpla la condición (la AsyncTask corre en su hilo). */
	static void espera(BooleanSupplier condicion) throws InterruptedException {
		// Worked number: 500 rounds with a 20 ms sleep give roughly 10 seconds before the test
		// fails.
		for (int i = 0; i < 500; i++) {
			// Idling runs the callbacks posted to the main thread, such as an AsyncTask's
			// onPostExecute, so the condition can see their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("no se cumplió a tiempo");
	}

	/** Toca la vista y deja correr lo que eso encola (los botones de los diálogos responden así). */
	static void toca(View vista) {
		vista.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Espera a que se quite el ProgressDialog y devuelve el título del diálogo con la respuesta. */
	static String respuesta() throws InterruptedException {
		// While the request runs, the latest dialog is the ProgressDialog. Once another dialog has
		// been shown, that one is the result.
		espera(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** El mensaje del último diálogo que la app mostró. */
	static String ultimoDialogo() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Abre la siguiente actividad que la app pidió, como lo haría Android. */
	static <T extends Activity> T siguiente(Class<T> clase) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getNextStartedActivity hands out each started intent once, so repeated calls walk
		// through the screens in order. A null intent or an unexpected class fails the test.
		if (intent == null || !intent.getComponent().getClassName().equals(clase.getName()))
			fail("se esperaba " + clase.getSimpleName() + " y se abrió " + intent);
		return Robolectric.buildActivity(clase, intent).setup().get();
	}
}
