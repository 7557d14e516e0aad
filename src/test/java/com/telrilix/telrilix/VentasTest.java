/*
 * Tests the daily sales screen. The first test places recharges, opens Ventas from the menu, and
 * checks row order, colors, icons, totals, refresh, the date filter and Home. The second checks
 * the guard when balances have not loaded. The third feeds XML straight to the task's fillList to
 * check the spent total and the empty-day row.
 */
package com.telrilix.telrilix;

import static com.telrilix.telrilix.Escenario.espera;
import static com.telrilix.telrilix.Escenario.siguiente;
import static com.telrilix.telrilix.Escenario.toca;
import static com.telrilix.telrilix.Escenario.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrilix.telrilix2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

/** El listado de ventas del día. */
@RunWith(RobolectricTestRunner.class)
public class VentasTest {

	private static ListView lista(Ventas ventas) throws InterruptedException {
		ListView lista = (ListView) ventas.findViewById(android.R.id.list);
		// A non-null adapter is taken as the sign that the sales list has been filled.
		espera(() -> lista.getAdapter() != null);
		return lista;
	}

	private static String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	@Test
	public void ventasDelDiaConSuTotalFiltroYRegreso() throws Exception {
		Servidor servidor = Escenario.servidor();
		servidor.hazRecarga("ventas", "clave02", "Telcel", "5511111111", "100");
		servidor.hazRecarga("ventas", "clave02", "Movistar", "5522222222", "50");
		// The 5000 recharge exceeds the balance and fails, so only 100 + 50 = 150 is spent and the
		// balance settles at 1350.00.
		servidor.hazRecarga("ventas", "clave02", "Nextel", "5533333333", "5000");
		Escenario.sesion("ventas", "clave02", "1234");
		RecargasActivity recargas = Robolectric.buildActivity(RecargasActivity.class).setup().get();
		espera(() -> recargas.saldo.equals("1350.00"));
		shadowOf(recargas).clickMenuItem(R.id.act_ventas);

		Ventas ventas = siguiente(Ventas.class);
		assertEquals("Día: " + new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()), ventas.getTitle());
		ListView lista = lista(ventas);
		assertEquals(3, lista.getAdapter().getCount());
		// The newest sale comes first: row 0 is the failed Nextel recharge and row 2 the first
		// Telcel one.
		View fracaso = lista.getAdapter().getView(0, null, lista);
		assertTrue(texto(fracaso, R.id.title).startsWith("5533333333"));
		assertEquals("FRACASO", texto(fracaso, R.id.label_result));
		assertEquals(Color.RED, ((TextView) fracaso.findViewById(R.id.label_result)).getCurrentTextColor());
		assertEquals(R.drawable.nextel, shadowOf(((ImageView) fracaso.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());
		assertTrue(texto(lista.getAdapter().getView(2, null, lista), R.id.title).startsWith("5511111111"));
		assertEquals("Saldo Gastado: $ 150.00 | Saldo Restante: $ 1350.00", texto(ventas.getWindow().getDecorView(), R.id.view_saldos));

		// Tapping a row shows that sale's server comment, here the insufficient-balance reason.
		lista.performItemClick(fracaso, 0, 0);
		assertEquals("Saldo insuficiente para esta recarga", ultimoDialogo());

		servidor.hazRecarga("ventas", "clave02", "Iusa/Unefon", "5544444444", "20");
		shadowOf(ventas).clickMenuItem(R.id.action_update_ventas);
		// A sale placed after the screen opened appears only after the refresh item reloads the
		// list, which takes the count from 3 to 4.
		espera(() -> lista.getAdapter().getCount() == 4);

		shadowOf(ventas).clickMenuItem(R.id.action_filter);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Idling first lets the fragment transaction run, so the DialogFragment tagged
		// "datePicker" and its dialog exist.
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) ventas.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
		Calendar ayer = Calendar.getInstance();
		ayer.add(Calendar.DAY_OF_MONTH, -1);
		picker.updateDate(ayer.get(Calendar.YEAR), ayer.get(Calendar.MONTH), ayer.get(Calendar.DAY_OF_MONTH));
		toca(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
		// Picking a date finishes this screen and opens a new Ventas for that day, titled with the
		// date in dd/MM/yyyy.
		assertTrue(ventas.isFinishing());
		Ventas otroDia = siguiente(Ventas.class);
		assertEquals("Día: " + new SimpleDateFormat("dd/MM/yyyy").format(ayer.getTime()), otroDia.getTitle());
		ListView vacia = lista(otroDia);
		// A day with no sales gets a single plain TextView row in place of sale rows.
		assertEquals("No hay ventas en este día", ((TextView) vacia.getAdapter().getView(0, null, vacia)).getText().toString());

		shadowOf(otroDia).clickMenuItem(android.R.id.home);
		siguiente(RecargasActivity.class);
	}

	@Test
	public void ventasAntesDelSaldoAvisa() throws Exception {
		// The session has a wrong password, so once loading ends the sales item must show the wait
		// toast rather than open Ventas.
		Escenario.sesion("ventas", "otra", "1234");
		RecargasActivity recargas = Robolectric.buildActivity(RecargasActivity.class).setup().get();
		espera(() -> recargas.isSaldosLoaded);
		shadowOf(recargas).clickMenuItem(R.id.act_ventas);
		assertEquals("Espere a que carguen los saldos para visualizar las ventas...", ShadowToast.getTextOfLatestToast());
	}

	/** Solo suman las filas con "OK" o "00" en el comentario o con autorización; un día sin ventas da la fila vacía. */
	@Test
	public void saldoGastadoYDiaVacio() throws Exception {
		Escenario.sesion("ventas", "clave02", "1234");
		Ventas ventas = Robolectric.buildActivity(Ventas.class, new android.content.Intent().putExtra("saldo", "10.0")).setup().get();
		lista(ventas);
		// The task is built by hand with the activity, a progress dialog and the remaining text "$
		// 10.00", so fillList can be fed XML without the network.
		com.telrilix.ws.Ventas tarea = new com.telrilix.ws.Ventas(ventas, ventas, new ProgressDialog(ventas), "$ 10.00");
		String fila = "<tr><id>%d</id><date>d</date><amount>%d</amount><cia>Telcel</cia><cel>5500000000</cel><res>%s</res><comments>%s</comments><aut>%s</aut></tr>";
		// Worked numbers: rows 1 and 2 count for their "OK" and "00" comments, and row 3 for
		// authorization 777. Row 4 has neither and aut "0", so 20 + 30 + 50 = 100 is spent.
		tarea.fillList("<root>" + String.format(fila, 1, 20, "EXITO", "Transacción OK", "0")
				+ String.format(fila, 2, 30, "EXITO", "Código 00", "0") + String.format(fila, 3, 50, "EXITO", "Aplicada", "777")
				+ String.format(fila, 4, 40, "FRACASO", "Sin saldo", "0") + "</root>");
		assertEquals("Saldo Gastado: $ 100.00 | Saldo Restante: $ 10.00", texto(ventas.getWindow().getDecorView(), R.id.view_saldos));

		// An empty root gives the single empty-day row and resets the spent total to 0.00.
		tarea.fillList("<root></root>");
		ListView lista = lista(ventas);
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("No hay ventas en este día", ((TextView) lista.getAdapter().getView(0, null, lista)).getText().toString());
		assertEquals("Saldo Gastado: $ 0.00 | Saldo Restante: $ 10.00", texto(ventas.getWindow().getDecorView(), R.id.view_saldos));
	}
}
