-- Stand-in for the outside servers the app calls: the text source of the directory DB that the
-- stand-in CMS serves (stubs/server/build_db.py turns it into target/stub-server/directory.db.gz).
-- Not part of the app.
--
-- Schema and rules: /work/shared/notes/D-directory.md §5.3-5.4 (what DB.java and the cursor
-- readers need). In short:
--   * directory: exactly one row; data_version is the "version" the server announces (it must be
--     above the stored one to be downloaded; the app bundles none, so a CMS's first DB, version 1,
--     is), db_id must equal the config's directory_db_id.
--   * names are JSON objects keyed by locale, with "en"; category.properties is JSON with
--     true/false values.
--   * category.top: 1 = listed by directory buttons, 0 = sub-category used as a Refine filter
--     (grouped by group_id; the entity must be linked to the top category and the filter).
--   * propertyvalue.value formats per prop_type: D-directory.md §5.4. A date start needs the time.
--   * entitylocation: at most one row per entity, for an en/all address or latlong property.
--   * entitysearch: one row per entity, lower-case text searched with LIKE.
--   * entity.promoted_summary and category.entry_count are filled by build_db.py.
--
-- Ids other helpers and tests rely on (keep them stable):
--   top categories  1 Restaurants (A-Z, Refine groups), 2 Events (date sort), 3 Parks (map),
--                   4 Town Hall (one entry: opens it directly), 5 Libraries (distance sort)
--   filters         10 Italian, 11 Japanese (group 1 Cuisine); 12 Downtown, 13 Riverside (group 2 Area)
--   beacons         20 beacon regions (entity 801), 21 beacon notifications (entities 811, 812)
--   geofences       30 geofence regions (entity 901), 31 geofence notifications (entities 911, 912, 913)
--   entries         101 Luigi's, 102 Sakura, 103 Order Online (a lone url: opens the link),
--                   104 Trattoria Roma, 201 Farmers Market, 202 Jazz Night, 301 Central Park,
--                   302 River Park, 303 Dog Run (no location), 401 Town Hall (one property of
--                   each remaining type), 501 Main Library, 502 Riverside Library, 503 Mobile Library

CREATE TABLE directory (id INTEGER PRIMARY KEY, db_id INTEGER NOT NULL, name TEXT NOT NULL,
  schema_version_v2 INTEGER NOT NULL, data_version INTEGER NOT NULL, updated INTEGER);
CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT NOT NULL, cat_type TEXT,
  top INTEGER NOT NULL DEFAULT 0, children_count INTEGER DEFAULT 0, group_id INTEGER NOT NULL DEFAULT 0,
  entry_count INTEGER NOT NULL DEFAULT 0, properties TEXT NOT NULL DEFAULT '{}', map_pin_ret BLOB);
