/*
 * Covers the main screen's operations against the test server, using accounts with known balances.
 * principal opens RecargasActivity with a session and waits for the balance. pideNip reaches the
 * NIP prompt, and tecleaNip types a NIP and confirms. The tests check the outcome and balance of a
 * recharge, number validation, NIP changes through ResetNIP, and logout.
 */
package com.telrilix.telrilix;

import static com.telrilix.telrilix.Escenario.espera;
import static com.telrilix.telrilix.Escenario.respuesta;
import static com.telrilix.telrilix.Escenario.siguiente;
import static com.telrilix.telrilix.Escenario.toca;
import static com.telrilix.telrilix.Escenario.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** Recarga, cambio de NIP y cierre de sesión, desde la pantalla principal. */
@RunWith(RobolectricTestRunner.class)
public class RecargasTest {

	private RecargasActivity principal(String usuario, String password, String saldo) throws Exception {
		Escenario.sesion(usuario, password, "1234");
		RecargasActivity recargas = Robolectric.buildActivity(RecargasActivity.class).setup().get();
		// Waiting for the formatted text, e.g. "Saldo: $ 1500.00", makes sure the balance request
		// has finished before anything is tapped.
		espera(() -> saldo(recargas).equals("Saldo: $ " + saldo));
		return recargas;
	}

	private static String saldo(RecargasActivity recargas) {
		return ((TextView) recargas.findViewById(R.id.text_saldo)).getText().toString();
	}

	private static void numeros(RecargasActivity recargas, String numero, String confirmacion) {
		((EditText) recargas.findViewById(R.id.edit_number)).setText(numero);
		((EditText) recargas.findViewById(R.id.edit_confirm_number)).setText(confirmacion);
	}

