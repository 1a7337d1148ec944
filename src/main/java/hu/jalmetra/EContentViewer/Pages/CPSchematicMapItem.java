/*
 * Resolves which schematic map to show for a content and marks that content on it. The static
 * helper runs before the superclass constructor because the map content id must be passed to
 * super. It reads the base content's schematic map link and returns the link's content id. The
 * constructor then keeps the base id. When the device-ready script is rendered, the map page's own
 * script is produced first, then setContentPart is called for the same part with a markMapItem
 * call on the base id.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.SchematicMapLinksDAO;

/**
 * Shows where a content lies on its schematic map: built on the base content id, it renders the
 * map content named by the base content's schematic map link (with the map's zoom and area
 * scripts) and marks the map areas that link to the base content with the class "selected".
 */
public class CPSchematicMapItem extends CPSchematicMap {

	private static final String TAG = "CPSchematicMapItem";

	/**
	 * Id of the content being located on the map, not of the map being rendered; used only by the
	 * device-ready script.
	 */
	private int mBaseContentId;

	public CPSchematicMapItem(int baseContentId, String lang) {
		// The map id has to be computed in a static method because no instance field can be used
		// before super returns.
		super(mapContentIdOf(baseContentId, lang), lang);
		mBaseContentId = baseContentId;
	}

	/**
	 * The map content of the base content's schematic map link; the base id itself when it has no
	 * link.
	 */
	private static int mapContentIdOf(int baseContentId, String lang) {
		// Uses the same fallback language as the page when lang is null, so the base row is read
		// in the language the page will render.
		if (lang == null)
			lang = ApplicationContext.getContentLang();
		Content base = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(baseContentId, lang);
		// A missing base row or a link id of 0 keeps the base content itself as the page, so the
		// page still renders something.
		if (base == null || base.getSchematic_map_link_id() == 0)
			return baseContentId;
		SchematicMapLinks link = SchematicMapLinksDAO.getInstance(ApplicationContext.getAppContext())
				.selectById(base.getSchematic_map_link_id());
		Log.d(TAG, "base " + baseContentId + " link " + base.getSchematic_map_link_id() + " -> " + (link != null ? link.getContentId() : 0));
		// A link id with no stored link row falls back to the base id as well; for example, base
		// 10 with link 5 whose content is 40 renders content 40.
		return link != null ? link.getContentId() : baseContentId;
	}

	@Override
	protected void renderDeviceReadyScript() {
		super.renderDeviceReadyScript();
		// %d takes the int base id, so the script gets a bare number such as markMapItem(10);.
		setContentPart(Enums.PagePartName.ptnDeviceReadyScript,
				String.format("markMapItem(%d);", mBaseContentId));
	}
}
