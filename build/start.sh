#!/bin/bash
# The start: builds the app and its tests, starts the API replacement server (stubs/apiserver) on the
# port of the app's api_base_url setting, and runs the app from its launcher activity under
# Robolectric through the host class AppHost (src/test/java/com/norroro/thumb/up/AppHost.kt).
# Commands on standard input, one a line: tap <view id name> [n], type <view id name> <text>,
# back, home (the Home key), open (the launcher icon), start <activity class> [uri] (an intent from
# outside the app), wait <seconds>, quit. Screens are saved as target/screen-NNN.png.
# TEST_MODE=1 lists the test pages (ad test, function test) in the drawer; LOGCAT=1 prints the log;
# REMOTE_CONFIG=<file> serves remote config from that JSON file (stubs/com/google/firebase/remoteconfig/remote_config.json).
set -e
if [ -n "$REMOTE_CONFIG" ]; then REMOTE_CONFIG=$(realpath "$REMOTE_CONFIG"); fi
cd "$(dirname "$0")/.."
mvn -q -B test-compile
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-cp.txt > /dev/null
CP="target/test-classes:target/classes:$(tr ':' '\n' < target/test-cp.txt | grep -v '\.aar$' | paste -sd:)"

URL=$(sed -n 's|.*name="api_base_url"[^>]*>\([^<]*\)<.*|\1|p' src/main/res/values/*.xml | head -1)
PORT=${URL##*:}
java -cp "$CP" apiserver.ApiServer "$PORT" > target/apiserver.out 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for _ in $(seq 100); do grep -q "API server on" target/apiserver.out 2>/dev/null && break; sleep 0.1; done
if ! grep -q "API server on" target/apiserver.out; then
  echo "API server did not start on port $PORT:"; cat target/apiserver.out; exit 1
fi
echo "API server (pid $SERVER): $(cat target/apiserver.out)"

java -cp "$CP" -Drobolectric.usePreinstrumentedJars=false ${TEST_MODE:+-Dthumb.test_mode=true} \
  ${REMOTE_CONFIG:+-Dremoteconfig.data=$REMOTE_CONFIG} \
  org.junit.runner.JUnitCore com.norroro.thumb.up.AppHost
