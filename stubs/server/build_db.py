#!/usr/bin/env python3
# Stand-in for the outside servers the app calls: builds the directory DB that the stand-in CMS
# (stubs/server, stubserver.DirectoryEndpoints) serves. Not part of the app.
"""Builds the directory SQLite DB from a committed SQL text source.

Usage: build_db.py [SQL_FILE] [OUT_DIR]
  SQL_FILE defaults to content/directory.sql next to this script,
  OUT_DIR to target/stub-server under the working directory.

Writes into OUT_DIR (each file replaced atomically, so parallel builds do not clash):
  directory.db         the plain SQLite file (journal_mode DELETE: the app opens it read-only)
  directory.db.gz      gzip of it (RFC 1952), the body the server sends for the DB download
  directory.info.json  {"version","db_id","updated","name"} from the directory row
                       (version = data_version), read by the server for the DB-info reply

After running the SQL it fills what is derived from the rows, so the SQL need not repeat it:
  - entity.promoted_summary, when NULL or '': the JSON array of the entity's propertyvalue rows
    with promote=1 or prop_type 'thumbnail', ordered by page_order, each with all of
    id, lang, prop_type, label, promote, show_label, page_order, value, name;
  - category.entry_count: the number of categorizeditem rows of the category.
It then checks the rules the app's readers rely on (see the comments in directory.sql).
"""
import gzip
import json
import os
import sqlite3
import sys

HERE = os.path.dirname(os.path.abspath(__file__))


def fail(msg):
    sys.stderr.write("build_db.py: " + msg + "\n")
    sys.exit(1)


def replace_atomically(data, path):
    tmp = "%s.tmp-%d" % (path, os.getpid())
    with open(tmp, "wb") as f:
        f.write(data)
    os.replace(tmp, path)


def derive(db):
    cols = ["id", "lang", "prop_type", "label", "promote", "show_label", "page_order", "value", "name"]
    ents = db.execute("SELECT id FROM entity WHERE promoted_summary IS NULL OR promoted_summary = ''").fetchall()
    for (eid,) in ents:
        rows = db.execute("SELECT " + ",".join(cols) + " FROM propertyvalue WHERE entity_id=? "
                          "AND (promote=1 OR prop_type='thumbnail') ORDER BY page_order, id", (eid,)).fetchall()
        summary = []
        for row in rows:
            d = dict(zip(cols, row))
            d["promote"] = bool(d["promote"])
            d["show_label"] = bool(d["show_label"])
            summary.append(d)
        db.execute("UPDATE entity SET promoted_summary=? WHERE id=?", (json.dumps(summary, ensure_ascii=False), eid))
    db.execute("UPDATE category SET entry_count = (SELECT count(*) FROM categorizeditem ci WHERE ci.category_id = category.id)")


def check(db):
    problems = []
    dirs = db.execute("SELECT db_id, name, data_version, updated FROM directory").fetchall()
    if len(dirs) != 1:
        problems.append("the directory table needs exactly one row, has %d" % len(dirs))
    for table, col in (("category", "name"), ("entity", "name")):
        for rid, text in db.execute("SELECT id, %s FROM %s" % (col, table)):
            try:
                names = json.loads(text)
                if not isinstance(names, dict) or not names.get("en"):
                    raise ValueError("no \"en\"")
            except ValueError as e:
                problems.append("%s %s: name must be a JSON object with \"en\" (%s)" % (table, rid, e))
    for cid, props in db.execute("SELECT id, properties FROM category"):
        try:
            json.loads(props)
        except ValueError:
            problems.append("category %s: properties is not JSON" % cid)
    for cid, gid in db.execute("SELECT id, group_id FROM category WHERE group_id != 0 "
                               "AND group_id NOT IN (SELECT id FROM categorygroup)"):
        problems.append("category %s: group_id %s is not in categorygroup" % (cid, gid))
    for pid, eid in db.execute("SELECT id, entity_id FROM propertyvalue WHERE entity_id NOT IN (SELECT id FROM entity)"):
        problems.append("propertyvalue %s: entity %s does not exist" % (pid, eid))
    for pid, eid in db.execute("SELECT p.id, p.entity_id FROM propertyvalue p WHERE p.prop_type='date' AND NOT EXISTS "
                               "(SELECT 1 FROM categorizeditem c WHERE c.entity_id=p.entity_id)"):
        problems.append("entity %s has a date (property %s) but no category" % (eid, pid))
    for eid, n in db.execute("SELECT entity_id, count(*) FROM entitylocation GROUP BY entity_id HAVING count(*) > 1"):
        problems.append("entity %s has %d entitylocation rows (at most one)" % (eid, n))
    for lid, fp in db.execute("SELECT id, for_property_id FROM entitylocation WHERE for_property_id NOT IN "
                              "(SELECT id FROM propertyvalue WHERE prop_type IN ('address','latlong') AND lang IN ('en','all'))"):
        problems.append("entitylocation %s: for_property_id %s is no en/all address or latlong" % (lid, fp))
    for eid, n in db.execute("SELECT entity_id, count(*) FROM entitysearch GROUP BY entity_id HAVING count(*) > 1"):
        problems.append("entity %s has %d entitysearch rows (at most one)" % (eid, n))
    if problems:
        fail("directory.sql breaks rules the app relies on:\n  " + "\n  ".join(problems))
    return dirs[0]


def main():
    sql_path = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, "content", "directory.sql"))
    out_dir = os.path.abspath(sys.argv[2] if len(sys.argv) > 2 else os.path.join("target", "stub-server"))
    os.makedirs(out_dir, exist_ok=True)
    with open(sql_path, encoding="utf-8") as f:
        sql = f.read()

    db_path = os.path.join(out_dir, "directory.db")
    tmp_db = "%s.tmp-%d" % (db_path, os.getpid())
    if os.path.exists(tmp_db):
        os.remove(tmp_db)
    db = sqlite3.connect(tmp_db)
    try:
        db.execute("PRAGMA journal_mode=DELETE")
        try:
            db.executescript(sql)
        except sqlite3.Error as e:
            fail("%s: %s" % (sql_path, e))
        derive(db)
        db_id, name, version, updated = check(db)
        db.commit()
    finally:
        db.close()
    if not isinstance(version, int) or not isinstance(db_id, int):
        os.remove(tmp_db)
        fail("directory.data_version and directory.db_id must be integers")

    with open(tmp_db, "rb") as f:
        raw = f.read()
    os.replace(tmp_db, db_path)
    replace_atomically(gzip.compress(raw, mtime=0), db_path + ".gz")
    info = {"version": version, "db_id": db_id, "updated": updated, "name": name}
    replace_atomically(json.dumps(info).encode("utf-8"), os.path.join(out_dir, "directory.info.json"))
    print("%s -> %s.gz (version %s, db_id %s, %d bytes)" % (os.path.basename(sql_path), db_path, version, db_id, len(raw)))


if __name__ == "__main__":
    main()
