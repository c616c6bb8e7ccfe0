#!/bin/sh
# Stops the server start.sh started (by its pid file). Quiet on success; nothing to do if it is
# not running.
run="$(cd "$(dirname "$0")" && pwd)/.run"
[ -f "$run/server.pid" ] || exit 0
pid=$(cat "$run/server.pid")
if kill -0 "$pid" 2>/dev/null; then
  kill "$pid"
  i=0
  while kill -0 "$pid" 2>/dev/null; do
    i=$((i + 1))
    if [ $i -gt 50 ]; then
      echo "stop.sh: server (pid $pid) did not stop" >&2
      exit 1
    fi
    sleep 0.1
  done
fi
rm -f "$run/server.pid"
