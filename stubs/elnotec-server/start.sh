#!/bin/sh
# Starts the beacon SDK's stand-in server (server.js) in the background on 127.0.0.1, port
# $ELNOTEC_SERVER_PORT (default 8085), and waits until it answers. Quiet on success; does nothing
# if it is already running.
dir=$(cd "$(dirname "$0")" && pwd)
port=${ELNOTEC_SERVER_PORT:-8085}
run="$dir/.run"
mkdir -p "$run"

answers() { curl -sf -o /dev/null --max-time 2 "http://127.0.0.1:$port/_/state"; }

if [ -f "$run/server.pid" ] && kill -0 "$(cat "$run/server.pid")" 2>/dev/null; then
  pid=$(cat "$run/server.pid")
else
  if answers; then
    echo "start.sh: something else already answers on 127.0.0.1:$port" >&2
    exit 1
  fi
  ELNOTEC_SERVER_PORT=$port nohup node "$dir/server.js" >"$run/server.log" 2>&1 &
  pid=$!
  echo "$pid" >"$run/server.pid"
fi

i=0
while [ $i -lt 50 ]; do
  answers && exit 0
  kill -0 "$pid" 2>/dev/null || break
  sleep 0.2
  i=$((i + 1))
done
echo "start.sh: the elnotec stand-in server did not answer on 127.0.0.1:$port; log:" >&2
cat "$run/server.log" >&2
kill "$pid" 2>/dev/null
rm -f "$run/server.pid"
exit 1
