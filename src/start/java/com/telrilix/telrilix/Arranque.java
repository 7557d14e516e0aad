/*
 * Runs the launcher flow headlessly. arranca starts the shared server, follows launch intents
 * through any activity that finishes itself during setup, and prints the title of the screen it
 * ends on. escribe then walks that window's view tree recursively and prints each visible
 * TextView's text, or its hint when the text is empty.
 */
package com.telrilix.telrilix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * No es una prueba: es el arranque del README (mvn test -Dtest=Arranque). Levanta el servidor de prueba
 * de stubs/server, apunta las direcciones de la app a él, abre la actividad MAIN/LAUNCHER del manifiesto
 * bajo Robolectric y escribe los textos de la pantalla que el usuario ve primero.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		Escenario.servidor();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity pantalla = null;
		// La actividad que se cierra al abrir otra (p. ej. sin sesión, RecargasActivity abre el login) cede su lugar
		while (intent != null) {
			pantalla = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// A finishing activity's next started intent becomes the next screen to build. The
			// loop stops at the first activity that stays open, or at a finishing one that started
			// nothing.
			intent = pantalla.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
		}
		System.out.println("== " + pantalla.getTitle() + " (" + pantalla.getClass().getSimpleName() + ")");
		escribe(pantalla.getWindow().getDecorView());
	}

	private static void escribe(View v) {
		// isShown is false for a view that is hidden itself or sits inside a hidden parent, so
		// only what the user would see is printed.
		if (v instanceof TextView && v.isShown()) {
			TextView t = (TextView) v;
			System.out.println(t.getText().length() > 0 ? "[" + t.getText() + "]" : "[" + t.getHint() + "] (vacío)");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				escribe(((ViewGroup) v).getChildAt(i));
	}
}
