/*
 * Builds a Game from the JSON files unpacked in a game pack folder and keeps per-player progress
 * and score lists in preferences. processGamePack first lets processGameJson overlay levels, items
 * and the map file on the database row for the id and language, then lets processTasks parse the
 * task file into typed task items. Both steps write the game back through GameDAO. The remaining
 * methods read and update the GameState and GameSave lists that MyPreferences stores, and the
 * private helpers read files and turn numeric strings into numbers with 0 as the fallback.
 */
package hu.jalmetra.EContentViewer.Util;

import android.util.Pair;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemCrossWord;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemHangman;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemLetterShuffle;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemMemory;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemOrder;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemQuiz;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemScratch;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemSlider;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemTypeQuiz;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemWordSearch;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemYesNoQuiz;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.rfmlib.MyApplicationContext;
import hu.jalmetra.rfmlib.MyPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the shared instance, so every caller uses the same object and all data
 * lives in the database and preferences.
 */
public class GameUtil {
	private static GameUtil instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static GameUtil getInstance() {
		if (instance == null) {
			instance = new GameUtil();
		}
		return instance;
	}

	/**
	 * The file name comes from the id, so id 7 reads "game_7.json" from the folder
	 * ApplicationContext gives for game 7. processTasks must run second because it reads the task
	 * file by game.getId() and works on the items that processGameJson has just filled in.
	 */
	public Game processGamePack(int id, String lang) {
		Game game = null;
		/* pack folder */
		File dir = new File(ApplicationContext.getGameDir(id));
		String string = getFileContent(new File(dir + File.separator + "game_" + id + ".json"));
		game = processGameJson(string, id, lang);
		processTasks(game);
		return game;
	}

