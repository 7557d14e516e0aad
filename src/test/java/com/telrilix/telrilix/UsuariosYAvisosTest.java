/*
 * Tests the two forms reached from the main menu. desdeElMenu logs in as "demo", opens
 * RecargasActivity and picks a menu item. envia fills the fields in id order, submits the form and
 * returns the title of the reply dialog. The shared test server is then queried directly to
 * confirm the new user can log in and the notice arrived with the logged-in user attached.
 */
package com.telrilix.telrilix;

import static com.telrilix.telrilix.Escenario.respuesta;
import static com.telrilix.telrilix.Escenario.siguiente;
import static com.telrilix.telrilix.Escenario.toca;
import static com.telrilix.telrilix.Escenario.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.telrilix.telrilix2.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servidor.Servidor;

/** Alta de subusuario y aviso de depósito, desde el menú de la pantalla principal. */
@RunWith(RobolectricTestRunner.class)
public class UsuariosYAvisosTest {

	private static <T extends android.app.Activity> T desdeElMenu(int item, Class<T> clase) throws Exception {
		Escenario.sesion("demo", "demo123", "1234");
		// Each call builds a new RecargasActivity, so a loop can open the menu several times.
		shadowOf(Robolectric.buildActivity(RecargasActivity.class).setup().get()).clickMenuItem(item);
		return siguiente(clase);
	}

	/** Llena los campos de la pantalla, la envía y devuelve el título de la respuesta. */
	private static String envia(android.app.Activity pantalla, int[] ids, String... valores) throws InterruptedException {
		// ids and valores are paired by index. Only ids.length values are used, so the expected
		// message at c[4] is ignored when the whole case array is passed.
		for (int i = 0; i < ids.length; i++)
			((EditText) pantalla.findViewById(ids[i])).setText(valores[i]);
		// Creating a user goes through its button, while the notice calls sendNotification
		// directly with a null View.
		if (pantalla instanceof CreateUserActivity)
			toca(pantalla.findViewById(R.id.btnCreateUser));
		else
			((NotificationActivity) pantalla).sendNotification(null);
		return respuesta();
	}

	private static final int[] USUARIO = { R.id.edit_user_name, R.id.edit_user_username, R.id.edit_user_password };
	private static final int[] AVISO = { R.id.edit_notif_name, R.id.edit_notif_date, R.id.edit_notif_time, R.id.edit_notif_monto };

	@Test
	public void creaUnSubusuarioQuePuedeEntrar() throws Exception {
		CreateUserActivity alta = desdeElMenu(R.id.item_menu_createuser, CreateUserActivity.class);
		assertEquals("Usuario creado", envia(alta, USUARIO, "Juan Pérez", "juanp", "clave9"));
		// The server itself is asked whether juanp/clave9 now log in, and the answer is expected
		// as the string "true".
		assertEquals("true", Escenario.servidor().chkPassword("juanp", "clave9"));
	}

	@Test
	public void mandaElAvisoDeDeposito() throws Exception {
		NotificationActivity aviso = desdeElMenu(R.id.item_menu_notification, NotificationActivity.class);
		assertEquals("Notificación enviada", envia(aviso, AVISO, "Ana López", "15/12/2026", "10:30", "2500.50"));
		assertEquals("Aviso recibido, su depósito será verificado", ultimoDialogo());
		Servidor servidor = Escenario.servidor();
		// The last received notice is read because earlier tests in the same JVM may have added
		// others to the shared server.
		Map<String, String> recibido = servidor.avisos.get(servidor.avisos.size() - 1);
		assertEquals("demo", recibido.get("user"));
		assertEquals("Ana López", recibido.get("name"));
		assertEquals("2500.50", recibido.get("monto"));
	}

	@Test
	public void elServidorRechazaUsuarioRepetidoYAvisoInvalido() throws Exception {
		CreateUserActivity alta = desdeElMenu(R.id.item_menu_createuser, CreateUserActivity.class);
		// The username "recargas" already exists on the server, so it is refused.
		assertEquals("Error al crear usuario", envia(alta, USUARIO, "Otro", "recargas", "x"));
		assertEquals("El usuario recargas ya existe", ultimoDialogo());

		String[][] casos = { { "Ana", "15/12/2026", "10:30", "mil", "El monto no es un número" },
				{ "", "15/12/2026", "10:30", "100", "Falta el dato name" } };
		for (String[] c : casos) {
			NotificationActivity aviso = desdeElMenu(R.id.item_menu_notification, NotificationActivity.class);
			assertEquals("Notificación rechazada", envia(aviso, AVISO, c));
			assertEquals(c[4], ultimoDialogo());
		}
	}
}
