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

-- sights and national values as DatabaseHandler.createSightsTablesIfNeeded and
-- createTourTablesIfNeeded make them; no code downloads them, so a few sample rows are shipped
CREATE TABLE sights(
	id integer primary key not null,
	lid integer,
	name text,
	lang text,
	locationId integer,
	locationName text,
	shortDescription text,
	longDescription text,
	postCode text,
	city text,
	address text,
	locationDescription text,
	latitude real,
	longitude real,
	thumbnail text,
	emails text,
	phones text,
	additionalUrls text,
	googleMapsPlaceId text,
	googleMapsUrl text,
	fullAccess integer,
	params text,
	groupName text,
	files text,
	updated text);
CREATE TABLE sightCategory(
	id integer primary key not null,
	name text,
	lang text,
	file_id text,
	gps_id);
CREATE TABLE sightToCategory(sightId number, categoryId number, PRIMARY KEY(sightId, categoryId));
CREATE TABLE sightImage (id number,sightId text,url text,path text,name text,description);
CREATE TABLE sightCity (name text, latitude double, longitude double);

CREATE TABLE national_value(
	id integer primary key not null,
	lid integer,
	name text,
	language text,
	type integer,
	sight_id integer,
	category_id integer,
	decree text,
	database text,
	database_url text,
	reason text,
	source text,
	short_description text,
	long_description text,
	postCode text,
	country text,
	city text,
	address text,
	location_description text,
	latitude real,
	longitude real,
	thumbnail text,
	params text,
	nv_group text,
	updated_at text,
	urls text,
	galleries text,
	links text);
CREATE TABLE national_value_category(
	id integer primary key not null,
	name text,
	language text);
CREATE TABLE national_value_store(
	name text primary key not null);

-- sample data: a sight has a main category and a subcategory (the list shows the second)
INSERT INTO sightCategory (id, name, lang, file_id, gps_id) VALUES
	(10, 'Nevezetesség', 'hu', '10', NULL),
	(11, 'Templom', 'hu', '11', NULL),
	(12, 'Emlékmű', 'hu', '12', NULL);
INSERT INTO sights (id, lid, name, lang, locationId, locationName, shortDescription, longDescription, postCode, city,
	address, locationDescription, latitude, longitude, thumbnail, emails, phones, additionalUrls, googleMapsPlaceId,
	googleMapsUrl, fullAccess, params, groupName, files, updated) VALUES
	(7101, 7101, 'Szent István-bazilika', 'hu', 1, 'Lipótváros', 'Budapest legnagyobb temploma.',
	 'A bazilika kupolájából az egész város látszik.', '1051', 'Budapest', 'Szent István tér 1.', 'Budapest, V. kerület',
	 47.5009, 19.0539, '', 'info@bazilika.example', '+36 1 311 0839', '[]', '', '', 1, '', '', '', '2024-05-01 10:00:00'),
	(7102, 7102, 'Hősök tere', 'hu', 2, 'Városliget', 'A millenniumi emlékmű tere.',
	 'A tér közepén áll a millenniumi emlékmű.', '1146', 'Budapest', 'Hősök tere', 'Budapest, XIV. kerület',
	 47.5150, 19.0777, '', '', '', '[]', '', '', 1, '', '', '', '2024-05-01 10:00:00');
INSERT INTO sightToCategory (sightId, categoryId) VALUES (7101, 10), (7101, 11), (7102, 10), (7102, 12);
INSERT INTO sightCity (name, latitude, longitude) VALUES ('Budapest', 47.4979, 19.0402);

INSERT INTO national_value_category (id, name, language) VALUES (2, 'Kulturális örökség', 'hu');
INSERT INTO national_value_store (name) VALUES ('Hungarikum Gyűjtemény');
INSERT INTO national_value (id, lid, name, language, type, sight_id, category_id, decree, database, database_url, reason,
	source, short_description, long_description, postCode, country, city, address, location_description, latitude,
	longitude, thumbnail, params, nv_group, updated_at, urls, galleries, links) VALUES
	(8101, 8101, 'Herendi porcelán', 'hu', 1, 0, 2, '', 'Hungarikum Gyűjtemény', 'http://hungarikum.example/8101', '',
	 '', 'Kézzel festett porcelán.', 'A herendi manufaktúra 1826 óta készít porcelánt.', '8440', 'Magyarország', 'Herend',
	 'Kossuth Lajos utca 140.', 'Herend, Veszprém vármegye', 47.1333, 17.7500, '', '', '', '2024-05-01 10:00:00',
	 '[]', '[]', '[]'),
	(8102, 8102, 'Tokaji aszú', 'hu', 1, 0, 2, '', 'Hungarikum Gyűjtemény', 'http://hungarikum.example/8102', '',
	 '', 'A tokaji borvidék édes bora.', 'Aszúszemekből készül.', '3910', 'Magyarország', 'Tokaj',
	 'Fő utca 1.', 'Tokaj, Borsod-Abaúj-Zemplén vármegye', 48.1167, 21.4000, '', '', '', '2024-05-01 10:00:00',
	 '[]', '[]', '[]');
