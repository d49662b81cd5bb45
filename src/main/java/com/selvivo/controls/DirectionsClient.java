/*
 * Asks the directions service for an XML route between two points and reads duration and distance
 * numbers from the parsed document. fetchDirections performs a synchronous HTTP request and DOM
 * parse, so callers must run it off the main thread, and it returns null on any failure.
 * getDurationValue and getDistanceValue take that document, treat null or a missing element as 0,
 * and otherwise parse the value child of the last matching element as an int.
 */
package com.selvivo.controls;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DirectionsClient {

    // get trip details, distance and duration
    @SuppressWarnings("unused")
    public Document fetchDirections(LatLng start, LatLng end, String mode) {
        Document doc;
        // The directions host comes from the google.maps system property, with a built-in default;
        // origin and destination are written as lat,lng pairs, e.g. origin=24.7,46.6.
        String urlString = System.getProperty("google.maps", "http://maps.googleapis.com") + "/maps/api/directions/xml?"
                + "origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&mode=driving";

        Log.e("GoogleMapsDirection", urlString);
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(urlString);
            HttpResponse response = httpClient.execute(httpPost, localContext);
            InputStream in = response.getEntity().getContent();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Forbids DOCTYPE declarations in the reply; a parser that rejects the feature
                // throws ParserConfigurationException, which is ignored so parsing still goes
                // ahead.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser does not support this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(in);
        } catch (Exception e) {
            // Any network, I/O or parse failure is printed and turned into a null document, which
            // the getters below map to 0.
            e.printStackTrace();
            return null;
        }
        return doc;
    }

    /**
     * Reads the last duration element in document order and returns its value child as an int,
     * e.g. <duration><value>540</value><text>9 mins</text></duration> gives 540.
     */
    public int getDurationValue(Document doc) {
        // No answer or no route: nothing to measure.
        if (doc == null || doc.getElementsByTagName("duration").getLength() == 0)
            return 0;
        NodeList nl1 = doc.getElementsByTagName("duration");
        // Taking the last match rather than the first picks the final duration in the document
        // when several are present.
        Node node1 = nl1.item(nl1.getLength() - 1);
        NodeList nl2 = node1.getChildNodes();
        // The child is found by name because the child list can also hold whitespace text nodes,
        // so value has no fixed index.
        Node node2 = nl2.item(indexOfChildNamed(nl2, "value"));
        Log.i("DurationValue", node2.getTextContent());
        return Integer.parseInt(node2.getTextContent());
    }

    /**
     * Same lookup as getDurationValue applied to distance elements, e.g. a value child of 4200
     * returns 4200.
     */
    public int getDistanceValue(Document doc) {
        // No answer or no route: nothing to measure.
        if (doc == null || doc.getElementsByTagName("distance").getLength() == 0)
            return 0;
        NodeList nl1 = doc.getElementsByTagName("distance");
        Node node1 = nl1.item(nl1.getLength() - 1);
        NodeList nl2 = node1.getChildNodes();
        Node node2 = nl2.item(indexOfChildNamed(nl2, "value"));
        Log.i("DistanceValue", node2.getTextContent());
        return Integer.parseInt(node2.getTextContent());
    }

    /**
     * Returns the index of the first child whose node name equals name, or -1 when none does; e.g.
     * children [#text, value, #text, text] give 1.
     */
    private int indexOfChildNamed(NodeList list, String name) {
        for (int i = 0; i < list.getLength(); i++)
            if (list.item(i).getNodeName().equals(name))
                return i;
        return -1;
    }

}
