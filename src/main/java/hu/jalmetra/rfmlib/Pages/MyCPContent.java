/*
 * Renders the body of a single content page from its start markup by adjusting button classes. It
 * tags two buttons with the ids fav and rate, adds the _aktiv suffix where MyPreferences records
 * this page id, and clears the play class when the content has no audio. When the start markup is
 * null, no body part is set.
 */
package hu.jalmetra.rfmlib.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.rfmlib.MyPreferences;

public class MyCPContent extends CPContent {

    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";

    public MyCPContent(int id, String lang) {
        super(id, lang);
    }


    @Override
    protected void renderBody() {
        String content;
        content = getContent().getContent_start();

        if (content != null) {
            // Pages whose markup holds a map link keep the photo button inactive; only the
            // favourite button is tagged with id "fav".
            if (!content.contains("https://goo.gl/maps"))
                content = content.replace("class=\"fotok-gomb", "class=\"fotok-gomb_aktiv");
            content = content.replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb");
            content = content.replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");
            // Runs after the id tagging, and String.replace changes every occurrence, so the added
            // ids are kept and every kedvencek-gomb class becomes kedvencek-gomb_aktiv.
            if (MyPreferences.isFavouritePage(context, id)) {
                    content = content.replace("kedvencek-gomb", "kedvencek-gomb_aktiv");
            }
            if (MyPreferences.isRatedPage(context, id)) {
                    content = content.replace("ertekeles-gomb", "ertekeles-gomb_aktiv");
            }

            // An audio id of zero or less counts as no audio.
            if (getContent().getAudioId() <= 0)
                content = content.replace("class=\"play\"", "class=\"\"");

            setContentPart(Enums.PagePartName.ptnBody, content);
        }
    }
}
