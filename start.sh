#!/usr/bin/env bash
# Starts the program: the stand-in server (stubs/server) as its own process, then the app booted in Robolectric
# as the phone would, running the steps given (README.md). Builds first when there is no build yet or with --build.
set -euo pipefail
cd "$(dirname "$0")"
if [ "${1:-}" = "--build" ] || [ ! -f target/test-classes/com/dravivio/host/StartHost.class ]; then
  [ "${1:-}" = "--build" ] && shift
  mvn -q -B test-compile
fi
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
java -cp "target/test-classes:$(cat target/cp.txt)" com.dravivio.stubserver.StubServer &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/8089) 2>/dev/null && break; sleep 0.2; done
mvn -q -B surefire:test -Dtest=StartHost -Dhost.steps="$*" -Dsurefire.failIfNoSpecifiedTests=false \
  -DtrimStackTrace=false -Dsurefire.useFile=false 2>&1 | grep -vE '^\[(INFO|WARNING)\]|^WARNING: |Android SDK 3[67] requires Java 21|^$'
