#!/usr/bin/env python3
"""Writes src/main/assets/CiclogreenApp.db, the empty activity store that cache/DatabaseHelper copies
on first start (tables and columns as the cache/dao classes read and write them; version 50)."""
import os, sqlite3

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
path = os.path.join(root, 'src/main/assets/CiclogreenApp.db')
os.makedirs(os.path.dirname(path), exist_ok=True)
if os.path.exists(path):
    os.remove(path)
point = 'activityId TEXT, latitude REAL, longitude REAL, time INTEGER, speed REAL, accuracy REAL, altitude REAL, bearing REAL'
db = sqlite3.connect(path)
db.executescript('''
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE Activity (id TEXT PRIMARY KEY, userId TEXT, method INTEGER, distance INTEGER, duration INTEGER,
  ciclos INTEGER, date INTEGER, fromOrigin TEXT, state INTEGER, qrStart TEXT, qrEnd TEXT, isDriver INTEGER,
  isAutomatic INTEGER);
CREATE TABLE ActivityChild (id TEXT PRIMARY KEY, fatherId TEXT, method INTEGER, distance INTEGER, duration INTEGER,
  ciclos INTEGER, date INTEGER, qrStart TEXT, qrEnd TEXT, isDriver INTEGER);
CREATE TABLE Point (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s);
CREATE TABLE PointPaused (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s);
CREATE TABLE Times (_id INTEGER PRIMARY KEY AUTOINCREMENT, activityId TEXT, time INTEGER, status INTEGER);
CREATE TABLE AutoActivityRecognition (_id INTEGER PRIMARY KEY AUTOINCREMENT, activityId TEXT);
PRAGMA user_version = 50;
''' % (point, point))
db.close()
