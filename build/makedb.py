#!/usr/bin/env python3
"""Makes the asset database (assets/db/Database.jet) from the schema's SQL text, stamped with
user_version 11, the version DatabaseHandler opens."""
import os, sqlite3, sys

src, dst = sys.argv[1], sys.argv[2]
if os.path.exists(dst):
	os.remove(dst)
db = sqlite3.connect(dst)
with open(src, encoding='utf-8') as f:
	db.executescript(f.read())
db.execute('PRAGMA user_version = 11')
db.commit()
db.close()
