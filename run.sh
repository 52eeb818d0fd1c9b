#!/bin/sh
# Builds the app, starts the stand-in server (stubs/server) and opens the app in MicroEmulator's
# phone window with every HTTP request sent to the stand-in through the JVM proxy setting.
# Usage: ./run.sh [--headless] [port]
set -e
cd "$(dirname "$0")"
HOST=org.microemu.app.Main
if [ "$1" = "--headless" ]; then HOST=org.microemu.app.Headless; shift; fi
PORT=${1:-8099}
mvn -q -B package -DskipTests
CP="target/classes:$(cat target/classpath.txt)"
java -cp "target/test-classes" StubServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT INT TERM
sleep 1
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" $HOST MainMIDlet
