/*
 * Checks Util's rules directly with the Robolectric application context: the "N/A" default for
 * unsaved preferences, a non-empty amount list for every carrier in companias_array, and null from
 * parseXML for input that is not XML.
 */
package com.telrilix.telrilix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrilix.telrilix2.R;
import com.telrilix.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Las reglas de Util en que descansan los trabajos. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private final Util util = new Util(RuntimeEnvironment.getApplication());

	@Test
	public void preferenciaSinGuardarEsNA() {
		assertEquals("N/A", util.getPreference("nip"));
		// An empty string is stored as a real value and returned as-is, so it stays distinct from
		// "N/A".
		util.addPreference("nip", "");
		assertEquals("", util.getPreference("nip"));
	}

	@Test
	public void cadaCompaniaDelSpinnerTieneSusMontos() {
		// Looping over the resource array catches any spinner carrier name that
		// getMontosByCompania does not recognize, since such a name would get an empty array.
		for (String compania : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.companias_array))
			assertTrue(compania, util.getMontosByCompania(compania).length > 0);
		assertArrayEquals(new String[] { "30", "50", "100", "200", "500" }, util.getMontosByCompania("Nextel"));
	}

	@Test
	public void parseXMLDevuelveNullSiNoEsXML() {
		assertNull(util.parseXML("nada"));
		assertEquals("1500.00", util.parseXML("<saldo><global>1500.00</global></saldo>").getElementsByTagName("global").item(0).getTextContent());
	}
}