CREATE TABLE categorygroup (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE categorizeditem (id INTEGER PRIMARY KEY, category_id INTEGER NOT NULL, entity_id INTEGER NOT NULL);
CREATE TABLE entity (id INTEGER PRIMARY KEY, name TEXT NOT NULL, sort_order INTEGER NOT NULL DEFAULT 0,
  properties TEXT NOT NULL DEFAULT '{}', promoted_summary TEXT NOT NULL DEFAULT '');
CREATE TABLE propertyvalue (id INTEGER PRIMARY KEY, entity_id INTEGER NOT NULL, name TEXT NOT NULL,
  label TEXT NOT NULL DEFAULT '', lang TEXT NOT NULL, prop_type TEXT NOT NULL, promote INTEGER NOT NULL DEFAULT 0,
  show_label INTEGER NOT NULL DEFAULT 1, page_order INTEGER NOT NULL DEFAULT 0, value TEXT NOT NULL);
CREATE TABLE entitylocation (id INTEGER PRIMARY KEY, entity_id INTEGER NOT NULL, for_property_id INTEGER NOT NULL,
  latitude REAL NOT NULL, longitude REAL NOT NULL);
CREATE TABLE entitysearch (id INTEGER PRIMARY KEY, entity_id INTEGER NOT NULL, body TEXT NOT NULL);
CREATE TABLE prop_image (id INTEGER PRIMARY KEY, entity_id INTEGER NOT NULL, prop_id INTEGER NOT NULL, image BLOB NOT NULL);

-- id, db_id, name, schema_version_v2, data_version (= served version), updated
INSERT INTO directory VALUES (1, 7, 'Demo Directory', 2, 1, 1700000000);

-- category groups (headers of the Refine filters)
INSERT INTO categorygroup VALUES (1, '{"en":"Cuisine","fr":"Cuisine"}');
INSERT INTO categorygroup VALUES (2, '{"en":"Area","fr":"Quartier"}');

-- top categories (the "directory" button names them by en label, "directory2" by id)
INSERT INTO category (id, name, top, group_id, properties, map_pin_ret) VALUES
  (1, '{"en":"Restaurants","fr":"Restaurants"}', 1, 0, '{"allow_search":true,"primary_sort_name":true,"az_scroller":true}', NULL),
  (2, '{"en":"Events","fr":"Événements"}', 1, 0, '{"primary_sort_date":true,"primary_sort_name":false,"show_time":true}', NULL),
  (3, '{"en":"Parks","fr":"Parcs"}', 1, 0, '{"display_as_map":true,"hide_refine_button":true}',
      X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000154944415478da63606860200d8d6a18d5307c3500000e8c80018ea93fb30000000049454e44ae426082'),
  (4, '{"en":"Town Hall","fr":"Hôtel de ville"}', 1, 0, '{"primary_sort_name":true}', NULL),
  (5, '{"en":"Libraries","fr":"Bibliothèques"}', 1, 0, '{"primary_sort_distance":true,"primary_sort_name":false,"filter_bar_sort_az":true,"filter_bar_sort_distance":true,"hide_refine_button":true}', NULL);
-- sub-categories (filters) in the two groups
INSERT INTO category (id, name, top, group_id) VALUES
  (10, '{"en":"Italian","fr":"Italien"}', 0, 1),
  (11, '{"en":"Japanese","fr":"Japonais"}', 0, 1),
  (12, '{"en":"Downtown","fr":"Centre-ville"}', 0, 2),
  (13, '{"en":"Riverside","fr":"Bord de l''eau"}', 0, 2);
-- beacon and geofence categories, read through the config keys beacon_category_for_beacons,
-- beacon_category_for_notifications, geo_category_for_regions, geo_category_for_notifications
INSERT INTO category (id, name, top, group_id) VALUES
  (20, '{"en":"Beacons","fr":"Balises"}', 0, 0),
  (21, '{"en":"Beacon notifications","fr":"Notifications de balise"}', 0, 0),
  (30, '{"en":"Geofence regions","fr":"Zones"}', 0, 0),
  (31, '{"en":"Geofence notifications","fr":"Notifications de zone"}', 0, 0);

-- entities: id, name (per locale), sort_order (higher first)
INSERT INTO entity (id, name, sort_order) VALUES
  (101, '{"en":"Luigi''s","fr":"Chez Luigi"}', 0),
  (102, '{"en":"Sakura","fr":"Sakura"}', 0),
  (103, '{"en":"Order Online","fr":"Commander en ligne"}', 0),
  (104, '{"en":"Trattoria Roma","fr":"Trattoria Roma"}', 0),
  (201, '{"en":"Farmers Market","fr":"Marché fermier"}', 0),
  (202, '{"en":"Jazz Night","fr":"Soirée jazz"}', 0),
  (301, '{"en":"Central Park","fr":"Parc central"}', 0),
  (302, '{"en":"River Park","fr":"Parc de la rivière"}', 0),
  (303, '{"en":"Dog Run","fr":"Parc à chiens"}', 0),
  (401, '{"en":"Town Hall","fr":"Hôtel de ville"}', 0),
  (501, '{"en":"Main Library","fr":"Bibliothèque centrale"}', 0),
  (502, '{"en":"Riverside Library","fr":"Bibliothèque du bord de l''eau"}', 0),
  (503, '{"en":"Mobile Library","fr":"Bibliobus"}', 0),
  (801, '{"en":"Town Hall lobby beacon","fr":"Balise du hall"}', 0),
  (811, '{"en":"Lobby welcome","fr":"Accueil du hall"}', 0),
  (812, '{"en":"Lobby visit count","fr":"Visites du hall"}', 0),
  (901, '{"en":"Market square","fr":"Place du marché"}', 0),
  (911, '{"en":"Market open","fr":"Marché ouvert"}', 0),
  (912, '{"en":"Market goodbye","fr":"Au revoir du marché"}', 0),
  (913, '{"en":"Market hours","fr":"Heures du marché"}', 0);

-- category links (category_id, entity_id); an entity's first row is its home category
INSERT INTO categorizeditem (category_id, entity_id) VALUES
  (1, 101), (1, 102), (1, 103), (1, 104),
  (10, 101), (12, 101), (11, 102), (13, 102), (10, 104), (13, 104),
  (2, 201), (2, 202),
  (3, 301), (3, 302), (3, 303),
  (4, 401),
  (5, 501), (5, 502), (5, 503),
  (20, 801), (21, 811), (21, 812),
  (30, 901), (31, 911), (31, 912), (31, 913);

-- properties: id, entity_id, name, label, lang, prop_type, promote, show_label, page_order, value
INSERT INTO propertyvalue VALUES
  (1011, 101, 'short_text', 'Speciality', 'en', 'short_text', 1, 1, 1, 'Wood-fired pizza'),
  (1012, 101, 'short_text', 'Spécialité', 'fr', 'short_text', 1, 1, 1, 'Pizza au feu de bois'),
  (1013, 101, 'address', 'Address', 'en', 'address', 0, 1, 2, '{"street1":"1 Main St","street2":"","city":"Demo Town","province":"ON","country":"Canada","postalcode":"K1A 0A1"}'),
  (1014, 101, 'phone', 'Phone', 'all', 'phone', 0, 1, 3, '613 555 0101 ext 12'),
  (1015, 101, 'url', 'Website', 'all', 'url', 0, 1, 4, 'http://localhost:8089/media/dir/luigis.html'),
  (1016, 101, 'thumbnail', '', 'all', 'thumbnail', 0, 0, 9, '{"url@android-normal":"http://localhost:8089/media/dir/thumb_luigis.png"}'),
  (1021, 102, 'short_text', 'Speciality', 'en', 'short_text', 1, 1, 1, 'Sushi and ramen'),
  (1022, 102, 'address', 'Address', 'en', 'address', 0, 1, 2, '{"street1":"20 River Rd","street2":"Unit 4","city":"Demo Town","province":"ON","country":"Canada","postalcode":"K1A 0B2"}'),
  (1023, 102, 'email', 'Email', 'all', 'email', 0, 1, 3, 'hello@sakura.example'),
  (1024, 102, 'url_button', 'Menu', 'all', 'url_button', 0, 1, 4, '{"url":"http://localhost:8089/media/dir/sakura-menu.html","url_text":"See the menu","share":true}'),
  (1025, 102, 'thumbnail', '', 'all', 'thumbnail', 0, 0, 9, '{"url@android-normal":"http://localhost:8089/media/dir/thumb_sakura.png"}'),
  (1031, 103, 'url', 'Order', 'all', 'url', 0, 1, 1, 'http://localhost:8089/media/dir/order.html'),
  (1041, 104, 'short_text', 'Speciality', 'en', 'short_text', 1, 1, 1, 'Fresh pasta'),
  (1042, 104, 'latlong', 'Location', 'all', 'latlong', 0, 1, 2, '{"latitude":"45.4120","longitude":"-75.7060"}'),
  (1043, 104, 'url', 'Menu (PDF)', 'all', 'url', 0, 1, 3, 'localhost:8089/media/dir/roma-menu.pdf'),
  (2011, 201, 'date', 'When', 'all', 'date', 1, 1, 1, '{"start":"2000-01-01 09:00","end":"2099-12-31 17:00","timezone":"America/Toronto","ignore_time":false}'),
  (2012, 201, 'text', 'About', 'en', 'text', 0, 1, 2, 'Local produce every Saturday morning.'),
  (2013, 201, 'latlong', 'Location', 'all', 'latlong', 0, 1, 3, '{"latitude":"45.4230","longitude":"-75.6950"}'),
  (2014, 201, 'schedule_date', 'Opening hours', 'all', 'schedule_date', 0, 1, 4, '{"description":"Market stalls","start":"2000-01-01","end":"2099-12-31","timezone":"America/Toronto","recurrence":[{"start":"08:00","end":"13:00","days":["weekends"]},{"start":"16:00","end":"19:00","days":["wed","fri"]}]}'),
  (2021, 202, 'date', 'When', 'all', 'date', 1, 1, 1, '{"start":"2099-06-01 20:00","end":"","timezone":"America/Toronto","ignore_time":false}'),
  (2022, 202, 'html', 'Programme', 'en', 'html', 0, 1, 2, '<p>Live <b>jazz</b> in the square.</p>'),
  (2023, 202, 'category_ref', 'Restaurants nearby', 'all', 'category_ref', 0, 1, 3, '{"category":1}'),
  (2024, 202, 'entry_ref', 'Organised by Town Hall', 'all', 'entry_ref', 0, 1, 4, '401'),
  (3011, 301, 'short_text', '', 'en', 'short_text', 1, 0, 1, 'Large green space'),
  (3012, 301, 'latlong', 'Location', 'all', 'latlong', 0, 1, 2, '{"latitude":"45.4240","longitude":"-75.6990"}'),
  (3013, 301, 'image', 'Photo', 'all', 'image', 0, 1, 3, 'http://localhost:8089/media/dir/park_central.png'),
  (3021, 302, 'short_text', '', 'en', 'short_text', 1, 0, 1, 'Walking trails by the water'),
  (3022, 302, 'latlong', 'Location', 'all', 'latlong', 0, 1, 2, '{"latitude":"45.4100","longitude":"-75.7100"}'),
  (3023, 302, 'imagelist', 'Photos', 'all', 'imagelist', 0, 1, 3, '{"images":[{"url@2x":"http://localhost:8089/media/dir/park_river_1.png"},{"url@2x":"http://localhost:8089/media/dir/park_river_2.png"}]}'),
  (3031, 303, 'short_text', '', 'en', 'short_text', 1, 0, 1, 'Location to be announced'),
  (4011, 401, 'short_text', '', 'en', 'short_text', 1, 0, 1, 'City services'),
  (4012, 401, 'text', 'About', 'en', 'text', 0, 1, 2, 'Permits, taxes and council meetings.
Open Monday to Friday.'),
  (4013, 401, 'address', 'Address', 'en', 'address', 0, 1, 3, '{"street1":"100 Queen St","street2":"","city":"Demo Town","province":"ON","country":"Canada","postalcode":"K1A 0C3"}'),
  (4014, 401, 'phone', 'Phone', 'all', 'phone', 0, 1, 4, '613 555 0400'),
  (4015, 401, 'email', 'Email', 'all', 'email', 0, 1, 5, 'info@townhall.example'),
  (4016, 401, 'twitter', 'Twitter', 'all', 'twitter', 0, 1, 6, '@demotownhall'),
  (4017, 401, 'dbimage', 'Front', 'all', 'dbimage', 0, 1, 7, '{"disable_sharing":false}'),
  (4018, 401, 'active_html', 'Services', 'en', 'active_html', 0, 1, 8, '<p><a href="http://localhost:8089/media/dir/townhall.html">All services</a> or <a href="tel:6135550400">call us</a>.</p>'),
  (4019, 401, 'youtubevideo', 'Video tour', 'all', 'youtubevideo', 0, 1, 9, '{"title":"A tour of Town Hall","url":"http://localhost:8089/media/dir/townhall.html","thumbnails":[{"url":"http://localhost:8089/media/dir/video_thumb.png"}]}'),
  (4020, 401, 'xylocation', 'Floor plan', 'all', 'xylocation', 0, 1, 10, '{"submap@2x":"http://localhost:8089/media/dir/townhall_floor.png","x":120,"y":80,"bigmap@2x":"http://localhost:8089/maps/xy/townhall_plan.png","icon@2x":"http://localhost:8089/maps/xy/you_are_here.png","bm@2x_icon_tl_x":220,"bm@2x_icon_tl_y":140}'),
  (4021, 401, 'action_plan', 'Council meetings', 'all', 'action_plan', 0, 1, 11, '{"repeats":"WEEKLY","name":"Council meeting","description":"Open to the public","occurrences":10,"details":[]}'),
  (4022, 401, 'video_file', 'Welcome video', 'all', 'video_file', 0, 1, 12, '{"file_android":"video/intro.mp4","thumbnail_android":"en/splash_primary.png"}'),
  (4023, 401, 'dir_entry_ref', 'Lunch nearby: Luigi''s', 'all', 'dir_entry_ref', 0, 1, 13, '{"entity":101}'),
  (4024, 401, 'dir_category_ref', 'What''s on', 'all', 'dir_category_ref', 0, 1, 14, '{"category":2}'),
  (4025, 401, 'url_button', 'Online services', 'all', 'url_button', 0, 1, 15, '{"url":"http://localhost:8089/media/dir/townhall.html","url_text":"Online services","share":false}'),
  (4026, 401, 'share', '', 'all', 'share', 0, 0, 16, '{"description":"Visit Town Hall","url":"http://localhost:8089/media/dir/townhall.html"}'),
  (4027, 401, 'short_text', '', 'fr', 'short_text', 1, 0, 1, 'Services municipaux'),
  (5011, 501, 'short_text', '', 'en', 'short_text', 1, 0, 1, 'Open late on Thursdays'),
  (5012, 501, 'latlong', 'Location', 'all', 'latlong', 0, 1, 2, '{"latitude":"45.4300","longitude":"-75.6800"}'),
  (5021, 502, 'short_text', '', 'en', 'short_text', 1, 0, 1, 'Children''s corner'),
  (5022, 502, 'address', 'Address', 'en', 'address', 0, 1, 2, '{"street1":"5 River Rd","street2":"","city":"Demo Town","province":"ON","country":"Canada","postalcode":"K1A 0D4"}'),
  (5031, 503, 'short_text', '', 'en', 'short_text', 1, 0, 1, 'Visits every neighbourhood'),
  (8011, 801, 'beacon', '', 'all', 'beacon', 0, 0, 1, '{"identifier":"townhall-lobby","uuid":"2f234454-cf6d-4a0f-adf2-f4911ba9ffa6","major":"1","minor":"1"}'),
  (8111, 811, 'beacon_notification', '', 'all', 'beacon_notification', 0, 0, 1, '{"region":"801","alert":"Welcome to Town Hall","trigger":"region_enter","trigger_value":"2","action":"entry","action_value":"401"}'),
  (8121, 812, 'beacon_notification', '', 'all', 'beacon_notification', 0, 0, 1, '{"region":"801","alert":"","trigger":"region_enter","trigger_value":"3","action":"googleanalytics","action_value":"townhall_lobby_visit"}'),
  (9011, 901, 'geofence', '', 'all', 'geofence', 0, 0, 1, '{"latitude":"45.4230","longitude":"-75.6950","radius":"200"}'),
  (9111, 911, 'notification', '', 'all', 'notification', 0, 0, 1, '{"region":"901","alert":"The farmers market is open","trigger":"region_enter","trigger_value":"","action":"category","action_value":"2"}'),
  (9121, 912, 'notification', '', 'all', 'notification', 0, 0, 1, '{"region":"901","alert":"Thanks for visiting the market","trigger":"region_exit","trigger_value":"","action":"entry","action_value":"201"}'),
  (9131, 913, 'notification', '', 'all', 'notification', 0, 0, 1, '{"region":"901","alert":"Market hours today","trigger":"schedule","trigger_value":{"start":"2000-01-01","end":"2099-12-31","recurrence":[{"days":["weekdays","weekend"],"start":"00:00","end":"23:59"}]},"action":"message","action_value":"The market is open on weekends, 8:00 to 13:00."}');

-- locations (one per entity, for its en/all address or latlong property)
INSERT INTO entitylocation (entity_id, for_property_id, latitude, longitude) VALUES
  (101, 1013, 45.4215, -75.6972),
  (102, 1022, 45.4190, -75.7030),
  (104, 1042, 45.4120, -75.7060),
  (201, 2013, 45.4230, -75.6950),
  (301, 3012, 45.4240, -75.6990),
  (302, 3022, 45.4100, -75.7100),
  (401, 4013, 45.4200, -75.7000),
  (501, 5012, 45.4300, -75.6800),
  (502, 5022, 45.4105, -75.7050);

-- the dbimage of Town Hall (entity_id, prop_id = its dbimage property, PNG bytes)
INSERT INTO prop_image (entity_id, prop_id, image) VALUES
  (401, 4017, X'89504e470d0a1a0a0000000d494844520000002000000014080200000063f3a818000000204944415478da63d862634353c4306ac1a805a3168c5a306ac1a805a316108300a629ee1f199ddd330000000049454e44ae426082');

-- search text (one row per listed entity, lower case)
INSERT INTO entitysearch (entity_id, body) VALUES
  (101, 'luigi''s chez luigi pizza wood-fired italian main st'),
  (102, 'sakura sushi ramen japanese river rd'),
  (103, 'order online commander en ligne delivery'),
  (104, 'trattoria roma pasta italian'),
  (201, 'farmers market marché fermier produce saturday'),
  (202, 'jazz night soirée jazz music'),
  (301, 'central park parc central green space'),
  (302, 'river park parc de la rivière walking trails'),
  (303, 'dog run parc à chiens'),
  (401, 'town hall hôtel de ville city services permits taxes council'),
  (501, 'main library bibliothèque centrale books'),
  (502, 'riverside library bibliothèque books children'),
  (503, 'mobile library bibliobus books');
