-- The core schema shipped in assets/db/Database.jet (made by build/makedb.py, user_version 11).
-- These are the tables the app's SQL reads that no code creates; DatabaseHandler copies the asset
-- on a first start. Columns are named as the DAOs' SQL and ContentValues name them.

-- pages: one row per content id and language
CREATE TABLE content (
	id INTEGER NOT NULL,
	lang TEXT NOT NULL,
	type INTEGER,
	content_start TEXT,
	content_end TEXT,
	project_id INTEGER,
	help_id INTEGER,
	next_page INTEGER,
	orientation TEXT,
	template_id INTEGER,
	audio_id INTEGER,
	favorite_item_id INTEGER,
	event_page TEXT,
	schematic_map_link_id INTEGER,
	search TEXT,
	translated INTEGER DEFAULT 1,
	meta TEXT,
	share_name TEXT,
	share_link TEXT,
	rss_link INTEGER DEFAULT 0,
	ordering INTEGER DEFAULT 0,
	city INTEGER DEFAULT 0,
	quiz INTEGER DEFAULT 0,
	PRIMARY KEY (id, lang)
);

-- the page tree: children of a parent, per language and ordering, sorted by weight
CREATE TABLE content_to_content (
	project_id INTEGER,
	parent_id INTEGER NOT NULL,
	child_id INTEGER NOT NULL,
	weight INTEGER DEFAULT 0,
	lang TEXT NOT NULL,
	ordering INTEGER DEFAULT 0,
	PRIMARY KEY (parent_id, child_id, lang, ordering)
);
CREATE INDEX content_to_content_child ON content_to_content (child_id, lang);

-- named orderings of a parent's children (content_to_content.ordering)
CREATE TABLE content_ordering (
	id INTEGER NOT NULL,
	project_id INTEGER,
	lang TEXT NOT NULL,
	name TEXT,
	PRIMARY KEY (id, lang)
);

CREATE TABLE content_category (
	id INTEGER NOT NULL,
	lang TEXT NOT NULL,
	name TEXT,
	category_group INTEGER DEFAULT 0,
	icon_path TEXT,
	PRIMARY KEY (id, lang)
);

CREATE TABLE content_to_category (
	content INTEGER NOT NULL,
	category INTEGER NOT NULL,
	PRIMARY KEY (content, category)
);

-- the categories a dynamic list (content type 22) offers, and which are on by default
CREATE TABLE content_dynamic_items (
	content INTEGER NOT NULL,
	category INTEGER NOT NULL,
	category_default INTEGER DEFAULT 0,
	category_optional INTEGER DEFAULT 0,
	PRIMARY KEY (content, category)
);

-- key/value metadata of a page (e.g. "title", "search")
CREATE TABLE content_meta (
	content_id INTEGER NOT NULL,
	lang TEXT,
	key TEXT NOT NULL,
	value TEXT
);
CREATE INDEX content_meta_content ON content_meta (content_id, key);

CREATE TABLE gps_coordinates (
	id INTEGER PRIMARY KEY,
	content_id INTEGER NOT NULL,
	lang TEXT NOT NULL,
	gps_lat REAL,
	gps_lng REAL,
	gps_category_id INTEGER DEFAULT 0,
	title TEXT,
	description TEXT
);
CREATE INDEX gps_coordinates_content ON gps_coordinates (content_id, lang);

-- the categories of the map points (their icons may also be files with their gps_category_id)
CREATE TABLE gps_categories (
	gps_category_id INTEGER NOT NULL,
	lang TEXT NOT NULL,
	name TEXT,
	project_id INTEGER,
	category_group INTEGER DEFAULT 0,
	icon_path TEXT,
	PRIMARY KEY (gps_category_id, lang)
);

-- files of the content package (audio, images, icons, gpx, offline maps); path is a file:// url
CREATE TABLE file (
	file_id INTEGER NOT NULL,
	lang TEXT,
	project_id INTEGER,
	content_id INTEGER DEFAULT 0,
	content_category_id INTEGER DEFAULT 0,
	gps_category_id INTEGER DEFAULT 0,
	path TEXT
);
CREATE INDEX file_id ON file (file_id, lang);

CREATE TABLE favourite (
	content_id INTEGER NOT NULL,
	project_id INTEGER NOT NULL,
	PRIMARY KEY (content_id, project_id)
);

