/*
 * Checks how KMLParser reads a KML document and how the KML legend adapter binds and saves its
 * rows, under Robolectric. The first test feeds an inline document through a namespace-aware SAX
 * reader with KMLParser as the content handler. It then reads back the first placemark and every
 * collected style as strings. The second test builds legend rows through getView and checks which
 * default shared-preferences key a checkbox click writes.
 */
package com.fenrero.pfclient.module.map;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.ui.fragment.KMLMapLegendListAdapter;
import com.fenrero.pfclient.util.KMLMapPlacemark;
import com.fenrero.pfclient.util.KMLMapStyle;
import com.fenrero.pfclient.util.KMLParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class KmlRulesTest {

    /** Styles and a StyleMap at document level, before the placemark; a folder name after it. */
    @Test
    public void documentLevelStylesStayOffThePlacemarks() throws Exception {
        // Style a and the StyleMap sit at document level. The folder's name and style b come after
        // the placemark, so they must neither rename nor restyle it.
        String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Doc</name>"
                + "<Style id=\"a\"><LineStyle><color>ff00ff00</color><width>2.5</width></LineStyle></Style>"
                + "<StyleMap id=\"m\"><Pair><key>normal</key><styleUrl>#a</styleUrl></Pair></StyleMap><Folder>"
                + "<Placemark><name>P</name><styleUrl>#a</styleUrl><LineString><coordinates>1,2,0\n3,4,0</coordinates></LineString></Placemark>"
                + "<name>Folder</name><Style id=\"b\"><LineStyle><color>ffff0000</color></LineStyle></Style></Folder></Document></kml>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Without namespace awareness SAX may pass an empty localName to the handler, so element
        // matching on local names needs this.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        KMLParser parser = new KMLParser();
        reader.setContentHandler(parser);
        reader.parse(new InputSource(new StringReader(kml)));

        KMLMapPlacemark p = parser.getPlacemarks().get(0);
        // The placemark keeps its own name P and its style id without the leading '#'. It has no
        // colour of its own. Each lon,lat,alt tuple becomes a lat/lng with the first two swapped:
        // 1,2,0 gives (2.0,1.0).
        assertEquals("P a null [lat/lng: (2.0,1.0), lat/lng: (4.0,3.0)]",
                p.getName() + " " + p.getStyle() + " " + p.getColour() + " " + p.getCoordinates());
        StringBuilder styles = new StringBuilder();
        for (KMLMapStyle s : parser.getStyles()) {
            styles.append(s.getId()).append(' ').append(s.getColour()).append(' ').append(s.getWidth()).append('|');
        }
        // Only Style elements are listed; StyleMap m is not. KML writes colours as aabbggrr, so
        // ffff0000 comes out as ARGB #ff0000ff, while ff00ff00 reads the same either way. Width
        // 2.5 comes out as 3, and a missing width as 0.
        assertEquals("a #ff00ff00 3|b #ff0000ff 0|", styles.toString());
    }

    @Test
    public void aRecycledLegendRowShowsAndWritesItsOwnRoute() {
        Context c = RuntimeEnvironment.getApplication();
        KMLMapLegendListAdapter adapter = new KMLMapLegendListAdapter(c, new ArrayList<KMLMapPlacemark>(Arrays.asList(
                new KMLMapPlacemark("A", "#ffff0000"), new KMLMapPlacemark("B", "#ff0000ff"))));
        ListView parent = new ListView(c);
        // The row made for position 0 is handed back as convertView for position 1, as a ListView
        // recycles rows. The row must therefore be rebound to B rather than keep A.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals("B", ((TextView) row.findViewById(R.id.kml_label)).getText().toString());
        ((CheckBox) row.findViewById(R.id.kml_checkbox)).performClick();
        // The click stores false under the placemark's name. A still reads as unset or true, so
        // the recycled row did not write for the route it first showed.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(c).getBoolean("B", true));
        assertEquals(true, PreferenceManager.getDefaultSharedPreferences(c).getBoolean("A", true));
    }
}
