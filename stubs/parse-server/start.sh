#!/usr/bin/env bash
# Starts the local Parse server that stands in for the app's hosted Parse backend: a private
# PostgreSQL 15 + PostGIS cluster on 127.0.0.1:5433 (made under .data/ on first run), then
# parse-server on http://127.0.0.1:1337/parse in the background, then seeds it (seed.js).
# Quiet on success; already running is fine. Needs root (PostgreSQL runs as the postgres user) and
# Debian's postgresql-15-postgis-3. Stop with stop.sh.
set -euo pipefail
here=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
data=$here/.data
pgdata=$data/pg
pgbin=/usr/lib/postgresql/15/bin
psql=("$pgbin/psql" -h 127.0.0.1 -p 5433 -U postgres -v ON_ERROR_STOP=1 -qAt)
url=http://127.0.0.1:1337/parse

die() { echo "start.sh: $*" >&2; exit 1; }
as_postgres() { su postgres -s /bin/bash -c "$1"; }
show_and_die() { grep -v DeprecationWarning "$1" | tail -n 30 >&2; die "$2 (log: $1)"; }

[ "$(id -u)" = 0 ] || die "run as root"
[ -f /usr/share/postgresql/15/extension/postgis.control ] \
  || die "PostgreSQL 15 with PostGIS is missing: apt-get install postgresql-15-postgis-3"
command -v node >/dev/null || die "node is missing"
mkdir -p -m 755 "$data"

# PostgreSQL: a private cluster owned by postgres, TCP on 127.0.0.1:5433 only.
if [ ! -f "$pgdata/PG_VERSION" ]; then
  rm -rf "$pgdata"
  install -d -o postgres -g postgres -m 700 "$pgdata"
  as_postgres "'$pgbin/initdb' -D '$pgdata' -U postgres --auth=trust" >"$data/initdb.log" 2>&1 \
    || show_and_die "$data/initdb.log" "initdb failed"
  printf "port = 5433\nlisten_addresses = '127.0.0.1'\nunix_socket_directories = ''\n" >>"$pgdata/postgresql.conf"
fi
if ! as_postgres "'$pgbin/pg_ctl' -D '$pgdata' status" >/dev/null 2>&1; then
  as_postgres "'$pgbin/pg_ctl' -D '$pgdata' -l '$pgdata/postgresql.log' -w start" >/dev/null 2>&1 \
    || show_and_die "$pgdata/postgresql.log" "PostgreSQL did not start"
fi
if [ -z "$("${psql[@]}" -c "SELECT 1 FROM pg_database WHERE datname = 'sampleit'")" ]; then
  "${psql[@]}" -c "CREATE DATABASE sampleit" || die "cannot create database sampleit"
fi
"${psql[@]}" -d sampleit -c "SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS postgis" \
  || die "cannot create extension postgis"

# Node packages (node_modules is not tracked).
if [ ! -d "$here/node_modules/parse-server" ]; then
  (cd "$here" && npm ci --no-audit --no-fund) >"$data/npm.log" 2>&1 \
    || show_and_die "$data/npm.log" "npm ci failed"
fi

# parse-server in the background, working in .data/ (files/ and logs/ land there).
pidfile=$data/server.pid
running() { [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; }
healthy() { curl -fsS -m 2 "$url/health" >/dev/null 2>&1; }
if ! running; then
  (exec 3<>/dev/tcp/127.0.0.1/1337) 2>/dev/null && die "port 127.0.0.1:1337 is taken by another process"
  (cd "$data" && exec setsid nohup node "$here/server.js" >>"$data/server.log" 2>&1 </dev/null) &
  echo $! >"$pidfile"
fi
for _ in $(seq 1 120); do
  running || show_and_die "$data/server.log" "parse-server exited"
  healthy && break
  sleep 0.25
done
healthy || show_and_die "$data/server.log" "parse-server did not answer $url/health within 30 s"

node "$here/seed.js" || die "seeding failed"