	/**
	 * Starts from the game row stored for this id and language and replaces its levels, items and
	 * map file with the JSON values before writing it back. A missing required key throws
	 * JSONException, which ends parsing at that point: lists set earlier stay on the game, later
	 * ones and the database update are skipped, and the game is still returned.
	 */
	private Game processGameJson(String string, int game_id, String lang) {
		Game game = GameDAO.getInstance(ApplicationContext.getAppContext()).selectByIdAndLang(game_id, lang);
		JSONObject object;
		try {
			object = new JSONObject(string);
			List<GameLevel> levels = new ArrayList<GameLevel>();
			JSONArray array = object.getJSONArray("gamelevels");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// Numbers arrive as strings and pass through getInt, so an unparseable value
				// becomes 0 rather than stopping the parse.
				int id = getInt(obj.getString("id"));
				int sort_order = getInt(obj.getString("sort_order"));
				String name = obj.getString("name");
				GameLevel level = new GameLevel(id, sort_order, name);

				JSONArray messages = obj.getJSONArray("messages");
				List<GameLevel.Message> list = new ArrayList<GameLevel.Message>();
				for (int j = 0; j < messages.length(); j++) {
					// Reusing obj for each message is possible because the level's own fields were
					// already read into the GameLevel above.
					obj = messages.getJSONObject(j);
					GameLevel.Message message = new GameLevel.Message();
					// Each message covers a score range from score_from to score_to for this
					// level.
					message.from = getInt(obj.getString("score_from"));
					message.to = getInt(obj.getString("score_to"));
					message.message = obj.getString("message");
					list.add(message);
				}
				level.setMessages(list);
				levels.add(level);
			}
			game.setLevels(levels);

			array = object.getJSONArray("game_items");
			List<GameItem> items = new ArrayList<GameItem>();
			for (int t = 0; t < array.length(); t++) {
				JSONObject obj = array.getJSONObject(t);
				GameItem item = new GameItem();
				// The id is set before the gallery loop because the image paths below are built
				// from item.getId().
				item.setId(getInt(obj.getString("id")));
				item.setGameId(game_id);

				item.setOrder(getInt(obj.getString("sort_order")));
				item.setName(obj.getString("name"));
				item.setTypeId(getInt(obj.getString("type_id")));
				item.setShortDescription(obj.getString("short_description"));
				item.setLongDescription(obj.getString("long_description"));
				item.setLongDescriptionHTML(obj.getString("long_description_html"));
				item.setLatitude(getDouble(obj.getString("latitude")));
				item.setLongitude(getDouble(obj.getString("longitude")));


				item.setShapeType(getInt(obj.getString("shape_type")));

				// Only the value of the first gadget becomes the QR code; any further gadgets are
				// ignored, and an empty array leaves the QR code unset.
				JSONArray a = obj.getJSONArray("gadgets");
				if (a.length() > 0) {
					JSONObject oo = a.getJSONObject(0);
					String value = oo.getString("value");
					item.setQrCode(value);
				}

				// The inner catch means a missing or malformed coordinates value leaves this item
				// without coordinates but still lets the rest of the item be parsed.
				String coords = "";
				try {
					coords = obj.getString("coordinates");
					// The coordinates field is a string that itself contains a JSON array of
					// numbers; getString also returns numeric entries as text for getDouble.
					JSONArray jsonArray = new JSONArray(coords);
					List<Double> nums = new ArrayList<Double>();
					for (int i = 0; i < jsonArray.length(); i++) {
						nums.add(getDouble(jsonArray.getString(i)));
					}

					List<Pair<Double, Double>> pairs = new ArrayList<Pair<Double, Double>>();
					double x = 0;
					// Even indexes hold x and odd indexes y, so [1.5, 2, 3, 4] becomes (1.5, 2)
					// and (3, 4); an odd last value never gets a partner and is dropped.
					for (int i = 0; i < nums.size(); i++) {
						if (i % 2 == 0) {
							x = nums.get(i);
						} else {
							double y = nums.get(i);
							pairs.add(new Pair<Double, Double>(x, y));
						}
					}

					item.setCoordinates(pairs);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				item.setParams(obj.getString("params"));
				a = obj.getJSONArray("image_gallery");
				List<ImageGallery> gallery = new ArrayList<ImageGallery>();
				for (int m = 0; m < a.length(); m++) {
					JSONObject o = a.getJSONObject(m);
					ImageGallery imageGallery = new ImageGallery();
					imageGallery.setName(o.getString("name"));
					imageGallery.setDescription(o.getString("description"));
					imageGallery.setPath(ApplicationContext.getGameDir(game_id) + File.separator + "game_item_" + item.getId() + File.separator + o.getString("file"));
					gallery.add(imageGallery);
				}
				item.setGalleries(gallery);

				a = obj.getJSONArray("game_tasks");
				// Each entry links this item to a task and the level in which that task is played,
				// together with the task's game type.
				List<GameItem.TaskToLevel> list = new ArrayList<GameItem.TaskToLevel>();
				for (int k = 0; k < a.length(); k++) {
					JSONObject o = a.getJSONObject(k);
					GameItem.TaskToLevel taskToLevel = new GameItem.TaskToLevel();
					taskToLevel.gameLevelId = getInt(o.getString("gamelevel_id"));
					taskToLevel.gameTaskId = getInt(o.getString("game_task_id"));
					taskToLevel.gameType = getInt(o.getString("game_type"));
					list.add(taskToLevel);
				}
				item.setTaskToLevels(list);

				items.add(item);
			}
			game.setItems(items);
			// map_file is read last, so a game whose items fail to parse keeps its old map file.
			game.setMapFile(object.getString("map_file"));
			GameDAO.getInstance(ApplicationContext.getAppContext()).update(game);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return game;
	}

	/**
	 * Reads "game_<id>_game_tasks.json" from the same folder and turns each entry into a GameTask
	 * whose item objects depend on its game type. The finished list replaces the game's tasks and
	 * the game is written back; a JSONException stops parsing and skips that write.
	 */
	private void processTasks(Game game) {
		/* pack folder */
		File dir = new File(ApplicationContext.getGameDir(game.getId()));
		String string = getFileContent(new File(dir + File.separator + "game_" + game.getId() + "_game_tasks.json"));
		try {
			JSONArray array = new JSONArray(string);
			List<GameTask> list = new ArrayList<GameTask>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				GameTask task = new GameTask();
				task.setId(getInt(o.getString("game_task_id")));

				task.setGameType(getInt(o.getString("game_type")));
				// time and score are optional: when the key is missing the exception is swallowed
				// and the task keeps whatever default GameTask gives.
				try {
					task.setTime(getInt(o.getString("time")));
				} catch (JSONException e) {
				}
				try {
					task.setScore(getInt(o.getString("score")));
				} catch (JSONException e) {
				}

				// Raw list because each game type stores a different TaskItem class; a type not
				// matched below leaves the task with an empty list.
				List taskItems = new ArrayList();
				JSONArray a = o.getJSONArray("items");
				for (int t = 0; t < a.length(); t++) {
					JSONObject obj = a.getJSONObject(t);
					if (task.getGameType() == Game.Type.Memory) {
						TaskItemMemory item = new TaskItemMemory();
						item.setColumn(getInt(obj.getString("x_dimension")));
						item.setRow(getInt(obj.getString("y_dimension")));
						JSONArray files = obj.getJSONArray("files");
						List<String> memoryFiles = new ArrayList<String>();
						for (int j = 0; j < files.length(); j++) {
							memoryFiles.add(ApplicationContext.getGameDir(game.getId()) + File.separator + "gametask_" + task.getId() + File.separator + files.getString(j));
						}
						item.setFiles(memoryFiles);

						JSONArray rFiles = obj.getJSONArray("resultFiles");
						List<String> resultFiles = new ArrayList<String>();
						for (int j = 0; j < rFiles.length(); j++) {
							resultFiles.add(rFiles.getString(j));
						}
						item.setResultFiles(resultFiles);

						taskItems.add(item);
					} else if (task.getGameType() == Game.Type.Slider) {
						TaskItemSlider item = new TaskItemSlider();
						item.setIsNumber(getInt(obj.getString("is_number")));
						item.setIsShow(getInt(obj.getString("is_show")));
						// The slider image is resolved under the same gametask_<id> folder as
						// memory card files.
						item.setFile(ApplicationContext.getGameDir(game.getId()) + File.separator + "gametask_" + task.getId() + File.separator + obj.getString("file"));
						taskItems.add(item);
					} else if(task.getGameType() == Game.Type.QUIZ_MULTI) {
						// Parsed the same way as QUIZ_SIMPLE: all six answer keys and six flags
						// must exist, or JSONException ends the whole task parse.
						String question = obj.getString("question");

						String answer1 = obj.getString("answer1");
						String answer2 = obj.getString("answer2");
						String answer3 = obj.getString("answer3");
						String answer4 = obj.getString("answer4");
						String answer5 = obj.getString("answer5");
						String answer6 = obj.getString("answer6");

						int is_right1 = getInt(obj.getString("is_right_answer1"));
						int is_right2 = getInt(obj.getString("is_right_answer2"));
						int is_right3 = getInt(obj.getString("is_right_answer3"));
						int is_right4 = getInt(obj.getString("is_right_answer4"));
						int is_right5 = getInt(obj.getString("is_right_answer5"));
						int is_right6 = getInt(obj.getString("is_right_answer6"));

						List<TaskItemQuiz.QuizAnswer> answers = new ArrayList<TaskItemQuiz.QuizAnswer>();
						// A null or empty answer text is skipped together with its flag, so a
						// question with answers 1 and 2 filled and 3 to 6 empty yields two answers
						// and keeps their order.
						if(!Toolkit.isNullOrEmpty(answer1)) answers.add(new TaskItemQuiz.QuizAnswer(answer1, is_right1));
						if(!Toolkit.isNullOrEmpty(answer2)) answers.add(new TaskItemQuiz.QuizAnswer(answer2, is_right2));
						if(!Toolkit.isNullOrEmpty(answer3)) answers.add(new TaskItemQuiz.QuizAnswer(answer3, is_right3));
						if(!Toolkit.isNullOrEmpty(answer4)) answers.add(new TaskItemQuiz.QuizAnswer(answer4, is_right4));
						if(!Toolkit.isNullOrEmpty(answer5)) answers.add(new TaskItemQuiz.QuizAnswer(answer5, is_right5));
						if(!Toolkit.isNullOrEmpty(answer6)) answers.add(new TaskItemQuiz.QuizAnswer(answer6, is_right6));

						taskItems.add(new TaskItemQuiz(question, answers));
					} else if(task.getGameType() == Game.Type.QUIZ_SIMPLE) {
						// Same six-slot layout as the multi-answer quiz, and the result is also
						// stored as a TaskItemQuiz.
						String question = obj.getString("question");

						String answer1 = obj.getString("answer1");
						String answer2 = obj.getString("answer2");
						String answer3 = obj.getString("answer3");
						String answer4 = obj.getString("answer4");
						String answer5 = obj.getString("answer5");
						String answer6 = obj.getString("answer6");

						int is_right1 = getInt(obj.getString("is_right_answer1"));
						int is_right2 = getInt(obj.getString("is_right_answer2"));
						int is_right3 = getInt(obj.getString("is_right_answer3"));
						int is_right4 = getInt(obj.getString("is_right_answer4"));
						int is_right5 = getInt(obj.getString("is_right_answer5"));
						int is_right6 = getInt(obj.getString("is_right_answer6"));

						List<TaskItemQuiz.QuizAnswer> answers = new ArrayList<TaskItemQuiz.QuizAnswer>();
						if(!Toolkit.isNullOrEmpty(answer1)) answers.add(new TaskItemQuiz.QuizAnswer(answer1, is_right1));
						if(!Toolkit.isNullOrEmpty(answer2)) answers.add(new TaskItemQuiz.QuizAnswer(answer2, is_right2));
						if(!Toolkit.isNullOrEmpty(answer3)) answers.add(new TaskItemQuiz.QuizAnswer(answer3, is_right3));
						if(!Toolkit.isNullOrEmpty(answer4)) answers.add(new TaskItemQuiz.QuizAnswer(answer4, is_right4));
						if(!Toolkit.isNullOrEmpty(answer5)) answers.add(new TaskItemQuiz.QuizAnswer(answer5, is_right5));
						if(!Toolkit.isNullOrEmpty(answer6)) answers.add(new TaskItemQuiz.QuizAnswer(answer6, is_right6));

						taskItems.add(new TaskItemQuiz(question, answers));
					}else if(task.getGameType() == Game.Type.YES_NO_QUIZ) {
						String text = obj.getString("text");
						// is_true goes through getInt, so any non-numeric value turns into 0.
						int is_true = getInt(obj.getString("is_true"));
						taskItems.add(new TaskItemYesNoQuiz(text, is_true));
					}else if(task.getGameType() == Game.Type.TYPE_QUIZ) {
						String text = obj.getString("text");
						String answer = obj.getString("answer");
						taskItems.add(new TaskItemTypeQuiz(text, answer));
					} else if(task.getGameType() == Game.Type.LETTER_SHUFFLE) {
						String question = obj.getString("question");
						String answer = obj.getString("answer");

						taskItems.add(new TaskItemLetterShuffle(question, answer));
					}
					else if(task.getGameType() == Game.Type.SCRATCH_GAME) {
						String question = obj.getString("question");
						String file = MyApplicationContext.getGameDir(game.getId()) + File.separator + "gametask_" + task.getId() + File.separator + obj.getString("file");
						// Only the value 1 turns rotation on; 0, any other number or unparseable
						// text leaves it off.
						boolean isRotate = getInt(obj.getString("is_rotate")) == 1 ? true : false;
						// is_right names the key of the correct answer, for example "answer2"
						// marks only the second answer true; a value that matches none leaves all
						// three false.
						String isRight = obj.getString("is_right");

						Answer answer1 = new Answer();
						answer1.setText(obj.getString("answer1"));
						answer1.setTrue(isRight.equals("answer1") ? true : false);
						Answer answer2 = new Answer();
						answer2.setText(obj.getString("answer2"));
						answer2.setTrue(isRight.equals("answer2") ? true : false);
						Answer answer3 = new Answer();
						answer3.setText(obj.getString("answer3"));
						answer3.setTrue(isRight.equals("answer3") ? true : false);

						// A scratch item always gets exactly three answers in key order, even when
						// some texts are empty.
						List<Answer> answers = new ArrayList<Answer>();
						answers.add(answer1);
						answers.add(answer2);
						answers.add(answer3);

						TaskItemScratch scratch = new TaskItemScratch();
						scratch.setQuestion(question);
						scratch.setRotate(isRotate);
						scratch.setFile(file);
						scratch.setAnswers(answers);
						taskItems.add(scratch);
					} else if(task.getGameType() == Game.Type.PUT_ORDER_GAME) {
						TaskItemOrder order = new TaskItemOrder();
						String question = obj.getString("question");

						List<TaskItemOrder.OrderItem> orderItems = new ArrayList<TaskItemOrder.OrderItem>();
						JSONArray orderArray = obj.getJSONArray("sort_order_items");
						// Items keep the order they have in the file; their sort_order value is
						// stored with each text and no sorting happens here.
						for(int ii=0; ii<orderArray.length(); ii++) {
							JSONObject orderItem = orderArray.getJSONObject(ii);
							String text = orderItem.getString("text");
							int sort_order = getInt(orderItem.getString("sort_order"));
							orderItems.add(new TaskItemOrder.OrderItem(text, sort_order));
						}

						order.setQuestion(question);
						order.setItems(orderItems);
						taskItems.add(order);
					} else if(task.getGameType() == Game.Type.HANGMAN) {
						String question = obj.getString("question");
						String answer = obj.getString("answer");
						int attempt_num = getInt(obj.getString("attempt_num"));

						taskItems.add(new TaskItemHangman(question, answer, attempt_num));
					} else if(task.getGameType() == Game.Type.WORD_SEARCH) {
						String name = obj.getString("name");
						int x_dim = getInt(obj.getString("x_dimension"));
						int y_dim = getInt(obj.getString("y_dimension"));

						List<TaskItemWordSearch.Word> words = new ArrayList<TaskItemWordSearch.Word>();
						JSONArray wArray = obj.getJSONArray("words");
						for(int ii=0; ii<wArray.length(); ii++) {
							JSONObject wObj = wArray.getJSONObject(ii);
							String word = wObj.getString("word");

							List<Pair<Integer, Integer>> coordIndexes = new ArrayList<Pair<Integer, Integer>>();
							// The coords string is a nested array flattened by stripping every
							// bracket and splitting on commas, so "[[0,1],[0,2]]" becomes
							// "0,1,0,2" and then the cells (0,1) and (0,2).
							String coords = wObj.getString("coords");
							coords = coords.replaceAll("\\[", "").replaceAll("\\]", "");
							StringTokenizer st = new StringTokenizer(coords, ",");
							int j=0;
							int x = 0,y = 0;
							// Tokens alternate between x and y, and a pair is added only once its
							// y is read, so a trailing lone x is dropped.
							while(st.hasMoreTokens()) {
								if(j % 2 == 0) x = Integer.parseInt(st.nextToken());
								else {
									y = Integer.parseInt(st.nextToken());
									coordIndexes.add(new Pair<Integer, Integer>(x, y));
								}
								j++;
							}

							words.add(new TaskItemWordSearch.Word(word, coordIndexes));
						}

						TaskItemWordSearch wordSearch = new TaskItemWordSearch(name, x_dim, y_dim, words);
						taskItems.add(wordSearch);
					} else if(task.getGameType() == Game.Type.CROSS_WORD) {
						String name = obj.getString("name");
						String answer = obj.getString("answer");
						int answer_col = getInt(obj.getString("answer_col"));

						List<TaskItemCrossWord.Word> words = new ArrayList<TaskItemCrossWord.Word>();
						JSONArray wArray = obj.getJSONArray("words");
						for(int ii=0; ii<wArray.length(); ii++) {
							JSONObject wObj = wArray.getJSONObject(ii);
							String qWord = wObj.getString("definition");
							String aWord = wObj.getString("answer");
							int start_col = getInt(wObj.getString("start_col"));
							int start_row = getInt(wObj.getString("start_row"));
							words.add(new TaskItemCrossWord.Word(qWord, aWord, start_col, start_row));
						}
						// Orders words by start row ascending; Collections.sort is stable, so
						// words on the same row keep their order from the file.
						Collections.sort(words, new Comparator<TaskItemCrossWord.Word>() {
							@Override
							public int compare(TaskItemCrossWord.Word lhs, TaskItemCrossWord.Word rhs) {
								if(lhs.getStartRow() > rhs.getStartRow()) return 1;
								else if(rhs.getStartRow() > lhs.getStartRow()) return -1;
								return 0;
							}
						});

						TaskItemCrossWord crossWord = new TaskItemCrossWord(name, answer, answer_col, words);
						taskItems.add(crossWord);
					}
				}
				task.setTaskItems(taskItems);
				list.add(task);
			}
			game.setTasks(list);

			for(GameTask task : list) {
				boolean isInGames = false;
				for(GameItem item : game.getItems()) {
					for(GameItem.TaskToLevel level : item.getTaskToLevels()) {
						if(task.getId() == level.gameTaskId) {
							isInGames = true;
							break;
						}
					}
					if(isInGames) break;
				}
			}

			// Second write of the same game, this time carrying the task list parsed above.
			GameDAO.getInstance(ApplicationContext.getAppContext()).update(game);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first stored state whose game and level ids both match, or null when none
	 * matches or preferences hold no list.
	 */
	public GameState getStateOfGame(int gameId, int levelId) {
		List<GameState> states = MyPreferences.getGameStates(ApplicationContext.getAppContext());
		if(states != null) {
			for(GameState state : states) {
				if(state.getGameId() == gameId && state.getGameLevelId() == levelId) return state;
			}	
		}
		return null;
	}

	/**
	 * Unlike getStateOfGame this never returns null: no stored list or no match gives an empty
	 * list.
	 */
	public List<GameState> getStatesOfGame(int gameId) {
		List<GameState> states = MyPreferences.getGameStates(ApplicationContext.getAppContext());
		List<GameState> list = new ArrayList<GameState>();

		if(states != null) {
			for(GameState state : states) {
				if(state.getGameId() == gameId) list.add(state);
			}	
		}
		return list;
	}

	/**
	 * Reads the stored list, removes the state by equals and writes the whole list back, so the
	 * removal only lasts once saveGameStates has run.
	 */
	public void removeState(GameState state) {
		List<GameState> states = MyPreferences.getGameStates(ApplicationContext.getAppContext());
		states.remove(state);
		MyPreferences.saveGameStates(ApplicationContext.getAppContext(), states);
	}

	/**
	 * Adds one score entry with the player name, score and time to the save list for the state's
	 * game and level. Calling it twice with the same name adds two entries.
	 */
	public void saveGame(GameState state, String name, String lang) {
		List<GameSave> saves = MyPreferences.getGameSaves(ApplicationContext.getAppContext());
		// An existing save for the same game and level gets the new entry appended, and the whole
		// list is stored at once.
		for(GameSave save : saves) {
			if(save.getGameId() == state.getGameId() && save.getGameLevelId() == state.getGameLevelId()) {
				List<GameSave.GameSaveItem> items = save.getItems();

				GameSave.GameSaveItem newItem = new GameSave.GameSaveItem();
				newItem.name = name;
				newItem.score = state.getScore();
				newItem.time = state.getTime();
				items.add(newItem);

				save.setItems(items);
				MyPreferences.saveGameSaves(ApplicationContext.getAppContext(), saves);
				return;
			}
		}

		/* game save not found */
		Game game = GameDAO.getInstance(ApplicationContext.getAppContext()).selectByIdAndLang(state.getGameId(), lang);
		// Stays empty when no level of the game has the state's level id.
		String levelName = "";
		for(GameLevel level : game.getLevels()) {
			if(level.getId() == state.getGameLevelId()) {
				levelName = level.getName();
				break;
			}
		}

		GameSave gameSave = new GameSave();
		gameSave.setGameId(state.getGameId());
		gameSave.setGameLevelId(state.getGameLevelId());
		gameSave.setGameName(game.getName());
		gameSave.setLevelName(levelName);
		List<GameSave.GameSaveItem> items = new ArrayList<GameSave.GameSaveItem>();

		GameSave.GameSaveItem si = new GameSave.GameSaveItem();
		si.name = name;
		si.score = state.getScore();
		si.time = state.getTime();
		items.add(si);
		gameSave.setItems(items);
		saves.add(gameSave);

		MyPreferences.saveGameSaves(ApplicationContext.getAppContext(), saves);
	}

	/**
	 * Marks each item of the game listed in the stored state for this game and level as completed.
	 * It only ever sets true, so items already marked stay marked, and with no matching state
	 * nothing changes.
	 */
	public void setItemsCompleted(Game game, int levelId) {
		List<GameState> states = MyPreferences.getGameStates(ApplicationContext.getAppContext());
		if(states != null) {
			GameState state = null;
			for(GameState st : states) {
				if(st.getGameId() == game.getId() && st.getGameLevelId() == levelId) {
					state = st;
					break;
				}
			}	

			if(state != null) {
				for(GameItem gameItem : game.getItems()) {
					// Nested scan compares every item with every completed entry, so the cost
					// grows with items times completed entries.
					for(GameState.Item gameState : state.getCompletedItems()) {
						if(gameItem.getId() == gameState.gameItemId) {
							gameItem.setCompleted(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the whole file as text, or null when it can't be opened or read; errors are only
	 * printed. The stream is closed in a separate step so it is released after a read failure too.
	 */
	private static String getFileContent(File file) {
		String content = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			content = convertStreamToString(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return content;
	}

	/**
	 * Reads line by line and appends "\n" after each line, including the last, so "\r\n" endings
	 * come out as "\n"; InputStreamReader without a charset uses the platform default.
	 */
	private static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * Converts JSON number strings, with 0 for null or unparseable text: "12" gives 12, while
	 * "abc" or "" print a stack trace and give 0.
	 */
	private static int getInt(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static float getFloat(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Float.valueOf(s);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Same fallback rule as getInt for decimal values: "47.5" gives 47.5, and null or unparseable
	 * text gives 0.
	 */
	private static double getDouble(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
