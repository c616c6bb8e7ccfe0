#!/usr/bin/env bash
# Stops the local Parse server (the stand-in for the app's hosted Parse backend) that start.sh
# started, then its PostgreSQL cluster. Quiet on success; nothing running is fine.
set -euo pipefail
here=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
data=$here/.data
pgdata=$data/pg
pgbin=/usr/lib/postgresql/15/bin

die() { echo "stop.sh: $*" >&2; exit 1; }
[ "$(id -u)" = 0 ] || die "run as root"

pidfile=$data/server.pid
if [ -f "$pidfile" ]; then
  pid=$(cat "$pidfile")
  if kill -0 "$pid" 2>/dev/null; then
    kill "$pid"
    for _ in $(seq 1 40); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
    kill -0 "$pid" 2>/dev/null && die "parse-server (pid $pid) did not stop"
  fi
  rm -f "$pidfile"
fi

if [ -f "$pgdata/PG_VERSION" ] && su postgres -s /bin/bash -c "'$pgbin/pg_ctl' -D '$pgdata' status" >/dev/null 2>&1; then
  su postgres -s /bin/bash -c "'$pgbin/pg_ctl' -D '$pgdata' -m fast -w stop" >/dev/null \
    || die "PostgreSQL did not stop"
fi
