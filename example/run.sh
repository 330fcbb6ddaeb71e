#!/usr/bin/env bash
# Serves example/target/war (made by build.sh) on 127.0.0.1 and opens it in headless Chromium:
# writes example/target/screenshot.png and example/target/dom.html, prints the browser console.
set -euo pipefail
command -v chromium > /dev/null || { echo "needs Chromium: apt-get install -y chromium" >&2; exit 1; }
cd "$(dirname "$0")/target"
PORT=${PORT:-8780}
python3 -m http.server "$PORT" --bind 127.0.0.1 -d war > server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
URL=http://127.0.0.1:$PORT/index.html
FLAGS="--headless --no-sandbox --disable-gpu --disable-quic --no-first-run --disable-background-networking
	--disable-component-update --disable-sync --virtual-time-budget=5000 --window-size=800,700"
chromium $FLAGS --user-data-dir="$(mktemp -d)" --screenshot="$PWD/screenshot.png" "$URL" 2>/dev/null
chromium $FLAGS --user-data-dir="$(mktemp -d)" --enable-logging=stderr --v=0 --dump-dom "$URL" \
	2> console.log > dom.html
# the app's log lines (java.util.logging to the browser console)
grep -E '^(INFO|WARNING|SEVERE): ' console.log | sed 's/", source: .*//' || true
echo "screenshot: $PWD/screenshot.png, DOM: $PWD/dom.html"