	/** Número y monto, "Recargar", "Hacer recarga": devuelve el diálogo que pide el NIP. */
	private static AlertDialog pideNip(RecargasActivity recargas, String monto) {
		Spinner montos = (Spinner) recargas.findViewById(R.id.select_monto);
		// Selects the spinner entry whose text equals monto; if none matches, the current
		// selection stays.
		for (int i = 0; i < montos.getCount(); i++)
			if (montos.getItemAtPosition(i).equals(monto))
				montos.setSelection(i);
		numeros(recargas, "5512345678", "5512345678");
		toca(recargas.findViewById(R.id.btnRecarga));
		// After the first tap the latest dialog is the confirmation. Its positive button brings up
		// the NIP dialog, which then becomes the latest and is returned.
		toca(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void tecleaNip(AlertDialog dialogo, String nip) {
		((EditText) dialogo.findViewById(R.id.edit_intro_nip)).setText(nip);
		toca(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void recargaConElNipCorrectoDescuentaElSaldo() throws Exception {
		RecargasActivity recargas = principal("recargas", "clave01", "1500.00");
		AlertDialog nip = pideNip(recargas, "100");
		tecleaNip(nip, "9999");
		assertEquals("El NIP que introdujo es incorrecto", ultimoDialogo());
		// A wrong NIP shows an error dialog but leaves the NIP prompt open, so the same dialog can
		// be retried with the stored "1234".
		assertTrue(nip.isShowing());

		tecleaNip(nip, "1234");
		assertEquals("Recarga Exitosa", respuesta());
		assertTrue(ultimoDialogo().startsWith("Recarga de $ 100 al 5512345678 aplicada"));
		// Worked numbers: 1500.00 minus the 100 recharge gives "Saldo: $ 1400.00" after the
		// refresh, and the number field is cleared.
		espera(() -> saldo(recargas).equals("Saldo: $ 1400.00"));
		assertEquals("", ((EditText) recargas.findViewById(R.id.edit_number)).getText().toString());
	}

	@Test
	public void recargaMayorQueElSaldoFallaYNoDescuenta() throws Exception {
		// The "corto" account holds 40.00, so the server refuses a 50 recharge and the displayed
		// balance stays at 40.00.
		RecargasActivity recargas = principal("corto", "clave03", "40.00");
		tecleaNip(pideNip(recargas, "50"), "1234");
		assertEquals("Recarga Fallida", respuesta());
		assertEquals("Saldo insuficiente para esta recarga", ultimoDialogo());
		assertEquals("Saldo: $ 40.00", saldo(recargas));
	}

	@Test
	public void hazRecargaRechazaNumerosInvalidos() throws Exception {
		RecargasActivity recargas = principal("demo", "demo123", "1500.00");
		// A nine-digit number is rejected as invalid, and two different ten-digit numbers as a
		// mismatch. Either way the dialog appears right after the first tap, before any NIP
		// prompt.
		String[][] casos = { { "551234567", "551234567", "El número de alguno de los campos es inválido, verifíquelo" },
				{ "5512345678", "5512345679", "Los números no coinciden, verifíquelo" } };
		for (String[] c : casos) {
			numeros(recargas, c[0], c[1]);
			toca(recargas.findViewById(R.id.btnRecarga));
			assertEquals(c[2], ultimoDialogo());
		}
	}

	private ResetNIP cambioDeNip(String password, String nip, String confirmacion) throws Exception {
		RecargasActivity recargas = principal("demo", "demo123", "1500.00");
		shadowOf(recargas).clickMenuItem(R.id.item_reset_nip);
		ResetNIP reset = siguiente(ResetNIP.class);
		((EditText) reset.findViewById(R.id.edit_resetnip_password)).setText(password);
		((EditText) reset.findViewById(R.id.edit_resetnip_newnip)).setText(nip);
		((EditText) reset.findViewById(R.id.edit_resetnip_newnip_confirm)).setText(confirmacion);
		// The handler is called directly with a null View instead of a button tap; respuesta then
		// waits for the reply dialog.
		reset.setNip(null);
		respuesta();
		return reset;
	}

	@Test
	public void cambioDeNipConLaContrasenaCorrecta() throws Exception {
		cambioDeNip("demo123", "5678", "5678");
		assertEquals("El NIP se cambió con éxito", ultimoDialogo());
		assertEquals("5678", new Util(RuntimeEnvironment.getApplication()).getPreference("nip"));

		// A new RecargasActivity reads the changed preference, so the old "1234" is now refused.
		RecargasActivity recargas = Robolectric.buildActivity(RecargasActivity.class).setup().get();
		tecleaNip(pideNip(recargas, "10"), "1234");
		assertEquals("El NIP que introdujo es incorrecto", ultimoDialogo());
	}

	@Test
	public void cambioDeNipRechazado() throws Exception {
		String[][] casos = { { "demo123", "5678", "5679", "El NIP no coincide con su confirmación" },
				{ "demo123", "567", "567", "El NIP debe de ser de 4 dígitos" },
				{ "otra", "5678", "5678", "La contraseña no es válida" } };
		for (String[] c : casos) {
			cambioDeNip(c[0], c[1], c[2]);
			assertEquals(c[3], ultimoDialogo());
			// Each case calls sesion again, which resets the NIP to "1234", so every rejection is
			// checked on its own for leaving the NIP untouched.
			assertEquals("1234", new Util(RuntimeEnvironment.getApplication()).getPreference("nip"));
		}
	}

	@Test
	public void cerrarSesionVuelveAlLogin() throws Exception {
		RecargasActivity recargas = principal("demo", "demo123", "1500.00");
		shadowOf(recargas).clickMenuItem(R.id.cerrar_sesion);
		toca(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// Logging out sets login to "0" and clears the NIP to an empty string, which is distinct
		// from the "N/A" of a preference that was never saved.
		assertEquals("0", new Util(RuntimeEnvironment.getApplication()).getPreference("login"));
		assertEquals("", new Util(RuntimeEnvironment.getApplication()).getPreference("nip"));
		siguiente(LoginActivity.class);

		// With login at "0", launching RecargasActivity again finishes it and opens the login
		// screen, as happens with no session.
		assertTrue(Robolectric.buildActivity(RecargasActivity.class).setup().get().isFinishing());
		siguiente(LoginActivity.class);
	}
}
