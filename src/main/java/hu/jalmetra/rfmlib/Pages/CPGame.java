/*
 * Renders the detail page for one game. The constructor loads the game by id and language and
 * publishes it as the selected game in MyApplicationContext. It then replaces the page content
 * with the language's shared game page template. renderBody gives the favourite and rating buttons
 * ids, then fills the template's placeholders through buildGameHtml. The markup it produces
 * depends on whether the game is installed and whether saved states exist. Both the game and the
 * template are set in the constructor, so renderBody relies on that having run.
 */
package hu.jalmetra.rfmlib.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;

import java.io.File;
import java.util.List;

public class CPGame extends CPContent {

    /**
     * Class names in active (_aktiv) and inactive form; renderBody matches the inactive prefixes
     * to attach the fav and rate ids.
     */
    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";

    /**
     * Null when the DAO finds no game for the id and language; buildGameHtml then yields an empty
     * string.
     */
    private Game game;

    public CPGame(int contentId, String lang) {
        super(contentId, lang);

        game = GameDAO.getInstance(getContext()).selectByIdAndLang(contentId, lang);
        MyApplicationContext.setSelectedGame(game);

        // The content shown comes from the game page template, not from contentId, which here only
        // selects the game.
        setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext.getGamePage(lang), lang));
    }

    /**
     * Expects a non-null game. A placeholder absent from the template is ignored, and any
     * placeholder this method does not reach stays in the HTML as a comment.
     */
    private String buildGame(String gameHtml) {
        // Image path is games dir, separator, id and ".png"; for example, id 5 gives
        // "<gamesDir>/5.png".
        gameHtml = gameHtml.replace("<!-- PH_GAME_IMAGE_PH -->", "<img src=\"" + MyApplicationContext.getGamesDir() + File.separator + game.getId() + ".png" + "\" alt=\"\" />");
        gameHtml = gameHtml.replace("<!-- PH_GAME_TITLE_PH -->", game.getName());
        gameHtml = gameHtml.replace("<!-- PH_GAME_LONG_DESC_PH -->", game.getLongDescription());
        gameHtml = gameHtml.replace("<!-- PH_BUTTONS_HELP_GPX_PH -->", "<a><div class=\"help basic text button\"><div class=\"label\"></div></div></a>");

        // The installed branch needs both an existing game on the device and a non-null level
        // list; otherwise only the download button is inserted.
        if (ApplicationContext.isGameExists(game.getId()) && game.getLevels() != null) {
            //If new version of the game exists
            if (game.hasUpdate()) {
                gameHtml = gameHtml.replace("<!-- PH_BLOCK_UPDATE_PH -->", "<div class=\"update simple white text block\"><a onClick=\"updateGame('" + game.getId() + "')\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div><div class=\"divider\"></div>");
            }

            gameHtml = gameHtml.replace("<!-- PH_BUTTONS_GAME_DELETE_PH -->", "<a onClick=\"deleteGame('" + game.getId() + "')\"><div class=\"basic text delete button\"><div class=\"label\"></div></div></a>");
            List<GameState> states = GameUtil.getInstance().getStatesOfGame(game.getId());

            List<GameLevel> levels = game.getLevels();

            //There is not any saved state of the game
            if (states == null || states.isEmpty()) {
                StringBuilder difficultyItems = new StringBuilder();
                for (int i = 0; i < levels.size(); i++) {
                    difficultyItems.append("<li class=\"difficulty item\"><h1 class=\"title\">" + levels.get(i).getName() + "</h1><div class=\"action\"><a onClick=\"launchGame(" + game.getId() + "," + levels.get(i).getId() + ")\"><div class=\"start-difficulty basic text button\"><div class=\"label\"></div></div></a></div></li>");
                }

                gameHtml = gameHtml.replace("<!-- PH_DIFFICULTY_ITEM_PH -->", difficultyItems.toString());
            }
            //State of the game exists
            else {
                // With saved states, a new-game button is added and only the level matching the
                // first state's level id is shown, marked as continue. If no level matches, the
                // difficulty placeholder stays untouched.
                gameHtml = gameHtml.replace("<!-- PH_BUTTONS_NEW_GAME_PH -->", "<a onClick=\"newGame(" + game.getId() + ")\"><div class=\"new-game basic text button\"><div class=\"label\"></div></div></a>");
                for (GameLevel level : levels) {
                    if (level.getId() == states.get(0).getGameLevelId()){
                        gameHtml = gameHtml.replace("<!-- PH_DIFFICULTY_ITEM_PH -->", "<li class=\"difficulty item\"><h1 class=\"title\">" + level.getName() + "</h1><div class=\"action\"><a onClick=\"launchGame(" + game.getId() + "," + level.getId() + ")\"><div class=\"start-difficulty basic text button continue\"><div class=\"label\"></div></div></a></div></li>");
                        break;
                    }
                }
            }

            // The score board is opened with the level currently selected in MyApplicationContext,
            // not the level of the saved state.
            gameHtml = gameHtml.replace("<!-- PH_BUTTONS_HIGHSCORE_PH -->", "<a onCLick=\"showScoreBoard(" + game.getId() + "," + MyApplicationContext.getSelectedGameLevel() + ")\"><div class=\"highscores basic text button\"><div class=\"label\"></div></div></a>");


        }
        else {
            gameHtml = gameHtml.replace("<!-- PH_BUTTONS_GAME_DOWNLOAD_PH -->", "<a onClick=\"downloadGame(" + game.getId() + ")\"><div class=\"basic text download button\"><div class=\"label\"></div></div></a>");
        }

        return gameHtml;
    }

    protected String buildGameHtml(String gameHtml) {
        if (game == null) return "";

        return buildGame(gameHtml);
    }


    @Override
    protected void renderBody() {
        String s = "";
        if(getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())){

            // Each match of the class prefix gets an id inserted before it, so an _aktiv class is
            // tagged too: class="kedvencek-gomb_aktiv" becomes id="fav"
            // class="kedvencek-gomb_aktiv".
            s = getContent().getContent_start()
                    .replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb")
                    .replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");

            // With a null game this yields "", so the body ends up holding only the content's end
            // part.
            s = buildGameHtml(s);

            s = s.concat(getContent().getContent_end());
        }

        setContentPart(Enums.PagePartName.ptnBody, s);

    }
}
