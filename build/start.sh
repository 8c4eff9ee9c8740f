#!/usr/bin/env bash
# The start command: builds the app, starts the MQTT broker (Debian's mosquitto on 127.0.0.1:1883)
# unless one listens, then opens the launcher activity in Robolectric, the app's host, with the
# cloud API and camera stand-ins running (src/test/java/.../StartApp.kt). Prints the screen that
# shows and writes app/target/start-screen.png. `build/start.sh --signed-in` stores a signed-in user first.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  /usr/sbin/mosquitto -d -p 1883
fi
user=false; [ "${1:-}" = "--signed-in" ] && user=true
mvn -B -ntp verify -pl app -am -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.user=$user 2>&1 \
  | grep -E '^\[start\]|BUILD|ERROR'
