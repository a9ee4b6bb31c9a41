#!/usr/bin/env bash
# Starts the app: builds it, starts the weather stand-in server on 127.0.0.1:8765 (city London),
# then launches the launcher activity under Robolectric, the app's host here, as Android would,
# and writes what the screen shows to target/screen.png. Port and city: bash start.sh [PORT] [CITY]
set -euo pipefail
cd "$(dirname "$0")"
port=${1:-8765}; city=${2:-London}
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -cp "target/classes:$(cat target/cp.txt)" standin.server.WeatherServer "$port" "$city" &
server=$!; trap 'kill $server' EXIT
sleep 2
mvn -B -q surefire:test -Dtest=LaunchTest -Dweather.server="http://127.0.0.1:$port"
echo "screen: target/screen.png"
