#!/usr/bin/env bash
# The test command: starts the MQTT broker (Debian's mosquitto on 127.0.0.1:1883) unless one is
# already listening, then builds everything and runs all tests (Robolectric is the app's host).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  /usr/sbin/mosquitto -d -p 1883
fi
exec mvn -B -ntp verify