-- content.schematic_map_link_id: the schematic map page (content_id) a page is shown on
CREATE TABLE schematic_map_links (
	id INTEGER PRIMARY KEY,
	content_id INTEGER
);

CREATE TABLE project (
	id INTEGER NOT NULL,
	lang TEXT NOT NULL,
	default_language TEXT,
	name TEXT,
	is_default INTEGER DEFAULT 0,
	start_page INTEGER DEFAULT 0,
	help_page INTEGER DEFAULT 0,
	event_page INTEGER DEFAULT 0,
	event_list_page INTEGER DEFAULT 0,
	event_list_item_page INTEGER DEFAULT 0,
	calendar_page INTEGER DEFAULT 0,
	favorite_page INTEGER DEFAULT 0,
	search_page INTEGER DEFAULT 0,
	collect_events INTEGER DEFAULT 0,
	collect_rss INTEGER DEFAULT 0,
	collect_audio INTEGER DEFAULT 0,
	can_share INTEGER DEFAULT 0,
	publish_date TEXT,
	previous_publish_date TEXT,
	PRIMARY KEY (id, lang)
);

CREATE TABLE project_param (
	key TEXT PRIMARY KEY,
	value TEXT
);

CREATE TABLE page_param (
	content_id INTEGER NOT NULL,
	key TEXT NOT NULL,
	value TEXT,
	PRIMARY KEY (content_id, key)
);

CREATE TABLE metadata (
	key TEXT PRIMARY KEY,
	value TEXT,
	type TEXT
);

CREATE TABLE events (
	event_id INTEGER NOT NULL,
	lang TEXT NOT NULL,
	project_id INTEGER,
	content_id INTEGER,
	gps_coordinate_id INTEGER,
	title TEXT,
	location TEXT,
	listimage_id INTEGER,
	pageimage_id INTEGER,
	description TEXT,
	url TEXT,
	timezone TEXT,
	lat REAL,
	lng REAL,
	page_category INTEGER,
	PRIMARY KEY (event_id, lang)
);

-- start/end: the content package stores seconds, native events milliseconds (see the DAOs)
CREATE TABLE event_instances (
	event_instance_id INTEGER NOT NULL,
	event_id INTEGER NOT NULL,
	event_lang TEXT NOT NULL,
	start INTEGER,
	end INTEGER,
	all_day INTEGER DEFAULT 0,
	selected INTEGER DEFAULT 0,
	calendar_id TEXT,
	occasions TEXT,
	PRIMARY KEY (event_instance_id, event_lang)
);
CREATE INDEX event_instances_event ON event_instances (event_id, event_lang);

CREATE TABLE nativeEvent (
	id TEXT PRIMARY KEY NOT NULL,
	name TEXT,
	type INTEGER,
	language TEXT,
	locationName TEXT,
	locationDescription TEXT,
	shortDescription TEXT,
	longDescription TEXT,
	dateFrom NUMBER,
	dateTo NUMBER,
	dateDescription TEXT,
	city TEXT,
	thumbnail TEXT,
	params TEXT,
	emails TEXT,
	links TEXT,
	phones TEXT,
	youtubeUrls TEXT,
	contributors TEXT,
	organizers TEXT,
	images TEXT,
	parentId TEXT,
	parentName TEXT,
	locationId INTEGER,
	postcode TEXT,
	address TEXT,
	latitude DOUBLE,
	longitude DOUBLE,
	homepageUrl TEXT,
	facebookUrl TEXT,
	googlePlusUrl TEXT,
	twitterUrl TEXT,
	pinterestUrl TEXT,
	instagramUrl TEXT,
	slug TEXT,
	contestUrl TEXT
);

CREATE TABLE rss_feeds (
	rss_feed_id INTEGER NOT NULL,
	project_id INTEGER,
	lang TEXT NOT NULL,
	title TEXT,
	url TEXT,
	type INTEGER DEFAULT 0,
	PRIMARY KEY (rss_feed_id, lang)
);

CREATE TABLE walk_item (
	walk_item_id INTEGER NOT NULL,
	lang TEXT NOT NULL,
	project_id INTEGER,
	content_id INTEGER,
	gps_category_id INTEGER,
	title TEXT,
	description TEXT,
	url TEXT,
	gps_lat REAL,
	gps_lng REAL,
	weight INTEGER DEFAULT 0,
	PRIMARY KEY (walk_item_id, lang)
);
