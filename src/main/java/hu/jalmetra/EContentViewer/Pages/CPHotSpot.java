/*
 * Hot spot page; it passes the id and language to ContentPage and overrides nothing.
 */
package hu.jalmetra.EContentViewer.Pages;

/**
 * Hot spot of a schematic map (content type 8); the host steps to the neighbouring hot spots through SharedContext "schematicMapId".
 */
public class CPHotSpot extends ContentPage {

	public CPHotSpot(int id, String lang) {
		super(id, lang);
	}
}
