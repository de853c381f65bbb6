#!/usr/bin/env bash
# Builds the mod, lays out run/ from stubs/example/ the first time, copies the fresh mod jar into
# run/mods/, starts the stand-in update API on a free loopback port and the stand-in game on run/,
# which reads typed commands from standard input. The API server stops when the game ends.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
[ -d run ] || cp -r stubs/example run
cp target/mod-update-checker.jar run/mods/
CLASSPATH="target/classes:$(cat target/classpath.txt)"
export CLASSPATH
coproc API { exec java updateapi.UpdateApiServer 0 run/versions.json; }
trap 'kill "$API_PID" 2>/dev/null' EXIT
read -r PORT <&"${API[0]}"
java -Dmodupdatechecker.api="http://127.0.0.1:$PORT/v2" net.minecraft.client.main.Main run
