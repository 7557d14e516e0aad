/*
 * Tests the entry flow against the shared server. Launching without a session leads to login, and
 * the helper entra presses the login button and waits until the Login task re-enables it. The
 * other tests check the stored preferences, the NIP setup rules, and the balance and carrier lists
 * on RecargasActivity.
 */
package com.telrilix.telrilix;

import static com.telrilix.telrilix.Escenario.espera;
import static com.telrilix.telrilix.Escenario.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrilix.telrilix2.R;
import com.telrilix.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Arranque, inicio de sesión, NIP y saldo, contra el servidor de prueba. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	public void sinSesionElLanzadorAbreElLogin() throws Exception {
		RecargasActivity recargas = Robolectric.buildActivity(RecargasActivity.class).setup().get();
		// With no login preference, RecargasActivity finishes during setup and starts
		// LoginActivity, which siguiente then checks.
		assertTrue(recargas.isFinishing());
		siguiente(LoginActivity.class);
	}

	private LoginActivity entra(String usuario, String password) throws Exception {
		Escenario.servidor();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_user)).setText(usuario);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		Button boton = (Button) login.findViewById(R.id.btnLogin);
		boton.performClick();
		// login() disables the button synchronously. Its return to enabled signals that the
		// background task has ended, whatever the outcome.
		assertFalse(boton.isEnabled());
		espera(() -> boton.isEnabled());
		assertEquals("Entrar", boton.getText().toString());
		return login;
	}

	@Test
	public void loginPideNipLaPrimeraVezYDespuesAbreRecargas() throws Exception {
		entra("demo", "demo123");
		Util util = new Util(RuntimeEnvironment.getApplication());
		assertEquals("1", util.getPreference("login"));
		assertEquals("demo", util.getPreference("user"));
		assertEquals("demo123", util.getPreference("password"));
		// The first login finds no stored NIP, so the app asks for one. Once a NIP is saved, a
		// second login goes straight to RecargasActivity.
		siguiente(DefineNIPActivity.class);

		util.addPreference("nip", "1234");
		entra("demo", "demo123");
		siguiente(RecargasActivity.class);
	}

	@Test
	public void loginConContrasenaIncorrectaAvisa() throws Exception {
		LoginActivity login = entra("demo", "otra");
		// A failed login keeps the screen open and writes no login preference, so reading it still
		// gives the "N/A" default.
		assertEquals("Usuario o contraseña inválidos", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals("N/A", new Util(RuntimeEnvironment.getApplication()).getPreference("login"));
	}

	@Test
	public void defineNipValidaYGuarda() throws Exception {
		DefineNIPActivity define = Robolectric.buildActivity(DefineNIPActivity.class).setup().get();
		// The first case has four digits on both sides, so only the comparison can reject it. The
		// second matches, so only the length can. The valid "4321" is tried after both.
		String[][] casos = { { "1234", "1243", "El NIP no coincide con su confirmación" },
				{ "123", "123", "El NIP debe de ser de 4 dígitos" } };
		for (String[] c : casos) {
			((EditText) define.findViewById(R.id.edit_nip)).setText(c[0]);
			((EditText) define.findViewById(R.id.edit_nip_confirm)).setText(c[1]);
			define.findViewById(R.id.btnSetNip).performClick();
			assertEquals(c[2], Escenario.ultimoDialogo());
		}
		((EditText) define.findViewById(R.id.edit_nip)).setText("4321");
		((EditText) define.findViewById(R.id.edit_nip_confirm)).setText("4321");
		define.findViewById(R.id.btnSetNip).performClick();
		assertEquals("4321", new Util(RuntimeEnvironment.getApplication()).getPreference("nip"));
		assertTrue(define.isFinishing());
		siguiente(RecargasActivity.class);
	}

	@Test
	public void recargasMuestraElSaldoYLasCompanias() throws Exception {
		Escenario.sesion("demo", "demo123", "1234");
		RecargasActivity recargas = Robolectric.buildActivity(RecargasActivity.class).setup().get();
		TextView saldo = (TextView) recargas.findViewById(R.id.text_saldo);
		espera(() -> saldo.getText().toString().startsWith("Saldo: $"));
		// The server's raw "1500.00" is kept in recargas.saldo and shown as "$ 1500.00" after the
		// "Saldo: " prefix.
		assertEquals("Saldo: $ 1500.00", saldo.getText().toString());
		assertEquals("1500.00", recargas.saldo);
		// Four carriers are listed, and the amount spinner starts with Telcel's first amount,
		// "10".
		assertEquals(4, ((Spinner) recargas.findViewById(R.id.select_carrier)).getCount());
		assertEquals("10", ((Spinner) recargas.findViewById(R.id.select_monto)).getItemAtPosition(0));
	}
}
