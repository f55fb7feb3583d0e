#!/usr/bin/env bash
# The README's start command: builds the app with its stand-ins, starts mosquitto on 127.0.0.1:1883 and the
# gateway stand-in when they are not running, then runs the TV console (stubs/tv TvConsole) with the app
# pointed at them. Settings: GATEWAY_PORT (8980), GATEWAY_USERS (the users the gateway knows,
# "email:password,..."), BUILD_DIR (target), MVN_FLAGS (e.g. -o).
set -euo pipefail
cd "$(dirname "$0")/../.."
BUILD=${BUILD_DIR:-$PWD/target}
PORT=${GATEWAY_PORT:-8980}
USERS=${GATEWAY_USERS:-tv@example.com:secret1}

mvn -q -B ${MVN_FLAGS:-} -Dbuild.dir="$BUILD" test-compile dependency:build-classpath \
  -Dmdep.outputFile="$BUILD/console.classpath"
CP="$BUILD/test-classes:$BUILD/classes:$(cat "$BUILD/console.classpath")"

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_up() { for _ in $(seq 100); do up "$1" && return 0; sleep 0.1; done; echo "nothing listens on $1" >&2; exit 1; }
started=()
trap 'for pid in "${started[@]}"; do kill "$pid" 2>/dev/null || true; done' EXIT

if ! up 1883; then
  printf 'listener 1883 127.0.0.1\nallow_anonymous true\n' > "$BUILD/mosquitto.conf"
  mosquitto -c "$BUILD/mosquitto.conf" > "$BUILD/mosquitto.log" 2>&1 &
  started+=($!)
  wait_up 1883
fi
if ! up "$PORT"; then
  java -cp "$CP" -Dgateway.users="$USERS" com.ixlalor.tv.stubs.gateway.GatewayServer "$PORT" \
    > "$BUILD/gateway.log" 2>&1 &
  started+=($!)
  wait_up "$PORT"
  echo "gateway stand-in on http://127.0.0.1:$PORT/ knows $USERS (log: $BUILD/gateway.log)"
fi

# Robolectric prints each broadcast's receivers to stderr; the console prints those for other apps itself.
java -cp "$CP" -Dtv.mqtt.broker=tcp://127.0.0.1:1883 -Dtv.gateway.url="http://127.0.0.1:$PORT/" \
  -Drobolectric.usePreinstrumentedJars=false org.junit.runner.JUnitCore com.ixlalor.tv.stubs.tv.TvConsole \
  2> >(grep --line-buffered -v '^Intent = .*; Matching wrappers: ' >&2)
