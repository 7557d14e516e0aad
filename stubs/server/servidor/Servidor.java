// Stand-in for the company's server, which can't be had here: one small program on the JDK's
// com.sun.net.httpserver, in memory, seeded from a users file (usuarios.csv beside it). It serves
// on 127.0.0.1 the SOAP 1.1 service (ChkPassword, GetBalance, HazRecarga), the sales service
// (GetTransactions) and the two HTTP endpoints (create user, deposit notice). See README, "Stand-ins".
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Servidor {

	public static final String NS = "http://ws-namespace.example/";
	public static final String NS_VENTAS = "http://soapns.example/";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

	static class Usuario {
		String password;
		BigDecimal saldo;
	}

	static class Venta {
		int id, monto;
		String usuario, cia, cel, comentario, aut;
		boolean exito;
		LocalDateTime fecha = LocalDateTime.now();
	}

	private final Map<String, Usuario> usuarios = new LinkedHashMap<>();
	private final List<Venta> ventas = new ArrayList<>();
	/** Avisos de depósito recibidos: los revisa una persona, el saldo no cambia. */
	public final List<Map<String, String>> avisos = new ArrayList<>();
	private int folio = 100001;

	public Servidor(Path archivoUsuarios) throws IOException {
		for (String linea : Files.readAllLines(archivoUsuarios, StandardCharsets.UTF_8)) {
			String[] c = linea.split(",");
			if (linea.startsWith("#") || c.length < 3)
				continue;
			alta(c[0].trim(), c[1].trim(), new BigDecimal(c[2].trim()));
		}
	}

	private void alta(String usuario, String password, BigDecimal saldo) {
		Usuario u = new Usuario();
		u.password = password;
		u.saldo = saldo;
		usuarios.put(usuario, u);
	}

	/** Sirve en 127.0.0.1 en ese puerto (0 = uno libre) y devuelve la dirección base. */
	public String inicia(int puerto) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		http.createContext("/servicio.asmx", ex -> soap(ex, NS));
		http.createContext("/ventas.asmx", ex -> soap(ex, NS_VENTAS));
		http.createContext("/createuser", ex -> get(ex, this::creaUsuario));
		http.createContext("/notif", ex -> get(ex, this::notifica));
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Apunta las cuatro direcciones de la app (propiedades del sistema) a este servidor. */
	public void apuntaLaApp(String base) {
		System.setProperty("telrilix.url", base + "/servicio.asmx");
		System.setProperty("telrilix.url.ventas", base + "/ventas.asmx");
		System.setProperty("telrilix.url.createuser", base + "/createuser");
		System.setProperty("telrilix.url.notificaciones", base + "/notif");
	}

	private Usuario valida(String usuario, String password) {
		Usuario u = usuarios.get(usuario);
		return u != null && u.password.equals(password) ? u : null;
	}

	public synchronized String chkPassword(String usuario, String password) {
		return String.valueOf(valida(usuario, password) != null);
	}

	public synchronized String getBalance(String usuario, String password) throws Exception {
		Usuario u = valida(usuario, password);
		if (u == null)
			return "nada";
		Document doc = documento();
		doc.appendChild(doc.createElement("saldo")).appendChild(doc.createElement("global"))
				.setTextContent(u.saldo.setScale(2).toPlainString());
		return texto(doc);
	}

	/** Devuelve exito ("true"/"false") y mensaje; registra la venta, lograda o no. */
	public synchronized Map<String, String> hazRecarga(String usuario, String password, String carrier, String celular, String monto) {
		Map<String, String> r = new LinkedHashMap<>();
		Usuario u = valida(usuario, password);
		if (u == null) {
			r.put("exito", "false");
			r.put("mensaje", "Usuario o contraseña incorrectos");
			return r;
		}
		Venta v = new Venta();
		v.id = ventas.size() + 1;
		v.usuario = usuario;
		v.cia = carrier;
		v.cel = celular;
		v.aut = "0";
		try {
			v.monto = Integer.parseInt(monto);
			if (v.monto <= 0)
				throw new NumberFormatException();
			if (u.saldo.compareTo(BigDecimal.valueOf(v.monto)) < 0) {
				v.comentario = "Saldo insuficiente para esta recarga";
			} else {
				u.saldo = u.saldo.subtract(BigDecimal.valueOf(v.monto));
				v.exito = true;
				v.aut = String.valueOf(folio++);
				v.comentario = "Transacción OK";
			}
		} catch (NumberFormatException e) {
			v.comentario = "Monto inválido";
		}
		ventas.add(v);
		r.put("exito", String.valueOf(v.exito));
		r.put("mensaje", v.exito ? "Recarga de $ " + v.monto + " al " + celular + " aplicada<br/>Folio: " + v.aut : v.comentario);
		return r;
	}

	/** Las ventas del usuario en ese día (dd/MM/yyyy), una <tr> cada una; "nada" si no se identifica. */
	public synchronized String getTransactions(String usuario, String password, String dia) throws Exception {
		if (valida(usuario, password) == null)
			return "nada";
		Document doc = documento();
		Element raiz = (Element) doc.appendChild(doc.createElement("root"));
		for (Venta v : ventas) {
			if (!v.usuario.equals(usuario) || !v.fecha.format(DIA).equals(dia))
				continue;
			Element tr = (Element) raiz.appendChild(doc.createElement("tr"));
			String[][] campos = { { "id", "" + v.id }, { "date", v.fecha.format(FECHA) }, { "amount", "" + v.monto },
					{ "cia", v.cia }, { "cel", v.cel }, { "res", v.exito ? "EXITO" : "FRACASO" },
					{ "comments", v.comentario }, { "aut", v.aut } };
			for (String[] c : campos)
				tr.appendChild(doc.createElement(c[0])).setTextContent(c[1]);
		}
		return texto(doc);
	}

	/** name, username, password y parent; "0|..." si se creó, otro dígito + "|motivo" si no. */
	public synchronized String creaUsuario(Map<String, String> q) {
		String falta = falta(q, "name", "username", "password", "parent");
		if (falta != null)
			return "1|Falta el dato " + falta;
		if (usuarios.containsKey(q.get("username")))
			return "2|El usuario " + q.get("username") + " ya existe";
		if (!usuarios.containsKey(q.get("parent")))
			return "3|El usuario padre no existe";
		alta(q.get("username"), q.get("password"), BigDecimal.ZERO);
		return "0|Se creó el usuario " + q.get("username");
	}

	/** Aviso de depósito: name, date, time, monto y user; se guarda para revisarlo. */
	public synchronized String notifica(Map<String, String> q) {
		String falta = falta(q, "name", "date", "time", "monto", "user");
		if (falta != null)
			return "1|Falta el dato " + falta;
		if (!usuarios.containsKey(q.get("user")))
			return "3|El usuario no existe";
		try {
			new BigDecimal(q.get("monto"));
		} catch (NumberFormatException e) {
			return "2|El monto no es un número";
		}
		avisos.add(q);
		return "0|Aviso recibido, su depósito será verificado";
	}

	private static String falta(Map<String, String> q, String... campos) {
		for (String c : campos)
			if (q.get(c) == null || q.get(c).trim().isEmpty())
				return c;
		return null;
	}

	private void get(HttpExchange ex, Function<Map<String, String>, String> operacion) throws IOException {
		Map<String, String> q = new HashMap<>();
		String consulta = ex.getRequestURI().getRawQuery();
		for (String par : consulta == null ? new String[0] : consulta.split("&")) {
			int i = par.indexOf('=');
			if (i > 0)
				q.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
		}
		responde(ex, 200, "text/plain; charset=utf-8", operacion.apply(q));
	}

	private void soap(HttpExchange ex, String ns) throws IOException {
		int codigo = 200;
		String respuesta;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body = (Element) f.newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS(ENV, "Body").item(0);
			Element metodo = hijos(body).get(0);
			String nombre = metodo.getLocalName();
			String accion = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
			if (!ns.equals(metodo.getNamespaceURI()) || !accion.equals(ns + nombre))
				throw new IllegalArgumentException("Método no servido aquí: " + accion);
			Map<String, String> p = new HashMap<>();
			for (Element e : hijos(metodo))
				if (ns.equals(e.getNamespaceURI()))
					p.put(e.getLocalName(), e.getTextContent());
			Object resultado;
			switch (nombre) {
			case "ChkPassword":
				resultado = chkPassword(p.get("usuario"), p.get("password"));
				break;
			case "GetBalance":
				resultado = getBalance(p.get("user"), p.get("password"));
				break;
			case "HazRecarga":
				resultado = hazRecarga(p.get("usuario"), p.get("password"), p.get("carrier"), p.get("celular"), p.get("monto"));
				break;
			case "GetTransactions":
				resultado = getTransactions(p.get("user"), p.get("password"), p.get("ddMMyyyy"));
				break;
			default:
				throw new IllegalArgumentException("Método desconocido: " + nombre);
			}
			respuesta = sobre(ns, nombre, resultado);
		} catch (Exception e) {
			codigo = 500;
			respuesta = "Falla: " + e;
		}
		responde(ex, codigo, codigo == 200 ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8", respuesta);
	}

	/** El sobre de respuesta: <MetodoResponse><MetodoResult>texto o hijos</MetodoResult></MetodoResponse>. */
	@SuppressWarnings("unchecked")
	private static String sobre(String ns, String metodo, Object resultado) throws Exception {
		Document doc = documento();
		Element body = (Element) doc.appendChild(doc.createElementNS(ENV, "soap:Envelope"))
				.appendChild(doc.createElementNS(ENV, "soap:Body"));
		Element result = (Element) body.appendChild(doc.createElementNS(ns, metodo + "Response"))
				.appendChild(doc.createElementNS(ns, metodo + "Result"));
		if (resultado instanceof Map) {
			for (Map.Entry<String, String> e : ((Map<String, String>) resultado).entrySet())
				result.appendChild(doc.createElementNS(ns, e.getKey())).setTextContent(e.getValue());
		} else {
			result.setTextContent((String) resultado);
		}
		return texto(doc);
	}

	private static List<Element> hijos(Element padre) {
		List<Element> l = new ArrayList<>();
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				l.add((Element) n);
		return l;
	}

	private static Document documento() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	private static String texto(Document doc) throws Exception {
		StringWriter w = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
		return w.toString();
	}

	private static void responde(HttpExchange ex, int codigo, String tipo, String cuerpo) throws IOException {
		byte[] datos = cuerpo.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, datos.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(datos);
		}
	}

	/** java servidor.Servidor [puerto] [archivo de usuarios] */
	public static void main(String[] args) throws IOException {
		Servidor s = new Servidor(Paths.get(args.length > 1 ? args[1] : "stubs/server/usuarios.csv"));
		System.out.println("Servidor de prueba en " + s.inicia(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}
}
