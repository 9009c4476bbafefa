#!/usr/bin/env python3
# Builds the area table asset that EmojiApplication copies at start (src/main/assets/
# flygift_default.db) from build/areas.tsv, with the schema of db/DatabaseHelper. Called by pom.xml.
import os, sqlite3
out = 'src/main/assets/flygift_default.db'
os.makedirs(os.path.dirname(out), exist_ok=True)
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.execute('CREATE TABLE areaInfo (id INTEGER NOT NULL PRIMARY KEY,_id Text NOT NULL,lev Text NOT NULL,'
           'name TEXT NOT NULL,upid TEXT NOT NULL)')
rows = [l.rstrip('\n').split('\t') for l in open('build/areas.tsv', encoding='utf-8') if l.strip() and l[0] != '#']
db.executemany('INSERT INTO areaInfo (_id, lev, name, upid) VALUES (?, ?, ?, ?)', rows)
db.execute('PRAGMA user_version = 1')
db.commit()
db.close()
