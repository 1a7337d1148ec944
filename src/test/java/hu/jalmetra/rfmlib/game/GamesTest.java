/*
 * Installs a pack for game 7 with one level. Each of its twelve items is tied to one task of a
 * different game type, and the pack is written as two JSON files that GameUtil.processGamePack
 * reads. A test calls play, which opens the game-state list, taps the item's row and builds the
 * screen from the intent the list started. The test then drives the screen's views, evaluates and
 * goes back, and accepts the closing dialog with confirm. savedScore reads the result back from
 * GameUtil's game state. resetSingletons runs both before and after each test.
 */
package hu.jalmetra.rfmlib.game;

import hu.jalmetra.AppRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameItemDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.db.DAO.TaskToItemDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.rfmlib.Activity.GameScoresActivity;
import hu.jalmetra.rfmlib.Activity.GameStatesActivity;
import hu.jalmetra.rfmlib.MyPreferences;
import hu.jalmetra.rfmlib.R;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The game screens, each opened from the game-state list by the intent it builds for an item
 * (the launcher's extras), played by their own views, their result saved into the game state
 * that the list then shows. The game comes from a pack processed by the app's own GameUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
	/**
	 * The game, level and language here must match the ids inside the pack JSON, the intent extras
	 * and the state lookups.
	 */
	private static final int GAME = 7;
	private static final int LEVEL = 10;
	private static final String LANG = "en";

	// item id, task id, game type, task items (JSON)
	private static final Object[][] TASKS = {
		{101, 201, 2, "{\"question\":\"Capital of Hungary?\",\"answer1\":\"Vienna\",\"answer2\":\"Budapest\",\"answer3\":\"Prague\",\"answer4\":\"\",\"answer5\":\"\",\"answer6\":\"\","
				+ "\"is_right_answer1\":\"0\",\"is_right_answer2\":\"1\",\"is_right_answer3\":\"0\",\"is_right_answer4\":\"0\",\"is_right_answer5\":\"0\",\"is_right_answer6\":\"0\"}"},
		{102, 202, 1, "{\"question\":\"Rivers of Hungary?\",\"answer1\":\"Danube\",\"answer2\":\"Seine\",\"answer3\":\"Tisza\",\"answer4\":\"\",\"answer5\":\"\",\"answer6\":\"\","
				+ "\"is_right_answer1\":\"1\",\"is_right_answer2\":\"0\",\"is_right_answer3\":\"1\",\"is_right_answer4\":\"0\",\"is_right_answer5\":\"0\",\"is_right_answer6\":\"0\"}"},
		{103, 203, 12, "{\"text\":\"The castle was built in the 13th century.\",\"is_true\":\"1\"}"},
		{104, 204, 13, "{\"text\":\"Largest lake of Hungary?\",\"answer\":\"Balaton\"}"},
		{105, 205, 11, "{\"question\":\"Oldest first\",\"sort_order_items\":[{\"text\":\"Romanesque\",\"sort_order\":\"1\"},"
				+ "{\"text\":\"Gothic\",\"sort_order\":\"2\"},{\"text\":\"Baroque\",\"sort_order\":\"3\"}]}"},
		{106, 206, 7, "{\"name\":\"Find the towns\",\"x_dimension\":\"4\",\"y_dimension\":\"3\",\"words\":["
				+ "{\"word\":\"EGER\",\"coords\":\"[[0,0],[1,0],[2,0],[3,0]]\"},{\"word\":\"PAKS\",\"coords\":\"[[0,2],[1,2],[2,2],[3,2]]\"}]}"},
		{107, 207, 15, "{\"name\":\"Castle words\",\"answer\":\"TO\",\"answer_col\":\"2\",\"words\":["
				+ "{\"definition\":\"Defensive wall top\",\"answer\":\"wall\",\"start_col\":\"1\",\"start_row\":\"1\"},"
				+ "{\"definition\":\"Stronghold\",\"answer\":\"fort\",\"start_col\":\"0\",\"start_row\":\"2\"}]}"},
		{112, 212, 5, "{\"question\":\"Hungarian for castle\",\"answer\":\"Var\"}"},
		{108, 208, 6, "{\"question\":\"Town of the castle?\",\"answer\":\"EGER\",\"attempt_num\":\"2\"}"},
		{109, 209, 9, "{\"question\":\"What is hidden?\",\"file\":\"a.png\",\"is_rotate\":\"1\",\"is_right\":\"answer2\","
				+ "\"answer1\":\"Gate\",\"answer2\":\"Tower\",\"answer3\":\"Bridge\"}"},
		{110, 210, 3, "{\"x_dimension\":\"2\",\"y_dimension\":\"2\",\"files\":[\"a.png\",\"b.png\"],\"resultFiles\":[\"b.png\"]}"},
		{111, 211, 4, "{\"is_number\":\"1\",\"is_show\":\"1\",\"file\":\"a.png\"}"},
	};

	/**
	 * Holds the list most recently opened by openStates. play taps its rows, and the last test
	 * checks whether it finished.
	 */
	private Activity states;
	/**
	 * Holds the intent that play saw the list start, kept so that receiveResult can answer that
	 * same request.
	 */
	private Intent started;

	@Before
	public void installPack() throws Exception {
		// The reset also runs here, so a test never starts on rows or files left by an earlier
		// class.
		resetSingletons();
		// The spinner task's work runs at once; its end is posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable r) {
				r.run();
			}
		});
		// The game tables must exist before the game row and the pack are inserted.
		DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().createGameTablesIfNeeded();

		Game game = new Game();
		game.setId(GAME);
		game.setName("Castle game");
		game.setLanguage(LANG);
		game.setUpdatedAt("2024-05-04 09:00:00");
		GameDAO.getInstance(ApplicationContext.getAppContext()).insertOrUpdateAll(new ArrayList<Game>(Arrays.asList(game)));

		StringBuilder items = new StringBuilder();
		StringBuilder tasks = new StringBuilder();
		// The item and task entries are built side by side, with a comma placed before every entry
		// but the first.
		for (Object[] t : TASKS) {
			if (items.length() > 0) {
				items.append(',');
				tasks.append(',');
			}
			// Each item's sort_order is its id. Its single game_tasks entry ties it to LEVEL, its
			// task id and its game type.
			items.append("{\"id\":\"" + t[0] + "\",\"sort_order\":\"" + t[0] + "\",\"name\":\"Item " + t[0] + "\",\"type_id\":\"1\",\"short_description\":\"\","
					+ "\"long_description\":\"\",\"long_description_html\":\"\",\"latitude\":\"47.5\",\"longitude\":\"19.0\",\"shape_type\":\"0\",\"gadgets\":[],\"coordinates\":\"[47.5,19.0]\","
					+ "\"params\":\"\",\"image_gallery\":[],\"game_tasks\":[{\"gamelevel_id\":\"" + LEVEL + "\",\"game_task_id\":\"" + t[1] + "\",\"game_type\":\"" + t[2] + "\"}]}");
			// the task folders hold the pictures the image games cut up or show
			File taskDir = new File(ApplicationContext.getGameDir(GAME), "gametask_" + t[1]);
			taskDir.mkdirs();
			// Every task folder gets both pictures as a.png and b.png, whichever game type the
			// task has.
			Files.copy(new File("src/main/res/drawable/bg_game1.png").toPath(), new File(taskDir, "a.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.copy(new File("src/main/res/drawable/bg_game2.png").toPath(), new File(taskDir, "b.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
			// Every task has score 10, so 10 is the full score that the tests expect for a right
			// answer.
			tasks.append("{\"game_task_id\":\"" + t[1] + "\",\"game_type\":\"" + t[2] + "\",\"time\":\"5\",\"score\":\"10\",\"items\":[" + t[3] + "]}");
		}
		File dir = new File(ApplicationContext.getGameDir(GAME));
		dir.mkdirs();
		write(new File(dir, "game_" + GAME + ".json"), "{\"gamelevels\":[{\"id\":\"" + LEVEL + "\",\"sort_order\":\"1\",\"name\":\"Easy\",\"messages\":[]}],"
				+ "\"game_items\":[" + items + "],\"map_file\":\"map.jpg\"}");
		write(new File(dir, "game_" + GAME + "_game_tasks.json"), "[" + tasks + "]");
		// This must run after both files are written, since it reads them into the game tables.
		GameUtil.getInstance().processGamePack(GAME, LANG);
	}

	/** The handler and the DAOs are singletons: each test starts, and leaves, on a fresh install. */
	@After
	public void resetSingletons() throws Exception {
		AppRun.freshInstall();
		ShadowPausedAsyncTask.reset();
	}

	private static void write(File f, String s) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(s);
		w.close();
	}

	/**
	 * Runs everything posted to the main looper, such as AsyncTask results and view callbacks.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the game-state list as the launcher does for a game of several items. */
	private Activity openStates() {
		// The same extras the launcher passes: game, level and language.
		Intent intent = new Intent(ApplicationContext.getAppContext(), GameStatesActivity.class);
		intent.putExtra("game_id", GAME);
		intent.putExtra("level_id", LEVEL);
		intent.putExtra("lang", LANG);
		states = Robolectric.buildActivity(GameStatesActivity.class, intent).setup().get();
		return states;
	}

	/** Taps the item's row in the list and starts the game screen with the intent the list built. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T play(int itemId, Class<T> screen) {
		openStates();
		LinearLayout llItems = (LinearLayout) states.findViewById(R.id.ll_items);
		for (int i = 0; i < llItems.getChildCount(); i++) {
			// Row tags are compared as Integer objects, and only the row tagged with this item id
			// is clicked.
			if (((Integer) itemId).equals(llItems.getChildAt(i).getTag())) llItems.getChildAt(i).performClick();
		}
		// The list starts the game screen for a result. The test checks that the intent names the
		// expected screen and carries the level.
		Intent intent = started = shadowOf(states).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(LEVEL, intent.getIntExtra("level_id", 0));
		T game = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return game;
	}

	/** The board's evaluate/back button, found by its label. */
	private static TextView boardButton(Activity a, int label) {
		ViewGroup rl = (ViewGroup) a.findViewById(R.id.rl_buttons);
		String text = a.getString(label);
		for (int i = 0; i < rl.getChildCount(); i++) {
			View v = rl.getChildAt(i);
			// Only visible direct children of rl_buttons count. A null result means the button is
			// not offered yet, which several tests assert.
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) return (TextView) v;
		}
		return null;
	}

	private static void evaluateAndClose(Activity a) {
		boardButton(a, R.string.evaluate).performClick();
		boardButton(a, R.string.back).performClick();
	}

	/** Confirms the open dialog (completed, time-out or quit) and checks the screen ended with OK. */
	private static void confirm(Activity a) {
		// The dialogs are searched newest first. The first one still showing that has a btnSend
		// button gets its button clicked.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.btnSend) != null) {
				shown.get(i).findViewById(R.id.btnSend).performClick();
				break;
			}
		}
		idle();
		// The confirmed dialog must finish the screen with RESULT_OK, whatever the score was.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	private static int savedScore(int itemId) {
		// The score is read from the state GameUtil keeps for this game and level. An item missing
		// from the completed items fails the test.
		GameState state = GameUtil.getInstance().getStateOfGame(GAME, LEVEL);
		for (GameState.Item item : state.getCompletedItems()) {
			if (item.gameItemId == itemId) return item.score;
		}
		throw new AssertionError("item " + itemId + " not saved");
	}

	private static TextView withText(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		}
		return null;
	}

	@Test
	public void simpleQuizRightAnswerWinsAndTheListShowsIt() {
		QuizGameActivity a = play(101, QuizGameActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_answers);
		assertNull(boardButton(a, R.string.evaluate));
		// Row 1 is answer2, Budapest, the only answer marked right.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("Budapest", ((TextView) row.findViewById(R.id.tv_answer)).getText().toString());
		row.findViewById(R.id.tv_answer).performClick();
		evaluateAndClose(a);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString().contains(a.getString(R.string.congrat)));
		confirm(a);
		assertEquals(10, savedScore(101));

		// the list shows the item done with its score, and the total
		openStates();
		LinearLayout llItems = (LinearLayout) states.findViewById(R.id.ll_items);
		// The list shows one row per item: twelve in all.
		assertEquals(TASKS.length, llItems.getChildCount());
		// Row 0 is item 101, done with 10 points. The rows after it stay open, and the total is
		// the single score.
		assertEquals(states.getString(R.string.game_item_done, 10), ((TextView) llItems.getChildAt(0).findViewById(R.id.tv_state)).getText().toString());
		assertEquals(states.getString(R.string.game_item_open), ((TextView) llItems.getChildAt(1).findViewById(R.id.tv_state)).getText().toString());
		assertEquals(states.getString(R.string.game_total_score, 10), ((TextView) states.findViewById(R.id.tv_total)).getText().toString());
	}

	@Test
	public void simpleQuizWrongAnswerScoresNothing() {
		QuizGameActivity a = play(101, QuizGameActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_answers);
		// Row 2 is Prague, a wrong answer.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_answer).performClick();
		evaluateAndClose(a);
		confirm(a);
		assertEquals(0, savedScore(101));
	}

	@Test
	public void multiQuizNeedsEveryRightAnswer() {
		QuizGameActivity a = play(102, QuizGameActivity.class);
		LinearLayout ll = (LinearLayout) a.findViewById(R.id.ll_answers);
		// The multiple-answer quiz uses the ll_answers rows and hides the list view.
		assertEquals(View.GONE, a.findViewById(R.id.lv_answers).getVisibility());
		// Danube and Tisza are the two right answers. One is chosen by its text and the other by
		// its radio button, so both ways of choosing are covered.
		ll.getChildAt(0).findViewById(R.id.tv_answer).performClick();
		ll.getChildAt(2).findViewById(R.id.rb).performClick();
		evaluateAndClose(a);
		confirm(a);
		assertEquals(10, savedScore(102));

		a = play(102, QuizGameActivity.class);
		ll = (LinearLayout) a.findViewById(R.id.ll_answers);
		// With only Danube chosen, the partial answer scores 0.
		ll.getChildAt(0).findViewById(R.id.tv_answer).performClick();
		evaluateAndClose(a);
		confirm(a);
		assertEquals(0, savedScore(102));
	}

	@Test
	public void yesNoQuiz() {
		YesNoQuizGameActivity a = play(103, YesNoQuizGameActivity.class);
		a.findViewById(R.id.tv_yes).performClick();
		// Answering yes disables the no button.
		assertTrue(!a.findViewById(R.id.tv_no).isEnabled());
		evaluateAndClose(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_result).getVisibility());
		confirm(a);
		assertEquals(10, savedScore(103));

		a = play(103, YesNoQuizGameActivity.class);
		a.findViewById(R.id.tv_no).performClick();
		evaluateAndClose(a);
		confirm(a);
		assertEquals(0, savedScore(103));
	}

	@Test
	public void typeQuizComparesIgnoringCaseAndBlanks() {
		TypeQuizActivity a = play(104, TypeQuizActivity.class);
		EditText et = (EditText) a.findViewById(R.id.et_answer);
		// Input of blanks only does not count as an answer, while " balaton " counts as Balaton,
		// ignoring case and blanks.
		et.setText("   ");
		assertNull(boardButton(a, R.string.evaluate));
		et.setText(" balaton ");
		evaluateAndClose(a);
		confirm(a);
		assertEquals(10, savedScore(104));

		a = play(104, TypeQuizActivity.class);
		((EditText) a.findViewById(R.id.et_answer)).setText("Velence");
		evaluateAndClose(a);
		// After a wrong answer, the solution field shows the right answer.
		assertEquals("Balaton", ((TextView) a.findViewById(R.id.tv_solution)).getText().toString());
		confirm(a);
		assertEquals(0, savedScore(104));
	}

	@Test
	public void orderGameWithWithdraw() {
		OrderGameActivity a = play(105, OrderGameActivity.class);
		LinearLayout items = (LinearLayout) a.findViewById(R.id.ll_items);
		// Tapping Gothic first places it in the first slot.
		withText(items, "Gothic").performClick();
		// taken back: the tile returns and the first place is free again
		a.findViewById(R.id.tv_withdraw).performClick();
		assertEquals(View.VISIBLE, withText(items, "Gothic").getVisibility());
		// With only two of three tiles placed, the evaluate button is not yet offered.
		for (String s : new String[]{"Romanesque", "Gothic"}) withText(items, s).performClick();
		assertNull(boardButton(a, R.string.evaluate));
		withText(items, "Baroque").performClick();
		// Each placed row is labelled with its place number.
		assertEquals("1. Romanesque", ((TextView) ((LinearLayout) a.findViewById(R.id.ll_order)).getChildAt(0)).getText().toString());
		evaluateAndClose(a);
		confirm(a);
		assertEquals(10, savedScore(105));

		a = play(105, OrderGameActivity.class);
		items = (LinearLayout) a.findViewById(R.id.ll_items);
		// Gothic before Romanesque is the wrong order and scores 0.
		for (String s : new String[]{"Gothic", "Romanesque", "Baroque"}) withText(items, s).performClick();
		evaluateAndClose(a);
		confirm(a);
		assertEquals(0, savedScore(105));
	}

	private static TextView cell(Activity a, int x, int y) {
		// ll_grid holds one LinearLayout per row y, each with one cell per column x.
		return (TextView) ((LinearLayout) ((LinearLayout) a.findViewById(R.id.ll_grid)).getChildAt(y)).getChildAt(x);
	}

	@Test
	public void wordSearchSolvedByTappingTheWords() {
		WordSearchGameActivity a = play(106, WordSearchGameActivity.class);
		// EGER lies along row 0, following its coordinates.
		assertEquals("EGER", cell(a, 0, 0).getText().toString() + cell(a, 1, 0).getText() + cell(a, 2, 0).getText() + cell(a, 3, 0).getText());
		// a wrong cell spoils the selection until it is tapped off again
		cell(a, 0, 1).performClick();
		// With the stray cell (0,1) selected, tapping EGER from right to left finds nothing.
		// Tapping (0,1) off then completes it, and the count goes from 0 to 1 of 2.
		for (int x = 3; x >= 0; x--) cell(a, x, 0).performClick();
		assertEquals(a.getString(R.string.game_words_found, 0, 2), ((TextView) a.findViewById(R.id.tv_found)).getText().toString());
		cell(a, 0, 1).performClick();
		assertEquals(a.getString(R.string.game_words_found, 1, 2), ((TextView) a.findViewById(R.id.tv_found)).getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
		// PAKS along row 2 is the last word, and finding it ends the game without an evaluate
		// step.
		for (int x = 0; x < 4; x++) cell(a, x, 2).performClick();
		// solved: the completed dialog comes at once; the score is the share of time left
		confirm(a);
		// The exact score depends on the time used, so only the range from above 8 up to 10 is
		// checked.
		assertTrue(savedScore(106) > 8 && savedScore(106) <= 10);
	}

	@Test
	public void wordSearchQuitScoresNothing() {
		WordSearchGameActivity a = play(106, WordSearchGameActivity.class);
		a.findViewById(R.id.iv_quit).performClick();
		confirm(a);
		assertEquals(0, savedScore(106));
	}

	@Test
	public void crossWordScoresEachRightWord() {
		CrossWordGameActivity a = play(107, CrossWordGameActivity.class);
		// Children 1 and 3 of ll_words are the two words' input fields.
		LinearLayout words = (LinearLayout) a.findViewById(R.id.ll_words);
		((EditText) words.getChildAt(1)).setText("Wall");
		// the grid shows the typed letters; columns 0..4 plus the number cell
		assertEquals("W", ((TextView) ((LinearLayout) ((LinearLayout) a.findViewById(R.id.ll_grid)).getChildAt(0)).getChildAt(2)).getText().toString());
		// The evaluate button stays hidden until both words are filled in.
		assertNull(boardButton(a, R.string.evaluate));
		((EditText) words.getChildAt(3)).setText("FORT");
		evaluateAndClose(a);
		assertEquals(a.getString(R.string.game_solution) + ": TO", ((TextView) a.findViewById(R.id.tv_solution)).getText().toString());
		confirm(a);
		assertEquals(10, savedScore(107));

		a = play(107, CrossWordGameActivity.class);
		words = (LinearLayout) a.findViewById(R.id.ll_words);
		((EditText) words.getChildAt(1)).setText("WALL");
		((EditText) words.getChildAt(3)).setText("FOOT");
		evaluateAndClose(a);
		confirm(a);
		assertEquals(5, savedScore(107));
	}

	private static TextView letter(Activity a, String l) {
		// Each child of ll_abc is a row of letter buttons, and the first match found is returned.
		LinearLayout abc = (LinearLayout) a.findViewById(R.id.ll_abc);
		for (int i = 0; i < abc.getChildCount(); i++) {
			TextView tv = withText((ViewGroup) abc.getChildAt(i), l);
			if (tv != null) return tv;
		}
		return null;
	}

	@Test
	public void letterShuffleSpelledRightOrWrong() {
		// The answer is Var. VAR matches it ignoring case and scores 10. RAV uses the same letters
		// in the wrong order and scores 0.
		for (String word : new String[]{"VAR", "RAV"}) {
			LetterShuffleGameActivity a = play(112, LetterShuffleGameActivity.class);
			ViewGroup letters = (ViewGroup) a.findViewById(R.id.fl_letters);
			for (char c : word.toCharArray()) {
				for (int i = 0; i < letters.getChildCount(); i++) {
					TextView tv = (TextView) letters.getChildAt(i);
					// The first tile with the letter is used, and the loop breaks, so each tap
					// uses up one tile.
					if (tv.getText().toString().equalsIgnoreCase(c + "")) {
						tv.performClick();
						break;
					}
				}
			}
			evaluateAndClose(a);
			confirm(a);
			assertEquals(word.equals("VAR") ? 10 : 0, savedScore(112));
		}
	}

	@Test
	public void hangmanGuessedOrHanged() {
		HangmanGameActivity a = play(108, HangmanGameActivity.class);
		// The word is EGER and attempt_num is 2, so the single miss X still lets the guess
		// succeed.
		for (String l : new String[]{"E", "X", "G", "R"}) letter(a, l).performClick();
		// the last letter is shown for a second before the result
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		confirm(a);
		assertEquals(10, savedScore(108));

		a = play(108, HangmanGameActivity.class);
		letter(a, "X").performClick();
		// The second miss uses up both attempts and brings the out-of-lives dialog.
		letter(a, "X").performClick();
		assertEquals(a.getString(R.string.run_out_of_lives), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString());
		confirm(a);
		assertEquals(0, savedScore(108));
	}

	@Test
	public void scratchPictureQuiz() {
		// the last round quits after the evaluation, which keeps the earned score
		String[] picks = {"Tower", "Gate", "Tower"};
		for (int round = 0; round < picks.length; round++) {
			String pick = picks[round];
			ScratchGameActivity a = play(109, ScratchGameActivity.class);
			// The three answer texts share a parent, and the container that holds them is two
			// levels above tv1.
			LinearLayout answers = (LinearLayout) a.findViewById(R.id.tv1).getParent().getParent();
			TextView tv = null;
			for (int id : new int[]{R.id.tv1, R.id.tv2, R.id.tv3}) {
				if (pick.equals(((TextView) answers.findViewById(id)).getText().toString())) tv = (TextView) answers.findViewById(id);
			}
			tv.performClick();
			// In the last round, going back after the evaluation still ends with OK and keeps the
			// 10 points.
			if (round == 2) {
				boardButton(a, R.string.evaluate).performClick();
				a.onBackPressed();
			} else {
				evaluateAndClose(a);
			}
			confirm(a);
			assertEquals(pick.equals("Tower") ? 10 : 0, savedScore(109));
		}
	}

	@Test
	public void memoryPairsFound() {
		MemoryGameActivity a = play(110, MemoryGameActivity.class);
		LinearLayout container = (LinearLayout) a.findViewById(R.id.ll_container);
		List<View> cards = new ArrayList<View>();
		for (int i = 0; i < container.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) container.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) cards.add(row.getChildAt(j));
		}
		// The 2x2 board gives four cards, two of each picture.
		assertEquals(4, cards.size());
		// each card's picture is its tag: open the two pairs one after the other
		View first = cards.remove(0);
		View mate = null;
		// The mate is the other card whose tag equals the first card's tag.
		for (View c : cards) if (c.getTag().equals(first.getTag())) mate = c;
		cards.remove(mate);
		for (View c : new View[]{first, mate, cards.get(0), cards.get(1)}) {
			c.performClick();
			// After each tap the looper is idled for a second, so delayed steps such as turning
			// cards run before the next tap.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		confirm(a);
		assertTrue(savedScore(110) > 8);
	}

	@Test
	public void sliderSolvedOrQuit() {
		// each cell's tag is the solved place of the piece it shows; the test finds the taps
		// (iterative deepening on the pieces' distances) and makes them on the board
		List<Integer> taps = null;
		SliderGameActivity a = null;
		// Up to five boards are tried. A board the solver gives up on is quit, confirmed and dealt
		// again.
		for (int attempt = 0; taps == null; attempt++) {
			assertTrue(attempt < 5);
			a = play(111, SliderGameActivity.class);
			View[] cells = new View[16];
			int[] board = new int[16];
			for (int r = 0; r < 4; r++) {
				ViewGroup row = (ViewGroup) a.findViewById(new int[]{R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4}[r]);
				for (int c = 0; c < 4; c++) {
					cells[r * 4 + c] = row.getChildAt(c);
					// Tag 15 marks the blank. Every other tag is the index where its piece belongs
					// when solved.
					board[r * 4 + c] = (Integer) row.getChildAt(c).getTag();
				}
			}
			taps = solve(board);
			if (taps == null) {
				a.onBackPressed();
				confirm(a);
				continue;
			}
			// Each tap names the cell the blank moves into, so the taps replay the solver's path.
			for (int t : taps) cells[t].performClick();
		}
		confirm(a);
		assertTrue(savedScore(111) > 8);

		a = play(111, SliderGameActivity.class);
		// Quitting at once, with nothing solved, scores 0.
		a.onBackPressed();
		confirm(a);
		assertEquals(0, savedScore(111));

		// the last cell of a row is no neighbour of the first cell of the next row
		a = play(111, SliderGameActivity.class);
		View[] cells = new View[16];
		int blank = 0;
		for (int i = 0; i < 16; i++) {
			cells[i] = ((ViewGroup) a.findViewById(new int[]{R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4}[i / 4])).getChildAt(i % 4);
			if ((Integer) cells[i].getTag() == 15) blank = i;
		}
		while (blank % 4 > 0) cells[--blank].performClick();
		// If the blank ended at cell 0, it is moved down to cell 4, so that blank - 1 is cell 3,
		// the end of row 0.
		if (blank == 0) cells[blank = 4].performClick();
		assertEquals(15, cells[blank].getTag());
		Object piece = cells[blank - 1].getTag();
		cells[blank - 1].performClick();
		// The tap on the previous row's last cell must leave both the blank and that piece where
		// they are.
		assertEquals(15, cells[blank].getTag());
		assertEquals(piece, cells[blank - 1].getTag());
	}

	/**
	 * Counts the nodes visited across the whole search, and is reset by every solve call.
	 */
	private static int nodes;

	/** The cells to tap, or null past a node budget. */
	private static List<Integer> solve(int[] board) {
		int blank = 0;
		for (int i = 0; i < 16; i++) if (board[i] == 15) blank = i;
		nodes = 0;
		List<Integer> path = new ArrayList<Integer>();
		// This is an iterative-deepening search with the Manhattan distance as bound. Each move
		// changes the distance by exactly 1, so every reachable cost has the same parity as the
		// start and the bound grows by 2. It gives up at a bound of 80 or after 3,000,000 nodes.
		for (int bound = distance(board); bound < 80 && nodes < 3000000; bound += 2) {
			if (search(board, blank, 0, bound, -1, path)) return path;
		}
		return null;
	}

	private static int distance(int[] b) {
		int d = 0;
		// A piece tagged v belongs in row v / 4 and column v % 4. For example, piece 5 at index 0
		// adds 1 + 1 = 2. The blank is not counted.
		for (int i = 0; i < 16; i++) if (b[i] != 15) d += Math.abs(i / 4 - b[i] / 4) + Math.abs(i % 4 - b[i] % 4);
		return d;
	}

	private static boolean search(int[] b, int blank, int g, int bound, int previous, List<Integer> path) {
		int h = distance(b);
		if (h == 0) return true;
		// The branch is cut once the moves so far plus the remaining distance exceed the bound, or
		// once the node budget is spent.
		if (g + h > bound || ++nodes > 3000000) return false;
		// Left and right moves stay within the row. Moves up or down off the board come out below
		// 0 or above 15 and are skipped by the check below.
		int[] next = {blank % 4 > 0 ? blank - 1 : -1, blank % 4 < 3 ? blank + 1 : -1, blank - 4, blank + 4};
		for (int n : next) {
			// The cell the blank just left is skipped, so a move is never undone straight away.
			if (n < 0 || n > 15 || n == previous) continue;
			// The neighbouring piece slides into the blank, and the move is undone in reverse
			// order if the branch fails.
			b[blank] = b[n];
			b[n] = 15;
			path.add(n);
			if (search(b, n, g + 1, bound, blank, path)) return true;
			path.remove(path.size() - 1);
			b[n] = b[blank];
			b[blank] = 15;
		}
		return false;
	}

	@Test
	public void timeRunningOutScoresNothing() throws Exception {
		YesNoQuizGameActivity a = play(103, YesNoQuizGameActivity.class);
		Field time = YesNoQuizGameActivity.class.getDeclaredField("time");
		time.setAccessible(true);
		// The screen's private time field is set to 1000, so the countdown ends within the polling
		// loop below.
		time.setLong(a, 1000);
		// the countdown runs on its own timer thread, one tick a second
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(a.getString(R.string.time_passed), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString());
		confirm(a);
		assertEquals(0, savedScore(103));
	}

	@Test
	public void listEndsWhenEveryItemIsDoneAndScoreBoardShowsSavedRuns() {
		// every item but the crossword done
		List<GameState> list = new ArrayList<GameState>();
		GameState state = new GameState();
		state.setGameId(GAME);
		state.setGameLevelId(LEVEL);
		state.setTime(1000);
		List<GameState.Item> done = new ArrayList<GameState.Item>();
		for (int i = 0; i < TASKS.length; i++) {
			// Item 107 is skipped, so eleven items are saved as done with 3 points each.
			if (TASKS[i][0].equals(107)) continue;
			GameState.Item item = new GameState.Item();
			item.gameItemId = (Integer) TASKS[i][0];
			item.gameTaskId = (Integer) TASKS[i][1];
			item.score = 3;
			done.add(item);
		}
		state.setCompletedItems(done);
		list.add(state);
		MyPreferences.saveGameStates(ApplicationContext.getAppContext(), list);

		CrossWordGameActivity a = play(107, CrossWordGameActivity.class);
		// The list is still open while one item, 107, remains.
		assertTrue(!states.isFinishing());
		LinearLayout words = (LinearLayout) a.findViewById(R.id.ll_words);
		((EditText) words.getChildAt(1)).setText("WALL");
		((EditText) words.getChildAt(3)).setText("FORT");
		evaluateAndClose(a);
		confirm(a);
		// the game hands its result back: the list sees every item done and ends with OK
		shadowOf(states).receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(states.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(states).getResultCode());

		// the content view then saves the run; the score board lists it, best first
		GameState finished = GameUtil.getInstance().getStateOfGame(GAME, LEVEL);
		// The expected total is 11 items times 3 plus 10 for the crossword: 43.
		int total = (TASKS.length - 1) * 3 + 10;
		assertEquals(total, finished.getScore());
		// The run is saved twice. The second time the first item's score is set to 0 and the time
		// changed, so the board ranks Player with 43 above Other with 40.
		GameUtil.getInstance().saveGame(finished, "Player", LANG);
		finished.getCompletedItems().get(0).score = 0;
		finished.setTime(2000);
		GameUtil.getInstance().saveGame(finished, "Other", LANG);
		Intent intent = new Intent(ApplicationContext.getAppContext(), GameScoresActivity.class);
		intent.putExtra("game_id", GAME);
		intent.putExtra("level_id", LEVEL);
		intent.putExtra("lang", LANG);
		Activity scores = Robolectric.buildActivity(GameScoresActivity.class, intent).setup().get();
		assertEquals("Castle game", ((TextView) scores.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Easy", ((TextView) scores.findViewById(R.id.tv_level)).getText().toString());
		LinearLayout rows = (LinearLayout) scores.findViewById(R.id.ll_scores);
		assertEquals(2, rows.getChildCount());
		assertEquals("Player", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals(total + "", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_score)).getText().toString());
		assertEquals((total - 3) + "", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_score)).getText().toString());
		assertEquals(View.GONE, scores.findViewById(R.id.tv_empty).getVisibility());
	}
}
